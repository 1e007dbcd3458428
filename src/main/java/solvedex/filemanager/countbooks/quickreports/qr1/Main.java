/*
 * Assembles the All Selected Tables and Charts report as a TOCDocument. build first narrows the
 * options to what the project holds, turning images off when there are no image files and time
 * frames off when there are none. getDocument then lays out sections in a fixed order: a cover
 * section, a summaries section with contents, listing, optional map and time frames, an optional
 * per-station image or layout section, and per-station chart and table sections with one page per
 * standard report. Listing templates come from the two builders in this package, which read files
 * from the includes directory.
 */
package solvedex.filemanager.countbooks.quickreports.qr1;

import solvedex.domod.SolveDexProject;
import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.filemanager.countbooks.SYSTEM_SELECTORS;
import solvedex.filemanager.countbooks.TOCDocument;
import solvedex.filemanager.countbooks.TOCEachStationSection;
import solvedex.filemanager.countbooks.TOCElement;
import solvedex.filemanager.countbooks.TOCElementEnum;
import solvedex.filemanager.countbooks.TOCElementPage;
import solvedex.filemanager.countbooks.TOCListingTemplateElement;
import solvedex.filemanager.countbooks.TOCPage;
import solvedex.filemanager.countbooks.TOCSummarySection;
import solvedex.filemanager.countbooks.quickreports.ListingTemplateBuilder;
import solvedex.filemanager.countbooks.quickreports.QuickReport;
import solvedex.filemanager.htmltemplates.DocumentTagDecoder;
import solvedex.filemanager.htmltemplates.GCFDocumentField;
import solvedex.filemanager.htmltemplates.HeaderTagDecoder;
import solvedex.formats.reports.NumericReportID;
import solvedex.gcfreader.GCFReaderApplication;
import solvedex.gcfreader.config.WebLocalFiles;
import solvedex.project.PsSingleProject;

import java.io.File;
import java.util.List;

public class Main extends QuickReport
{

  @Override
  public String getTitle() { return "All Selected Tables and Charts"; }

  /**
   * Switches that decide which sections and pages getDocument adds. All are on by default except
   * layouts, and imgMaxWidth caps each scene's width in pixels.
   */
  static class Report1_Options
   {
     public boolean addMap = true;
     public boolean addTimeframes = true;
     public boolean addTables = true;
     public boolean addCharts = true;
     public boolean addImages = true;
     public int imgMaxWidth = 1000;
     public boolean addLayouts = false;
   }
  
  /**
   * build writes addImages and addTimeframes back into this object, so once they are set false
   * they stay false for later builds on the same instance.
   */
  private Report1_Options options = new Report1_Options();
   
  @Override
  public TOCDocument build(GCFReaderApplication engine, GCFileManagerCurrentProject currentProject
      , WebLocalFiles webLocalFiles)
    throws Exception
   {
     File cbIncludesDir = webLocalFiles.getCBIncludes();
     PsSingleProject psProj = currentProject.getPs();
     
     if (options.addImages)
     { 
      // Images stay on only if they were requested and the project's scenes have image files.
      options.addImages = psProj.scenes().hasImageFiles();
     }
     
     if (options.addTimeframes)
     {
       // The time frames page is kept only when the project database holds at least one time
       // frame.
       options.addTimeframes = currentProject.dbfile().getTimeframes().size()>0;
     }
     
     SolveDexProject project = psProj.info();
     List<NumericReportID> chartIDs = getCurrentChartIDs(currentProject);
    
     return  getDocument(project, cbIncludesDir, chartIDs);
   }

  private TOCDocument getDocument(SolveDexProject project, File cbIncludesDir
     , List<NumericReportID> chartIDs)
   throws Exception
   {
    TOCDocument doc = new TOCDocument(null); 
    doc.setTitle(project.getName());
    // Registering the _HASCOUNTS selector here lets the chart and table sections below refer to
    // its id.
    doc.addSystemSelector(SYSTEM_SELECTORS._HASCOUNTS);
    
    // Two summary sections in this order: the first holds only the cover page, the second holds
    // the contents and listing pages.
    TOCSummarySection sectionTitle = doc.addSummarySection();
    TOCSummarySection sectionSummary = doc.addSummarySection();
    TOCEachStationSection sectionImages = null;
    TOCEachStationSection sectionCharts = null;
    TOCEachStationSection sectionTables = null;
    
    sectionTitle.setTitle("Project Summary");
    // The cover section has no header, and its page is left out of the printed contents.
    sectionTitle.pageFormatOptions.header.clear();
    {
      TOCPage pTitle = sectionTitle.addBlankPage(project.getName());
      pTitle.setHTMLTemplate( new File(cbIncludesDir,"report1_coverpage.xml") );
      pTitle.includeInPrintedTOC = false;
    }
    
    sectionSummary.setTitle("Summaries");
    // The header shows "P. " followed by the page id tag, and the footer centres the document
    // title tag; each later section repeats this same pair.
    sectionSummary.pageFormatOptions.header.left = "P. " + DocumentTagDecoder.MAKE_TAG(GCFDocumentField.pageid,null);
    sectionSummary.pageFormatOptions.footer.center = DocumentTagDecoder.MAKE_TAG(GCFDocumentField.doctitle,null);
    
    {
      sectionSummary.addTOCPage();
      TOCElementPage pStationList = sectionSummary.addElementPage();
      pStationList.setTitle("Listing");
      TOCElementPage pStationMap = null;
      if (options.addMap) 
        { pStationMap = sectionSummary.addElementPage(); 
          pStationMap.setTitle("Map");
        }
      TOCElementPage pTimeFrames = null;
      if (options.addTimeframes)
       {
         pTimeFrames = sectionSummary.addElementPage();
         pTimeFrames.setTitle("Time Frames");
       }
     
      ListingTemplateBuilder tbStationList = new StationListTemplateBuilder();
      // The listing page's table comes from the tbstationlist files, wrapped in a table of that
      // class.
      tbStationList.setTemplate( cbIncludesDir, pStationList.addListingTemplate(TOCListingTemplateElement.FragmentTypeID.htmltable));
      tbStationList.addCSS(doc);
      
      // The map is fixed at 900 by 650.
      if (pStationMap!=null) { pStationMap.addProjectMap().layout.setWidthAndHeight(900, 650); }
      if (options.addImages)
       {
       }
      if (pTimeFrames!=null) { pTimeFrames.addTimeframeFragment(); }
      
    }
    
    // A single StationInfoTemplateBuilder serves every per-station page below. Each page gets its
    // own listing element, filled from the tbstationinfo files and added before the page's main
    // fragment.
    ListingTemplateBuilder simpleStationInfo = new StationInfoTemplateBuilder();
    simpleStationInfo.addCSS(doc);
    
    if (options.addImages || options.addLayouts)
     {
       // This section exists when images or layouts are wanted and, unlike the chart and table
       // sections, is created with a null selector id.
       sectionImages = doc.addEachStationSection(null);
       sectionImages.pageFormatOptions.footer.center = DocumentTagDecoder.MAKE_TAG(GCFDocumentField.doctitle,null);
       sectionImages.pageFormatOptions.header.left = "P. " + DocumentTagDecoder.MAKE_TAG(GCFDocumentField.pageid,null);
       
       if (options.addImages)
       {
         TOCElementPage pageImg = sectionImages.addElementPage();
         pageImg.setTitle(HeaderTagDecoder.MAKE_TAG("SI")+ " [image]");
         simpleStationInfo.setTemplate( cbIncludesDir, pageImg.addListingTemplate(TOCListingTemplateElement.FragmentTypeID.htmltable));
         TOCElement sc1 = pageImg.addElement(TOCElementEnum.scene);
         sc1.layout.widthPx = options.imgMaxWidth;
         // imgMaxWidth becomes an upper bound rather than a fixed width, because the dimensions
         // are then marked as maximum.
         sc1.layout.setDimensionsAreMaximum();
       }
         
       if (options.addLayouts)
        {
          TOCElementPage layoutPage = sectionImages.addElementPage();
          layoutPage.setTitle(HeaderTagDecoder.MAKE_TAG("SI") + " [layout]");
          layoutPage.addElement(TOCElementEnum.layout);
          
        }
     }
    
    
    if (options.addCharts)
     {
       sectionCharts= doc.addEachStationSection(SYSTEM_SELECTORS._HASCOUNTS.getId());
       sectionCharts.setTitle("Charts");
       sectionCharts.pageFormatOptions.footer.center = DocumentTagDecoder.MAKE_TAG(GCFDocumentField.doctitle,null);
       sectionCharts.pageFormatOptions.header.left = "P. " + DocumentTagDecoder.MAKE_TAG(GCFDocumentField.pageid,null);
       
       
       // One chart page per report id, in the order getCurrentChartIDs returned them; with three
       // ids the section gets three pages, and an empty list gives a section with no pages.
       for (NumericReportID fragID : chartIDs)
        {
          TOCElementPage pageCh = sectionCharts.addElementPage();
          // Titles join the SI tag, the report title and a bracketed kind, so chart and table
          // pages for the same report can be told apart.
          pageCh.setTitle(HeaderTagDecoder.MAKE_TAG("SI") + " - " + fragID.getTitle() + " [chart]" );
          
          simpleStationInfo.setTemplate( cbIncludesDir, pageCh.addListingTemplate(TOCListingTemplateElement.FragmentTypeID.htmltable));
          
          TOCElement e1 = pageCh.addNumericChartFragment(fragID.name(),true);
          // Charts are fixed at 1100 by 700.
          e1.layout.setWidthAndHeight(1100, 700);
          
        }
       
     }
    
    if (options.addTables)
     {
       sectionTables = doc.addEachStationSection(SYSTEM_SELECTORS._HASCOUNTS.getId());
       sectionTables.setTitle("Tables");
       sectionTables.pageFormatOptions.footer.center = DocumentTagDecoder.MAKE_TAG(GCFDocumentField.doctitle,null);
       sectionTables.pageFormatOptions.header.left = "P. " + DocumentTagDecoder.MAKE_TAG(GCFDocumentField.pageid,null);
       
       for (NumericReportID fragID : chartIDs)
        {
          TOCElementPage pageSe = sectionTables.addElementPage();
          pageSe.setTitle(HeaderTagDecoder.MAKE_TAG("SI") + " - " + fragID.getTitle() + " [table]" );
          
          simpleStationInfo.setTemplate( cbIncludesDir, pageSe.addListingTemplate(TOCListingTemplateElement.FragmentTypeID.htmltable));
          
          TOCElement e2 = pageSe.addNumericTableFragment(fragID.name(),true);
          // Width and height are cleared, so table size is left unset instead of fixed like the
          // charts.
          e2.layout.clearWidthAndHeight();
          
        }
     }
    
    return doc;
  }
  
}
