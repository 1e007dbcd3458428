/*
 * Computes, for each 15-minute period that contains vehicles, the percentage of time at least one
 * vehicle was present. Each vehicle counts as occupying one second from its timestamp. doCreate
 * walks the observations keeping one Current15MinOccupancy tally at a time. When a vehicle falls
 * outside the current period, that tally is written to the single series and a new tally starts at
 * the vehicle's period. Periods with no vehicles never get a value written.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisTimeData;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericDataStatistics;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportFragment;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.Timeframe;
import solvedex.traffic.formats.VehicleRec;

public class detector_occupancy_time implements NumericReportFragment {



    @Override
    public String getKey() {
        return NumericReportHelper.getKey(this);
    }

    @Override
    public NumericDataStatistics[] getAvailableFieldStats() {
        // No field or series statistics are offered for this report.
        return null;
    }

    @Override
    public NumericDataStatistics[] getAvailableSeriesStats() {
        return null;
    }

    @Override
    public FragmentComputationOptions createComputationOptions() {
        return new FragmentComputationOptions(getKey());
    }

    @Override
    public boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data, FragmentComputationOptions computationOptions) {
        // The report is offered only when detector_timing.canUse accepts the data.
        return detector_timing.canUse(data);
    }

    @Override
    public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception
    {
        AxisTimeData xAxis = TimeStampedAxisInformation.create15MinAxis(data);

        // There is one series, so every percentage is written to series index 0.
        NumericReportHelper.SeriesData series = new NumericReportHelper.SimpleSeriesData("pct", "Percent");
        NumericReportData result = new NumericReportData(getKey(), fileName.getStationID(), xAxis,
                WKAxisFieldEnum.count, series);

        Current15MinOccupancy occ = null;
        for(VehicleRec vr : data.observations()) {
            // The start of the 15-minute period containing this vehicle; the vehicle's offset
            // within its tally is measured from here.
            long startPeriodTime = TallyDurationEnum.m15.trim(vr.getTime()).getTimeInMillis();

            if (occ == null){
                occ = new Current15MinOccupancy(startPeriodTime, TallyDurationEnum.m15);
            } else if (!occ.isBetween(vr.getTime())) {
                occ.addToResult(xAxis, result);
                occ = new Current15MinOccupancy(startPeriodTime, TallyDurationEnum.m15);
            }
            occ.add(vr.getTime() - startPeriodTime);
        }

        // The last tally is flushed after the loop. occ stays null only when there were no
        // observations, and then nothing is written.
        if (occ != null) {
            occ.addToResult(xAxis, result);
        }

        return result;
    }

    static class Current15MinOccupancy extends Timeframe {


        /**
         * One counter per millisecond of the period, counting how many vehicles cover that
         * millisecond.
         */
        public final short[] msecs;
        public final int countMSecs;


        public Current15MinOccupancy(long start, TallyDurationEnum TD) {
            super.set(start, start + TD.getMSecs());
            this.countMSecs = (int) TD.getMSecs();
            this.msecs = new short[this.countMSecs];
        }

        /**
         * Marks the 1000 ms starting at the offset. Indexes past the end are ignored, so a vehicle
         * near the end of the period does not spill into the next one. For example, an offset 400
         * ms before the end marks only those last 400 ms.
         */
        public void add(long offsetMSecs) {
            for(long i = offsetMSecs; i < offsetMSecs + 1000; i++) {
                if (i < this.msecs.length) {
                    this.msecs[(int)i]++;
                }
            }
        }
        public void add(int minutes, int seconds, int msecs){
            /**
             * preconditions:
             * - seconds are zero based for the minute
             * - msecs zero based for the seconds
             * - minutes zero based for the quarter hour
             *
             * offset in msecs = (every minute * 60 secs, plus secs) * 1000, plus msecs
             */

            int start = (((minutes * 60) + seconds) * 1000) + msecs;
            add(start);
        }


        /**
         * Counts milliseconds covered by at least one vehicle, so overlapping vehicles are counted
         * once.
         */
        public int getOccupancyMSecs() {
            int result = 0;
            for(int m : this.msecs) {
                if (m > 0)
                    result++;
            }
            return result;
        }
        private void addToResult(AxisTimeData xAxis, NumericReportData result) {
            // A period whose start is not on the axis yields null and is left unwritten.
            Integer x = xAxis.getIndexOfTime(this.getStartTime());
            if (x != null) {
                // For example, if 90,000 marked milliseconds fall in a 900,000 ms period, the
                // value is 100 × 90,000 / 900,000 = 10 percent.
                double pct = 100d * (double)getOccupancyMSecs() / (double)this.msecs.length;
                result.setValue(0, x, pct);;
            }
        }
    }
}
