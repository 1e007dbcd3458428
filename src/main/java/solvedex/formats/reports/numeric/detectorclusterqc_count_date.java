/*
 * Counts detection clusters per day, split by the quality code that DetectionClusterQC assigns to
 * each cluster. AbstractDetectorReport obtains a receiver from createReceiver, passes it clusters
 * through accept and takes the finished NumericReportData from getResult. The daily axis and the
 * result are built once per receiver, from the file name and header given to createReceiver.
 */
package solvedex.formats.reports.numeric;

import com.wellalin.trafficsensors2.DetectionCluster;
import com.wellalin.trafficsensors2.DetectionClusterQC;
import com.wellalin.trafficsensors2.DetectionClusterQC.DetectionClusterQCEnum;

import solvedex.formats.reports.AxisInterval;
import solvedex.formats.reports.AxisTimeData;
import solvedex.formats.reports.NumericDataSeries;
import solvedex.formats.reports.NumericReportData;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;

public class detectorclusterqc_count_date extends AbstractDetectorReport {
    
    @Override
    public DetectionClusterReceiverWithReport createReceiver(RawTrafficDataFilename fileName, RawTrafficDataHeader header) {
        return new ReceiveClusterForClusterCount(getKey(),fileName,header);
    }
    
    static class ReceiveClusterForClusterCount implements DetectionClusterReceiverWithReport {
        final NumericReportData result;
        final AxisTimeData x;
        final DetectorQCSeries allseries;
        final DetectionClusterQC qcCheck;
        ReceiveClusterForClusterCount(String key,RawTrafficDataFilename fileName, RawTrafficDataHeader header) {
            allseries = new DetectorQCSeries();
            qcCheck = new DetectionClusterQC();
            x = TimeStampedAxisInformation.createDailyAxis(header.S.SR);
            result = new NumericReportData(key, fileName.getStationID(), x, WKAxisFieldEnum.count.scale, allseries.getSeriesIDs(),allseries.getSeriesTitles());
        }
        @Override
        public void accept(DetectionCluster t) {
            // The QC code becomes a series key through its decimal string. A code whose string is
            // not one of the listed series IDs has no series and is counted under OTHER instead.
            int qc = qcCheck.applyAsInt(t);
            String seriesKey = allseries.getKey(qc);
            NumericDataSeries series = result.getSeriesByKey(seriesKey);
            if (series==null) series = result.getSeriesByKey(allseries.OTHER);
            // The cluster time is trimmed to its day before lookup, so all clusters of one day
            // land in the same interval. A day the axis does not cover gives null, and that
            // cluster is not counted.
            AxisInterval xValue = x.getAtValue(RawFmtUtils.trimDay(t.getTime()).getTimeInMillis());
            if (xValue!=null) result.incValue(series.getSeriesID(), xValue.intervalID);
        }
        @Override
        public NumericReportData getResult() {
            return result;
        }
    }
    
    /**
     * Declares the series: seven QC codes from DetectionClusterQCEnum plus the catch-all OTHER key
     * "-1". getSeriesIDs and getSeriesTitles must list their entries in the same order, since the
     * result pairs them by position; the titles are the enum constant names followed by "Other".
     */
    static class DetectorQCSeries implements NumericReportHelper.SeriesData {
        protected String OTHER = "-1";
        public String getTitle() {
            return "Cluster QC";
        }
        
        protected String getKey(int qc) {
            return Integer.toString(qc);
        }
        
        public String[] getSeriesIDs() {
            String[] result = new String[] {
            DetectionClusterQCEnum.PERFECT.getQCValueAsString(),
            DetectionClusterQCEnum.DECELERATION.getQCValueAsString(),
            DetectionClusterQCEnum.ACCELERATION.getQCValueAsString(),
           
            DetectionClusterQCEnum.TWOAXLE_ADD_1A.getQCValueAsString(),
            DetectionClusterQCEnum.TWOAXLE_ADD_1B.getQCValueAsString(),
            DetectionClusterQCEnum.TWOAXLE_ADD_2A.getQCValueAsString(),
            DetectionClusterQCEnum.TWOAXLE_ADD_2B.getQCValueAsString(),
            OTHER
            };
            return result;
        }
        public String[] getSeriesTitles() {
            String[] result = new String[] {
            DetectionClusterQCEnum.PERFECT.name(),
            DetectionClusterQCEnum.DECELERATION.name(),
            DetectionClusterQCEnum.ACCELERATION.name(),
           
            DetectionClusterQCEnum.TWOAXLE_ADD_1A.name(),
            DetectionClusterQCEnum.TWOAXLE_ADD_1B.name(),
            DetectionClusterQCEnum.TWOAXLE_ADD_2A.name(),
            DetectionClusterQCEnum.TWOAXLE_ADD_2B.name(),
            "Other"
            };
            return result;
        }
        
    }
}
