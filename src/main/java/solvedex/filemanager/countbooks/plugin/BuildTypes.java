/*
 * Lists the output formats a quick report can be rendered to, and how each one is produced.
 * printQuickReport is the shared entry point: it loads the report class from the report ID, checks
 * sign-in when the report asks for it, and prepares a temp output file named after the report and
 * the constant. It then hands off to the constant's doPrintQuickReport. Every constant first
 * builds a TOCDocument from the report and returns false when none is built. HTML and PDF go
 * through the plugin's HTML writer, while Excel and PowerPoint expand the document into a
 * ReportDocument and pass it to an exporter loaded by class name.
 */
package solvedex.filemanager.countbooks.plugin;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.filemanager.GCFileManager;
import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.filemanager.GCThrowException;
import solvedex.filemanager.HTML2PDF;
import solvedex.filemanager.countbooks.ExportPageLimits;
import solvedex.filemanager.countbooks.ReportDocument;
import solvedex.filemanager.countbooks.TOCDocument;
import solvedex.filemanager.countbooks.export.ReportDocumentExporter;
import solvedex.filemanager.countbooks.quickreports.QuickReport;
import solvedex.formats.io.RawTrafficDataFileTXTAsyncDecoder;

import java.io.File;
import java.util.function.Consumer;
import java.util.function.DoublePredicate;
import java.util.function.Predicate;

/**
 * Defines different report types available using CountBooksPlugin.
 */
public enum BuildTypes {
    /**
     * Writes the HTML straight to the requested file, using a freshly made ExportPageLimits.
     */
    html("HTML") {
        @Override
        public boolean doPrintQuickReport(
                GCFileManager gcfm,
                GCFileManagerCurrentProject currentProject,
                CountBooksPlugin plugin,
                QuickReport quickReport,
                File result,
                DoublePredicate progress,
                Predicate<Object> feedback,
                Consumer<RawTrafficDataFileTXTAsyncDecoder.CurrentRawFilePosition> asyncReportCB
        ) throws Exception {
            ExportPageLimits exportLimits = new ExportPageLimits();
            TOCDocument doc = quickReport.build(gcfm, currentProject);
            if (doc == null) return false;
            plugin.storeHTML(result, currentProject, quickReport.fileFilter, doc, exportLimits, progress, feedback, asyncReportCB);
            return true;
        }

    },
    /**
     * Writes HTML to a temp index.html first, then converts the "pages" folder beside it into the
     * requested PDF file.
     */
    pdf("PDF") {
        @Override
        public boolean doPrintQuickReport(
                GCFileManager gcfm,
                GCFileManagerCurrentProject currentProject,
                CountBooksPlugin plugin,
                QuickReport quickReport,
                File result,
                DoublePredicate progress,
                Predicate<Object> feedback,
                Consumer<RawTrafficDataFileTXTAsyncDecoder.CurrentRawFilePosition> asyncReportCB
        ) throws Exception {
            ExportPageLimits exportLimits = new ExportPageLimits();
            TOCDocument doc = quickReport.build(gcfm, currentProject);
            if (doc == null) return false;
            storePDF(plugin, result, gcfm, currentProject, quickReport.fileFilter, doc, exportLimits, progress, feedback, asyncReportCB);
            return true;
        }

        private void storePDF(
                CountBooksPlugin plugin,
                File pdf,
                GCFileManager gcfm,
                GCFileManagerCurrentProject currentProject,
                Predicate<RawTrafficDataPlusFilenameAndTags> fileFilter,
                TOCDocument doc,
                ExportPageLimits exportLimits,
                DoublePredicate progress,
                Predicate<Object> feedback,
                Consumer<RawTrafficDataFileTXTAsyncDecoder.CurrentRawFilePosition> asyncReportCB
        ) throws Exception {
            // The HTML must be written first, because executeDir then reads the "pages" folder
            // that sits in the same directory as this temp index.html.
            File outputHTML = plugin.getTempFile("index.html");
            plugin.storeHTML(outputHTML, currentProject, fileFilter, doc, exportLimits, progress, feedback, asyncReportCB);
            // The value returned by feedback is not checked, so a false from it does not stop the
            // conversion.
            feedback.test("Converting to PDF " + pdf.getName());

            File pagesDir = new File(outputHTML.getParentFile(), "pages");
            // Fixed at true, as is the flag passed to newHTML2PDF; no caller input changes either
            // one.
            boolean portraitOrLandscape = true;

            HTML2PDF html2pdf = gcfm.newHTML2PDF(true);
            html2pdf.executeDir(pagesDir, portraitOrLandscape, pdf);

        }

    },
    xlsx("Excel") {
        @Override
        public boolean doPrintQuickReport(
                GCFileManager gcfm,
                GCFileManagerCurrentProject currentProject,
                CountBooksPlugin plugin,
                QuickReport quickReport,
                File result,
                DoublePredicate progress,
                Predicate<Object> feedback,
                Consumer<RawTrafficDataFileTXTAsyncDecoder.CurrentRawFilePosition> asyncReportCB
        ) throws Exception {
            TOCDocument doc = quickReport.build(gcfm, currentProject);
            if (doc == null) return false;

            ReportDocument report = plugin.expandAndMerge(doc, currentProject, quickReport.fileFilter, progress, feedback, asyncReportCB);
            // The exporter class is loaded by name at run time, so this method refers to no Excel
            // exporter class directly. It is initialised with a null template.
            ReportDocumentExporter exporter = (ReportDocumentExporter) Class.forName("solvedex.filemanager.countbooks.export.xlsx.TOCRuleExcelIO").newInstance();
            exporter.init(gcfm, null);
            exporter.export(report, result);
            return true;
        }

    },
    pptx("Powerpoint") {
        @Override
        public boolean doPrintQuickReport(
                GCFileManager gcfm,
                GCFileManagerCurrentProject currentProject,
                CountBooksPlugin plugin,
                QuickReport quickReport,
                File result,
                DoublePredicate progress,
                Predicate<Object> feedback,
                Consumer<RawTrafficDataFileTXTAsyncDecoder.CurrentRawFilePosition> asyncReportCB
        ) throws Exception {
            TOCDocument doc = quickReport.build(gcfm, currentProject);
            if (doc == null) return false;

            ReportDocument report = plugin.expandAndMerge(doc, currentProject, quickReport.fileFilter, progress, feedback, asyncReportCB);
            // Same flow as Excel, except the exporter is initialised with the plugin's PPTX
            // template.
            ReportDocumentExporter exporter = (ReportDocumentExporter) Class.forName("solvedex.filemanager.countbooks.export.pptx.PPTXReportDocumentExporter").newInstance();
            exporter.init(gcfm, plugin.getPPTXTemplate());
            exporter.export(report, result);
            return true;
        }

    };
    /**
     * Display text given by each constant, e.g. "Excel" for xlsx.
     */
    public final String label;

    BuildTypes(String labelText) {
        this.label = labelText;
    }

    /**
     * Returns true once the report has built a document and the format's output step has run
     * against result. Returns false when the report built no document, in which case nothing is
     * written.
     */
    public abstract boolean doPrintQuickReport(
            GCFileManager gcfm,
            GCFileManagerCurrentProject currentProject,
            CountBooksPlugin plugin,
            QuickReport quickReport,
            File result,
            DoublePredicate progress,
            Predicate<Object> feedback,
            Consumer<RawTrafficDataFileTXTAsyncDecoder.CurrentRawFilePosition> asyncReportCB
    ) throws Exception;

    /**
     * Returns the written file, or null when plugin is null or the report built no document. The
     * report class is found from the lowercased ID, e.g. reportID "Summary" loads
     * solvedex.filemanager.countbooks.quickreports.summary.Main.
     */
    public final File printQuickReport(
            CountBooksPlugin plugin,
            String reportID,
            Predicate<RawTrafficDataPlusFilenameAndTags> fileFilter,
            DoublePredicate progress,
            Predicate<Object> feedback,
            Consumer<RawTrafficDataFileTXTAsyncDecoder.CurrentRawFilePosition> asyncReportCB
    ) throws Exception {
        if (plugin == null) return null;
        String className = "solvedex.filemanager.countbooks.quickreports." + reportID.toLowerCase() + ".Main";
        QuickReport report = (QuickReport) Class.forName(className).newInstance();

        // The sign-in check runs only for reports whose requiresLogin returns true; other reports
        // run whatever the sign-in state.
        if (report.requiresLogin()) {
            //
            // NEED TO LOG IN!
            //
            if (!plugin.getContext().getCurrentUser().getIsSignedIn()) {
                GCThrowException.SecurityException("You must be signed in to run this");
            }
        }

        report.fileFilter = fileFilter;
        // The file name joins the lowercased ID with the constant's name, e.g. "Summary" with pdf
        // gives countbooks_report_summary.pdf. Any file left by an earlier run is deleted before
        // writing.
        File outputFile = plugin.getTempFile("countbooks_report_" + (reportID.toLowerCase()) + "." + name());
        outputFile.delete();
        // The file manager and current project come from the plugin's context, so callers pass
        // only the plugin.
        boolean didReport = doPrintQuickReport(
                plugin.getContext().getFileManager(),
                plugin.getCurrentProject(),
                plugin,
                report,
                outputFile,
                progress,
                feedback,
                asyncReportCB
        );
        return didReport ? outputFile : null;
    }

}
