/*
 * Builds a traffic summary report from raw traffic data and writes it out by filling an HTML
 * template. The report data is set up with the header and project, gets microstats, receives the
 * observations and is computed before the template is parsed. This order matters because the tag
 * handlers read the finished results together with the context filled here.
 */
package solvedex.gcfreader.extensions.goldenplains;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.domod.SolveDexProject;
import solvedex.domod.WorkDay;
import solvedex.filemanager.countbooks.export.html.TaggedFile;
import solvedex.gcfreader.exports.VehicleFilterFactory;
import solvedex.traffic.formats.RawTrafficData;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Properties;

public class GoldenPlainsTrafficSummaryReport {

    /**
     * @param companyDetails the organization properties
     */
    public void createReport(RawTrafficData data, SolveDexProject project, Object gcfmConfig, WorkDay workdayPattern, Properties companyDetails,
            File templateFile, File resultFile) throws Exception {
        GoldenPlainsTrafficSummaryReportTags reportTagFile = new GoldenPlainsTrafficSummaryReportTags();
        reportTagFile.reportData = new GoldenPlainsTrafficSummaryReportData(data.header, project);
        // No vehicles are filtered out by speed or class.
        reportTagFile.reportData.context().speedClassFilter = VehicleFilterFactory.SpeedAndClassFilter.acceptAll();
        reportTagFile.reportData.context().workday = workdayPattern;
        // add microstats
        GoldenPlainsTrafficSummaryReportData.addMicrostats(reportTagFile.reportData.factory, reportTagFile.reportData.report());
        // observations
        data.observations(null, reportTagFile.reportData);
        // compute
        reportTagFile.reportData.report().compute();
        // The tag context is set after computing. It carries the project, the optional config and
        // a copy of the organization properties that client tags read.
        reportTagFile.context = new GoldenPlainsTrafficSummaryReport_Context();
        reportTagFile.context.project = project;
        reportTagFile.context.gcfmConfig_FIXME = gcfmConfig;
        // With null company details the client properties stay empty, so every client tag yields
        // null.
        if (companyDetails != null) {
            reportTagFile.context.clientProps.putAll(companyDetails);
        }
        // get the lines from the template
        List<String> lines = TaggedFile.parseTemplate(templateFile, reportTagFile);
        // print the report
        CopyUtils.storeStrings(lines, resultFile);
    }

    /**
     * Context passed to the template tags.
     */
    public static class GoldenPlainsTrafficSummaryReport_Context {

        /**
         * Formatters shared with the tags: df1 prints one decimal, so 12.345 becomes 12.3, and df3
         * prints three decimals, giving 12.345.
         */
        public final DecimalFormat df1 = new DecimalFormat("0.0");
        public final DecimalFormat df3 = new DecimalFormat("0.000");
        public final Properties clientProps = new Properties();
        public SolveDexProject project;
        /** Optional configuration, may be null. */
        public Object gcfmConfig_FIXME;
    }
}
