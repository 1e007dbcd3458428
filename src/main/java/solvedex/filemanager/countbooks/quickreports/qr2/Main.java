/*
 * Builds a short summary report with two pages in one summary section. The first page is a table
 * listing filled from the "tbquicklist" JSON template by QuickListTemplateBuilder. The second page
 * is a 900 by 650 project map. build chooses the speed unit from the engine's metric preference
 * and passes it to getDocument, which sets the page order. The builder's CSS is added to the same
 * document so that the table header styling is present when the listing renders.
 */
package solvedex.filemanager.countbooks.quickreports.qr2;

import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.filemanager.countbooks.TOCDocument;
import solvedex.filemanager.countbooks.TOCElementPage;
import solvedex.filemanager.countbooks.TOCListingTemplateElement;
import solvedex.filemanager.countbooks.TOCSummarySection;
import solvedex.filemanager.countbooks.quickreports.ListingTemplateBuilder;
import solvedex.filemanager.countbooks.quickreports.QuickReport;
import solvedex.gcfreader.GCFReaderApplication;
import solvedex.gcfreader.config.WebLocalFiles;

import java.io.File;

public class Main  extends QuickReport{

    @Override
    public String getTitle() {
        return "Station Data Summary";
    }

    @Override
    public TOCDocument build(GCFReaderApplication engine, GCFileManagerCurrentProject currentProject, WebLocalFiles webLocalFiles) throws Exception {
        File cbIncludesDir =  webLocalFiles.getCBIncludes();
        //metric keeps the template's units
        String SPEED_UNITS = engine.config.nationalConventions.unitsPreferMetric 
                ? null
                : "mph";
        // SPEED_UNITS is null when metric is preferred and "mph" otherwise. It goes unchanged into
        // the template builder, which uses it to decide whether to rewrite unit text.
        return getDocument(currentProject, SPEED_UNITS, cbIncludesDir);
    }

    private TOCDocument getDocument(GCFileManagerCurrentProject currentProject, final String SPEED_UNITS, File cbIncludesDir) throws Exception {
        TOCDocument  doc = newDocument(currentProject);
        TOCSummarySection summarySection = doc.addSummarySection();
        
        TOCElementPage p = summarySection.addElementPage();
        // The right-hand header is set to document markup rather than plain text, so the page
        // identifier is filled in when the document renders.
        p.getSectionFormatOptions().header.right = "<gcfdoc:pageid />";
        ListingTemplateBuilder tbQuickList = new QuickListTemplateBuilder(SPEED_UNITS);
        TOCListingTemplateElement listing =  p.addListingTemplate(TOCListingTemplateElement.FragmentTypeID.htmltable);
        // Places the listing in row 1, column 1 of the page layout.
        listing.layout.setRC(1,1);
        // The template must be attached to the listing before the page is complete; addCSS then
        // registers the header rule for the table class that the template uses.
        tbQuickList.setTemplate(cbIncludesDir, listing);
        tbQuickList.addCSS(doc);
        
        // Reuses p for the second page, so any later change to p affects the map page, not the
        // listing page.
        p = summarySection.addElementPage();
        p.addProjectMap().layout.setWidthAndHeight(900, 650);
        
        return  doc;
    }
    
}
