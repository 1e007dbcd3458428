/*
 * Produces a one-page traffic summary for a single station as HTML, optionally converted to PDF.
 * canExport accepts data only when the header lists at least one defined to-direction. doExport
 * builds options from the default template and the user parameters, then resolves the organization
 * whose properties feed the report's client tags. It fills the template through
 * GoldenPlainsTrafficSummaryReport and, for PDF, returns the converted file in place of the HTML.
 */
package solvedex.gcfreader.extensions.goldenplains;

import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcf.export.single.SingleFileExport;
import solvedex.gcfreader.config.ConfigPropertiesFile;
import solvedex.gcfreader.exports.ExportOptions;
import solvedex.gcfreader.exports.FileExportContextUserParam;
import solvedex.gcfreader.exports.WKExportOriginEnum;
import solvedex.gcfreader.exports.single.GCFM_SingleFileExport;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class GPTrafficSummaryReportExportSingle extends GCFM_SingleFileExport {

    @Override
    public String getId() {
        return "gp_trafficsummary_single";
    }

    @Override
    public String getDescription() {
        return "Single Page Traffic Summary Report";
    }

    @Override
    public String getOrigin() {
        return WKExportOriginEnum.GoldenPlains.getTitle();
    }

    @Override
    public String getExt() {
        return WKFileExportFormatEnum.html.name();
    }

    @Override
    public FileExportMainDataEnum getMainData() {
        return FileExportMainDataEnum.trafficreport;
    }

    @Override
    public String getDefaultTemplateFilename() {
        return "gp_trafficsummary.html"; // NOTE! PDF option available
    }

    @Override
    public List<FileExportContextUserParam.FileExportParam> getParamsOptions() {
        List<FileExportContextUserParam.FileExportParam> result = new ArrayList<FileExportContextUserParam.FileExportParam>();
        // Offers a template name with no default, and a format limited to html or pdf, defaulting
        // to html.
        result.add(new FileExportContextUserParam.FileExportParam("template", String.class, "Template name", null));
        result.add(FileExportContextUserParam.FileExportParam.createAsEnum("f", "Format", new WKFileExportFormatEnum[]{WKFileExportFormatEnum.html, WKFileExportFormatEnum.pdf}, WKFileExportFormatEnum.html));
        return result;
    }

    /**
     * Returns null, meaning the data can be exported, at the first to-direction other than
     * undefined.
     */
    @Override
    public SingleFileExport.CannotExportData canExport(RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader) {
        // Directions
        for (ChannelDirEnum dir : data.header().S.getToDirections()) {
            if (dir != ChannelDirEnum.undefined) {
                // any defined direction is enough
                return null;
            }
        }
        // An empty direction list, or one holding only undefined entries, reports that
        // "Directions" is missing.
        return super.headerDoesNotContainRequiredData("Directions");
    }

    protected File doExport(RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader,
            File toDir) throws Exception {
        GPTrafficSummaryReportExportSingleOptions options = new GPTrafficSummaryReportExportSingleOptions();
        // The default template is set before the user parameters are read, so a template named
        // there replaces it.
        options.setTemplate(getDefaultTemplateFilename());
        options.initFromUserParams(getUserParam());
        // The name is resolved to a file through the context and must exist before any output is
        // written.
        options.templateFile = super.getContext().getTemplateFile(options.getTemplate());
        super.assertTemplateFound(options.templateFile);
        if (options.orgID > 0) {
            // use the project's client organization
            options.orgID = super.getContext().getProject().getClientOrgID();
        }
        if (options.orgID == 0) {
            // default organization
            options.orgID = 1571066178974L;
        }
        GoldenPlainsTrafficSummaryReport report = new GoldenPlainsTrafficSummaryReport();
        // The HTML file is named after the station ID; for example, station 1042 gives 1042.html.
        File result = GCFM_SingleFileExport.newFile(toDir, data.getStationID() + "." + getExt());
        // Organization properties are looked up in the organizations config, keyed by the id as
        // text. When none exist, an empty set is used instead.
        Properties orgProps = getContext().getProperties(ConfigPropertiesFile.organizations.name(), Long.toString(options.orgID));
        if (orgProps == null) {
            orgProps = new Properties();
        }
        // A logo URL from the CRM is added only when the config does not already provide one.
        if (orgProps.getProperty("logo") == null) {
            orgProps.setProperty("logo", getContext().getCRM().getOrgLogoUrl(options.orgID));
        }
        // The report gets the project, the workday pattern and the organization properties, and
        // its config argument is passed as null.
        report.createReport(data.data, getContext().getProject(), null, getContext().getWorkDay(), orgProps, options.templateFile, result);
        if (options.format == WKFileExportFormatEnum.pdf) {
            // The converted PDF is returned and the intermediate HTML file is deleted.
            File f = super.getContext().convertHTMLToPDF(result, true);
            result.delete();
            return f;
        } else {
            return result;
        }
    }

    /**
     * Export options for one run. doExport fills templateFile and orgID, and the user parameters
     * set the format.
     */
    public static class GPTrafficSummaryReportExportSingleOptions extends ExportOptions {

        File templateFile;
        WKFileExportFormatEnum format = WKFileExportFormatEnum.html;
        long orgID;

        @Override
        protected void doInitFromUserParams(FileExportContextUserParam userParam) {
            try {
                // A format name that is not a WKFileExportFormatEnum constant makes valueOf throw.
                // That exception is caught, so the html default remains.
                format = WKFileExportFormatEnum.valueOf(getFormat());
            } catch (Exception e) {
                // unknown format keeps html
            }
        }
    }
}
