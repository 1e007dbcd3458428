/*
 * Counts detector clusters per direction by day, measured from the day the station's recording
 * started. It reuses the two-axle receiver from detector_count2axle_wbase, replacing only the
 * value it records. Unlike the speed and wheelbase variants, it does not require perfect clusters.
 */
package solvedex.formats.reports.numeric;

import com.wellalin.trafficsensors2.DetectionCluster;

import solvedex.formats.reports.AxisNumericData;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.XAxisData;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;

import java.util.GregorianCalendar;

public class detector_count2axle_date extends AbstractDetectorReport {


    public detector_count2axle_date() {
    }

    @Override
    public DetectionClusterReceiverWithReport createReceiver(RawTrafficDataFilename fileName, RawTrafficDataHeader header) {
        // The x axis counts days from the start, using arguments 0, 40 and 1.0 with the date
        // scale.
        XAxisData x = new AxisNumericData("Date", 0, 40, 1.0, WKAxisFieldEnum.date.scale);
        NumericReportHelper.SeriesData_PerChannel series = new NumericReportHelper.SeriesData_PerChannel(header);
        NumericReportData result = new NumericReportData(getKey(), fileName.getStationID(), x, WKAxisFieldEnum.count.scale, series.seriesIDs, series.seriesTitles);
        return new ReceiveClusterFor2AxleTiming_Date(result, header);
    }

    static class ReceiveClusterFor2AxleTiming_Date extends detector_count2axle_wbase.ReceiveClusterFor2AxleTiming {

        long firstTime;

        public ReceiveClusterFor2AxleTiming_Date(NumericReportData r, RawTrafficDataHeader header) {
            // Passing false lets imperfect clusters through; the other two-axle variants pass
            // true.
            super(r, header, false);
            // Trimmed to the start of the day, so day 0 is the whole first calendar day, not just
            // the part after recording began.
            this.firstTime = RawFmtUtils.trimDay(header.S.SR.getStartTime()).getTimeInMillis();
        }

        @Override
        public int getValue(DetectionCluster cluster) {
            GregorianCalendar time = RawFmtUtils.trimDay(cluster.firstTime());
            // Both times are trimmed to midnight before subtracting. For example, a start at 14:00
            // on the 2nd and a cluster at 09:00 on the 4th become midnights two days apart, giving
            // 2.
            long days = (time.getTimeInMillis() - firstTime) / RawFmtUtils.MSEC_IN_DAY;
            return (int)days;
        }
    }
}
