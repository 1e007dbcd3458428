/*
 * Builds the weekly traffic summary of one station. compute splits the station's recording range
 * into seven-day weeks and fills each week with hourly vehicle and truck counts per day, kept for
 * all traffic and separately for the north/east and south/west directions. It also attaches a
 * speed distribution and a peak-hour result to each week. The weekly reports live in a map keyed
 * by week start, and callers read them back through getWeeks and getWeekStarting after compute has
 * run. Weekly averages skip days without vehicles, so a partly surveyed week is averaged only over
 * the days actually counted.
 */
package solvedex.gcfreader.extensions.cityofmelb;

import solvedex.domod.SolveDexProject;
import solvedex.domod.WorkDay;
import solvedex.filemanager.GCThrowException;
import solvedex.formats.reports.algorithms.FullSpeedDistribution;
import solvedex.formats.units.EnumSpeedUnit;
import solvedex.gcfreader.GCFReaderApplicationUser;
import solvedex.gcfreader.exports.single.mainsurvey.SpeedStudyTab;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataStation;
import solvedex.traffic.formats.SpeedLimit;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.TimedObject;
import solvedex.traffic.formats.Timeframe;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.operators.ComputePeakHourFactor;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

public class MelbSurveyForm {

    /**
     * Not assigned in this class; the multi-file export reads it to collect each station's output
     * file.
     */
    public File resultFile;
    
    public final MelbSurveyForm_SurveyData     survey = new MelbSurveyForm_SurveyData();
    // Weekly reports keyed by the start time of each week
    private final HashMap<Long, MelbSurveyForm_WeeklyReport> weeks = new HashMap<>();
    
    /**
     * The map has no order, so this sort is what lets the summary list weeks chronologically. Each
     * key equals its report's getTime, so every returned value works with getWeekStarting.
     */
    public List<Long> getWeeks() {
        ArrayList<Long> result = new ArrayList<>();
        for(MelbSurveyForm_WeeklyReport r : weeks.values()) {
            result.add(r.getTime());
        }
        Collections.sort(result);
        return result;
    }
    
    public MelbSurveyForm_WeeklyReport getWeekStarting(long startingTime) {
        return weeks.get(startingTime);
    }
    
    /**
     * True only when the header's VV fields include vclass.
     */
    public static boolean canRun(final RawTrafficDataHeader header) {
        return header.VV.contains(VehicleFieldsEnum.vclass);
    }
    
    /**
     * Must run before any weekly figure is read. Weeks are created only when the recording range
     * is completely set; otherwise no week exists, every vehicle is dropped and getWeeks is empty.
     * The filter applies only to the speed studies, not to the counts.
     */
    public void compute(GCFReaderApplicationUser user, SolveDexProject project, RawTrafficData data, Predicate<VehicleRec> filter, Predicate<VehicleRec> truckDetector, int startDOW, BooleanSupplier interruptor) throws Exception{
        // Initialise the weekly reports
        if(data.header.S.SR.isCompletelySet()) {
            GregorianCalendar gc = RawFmtUtils.trimDay(data.header.S.SR.getStartTime());
            // Only a valid Calendar day constant (SUNDAY=1 to SATURDAY=7) moves the start. For
            // example, with startDOW set to Monday and a survey starting on a Wednesday, the loop
            // backs up two days. Any other value starts the weeks on the survey's first day.
            if(startDOW >= Calendar.SUNDAY &&  startDOW <= Calendar.SATURDAY) {
                while(gc.get(Calendar.DAY_OF_WEEK) != startDOW) gc.add(Calendar.DAY_OF_MONTH, -1); // back up to select the starting day at the start date or before.
            }
            
            // A week is made whenever its start lies before the end, so the last week can run past
            // the end. For example, a Wednesday-to-Thursday-eight-days-later range with Monday
            // weeks gives two weeks, the second starting on the Monday inside the range.
            while(gc.getTimeInMillis() < data.header.S.SR.getEndTime()) {
                weeks.put(gc.getTimeInMillis(), new MelbSurveyForm_WeeklyReport(gc.getTimeInMillis(), truckDetector));
                // Adding calendar days rather than a fixed number of milliseconds keeps each week
                // start at the same time of day across daylight-saving changes.
                gc.add(Calendar.DAY_OF_MONTH, 7); // add a week for the next iteration
            }
        }
        
        final int MAX_SPEED = 160; // upper speed bound for the speed study
        
        // The company name falls back from the project's supplier to the user's organisation and
        // then to a fixed name, each step taken only when the one before gave null.
        survey.Survey_Company_Name = project.supplier.getName();
        if(survey.Survey_Company_Name == null && user.org != null) {
            survey.Survey_Company_Name = user.org.getName();
        }
        if(survey.Survey_Company_Name == null) {
            survey.Survey_Company_Name = "SOLVEDEX Victoria";
        }
        survey.set(data.header.S);
        
        // Runs before counting; computeOther sets ph, speedLimit and the three speed
        // distributions, none of which the counting pass below touches.
        for(MelbSurveyForm_WeeklyReport week : weeks.values()) {
            week.computeOther(data, MAX_SPEED, filter);
        }
        
        double total = data.observations().size();
        int count = 0;
        for(VehicleRec veh : data.observations()) {
            // Linear search through the weeks for each vehicle; a vehicle outside every week is
            // not counted anywhere.
            MelbSurveyForm_WeeklyReport week = getWeek(veh.getTime());
            if(week != null) {
                week.traffic_all.addVehicle(veh);

                ChannelData cd = data.header.S.getChannel(veh.channelID);
                // Direction comes from the channel's to1 direction. North or east goes to
                // traffic_n_e and every other direction goes to traffic_s_w, so the two
                // directional counts together equal traffic_all.
                if(cd.to1.getDir().isNorthOrEast()) {
                    week.traffic_n_e.addVehicle(veh);
                } else {
                    week.traffic_s_w.addVehicle(veh);
                }
            }
            
            count++;
            // Polled once per vehicle; a true result calls GCThrowException.UserCancelled partway
            // through the counting.
            if(interruptor != null) {
                boolean b = interruptor.getAsBoolean();
                if(b) GCThrowException.UserCancelled(null);
            }
        }
        
        
    }
    
    /**
     * Scans the unordered map and returns the first week whose time frame contains the time, or
     * null when none does.
     */
    private MelbSurveyForm_WeeklyReport getWeek(long fortime) {
        for(MelbSurveyForm_WeeklyReport r : weeks.values()) {
            if(r.isBetween(fortime)) {
                return r;
            }
        }
        return null;
    }
    
    
    /**
     * The getters dereference S, so they need compute to have set the station first; compute also
     * fills Survey_Company_Name.
     */
    public static class MelbSurveyForm_SurveyData {
        private RawTrafficDataStation S;
        public String Survey_Company_Name;
        
        private void set(RawTrafficDataStation s) {this.S = s;}
        
        public String Site_ID() {return S.SI.getValue();}
        public String Street_Name() {return S.SL.getStationLabel(StationLabelElementField.pathname);}
        public String Suburb() {return S.SL.getStationLabel(StationLabelElementField.urbanareaname);}
        public String Location() {return S.SL.getStationLabel(StationLabelElementField.description);}
        /**
         * Returns the current time at each call, not a time taken from the survey.
         */
        public long Date() {return System.currentTimeMillis();}
        public String Road_Section_ID() {return S.SL.getStationLabel(StationLabelElementField.pathlrs);}
        public long Start_Date() {return S.SR.getStartTime();}
        public long Finish_Date() {return S.SR.getEndTime();}
        /**
         * The nominal limit in km/h is cast to int, which drops any fraction: 59.9 becomes 59.
         */
        public int Speed_Zone() {
            SpeedLimit sl = new SpeedLimit(S, EnumSpeedUnit.kph);
            return (int) sl.getNominalLimitKph();
        }
        /**
         * Reads pathclass as a double with 0.0 as the default, then truncates it to int.
         */
        public int Road_Classification() {return S.SL.getStationLabelAsDouble(StationLabelElementField.pathclass, 0.0).intValue();}
        public final LatLongCoordinate GPS_information() {return S.SG.point;}
    }
    
    /**
     * Holds three parallel weekly counters that share one start time; only traffic_all's time
     * frame decides whether a vehicle belongs to the week. As a Predicate it accepts vehicles
     * inside the week, which computeOther combines with the caller's filter.
     */
    public static class MelbSurveyForm_WeeklyReport implements TimedObject, Predicate<VehicleRec>{
        public final MelbSurveyForm_WeeklyTrafficRawData traffic_all;
        public final MelbSurveyForm_WeeklyTrafficRawData traffic_n_e;
        public final MelbSurveyForm_WeeklyTrafficRawData traffic_s_w;
        public ComputePeakHourFactor.PeakHourFactorResult ph;
        public SpeedLimit speedLimit;
        private MelbSurveyForm_WeeklyReport(long startTimeMidnight, Predicate<VehicleRec> truckDetector) {
            traffic_all = new MelbSurveyForm_WeeklyTrafficRawData(startTimeMidnight, truckDetector);
            traffic_n_e = new MelbSurveyForm_WeeklyTrafficRawData(startTimeMidnight, truckDetector);
            traffic_s_w = new MelbSurveyForm_WeeklyTrafficRawData(startTimeMidnight, truckDetector);
        }
        
        @Override
        public boolean test(VehicleRec veh) {
            return traffic_all.isBetween(veh.getTime());
        }
        
        private boolean isBetween(long time) {
            return traffic_all.isBetween(time);
        }
        
        @Override
        public long getTime() {return traffic_all.getTime();}
        public long getEndTime() {return traffic_all.getEndTime();}
        /**
         * The last millisecond inside the week, used for a date label that does not spill onto the
         * next week's first day.
         */
        public long getEndTimeMinus1() {return getEndTime()-1L;}
        public ComputePeakHourFactor.PeakHourFactorResult getPeakHourData() {return ph;}
        
        private void computeOther(RawTrafficData data, int MAX_SPEED, Predicate<VehicleRec> filter) throws Exception{
            ph = ComputePeakHourFactor.compute(data, traffic_all, null);
            
            // Uses the file's speed unit from the header, whereas Speed_Zone asks for km/h; the
            // study's results are then read back as km/h counts.
            speedLimit = new SpeedLimit(data.header.S, data.header.F.FU.getSpeed());
            final SpeedStudyTab.SpeedStudyInfo speed = new SpeedStudyTab.SpeedStudyInfo(data.header, speedLimit, MAX_SPEED);
            // Only vehicles within this week that pass the filter feed the speed study
            data.observations(and(filter), speed);
            // All three distributions come from the same study pass, and Average_Speed and
            // Average_85Pct read from them.
            traffic_all.speed = speed.countsInKph;
            traffic_n_e.speed = speed.countsInKph_NorE;
            traffic_s_w.speed = speed.countsInKph_SorW;
        }
    }
    
    /**
     * Covers seven consecutive calendar days from the given start, with the end set seven calendar
     * days later.
     */
    public static class MelbSurveyForm_WeeklyTrafficRawData extends Timeframe{
        private final MelbSurveyForm_DailyTrafficRawData[] daysFromStart = new MelbSurveyForm_DailyTrafficRawData[7];
        private final MelbSurveyForm_DailyTrafficRawData[] daysOfWeek    = new MelbSurveyForm_DailyTrafficRawData[7];
        private final Predicate<VehicleRec> truckDetector;
        
        private FullSpeedDistribution speed;
        
        public MelbSurveyForm_WeeklyTrafficRawData(long startTimeMidnight, Predicate<VehicleRec> truckDetector) {
            this.truckDetector = truckDetector;
            GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(startTimeMidnight);
            super.setStartTime(gc.getTimeInMillis());
            for(int dayIndex=0;dayIndex<7;dayIndex++) {
                int dow = gc.get(Calendar.DAY_OF_WEEK);
                daysFromStart[dayIndex] = new MelbSurveyForm_DailyTrafficRawData(gc.getTimeInMillis(), dow, dayIndex);
                // daysFromStart keeps the days in week order, while daysOfWeek holds the same
                // objects indexed by Calendar day minus one, so index 0 is Sunday whatever day the
                // week starts on.
                daysOfWeek[daysFromStart[dayIndex].dow-1] = daysFromStart[dayIndex];
                gc.add(Calendar.DAY_OF_MONTH, 1);
            }
            super.setEndTime(gc.getTimeInMillis());
        }
        
        /**
         * Takes 0 for Sunday through 6 for Saturday; passing a Calendar constant directly would be
         * off by one.
         */
        public MelbSurveyForm_DailyTrafficRawData getDOW(int dowSunEq0) {
            return daysOfWeek[dowSunEq0];
        }
        
        public void addVehicle(VehicleRec veh) {
            int dow = RawFmtUtils.getDOW(veh.getTime()); // SUN=1,MON=2,TUES=3,WED=4,THUR=5,FRI=6,SAT=7
            int hod = RawFmtUtils.getHour(veh.getTime());
            // A vehicle counts as a truck when truckDetector's test returns false.
            boolean isTruck = !truckDetector.test(veh);
            // Indexed by the vehicle's own weekday, which occurs only once within a seven-day
            // week, so each vehicle lands in the one day object for its date.
            daysOfWeek[dow-1].addVehicle(hod, isTruck);
        }
        
        /**
         * Uses the values from WorkDay.WesternWorld.getCalendarDaysOfWeek(false) directly as
         * 0-based indexes and counts only days with at least one vehicle; if none of those days
         * has traffic, the result is 0.0.
         */
        public double Average_5_Day_AADT() {
            double total = 0.0;
            int days = 0;
            for(int dow : WorkDay.WesternWorld.getCalendarDaysOfWeek(false)) {
                if(daysOfWeek[dow].hasVehicles()) {
                    total += daysOfWeek[dow].getVehicles();
                    days++;
                }
            }
            return days > 0 ? total/days : 0.0;
        }
        
        /**
         * Averages only over days that saw traffic. For example, a week with 100, 200 and 300
         * vehicles on three days and none on the rest gives 600/3 = 200, not 600/7.
         */
        public double Average_7_Day_AADT() {
            double total = 0.0;
            int days = 0;
            for(int dow=0;dow<7;dow++) {
                if(daysOfWeek[dow].hasVehicles()) {
                    total += daysOfWeek[dow].getVehicles();
                    days++;
                }
            }
            return days > 0 ? total/days : 0.0;
        }
        
        public double get7DayAverageTrucks() {
            double total = 0.0;
            int days = 0;
            for(int dow=0;dow<7;dow++) {
                if(daysOfWeek[dow].hasVehicles()) {
                    total += daysOfWeek[dow].getTrucks();
                    days++;
                }
            }
            return days > 0 ? total/days : 0.0;
        }
        
        
        public double Average_Light_vehicle_fraction() {
            double vehicles = Average_7_Day_AADT();
            
            if(vehicles == 0.0) return 0.0;
            
            double lights = vehicles - get7DayAverageTrucks();
            
            return (lights/vehicles);
        }
        /**
         * Both averages divide by the same day count, so this equals total trucks over total
         * vehicles. For example, days of 100 and 300 vehicles with 10 and 30 trucks give 20/200 =
         * 0.1.
         */
        public double Average_Heavy_vehicle_fraction() {
            double vehicles = Average_7_Day_AADT();
            
            if(vehicles == 0.0) return 0.0;
            
            double heavies = get7DayAverageTrucks();
            
            return (heavies/vehicles);
        }
        /**
         * speed is set by the week's computeOther; until then both speed figures read 0.0.
         */
        public double Average_Speed() {
            return speed != null ? speed.getMean() : 0.0;
        }
        public double Average_85Pct() {
            return speed != null ? speed.get85thPercentile() : 0.0;
        }
        
    }
    
    /**
     * Hourly vehicle and truck counts for one day, indexed by hour 0 to 23; every truck is also
     * counted in the vehicle counts.
     */
    public static class MelbSurveyForm_DailyTrafficRawData implements TimedObject{
        private final long start;
        public final int dow; // Calendar.DAY_OF_WEEK
        private final int dayIndex;
        
        private final int[] vehiclesInHours = new int[24];
        private final int[] trucksInHours   = new int[24];
        
        private MelbSurveyForm_DailyTrafficRawData(long start, int dow, int dayIndex) {
            this.start = start;
            this.dow = dow;
            this.dayIndex = dayIndex;
        }
        
        public int getDayIndex() {return dayIndex;}
        
        @Override
        public long getTime() { return start;}
        
        /**
         * Set by the first added vehicle; the weekly averages use it to leave empty days out of
         * their day counts.
         */
        private boolean hasVehicles = false;
        public boolean hasVehicles() {return hasVehicles;}
        
        public void addVehicle(int hod, boolean isTruck) {
            vehiclesInHours[hod]++;
            hasVehicles = true;
            if(isTruck) {
                trucksInHours[hod]++;
            }
        }
        
        public int getVehicles(int hod) {return vehiclesInHours[hod];}
        public int getTrucks(int hod) {return trucksInHours[hod];}
        
        public int getVehicles() {
            int result = 0;
            for(int hod=0;hod<24;hod++) result += vehiclesInHours[hod];
            return result;
        }
        
        public int getTrucks() {
            int result = 0;
            for(int hod=0;hod<24;hod++) result += trucksInHours[hod];
            return result;
        }
        
        /**
         * Returns 0.0 for a day with no vehicles instead of dividing by zero.
         */
        public double getFractionTrucks() {
            double vehs = getVehicles();
            if(vehs == 0.0) return 0.0;
            double trucks = getTrucks();
            
            return (trucks/vehs);
        }
        
    }
    
}
