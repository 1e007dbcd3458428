/*
 * Holds one station's row for the daily screenline CSV: description, period, position, ADT,
 * weekday average, biggest day and three sets of per-direction values. OneFileResult fills DirN_E
 * and DirS_W per day of week, then computeCombinedDir sums them into Dir0, and getDir picks a set
 * by index. Rows order by station ID through compareTo.
 */
package solvedex.gcfreader.exports.multi.dailyscreenline;

import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataStation;
import solvedex.traffic.formats.StationLabelElementField;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class CSV_ResultLine implements Comparable<CSV_ResultLine> {

   public final String stationID;

   /**
    * A null direction set is replaced by an empty one marked undefined, so DirN_E and DirS_W are
    * never null; Dir0 gets a null direction.
    */
   public CSV_ResultLine(String stationID, OneLineForDirValues dirN_E, OneLineForDirValues dirS_W) {
      this.stationID = stationID;
      this.Dir0 = new OneLineForDirValues(null);
      this.DirN_E = dirN_E != null ? dirN_E : new OneLineForDirValues(ChannelDirEnum.undefined);
      this.DirS_W = dirS_W != null ? dirS_W : new OneLineForDirValues(ChannelDirEnum.undefined);
   }

   private RawTrafficDataStation station;

   public RawTrafficDataStation getStation() {
      return station;
   }

   /**
    * Stores the station whose labels make up the description.
    *
    * @param S the station
    */
   public void setDescription(RawTrafficDataStation S) {
      this.station = S;
   }

   /**
    * Joins path name, description and urban area name with ", ", skipping null labels, so only
    * path A and area C give "A, C". setDescription must run first, as station is read without a
    * null check.
    */
   public String getDescription() {
      String pathname = station.SL.getStationLabel(StationLabelElementField.pathname);
      String description = station.SL.getStationLabel(StationLabelElementField.description);
      String urbanareaname = station.SL.getStationLabel(StationLabelElementField.urbanareaname);

      StringBuilder result = new StringBuilder();
      if (pathname != null) {
         result.append(pathname);
      }
      if (description != null) {
         if (result.length() > 0) {
            result.append(", ");
         }
         result.append(description);
      }
      if (urbanareaname != null) {
         if (result.length() > 0) {
            result.append(", ");
         }
         result.append(urbanareaname);
      }
      return result.toString();
   }

   public long startTime;
   public long endTime;
   public double latitude;
   public double longitude;

   /**
    * 0 = Sunday, 6= Saturday
    */
   public int getStartTimeDOWSunEq0() {
      // getDOW gives 1 to 7; subtracting 1 maps Sunday 1 to 0 and Saturday 7 to 6.
      return RawFmtUtils.getDOW(startTime) - 1; // 1-7 -> 0-6 format
   }

   /**
    * Returns the first time at or after startTime that falls on the given weekday, keeping its
    * time of day. Starting Wednesday (3) and asking for Monday (1) gives countDays -2, so 7 - 2 =
    * 5 days are added; asking for Friday (5) adds 2.
    */
   public long getDateForDOW(int dowSunEq0) {
      int startDOW = this.getStartTimeDOWSunEq0();
      int countDays = dowSunEq0 - startDOW;
      if (countDays == 0) {
         return this.startTime;
      }
      if (countDays > 0) {
         GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(this.startTime);
         gc.add(Calendar.DAY_OF_MONTH, countDays);
         return gc.getTimeInMillis();
      }

      GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(this.startTime);
      int addDays = 7 + countDays;
      gc.add(Calendar.DAY_OF_MONTH, addDays);
      return gc.getTimeInMillis();
   }

   public Double ADT;
   public Number weekday;
   /**
    * The biggest day.
    */
   public ScreenlineFunctions.NumberedDateValue BD;
   // ///////////////////////////////////////////////////////////////
   // COMBINED BOTH DIRECTIONS (except percentiles)

   public final OneLineForDirValues Dir0;
   /**
    * Sums N/E and S/W per day for the five volume fields only; peaks, percentiles and
    * heavy-vehicle shares are left to the caller, and both directional arrays must be filled
    * first.
    */
   protected void computeCombinedDir() {
      for (int dowSunEq0 = 0; dowSunEq0 < 7; dowSunEq0++) {
         Dir0.alldow[dowSunEq0].Vol = ScreenlineFunctions.addNumber(DirN_E.alldow[dowSunEq0].Vol, DirS_W.alldow[dowSunEq0].Vol);
         Dir0.alldow[dowSunEq0].AM_7_10 = ScreenlineFunctions.addNumber(DirN_E.alldow[dowSunEq0].AM_7_10, DirS_W.alldow[dowSunEq0].AM_7_10);
         Dir0.alldow[dowSunEq0].AM_8_9 = ScreenlineFunctions.addNumber(DirN_E.alldow[dowSunEq0].AM_8_9, DirS_W.alldow[dowSunEq0].AM_8_9);
         Dir0.alldow[dowSunEq0].PM_15_16 = ScreenlineFunctions.addNumber(DirN_E.alldow[dowSunEq0].PM_15_16, DirS_W.alldow[dowSunEq0].PM_15_16);
         Dir0.alldow[dowSunEq0].PM_15_18 = ScreenlineFunctions.addNumber(DirN_E.alldow[dowSunEq0].PM_15_18, DirS_W.alldow[dowSunEq0].PM_15_18);
      }
   }

   public final OneLineForDirValues DirN_E;
   public final OneLineForDirValues DirS_W;

   @Override
   public int compareTo(CSV_ResultLine o) {
      return this.stationID.compareTo(o.stationID);
   }

   /**
    * Index 0 is combined, 1 is N/E, and any other value gives S/W.
    */
   public OneLineForDirValues getDir(int dir) {
      if (dir == 0) {
         return this.Dir0;
      }
      if (dir == 1) {
         return this.DirN_E;
      }
      return this.DirS_W;
   }

}
