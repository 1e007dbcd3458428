/*
 * Gathers the report results computed for one traffic file, with its station, and turns them into
 * a CSV_ResultLine for the daily screenline export. toResultLine reads day-of-week averages per
 * direction, combines them, then adds direction split, peaks, 85th percentile speeds, biggest day
 * and heavy-vehicle percentages from the vclass data. The two getHV methods sum vehicle class
 * counts either over all series or only over the series of one direction. channel_motorized_dow
 * and S must be set before toResultLine; when vol_stats, speed_stats or vclass is null, the parts
 * built from it are skipped.
 */
package solvedex.gcfreader.exports.multi.dailyscreenline;

import solvedex.formats.reports.NumericDataSeries;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.numeric.channel_motorized_dow;
import solvedex.formats.reports.numeric.statsspeed_values_dirto;
import solvedex.formats.reports.numeric.statsvol_values_dirto;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataStation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OneFileResult {

   public RawTrafficDataFilename fileName;
   public RawTrafficDataStation S;

   public channel_motorized_dow.channel_motorized_dow_result channel_motorized_dow;
   public statsspeed_values_dirto.FullSpeedResults speed_stats;
   public statsvol_values_dirto.LoadedVolResults vol_stats;
   public NumericReportData vclass;

   /**
    * The station ID comes from the day-of-week result, so channel_motorized_dow must be non-null.
    */
   public String getStationID() {
      return this.channel_motorized_dow.stationID;
   }

   /**
    * Both directions combined, summed over all series.
    *
    * @param vcLower vclass min index to include
    * @param vcUpper vclass max index to include
    */
   public int getHV(int vcLower, int vcUpper) {
      // Bounds are inclusive, so 3 to 12 reads ten classes per series; null cells count as 0, and
      // a missing vclass report gives 0.
      if (vclass == null) {
         return 0;
      }
      int result = 0;
      for (int seriesID = 0; seriesID < vclass.numberOfSeries(); seriesID++) {
         for (int vc = vcLower; vc <= vcUpper; vc++) {
            Number v = vclass.getValue(seriesID, vc);
            if (v != null) {
               result += v.intValue();
            }
         }
      }
      return result;
   }

   /**
    * Maps a direction to its vclass series: channels whose to-direction isNorthOrEast equals the
    * flag give keys "sc_" plus channel ID, so channel 2 gives "sc_2", and each series with a
    * matching key contributes its orderInData. vclass is read without a null check, so callers
    * test it first.
    */
   private List<Integer> getVClass_SeriesIDs(boolean NEorSW) {
      HashSet<String> seriesKeysInDirection = new HashSet<String>();
      for (ChannelData channel : this.S.getAllChannels()) {
         if (channel.to1.getDir().isNorthOrEast() == NEorSW) {
            seriesKeysInDirection.add("sc_" + channel.getChannelID());
         }
      }

      List<Integer> result = new ArrayList<Integer>();
      // which series correspond to N/E or S/W, can't assume from order
      for (int seriesID = 0; seriesID < vclass.numberOfSeries(); seriesID++) {
         NumericDataSeries series = vclass.getSeries(seriesID);
         if (seriesKeysInDirection.contains(series.getKey())) {
            result.add(series.orderInData);
         }
      }
      return result;
   }

   /**
    * Same inclusive class range as the all-series getHV, but only over one direction's series;
    * true selects north/east.
    */
   public int getHV(boolean NEorSW, int vcLower, int vcUpper) {
      if (vclass == null) {
         return 0;
      }

      List<Integer> seriesIDs = getVClass_SeriesIDs(NEorSW);
      int result = 0;
      for (Integer seriesID : seriesIDs) {
         NumericDataSeries series = vclass.getSeries(seriesID);
         for (int vc = vcLower; vc <= vcUpper; vc++) {
            Number v = vclass.getValue(series.orderInData, vc);
            if (v != null) {
               result += v.intValue();
            }
         }
      }
      return result;

   }

   /**
    * Splits the station's to-directions into north/east and south/west, ignoring undefined, and
    * builds one value set from the first of each seen in the set's iteration. A side with no
    * direction stays null, which CSV_ResultLine replaces with an undefined set.
    */
   private OneLineForDirValues[] getTwoDirs() {
      OneLineForDirValues[] result = new OneLineForDirValues[2];

	   ArrayList<ChannelDirEnum> N_E = new ArrayList<ChannelDirEnum>();
	   ArrayList<ChannelDirEnum> S_W = new ArrayList<ChannelDirEnum>();

	   Set<ChannelDirEnum> dirSet = this.S.getToDirections();
      for (ChannelDirEnum e : dirSet) {
         if (e == ChannelDirEnum.undefined) {
            continue;
         }
         if (e.isNorthOrEast()) {
            N_E.add(e);
         } else {
            S_W.add(e);
         }
      }

      if (N_E.size() > 0) {
         result[0] = new OneLineForDirValues(N_E.get(0));
      }
      if (S_W.size() > 0) {
         result[1] = new OneLineForDirValues(S_W.get(0));
      }
      return result;
   }

   public CSV_ResultLine toResultLine() {
      OneLineForDirValues[] dirs = getTwoDirs();

      CSV_ResultLine result = new CSV_ResultLine(getStationID(), dirs[0], dirs[1]);

      // ////////////////////////////////////////////////////////////////
      // POPULATE SEVEN DAYS PER DIRECTION
      for (int dowSunEq0 = 0; dowSunEq0 < 7; dowSunEq0++) {
         // A null average day leaves that day's fields unset for the direction.
         channel_motorized_dow._dayresult dr1 = this.channel_motorized_dow.getAvgDayForDirection(true, dowSunEq0);
         if (dr1 != null) {
            result.DirN_E.alldow[dowSunEq0].Vol = dr1.getTotal();
            result.DirN_E.alldow[dowSunEq0].AM_7_10 = dr1.getTotal(7, 10);
            result.DirN_E.alldow[dowSunEq0].AM_8_9 = dr1.getTotal(8, 9);
            result.DirN_E.alldow[dowSunEq0].PM_15_16 = dr1.getTotal(15, 16);
            result.DirN_E.alldow[dowSunEq0].PM_15_18 = dr1.getTotal(15, 18);
         }

         channel_motorized_dow._dayresult dr2 = this.channel_motorized_dow.getAvgDayForDirection(false, dowSunEq0);
         if (dr2 != null) {
            result.DirS_W.alldow[dowSunEq0].Vol = dr2.getTotal();
            result.DirS_W.alldow[dowSunEq0].AM_7_10 = dr2.getTotal(7, 10);
            result.DirS_W.alldow[dowSunEq0].AM_8_9 = dr2.getTotal(8, 9);
            result.DirS_W.alldow[dowSunEq0].PM_15_16 = dr2.getTotal(15, 16);
            result.DirS_W.alldow[dowSunEq0].PM_15_18 = dr2.getTotal(15, 18);
         }
      }

      // ////////////////////////////////////////////////////////////////
      // COMBINED BOTH DIRECTIONS + WEEKDAY AVG, BIGGEST DAY (except percentiles)
      result.computeCombinedDir();

      // Any exception while reading the weekly totals is swallowed and leaves split null, so
      // splitPct stays unset.
      Number split = null;
      try {
         Number N_E = this.channel_motorized_dow.getAvgWeekForDirection(true).getTotal();
         Number S_W = this.channel_motorized_dow.getAvgWeekForDirection(false).getTotal();
         split = ScreenlineFunctions.getSplit(N_E, S_W);
      } catch (Exception x) {
      }

      // Peaks are set only on the combined set.
      if (this.vol_stats != null) {
         result.Dir0.AM_Peak = this.vol_stats.getAMPeak();
         result.Dir0.PM_Peak = this.vol_stats.getPMPeak();
      }

      if (this.speed_stats != null) {
         boolean hasData = false;
         // A direction's 85th percentile is taken only when it has observations, and the combined
         // value only when at least one direction had data.
         if (this.speed_stats.distribution.N_E != null && this.speed_stats.distribution.N_E.numberOfObservations() > 0) {
            result.DirN_E.V85 = this.speed_stats.distribution.N_E.getPercentile(0.85);
            hasData = true;
         }
         if (this.speed_stats.distribution.S_W != null && this.speed_stats.distribution.S_W.numberOfObservations() > 0) {
            result.DirS_W.V85 = this.speed_stats.distribution.S_W.getPercentile(0.85);
            hasData = true;
         }

         if (hasData && this.speed_stats.distribution.NSEW != null) {
            result.Dir0.V85 = this.speed_stats.distribution.NSEW.getPercentile(0.85);
         }
      }

      result.setDescription(this.S);
      result.startTime = this.S.SR.getStartTime();
      result.endTime = this.S.SR.getEndTime();
      result.latitude = this.S.SG.point.getLatitude();
      result.longitude = this.S.SG.point.getLongitude();
      result.ADT = this.channel_motorized_dow.getADT();
      // Weekday average and biggest day come from the directional day arrays; the biggest day gets
      // a date only when it has a value, through getDateForDOW relative to startTime.
      result.weekday = ScreenlineFunctions.getAverageWeekday(result.DirN_E.alldow, result.DirS_W.alldow);
      result.BD = ScreenlineFunctions.getBiggestDay(result.DirN_E.alldow, result.DirS_W.alldow);
      if (result.BD.hasValue())
      {
         result.BD.date = result.getDateForDOW(result.BD.dayOfWeekSunEq0);
      }

      // Heavy-vehicle shares are percentages of classes 1 to 12: 1000 vehicles with 120 in classes
      // 3 to 12 give HV3_12 = 12.0. A zero total skips the division and leaves the fields unset.
      int _HV3 = getHV(3, 12);
      int _HV4 = getHV(4, 12);
      double _HV_TotalVehs = getHV(1, 12);
      if (_HV_TotalVehs > 0) {
         result.Dir0.HV3_12 = 100.0 * _HV3 / _HV_TotalVehs;
         result.Dir0.HV4_12 = 100.0 * _HV4 / _HV_TotalVehs;
      }

      int _HV3_NE = getHV(true, 3, 12);
      int _HV4_NE = getHV(true, 4, 12);
      double _HV_TotalVehs_NE = getHV(true, 1, 12);
      if (_HV_TotalVehs_NE > 0) {
         result.DirN_E.HV3_12 = 100.0 * _HV3_NE / _HV_TotalVehs_NE;
         result.DirN_E.HV4_12 = 100.0 * _HV4_NE / _HV_TotalVehs_NE;
      }

      int _HV3_SW = getHV(false, 3, 12);
      int _HV4_SW = getHV(false, 4, 12);
      double _HV_TotalVehs_SW = getHV(false, 1, 12);
      if (_HV_TotalVehs_SW > 0) {
         result.DirS_W.HV3_12 = 100.0 * _HV3_SW / _HV_TotalVehs_SW;
         result.DirS_W.HV4_12 = 100.0 * _HV4_SW / _HV_TotalVehs_SW;
      }

      if (split != null) {
         // The two shares add to 100, so split 0.6 gives 60 for N/E and 40 for S/W.
         result.DirN_E.splitPct = split.doubleValue() * 100;
         result.DirS_W.splitPct = (1 - split.doubleValue()) * 100;
      }
      return result;
   }

}
