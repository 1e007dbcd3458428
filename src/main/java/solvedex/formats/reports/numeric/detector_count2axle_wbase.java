/*
 * Counts detector clusters per direction by wheelbase, and holds the receiver base shared with the
 * date and speed variants. createReceiver builds an empty report and a receiver. Each incoming
 * cluster is filtered, assigned to direction 0 or 1, and turned into a number by the subclass's
 * getValue. That number and the report are then passed to a CompareTimesReceiver.
 */
package solvedex.formats.reports.numeric;

import com.wellalin.trafficsensors2.DetectionCluster;
import com.wellalin.trafficsensors2.PatternSimpleCar;

import solvedex.formats.reports.AxisNumericData;
import solvedex.formats.reports.NumericReportData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;

public class detector_count2axle_wbase extends AbstractDetectorReport {


    public detector_count2axle_wbase() {
    }

    @Override
    public DetectionClusterReceiverWithReport createReceiver(RawTrafficDataFilename fileName,
                                                                RawTrafficDataHeader header) {
        // The x axis uses arguments 0, 100 and 100 with the wheelbase scale.
        AxisNumericData x = new AxisNumericData("Interval", 0, 100, 100, WKAxisFieldEnum.wbase.scale);
        NumericReportHelper.SeriesData_PerChannel series = new NumericReportHelper.SeriesData_PerChannel(header);
        NumericReportData result = new NumericReportData(getKey(), fileName.getStationID(), x, WKAxisFieldEnum.count.scale, series.seriesIDs, series.seriesTitles);
        return new ReceiveClusterFor2AxleTiming_WBase(result, header);
    }

    static class ReceiveClusterFor2AxleTiming_WBase extends  ReceiveClusterFor2AxleTiming {

        public ReceiveClusterFor2AxleTiming_WBase(NumericReportData r, RawTrafficDataHeader header) {
            super(r, header,true);
        }

        @Override
        public int getValue(DetectionCluster cluster) {
            // Wheelbase of the cluster in millimetres, as the method name wbaseMM gives it.
            return cluster.wbaseMM();
        }
    }
    /**
     * Filters clusters and routes each survivor's value into the report. Subclasses choose the
     * value and whether only perfect clusters count.
     */
    abstract static class ReceiveClusterFor2AxleTiming implements DetectionClusterReceiverWithReport {

        final NumericReportData result;
        final detector_timing.CompareTimesReceiver receiver;
        final PatternSimpleCar car;
        final boolean usePerfectCarsOnly;
        /**
         * Each receiver owns its own CompareTimesReceiver and PatternSimpleCar, built from the
         * header passed in.
         */
        public ReceiveClusterFor2AxleTiming(NumericReportData r, RawTrafficDataHeader header, boolean usePerfectCarsOnly) {
            this.result = r;
            this.receiver = new detector_timing.CompareTimesReceiver(header);
            this.car = new PatternSimpleCar(true);
            this.car.minLengthMM = 0;

            this.usePerfectCarsOnly = usePerfectCarsOnly;
        }

        @Override
        public void accept(DetectionCluster cluster) {
            // The filters run in order: clusters with a speed reset are dropped first, then
            // clusters the car pattern rejects. Last, when usePerfectCarsOnly is set, clusters
            // that are not perfect are dropped.
            if (cluster.wasSpeedReset)
                return;
            if (!car.test(cluster))
                return;

            if (usePerfectCarsOnly)
                if (!cluster.isPerfect())
                    return;

            // Direction alone picks the channel: positive goes to 0, anything else to 1.
            int channelID = cluster.isDirectionPositive() ? 0 : 1;

            this.receiver.pushInterval(channelID, getValue(cluster), this.result);
        }

        public abstract int getValue(DetectionCluster pvr);

        @Override
        public NumericReportData getResult() {
            return result;
        }
    }

}
