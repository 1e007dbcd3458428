/*
 * Resolves per-report template files under the configured template directory, one subdirectory per
 * report ID, and checks that every report has its template.
 */
package solvedex.gcfreader;

import solvedex.gcfreader.reports.ReportEnum;

import java.io.File;

public class GCFApplicationTemplates {

    private final GCFReaderApplication parent;


    protected GCFApplicationTemplates(GCFReaderApplication app) {
        this.parent = app;
    }

    public String[] getStylesheets() {
        return new String[]{"default","impact"};
    }

    /**
     * Deletes any earlier manifest and creates the report directory before handing the download to
     * the web loader, whose boolean result is returned.
     */
    private boolean importManifest(String reportID) throws Exception {
        File dlFile = getLocalFile(reportID, "manifest.properties");
        dlFile.delete();
        dlFile.getParentFile().mkdirs();
        return parent.getWebLoader().getReportManifest(reportID, dlFile);
    }

    /**
     * Returns true for an empty ReportEnum; otherwise returns false as soon as one constant lacks
     * <templateDir>/<constant name>/template.html.
     */
    public boolean hasAllTemplates() {
        for (ReportEnum reportID : ReportEnum.values()) {
            File saveToFile = getLocalFile(reportID.name(), "template.html");
            if (!saveToFile.exists()) {
                return false;
            }
        }
        return true;
    }

    private File getLocalFile(String reportID, String fileName) {
        return new File(new File(parent.config.getTemplateDir(), reportID), fileName);
    }
}
