/*
 * Counts perfect two-axle detector clusters per direction by speed. It reuses the shared two-axle
 * receiver, with getValue returning the cluster's speed in km/h as an integer.
 */
package solvedex.formats.reports.numeric;

import com.wellalin.trafficsensors2.DetectionCluster;

import solvedex.formats.reports.AxisNumericData;
import solvedex.formats.reports.NumericReportData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;

public class detector_count2axle_speed extends AbstractDetectorReport {


    public detector_count2axle_speed() {
    }

    @Override
    public DetectionClusterReceiverWithReport createReceiver(RawTrafficDataFilename fileName,
                                                                RawTrafficDataHeader header) {
        // The x axis uses arguments 0, 40 and 5.0 with the speed scale.
        AxisNumericData x = new AxisNumericData("Interval", 0, 40, 5.0, WKAxisFieldEnum.speed.scale);
        NumericReportHelper.SeriesData_PerChannel series = new NumericReportHelper.SeriesData_PerChannel(header);
        NumericReportData result = new NumericReportData(getKey(), fileName.getStationID(), x, WKAxisFieldEnum.count.scale, series.seriesIDs, series.seriesTitles);
        return new ReceiveClusterFor2AxleTiming_Speed(result, header);
    }

    static class ReceiveClusterFor2AxleTiming_Speed extends detector_count2axle_wbase.ReceiveClusterFor2AxleTiming {

        public ReceiveClusterFor2AxleTiming_Speed(NumericReportData r, RawTrafficDataHeader header) {
            // Passing true makes the base receiver drop clusters that are not perfect.
            super(r, header, true);
        }

        @Override
        public int getValue(DetectionCluster cluster) {
            return cluster.speedKphAsInt();
        }
    }
}
