/*
 * Gathers classified crossing events into per-date, per-minute buckets, split by direction.
 * recompute then finds, for each day, the 30-minute window with the most students in the AM and PM
 * periods, and keeps the single best window across all days. Call inc for every event and then
 * recompute before reading AMPeak(), PMPeak() or speed.
 */
package solvedex.gcfreader.extensions.vicroads.schoolcrossings;

import solvedex.domod.PeakPeriodEnum;

import java.util.HashMap;
import java.util.Map;

public class VicDOTPSchoolCrossingCount {
    /**
     * Holds one daily count per distinct event date value. Each is created on its first event.
     */
    private final Map<Long, VicDOTPSchoolCrossingDailyCount> byDate = new HashMap<>();


    public static class VicDOTPSchoolCrossingDailyCount{
        /**
         * One slot per minute of the day (24*60). Slots are created by getMinute, and null means
         * no events in that minute.
         */
        public final VicDOTPSchoolCrossingPeriodCount minuteCounts[]=new VicDOTPSchoolCrossingPeriodCount[1440];
        public final long date;

        VicDOTPSchoolCrossingDailyCount(long date){this.date = date;}

        public void inc(int hourOfDay, int minute, boolean cardinalDirection, VicDOTPSchoolCrossingClassification TC) {
            var mt=getMinute(hourOfDay,minute);
            if (cardinalDirection){
                // The class ordinal indexes the per-class counters in the minute bucket.
                mt.A_Counts[TC.getTC()]++;
            }else{
                mt.B_Counts[TC.getTC()]++;
            }
        }

        public VicDOTPSchoolCrossingPeriodCount getMinute(int hourOfDay, int minute) {
            // Requires hourOfDay 0–23 and minute 0–59. For example, 8:15 gives 495. Values outside
            // these ranges index past the array and throw.
            int minuteOfDay=hourOfDay*60+minute;
            if (minuteCounts[minuteOfDay]==null){
                minuteCounts[minuteOfDay]=new VicDOTPSchoolCrossingPeriodCount(date,hourOfDay,minute,THIRTY_MINUTES);
            }
            return minuteCounts[minuteOfDay];
        }

        public int getStudentsInHalfHourPeriod(int minuteOfDay) {
            return getStudentsInPeriod(minuteOfDay,THIRTY_MINUTES);
        }

        public int getStudentsInPeriod(int minuteOfDay, int durationMinute) {
            int endMinute=minuteOfDay+durationMinute;
            // Clamps the window at midnight. A start of 1430 with 30 minutes gives 1460, which is
            // cut to 1440, so only ten minutes are summed.
            if (endMinute>=minuteCounts.length){endMinute=minuteCounts.length;}
            int result=0;
            for (int m = minuteOfDay; m < endMinute; m++) {
                if (minuteCounts[m]!=null){
                    result+=minuteCounts[m].getStudentPedestrianCount();
                }
            }
            return result;
        }

        public int getVehiclesInPeriod(PeakPeriodEnum am_or_pm) {
            int result=0;
            // Sums minutes from startMinute up to but not including endMinute, skipping empty
            // slots.
            for (int m = am_or_pm.startMinute; m < am_or_pm.endMinute; m++) {
                if (minuteCounts[m]!=null){
                    result+=minuteCounts[m].getVehicleCounts();
                }
            }
            return result;
        }

        public int getVehiclesInPeriod(boolean cardinalDirection, PeakPeriodEnum am_or_pm) {
            int result=0;
            for (int m = am_or_pm.startMinute; m < am_or_pm.endMinute; m++) {
                if (minuteCounts[m]!=null){
                    result+=minuteCounts[m].getVehicleCounts(cardinalDirection);
                }
            }
            return result;
        }

        public PeakStudentHalfHourPeriod getPeakStudentHalfHourPeriod(PeakPeriodEnum am_or_pm) {
            PeakStudentHalfHourPeriod result=new PeakStudentHalfHourPeriod();
            // Slides a 30-minute window from each start minute in the period. A window starting
            // near the period's end runs past endMinute. The strict > keeps the earliest start
            // among equal counts.
            for (int minuteOfDay = am_or_pm.startMinute; minuteOfDay < am_or_pm.endMinute; minuteOfDay++) {
                int count=getStudentsInHalfHourPeriod(minuteOfDay);
                if (count>result.count){
                    result.minuteOfDay=minuteOfDay;
                    result.count=count;
                }
            }
            // Starts the totals from a fresh period at the chosen start (495 gives 8 and 15), then
            // adds every minute bucket in the window into it.
            result.HalfHourCount.setFrom(new VicDOTPSchoolCrossingPeriodCount(date,result.minuteOfDay/60,result.minuteOfDay%60,THIRTY_MINUTES));
            addCountsInPeriod(result.minuteOfDay,result.HalfHourCount,THIRTY_MINUTES);
            return result;
        }

        private void addCountsInPeriod(int minuteOfDay, VicDOTPSchoolCrossingPeriodCount target, int durationMinutes) {
            int endMinute=minuteOfDay+durationMinutes;
            if (endMinute>=minuteCounts.length){endMinute=minuteCounts.length;}
            for (int m = minuteOfDay; m < endMinute; m++) {
                target.addCounts(minuteCounts[m]);
            }
        }
    }

    public static class PeakStudentHalfHourPeriod{
        public int minuteOfDay;
        public int count;
        /**
         * This object is final and reused. setFrom copies values into it rather than replacing it,
         * so references returned by AMPeak() and PMPeak() stay valid after recompute.
         */
        public final VicDOTPSchoolCrossingPeriodCount HalfHourCount =new VicDOTPSchoolCrossingPeriodCount(0,0,0,THIRTY_MINUTES);
        private void reset() {
            count=0;
            minuteOfDay=0;
            HalfHourCount.reset();
        }

        public long getDate() {return HalfHourCount !=null?HalfHourCount.date:0;}

        private void setFrom(PeakStudentHalfHourPeriod other) {
            this.count=other.count;
            this.minuteOfDay=other.minuteOfDay;
            this.HalfHourCount.setFrom(other.HalfHourCount);
        }
    }

    public final VicDOTPSchoolCrossingSurvey survey=new VicDOTPSchoolCrossingSurvey();


    public void inc(VicDOTPSchoolCrossingEvent event) {
        inc(event.date,event.hod,event.minute,event.cardinalDirection,event.TC);
    }

    private void inc(long date, int hourOfDay, int minute, boolean cardinalDirection, VicDOTPSchoolCrossingClassification TC) {
        // Boxed once so the same key object is used for both the lookup and the put.
        Long d=date;
        var c=byDate.get(d);
        if (c==null){
            c=new VicDOTPSchoolCrossingDailyCount(date);
            byDate.put(d,c);
        }
        c.inc(hourOfDay,minute,cardinalDirection,TC);
    }


    public static class VicDOTPSchoolCrossingSpeedCounts{
        public double _85thPercentileSpeedDirection_A;
        public double _85thPercentileSpeedDirection_B;
        public double _85thPercentileSpeed_Max(){
            // When both values are equal, B is returned, which is the same value.
            return _85thPercentileSpeedDirection_A>_85thPercentileSpeedDirection_B?_85thPercentileSpeedDirection_A:_85thPercentileSpeedDirection_B;
        }

        private void reset() {
            _85thPercentileSpeedDirection_A=0;
            _85thPercentileSpeedDirection_B=0;
        }
    }

    /**
     * These are the best AM and PM half-hours across all dates, overwritten in place by recompute.
     */
    private final PeakStudentHalfHourPeriod AMPeak=new PeakStudentHalfHourPeriod();
    private final PeakStudentHalfHourPeriod PMPeak=new PeakStudentHalfHourPeriod();
    public final VicDOTPSchoolCrossingPeriodCount AMPeak() {return AMPeak.HalfHourCount;}
    public final VicDOTPSchoolCrossingPeriodCount PMPeak() {return PMPeak.HalfHourCount;}

    public static final int THIRTY_MINUTES = 30;

    public final VicDOTPSchoolCrossingSpeedCounts speed=new VicDOTPSchoolCrossingSpeedCounts();

    /**
     * Clears the peaks and speeds, then compares every day. Because of the strict >, a day with no
     * students never replaces a peak. Among days that tie, the first one visited wins, and HashMap
     * iteration order is unspecified.
     */
    public void recompute() {
        AMPeak.reset();
        PMPeak.reset();
        speed.reset();
        for (var d:byDate.values()){
            var nextAM=d.getPeakStudentHalfHourPeriod(PeakPeriodEnum.AM);
            var nextPM=d.getPeakStudentHalfHourPeriod(PeakPeriodEnum.PM);
            if (nextAM.count>AMPeak.count){AMPeak.setFrom(nextAM);}
            if (nextPM.count>PMPeak.count){PMPeak.setFrom(nextPM);}
        }
    }

}
