/*
 * Builds the truck traffic report. It starts with a project summary section holding a table of
 * contents, a station listing page and a 900 by 650 project map. It then adds two per-station
 * sections limited by the _HASCOUNTS selector. Both per-station sections use the same three IDs,
 * one as chart pages and one as table pages, so each selected station gets class statistics by
 * direction, class counts by lane and truck speed by lane in both forms. Sections and pages appear
 * in the order they are added.
 */
package solvedex.filemanager.countbooks.quickreports.trucks;

import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.filemanager.countbooks.SYSTEM_SELECTORS;
import solvedex.filemanager.countbooks.TOCDocument;
import solvedex.filemanager.countbooks.TOCEachStationSection;
import solvedex.filemanager.countbooks.TOCElementPage;
import solvedex.filemanager.countbooks.TOCSummarySection;
import solvedex.filemanager.countbooks.quickreports.QuickReport;
import solvedex.gcfreader.GCFReaderApplication;
import solvedex.gcfreader.config.WebLocalFiles;

/**
 * Truck Traffic.
 */
public class Main  extends  QuickReport {

    @Override
    public String getTitle() {
        return "Truck Traffic";
    }

    @Override
    public TOCDocument build(GCFReaderApplication engine, GCFileManagerCurrentProject currentProject, WebLocalFiles webLocalFiles) throws Exception {
        TOCDocument  result = newDocument(currentProject);
        
        TOCSummarySection sectionSummary = result.addSummarySection();
        sectionSummary.setTitle("Project Summary");
        // The table of contents page is added before the element pages, so it comes first in the
        // summary section.
        sectionSummary.addTOCPage();     
        
        TOCElementPage pStationList = sectionSummary.addElementPage(); 
        pStationList.setTitle("Station Listing");
        
        TOCElementPage pStationMap = sectionSummary.addElementPage(); 
        pStationMap.setTitle("Map");
        pStationMap.addProjectMap().layout.setWidthAndHeight(900, 650);
        
        // The selector id restricts this section to stations that match _HASCOUNTS; the tables
        // section below uses the same selector.
        TOCEachStationSection sectionCharts = result.addEachStationSection(solvedex.filemanager.countbooks.SYSTEM_SELECTORS._HASCOUNTS.getId());
        sectionCharts.setTitle("Charts");
        // These three IDs match the table pages below one for one. Changing one without the other
        // makes the chart and table sections cover different data.
        sectionCharts.addChartPage("statsclass_values_dirto", false).setTitle("Class Statistics by Direction");
        sectionCharts.addChartPage("channel_count_vclass", false).setTitle("Class Counts by Lane");
        sectionCharts.addChartPage("channel_trucks_speed", false).setTitle("Truck Speed Profile by Lane");
        
        TOCEachStationSection sectionTables = result.addEachStationSection(solvedex.filemanager.countbooks.SYSTEM_SELECTORS._HASCOUNTS.getId());
        sectionTables.setTitle("Tables");
        // These are the same three IDs as the chart pages above, in the same order, with their
        // titles repeated.
        sectionTables.addTablePage("statsclass_values_dirto", true).setTitle("Class Statistics by Direction");
        sectionTables.addTablePage("channel_count_vclass", true).setTitle("Class Counts by Lane");
        sectionTables.addTablePage("channel_trucks_speed", true).setTitle("Truck Speed Profile by Lane");
      
        return result;
    }
    
}
