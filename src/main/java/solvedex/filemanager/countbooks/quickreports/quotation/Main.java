/*
 * Builds the login-only quotation report. Creating QuotationReportInputs first scans the project's
 * counts to total device numbers and prices. build then adds four pages in order: a summary page
 * of label and value rows, a survey map, a station listing reused from the qr1 builder, and a
 * time-frames page. Every summary row goes through addTextElement, which places cells on a grid
 * taken from the public options fields. Warnings from the inputs are added as extra rows after the
 * totals.
 */
package solvedex.filemanager.countbooks.quickreports.quotation;

import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.filemanager.countbooks.TOCDocument;
import solvedex.filemanager.countbooks.TOCElementPage;
import solvedex.filemanager.countbooks.TOCElementText;
import solvedex.filemanager.countbooks.TOCListingTemplateElement;
import solvedex.filemanager.countbooks.TOCSummarySection;
import solvedex.filemanager.countbooks.quickreports.ListingTemplateBuilder;
import solvedex.filemanager.countbooks.quickreports.QuickReport;
import solvedex.filemanager.countbooks.quickreports.qr1.StationListTemplateBuilder;
import solvedex.gcfreader.GCFReaderApplication;
import solvedex.gcfreader.config.WebLocalFiles;
import solvedex.traffic.formats.RawFmtUtils;

import java.io.File;

public class Main  extends  QuickReport {

    @Override
    public String getTitle() {       
        return "Quotation";
    }
    
   @Override
    public boolean requiresLogin() {
        //Needs access to pricing information and related
        return true;
    }

    /**
     * Layout numbers read by addTextElement each time it runs. Because the fields are public and
     * mutable, changing them before build shifts every summary row.
     */
    public final QuotationReportOptions options = new QuotationReportOptions();
    
    @Override
    public TOCDocument build(GCFReaderApplication engine, GCFileManagerCurrentProject currentProject, WebLocalFiles webLocalFiles) throws Exception {
        // The constructor runs the whole count scan straight away, so the totals and warnings are
        // ready before any row is laid out.
        QuotationReportInputs inputs = new QuotationReportInputs(currentProject, engine.resources);
        File cbIncludesDir =  webLocalFiles.getCBIncludes();   //for stationlisting
        
        TOCDocument  result = newDocument(currentProject);
        
        TOCSummarySection sectionSummary = result.addSummarySection();        
        // The footer goes on the section's page format, so it carries the quote number, client
        // name and project name.
        sectionSummary.pageFormatOptions.footer.left = "Quote # "+currentProject.getMyProjectID()+" for "+currentProject.getClientName();
        sectionSummary.pageFormatOptions.footer.right = "Project: "+currentProject.getProjectName();
        TOCElementPage pInputSummary = sectionSummary.addElementPage();
        pInputSummary.setTitle("Summary");
        // Rows start at 1. A bare row++ skips a row, leaving a blank gap between the groups of
        // rows.
        int row = 1;
        addTextElement(pInputSummary, row++, "Quote #", currentProject.getMyProjectID());
        addTextElement(pInputSummary, row++, "Date", RawFmtUtils.ISO8601_DATEONLY_format(System.currentTimeMillis()));
        addTextElement(pInputSummary, row++, "Prepared by", engine.user.firstName);
        row++;
        addTextElement(pInputSummary, row++, "For", currentProject.getClientEmail());
        // A null label is drawn as ".", so the client name sits on its own row under the email
        // with only a placeholder label.
        addTextElement(pInputSummary, row++, null, currentProject.getClientName());
        addTextElement(pInputSummary, row++, "Project",  currentProject.getProjectName());
        row++;
        // The int totals are boxed and shown through toString.
        addTextElement(pInputSummary, row++, "Number of Devices", inputs.numberOfCounters.value);
        addTextElement(pInputSummary, row++, "Total Price", inputs.totalPrice.value);
        row++;
        // Adds one row per warning; with no errors the list is empty and no rows are added.
        for (String warning : inputs.getWarnings()) {
            addTextElement(pInputSummary, row++, "WARNING!", warning);
        }
        
        TOCElementPage pStationMap = sectionSummary.addElementPage();
        pStationMap.setTitle("Survey Map");
        pStationMap.addProjectMap().layout.setWidthAndHeight(1000, 750);
        
        TOCElementPage pStationList = sectionSummary.addElementPage();
        pStationList.setTitle("Survey Point Listing");
        // Uses the station listing template from the qr1 report, so that template and its CSS must
        // work unchanged here.
        ListingTemplateBuilder  tbStationList = new StationListTemplateBuilder(); 
        TOCListingTemplateElement lt = pStationList.addListingTemplate(TOCListingTemplateElement.FragmentTypeID.htmltable);
        lt.layout.setRC(1,1);
        tbStationList.setTemplate(cbIncludesDir, lt);
        tbStationList.addCSS(result);
        
        TOCElementPage pTimeFrames = sectionSummary.addElementPage();
        pTimeFrames.setTitle("Time Frames");
        pTimeFrames.addTimeframeFragment();
        
        
        return result;
    }
    
    /**
     * Adds two text cells for one row: the label in column 1 and the value in column 2. Both use
     * the same first setPos coordinate, TOP + row * ROW_HEIGHT. With the defaults, row 3 gives 50
     * + 3*30 = 140, with 100 for the label and 100 + 300 = 400 for the value. A null label or
     * value is shown as ".".
     */
    private void addTextElement(TOCElementPage target, int row, String label, Object value) {
        TOCElementText name = target.addElementText();
        name.setTitle(label != null ? label : ".");
        name.layout.setRC(row, 1);
        name.layout.setPos(options.TOP + row * options.ROW_HEIGHT,  options. COL_START);
        
        TOCElementText val = target.addElementText();
        val.setTitle(value != null ? value.toString() : ".");
        val.layout.setRC(row, 2);
        val.layout.setPos(options.TOP + row * options.ROW_HEIGHT,  options. COL_START + options. COL_WIDTH);
    }
    
    /**
     * Default grid spacing. Each instance of the report owns its own copy through the options
     * field.
     */
    public static class QuotationReportOptions {
        public int TOP = 50;
        public int ROW_HEIGHT = 30;
        public int COL_START = 100;
        public int COL_WIDTH = 300;
    }
}
