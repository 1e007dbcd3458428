/*
 * Builds a per-direction histogram of axle spacings, in decimetres, for detector clusters with
 * three or more pairings. Each spacing after the first is binned on the x axis, and that bin's
 * count is raised for the cluster's direction.
 */
package solvedex.formats.reports.numeric;

import com.wellalin.trafficsensors2.DetectionCluster;
import com.wellalin.trafficsensors2.DetectionPairing;

import solvedex.formats.reports.AxisInterval;
import solvedex.formats.reports.AxisNumericData;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.XAxisData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;

public class detector_countnaxle_axlespace extends AbstractDetectorReport {


    public detector_countnaxle_axlespace() {
    }

    @Override
    public DetectionClusterReceiverWithReport createReceiver(RawTrafficDataFilename fileName,
                                                                RawTrafficDataHeader header) {
        // The axis uses arguments 0, 100 and 1 with the length scale, and its label gives the unit
        // as decimetres.
        XAxisData x = new AxisNumericData("Spacing (dm)", 0, 100, 1, WKAxisFieldEnum.length.scale);
        NumericReportHelper.SeriesData_PerChannel series = new NumericReportHelper.SeriesData_PerChannel(header);
        NumericReportData result = new NumericReportData(getKey(), fileName.getStationID(), x, WKAxisFieldEnum.count.scale, series.seriesIDs, series.seriesTitles);
        return new ReceiveClusterForMultiAxleSpace(result, header);
    }

    static class ReceiveClusterForMultiAxleSpace implements DetectionClusterReceiverWithReport {

        final NumericReportData result;


        public ReceiveClusterForMultiAxleSpace(NumericReportData r, RawTrafficDataHeader header) {
            this.result = r;
        }

        @Override
        public void accept(DetectionCluster cluster) {
            // Clusters whose speed was reset are skipped.
            if (cluster.wasSpeedReset)
                return;
            if (cluster.pairs.size() < 3)
                return;

            // Positive direction is counted in series 0; every other cluster is counted in series
            // 1.
            int channelID = cluster.isDirectionPositive() ? 0 : 1;

            //first spacing naturally always 0.
            //so starting on the second spacing.
            for(int i = 1; i < cluster.pairs.size(); i++) {
                DetectionPairing pair = cluster.pairs.get(i);
                // The spacing in metres is scaled to decimetres to match the axis. For example,
                // 1.35 m becomes 13.5 dm, which getAtValue maps to the interval containing 13.5.
                double spaceAheadDeciMeters = pair.spacingM() * 10d;

                AxisInterval xInterval = this.result.X.getAtValue(spaceAheadDeciMeters);
                this.result.incValue(channelID, xInterval.intervalID);
            }
        }

        @Override
        public NumericReportData getResult() {
            return result;
        }
    }

}
