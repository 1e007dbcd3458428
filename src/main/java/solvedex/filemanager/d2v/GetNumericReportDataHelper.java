/*
 * Computes one numeric report for a raw traffic file. It uses data passed in by the caller or
 * loads the data from the report store's GCF file. The report type comes from `reportKey`, and its
 * computation options are filled from the stored properties for that key. Conversion options, when
 * given, are then applied on top, along with an hour filter for `channel_count_time` reports. It
 * returns null when the file is missing or the report declines to initialise.
 */
package solvedex.filemanager.d2v;

import com.wellalin.trafficsensors2.DetectionToVehicleAlgorithmConversionOptions;

import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportFragment;
import solvedex.formats.reports.NumericReportID;
import solvedex.formats.reports.numeric.AbstractDetectorReport;
import solvedex.formats.reports.numeric.channel_count_time;
import solvedex.gcfreader.reports.GCFReaderApplicationReports;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;

import java.io.File;
import java.util.Properties;

public class GetNumericReportDataHelper {

    public static NumericReportData get(String reportKey, RawTrafficDataFilename fileName, RawTrafficData rtd, DetectionToVehicleAlgorithmConversionOptions conversionOptions, GCFReaderApplicationReports reports) throws Exception {


        // Callers that already hold decoded data pass it in to skip reading and decoding the file.
        if (rtd == null) {
            File rawFile = reports.getGCF(fileName.toString());
            // A missing file is reported as null rather than as an exception.
            if (!rawFile.exists())
                return null;

            rtd = RawTrafficDataFileTXTDecoder.loadFromFile(rawFile, true);

        }

        NumericReportID id = new NumericReportID(reportKey);
        NumericReportFragment report = id.create();
        FragmentComputationOptions opts = report.createComputationOptions();

        Properties props = reports.getFragmentComputationOptions(reportKey);

        // Stored properties are applied first. The conversion options come second, so any value
        // they set replaces the stored one.
        opts.setAll(props);
        if (conversionOptions != null)
            AbstractDetectorReport.setOpts(conversionOptions, opts);

        // Only `channel_count_time` takes a vehicle predicate, and only when conversion options
        // exist to supply the hour window.
        if (report instanceof channel_count_time r && conversionOptions != null)
            r.filter = conversionOptions.trimInformation.filterHours.asVehicleRecPredicate();

        // `doInit` must succeed before `doCreate`; a false result yields null rather than partial
        // data.
        if (report.doInit(fileName, rtd, opts)) {
            NumericReportData result = report.doCreate(fileName, rtd);

            return result;

        } else {
            return null;
        }

    }

}
