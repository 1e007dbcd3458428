/*
 * Builds an annual park traffic report as a TOC document. build reads a global properties file and
 * then a per-park properties file into the shared ReportNPSOptions, and createTOCDocument then
 * adds a summary section of park-wide pages followed by a per-station section for continuous-count
 * devices. The summary page methods assemble HTML listing templates from gcfhead and gcfvalue
 * tags, then pass each part through options, which seeds an editable file copy in the content
 * directory on first use and returns that file's text afterwards. Page ids numbered from 1 pick
 * those per-page files and the title keys. PageResultList records page orientation per section so
 * printBat can write a batch script that converts rendered HTML pages to PDF in orientation runs
 * and merges them.
 */
package solvedex.filemanager.countbooks.quickreports.nps;

import com.wellalin.traffic.filters.VehicleClassifier;
import com.vaultagemedia.apputils.CopyUtils;

import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.filemanager.countbooks.TOCDocument;
import solvedex.filemanager.countbooks.TOCEachStationSection;
import solvedex.filemanager.countbooks.TOCElement;
import solvedex.filemanager.countbooks.TOCElementImage;
import solvedex.filemanager.countbooks.TOCElementPage;
import solvedex.filemanager.countbooks.TOCElementText;
import solvedex.filemanager.countbooks.TOCListingTemplateElement;
import solvedex.filemanager.countbooks.TOCStationSelector;
import solvedex.filemanager.countbooks.TOCSummarySection;
import solvedex.filemanager.countbooks.quickreports.QuickReport;
import solvedex.filemanager.htmltemplates.valuefields.GCFValueField_OPENDATE;
import solvedex.formats.reports.NumericDataStatisticEnum;
import solvedex.formats.reports.compiler.AttributeEnum;
import solvedex.gcfreader.GCFReaderApplication;
import solvedex.gcfreader.config.WebLocalFiles;
import solvedex.gcfselectors.GCFileSelector;
import solvedex.traffic.formats.ChannelAggregationEnum;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.WKTimelessFileID;
import solvedex.traffic.formats.operators.GeoObjectNarrative;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Properties;

public class Main extends QuickReport {

    /**
     * Fragment placed right after the opening brace of each of the three default chart layouts
     * built in ReportNPSOptions; it sets the chart title font, and each default then appends a
     * comma and its own axis settings.
     */
    private final String CHART_TITLE_FORMAT = "title: {font :{family: \"Calibri\", size: 16} } ";
    /**
     * Holds all configuration for one report run and keeps a back reference to this report only to
     * read CHART_TITLE_FORMAT. Its props stay null until includeProperties runs, so every getter
     * that reads props relies on build having loaded at least one properties file first.
     */
    private final ReportNPSOptions options = new ReportNPSOptions(this);

    @Override
    public String getTitle() {
        return "NPS Annual Report";
    }

    @Override
    public TOCDocument build(GCFReaderApplication engine, GCFileManagerCurrentProject currentProject, WebLocalFiles webLocalFiles) throws Exception {
        // The global file is read before the park file below, so any key present in both takes the
        // park file's value through putAll.
        File globalConfigFile = new File(engine.config.getConfigDir(), "npsreport.properties");
        if (globalConfigFile.exists()) {
            options.includeProperties(globalConfigFile);
            // Checked after includeProperties because a parkcontentdir key can move contentDir,
            // which changes where opendatesFile points; a missing file is seeded with the fixed
            // table from KLUDGE_OPEN_CLOSE, and an existing file is left untouched.
            if (!options.opendatesFile().exists()) {
                KLUDGE_OPEN_CLOSE(options.opendatesFile());
            }
        }

        // parkID must be set before getParkPropertiesFile, parkTitleFile or parkMapFilesDir are
        // called, since each resolves a folder named by it under contentDir, falling back to the
        // DEFAULT folder when that folder is missing.
        options.parkID = currentProject.getPs().info().client.projectID;
        if (options.parkID == null)
            options.parkID = "DEFAULT";
        if (options.getParkPropertiesFile().exists())
            options.includeProperties(options.getParkPropertiesFile());
        
        return createTOCDocument(currentProject);
    }


    /**
     * Creates the document, attaches the CSS and script files named by options, then builds the
     * summary pages before the per-station pages, so the summary section comes first both in the
     * document and in the pages list.
     */
    public TOCDocument createTOCDocument(GCFileManagerCurrentProject project) throws Exception {
        TOCDocument doc = newDocument(project);
        doc.setCSSDoc(new File(options.cssDoc()));
        doc.setJSDoc(new File(options.jsDoc()));
        // When the configured polyfill file exists it is renamed to the same path with a .2 suffix
        // appended.
        if (options.polyfill != null) {
            File pf1 = new File(options.polyfill);
            if (pf1.exists()) {
                File pf2 = new File(options.polyfill + ".2");
                pf1.renameTo(pf2);
            }
        }

        TOCSummarySection summarySection = doc.addSummarySection();
        // pages mirrors the document's section layout: one PageSections per section, added in the
        // same order as the document's sections, plus the station count used to repeat per-station
        // pages when writing the batch script.
        PageResultList pages = new PageResultList(project.getNumberOfStations());

        PageSections summary = pages.newSummarySection();

        int pageId = 1;
        // summarySection returns the next free page id, which is 8 after its seven page methods.
        pageId = summarySection(summary,summarySection, project, doc);
        //--------each continuous station section
        eachStationCCS(doc, pages, pageId);

        File bat = new File("C:\\transmetric\\trafficdata\\2023\\ParkReports\\newBat.bat");

        File pdfUtilDirBin = new File("C:\\transmetric\\dev\\java\\geocounts-gcfreader\\bin");
        File parkReport = new File(bat, "ParkReports");

        return doc;
    }

    /**
     * Builds a reduced continuous-station section whose single page holds only the monthly AADT
     * table; unlike eachStationCCS its station tag has no nospan attribute and the table gets no
     * series info.
     */
    private void testEachStationCCS(TOCDocument result, PageResultList pages, int pageId) {
        TOCEachStationSection eachContinuousStationSection = result.addEachStationSection("npsselector");
        // Restricts this section's stations to continuous devices.
        eachContinuousStationSection.getSelector().rules.addDevType().setToContinuous();

        PageSections eachSections = pages.newEachStationSection();

        eachContinuousStationSection.setOrderBy("SL_othersystemid_tmas");
        final String TMAS_ID_TAG = "<gcfhead:SL_othersystemid_tmas f=\"X0Xu\" />";

        TOCElementPage eachCCSPage1 = eachContinuousStationSection.addElementPage();
        eachCCSPage1.setTitle("Station " + TMAS_ID_TAG);
        eachSections.add(new PageResult(1, true));

        GCFileSelector aadtMonthSelector = result.newANDFileSelector("aadtMonthSelector");
        aadtMonthSelector.addTD(TallyDurationEnum.month);
        aadtMonthSelector.addCA(ChannelAggregationEnum.station);
        aadtMonthSelector.addHasCounts(solvedex.gcfselectors.HasCountsOperand.HasCountsOperandState.nottimeless);

        TOCElement aadt_month_table = eachCCSPage1.addNumericTableFragment("aadt_monthpct", true);
        aadt_month_table.setFileSelector(aadtMonthSelector);
        aadt_month_table.setTitle("<b>AADT by Month</b>");
        aadt_month_table.reportDisplayProperties.appendCSSClassname("npstable", "aadt_month_ccs_table");
        aadt_month_table.reportDisplayProperties.setTableDataFormats("datetime:MMM", null);

    }
    
    /**
     * Adds the summary pages in a fixed order and gives each page method its own id, which also
     * names that page's config files (page<id>.header.html and so on) and, for most pages, its
     * title.<id> key. The map pages share id 2 however many map images exist, because their
     * results are added with addAll while the counter moves by one. Example: ids run 1 title, 2
     * maps, 3 open and close dates, 4 AADT and SADT, 5 VMT, 6 vehicle classes, 7 directional
     * split, and 8 is returned.
     */
    private int summarySection(PageSections summary, TOCSummarySection summarySection, GCFileManagerCurrentProject project, TOCDocument doc) throws Exception {
        int pageId = 1;
        summary.add(pageParkTitle(summarySection, project.getProjectName(), pageId));

        pageId++;
        summary.addAll(pageParkMap(summarySection, project.getProjectName(), pageId));

        pageId++;
        summary.add(pageOpenClose(summarySection, doc, pageId));

        pageId++;
        // MIN_YEAR and MAX_YEAR parse year.min and year.max from props on every call; a value that
        // is not an integer throws NumberFormatException out of build.
        summary.add(pageAADTSADT(summarySection, options.MIN_YEAR(), options.MAX_YEAR(), doc, pageId));

        pageId++;
        summary.add(pageVDT(summarySection, options.MIN_YEAR(), options.MAX_YEAR(), doc, pageId));

        pageId++;
        summary.add(pageVehicleClassDist(summarySection, options.MAX_YEAR(), doc, pageId));

        pageId++;
        summary.add(pageDirectionalDistribution(summarySection, options.MAX_YEAR(), doc, pageId));

        pageId++;

        return pageId;
    }

    /**
     * Adds the section that is laid out once per station for continuous-count devices, with two
     * pages each recorded as one PageResult with the landscape flag in eachSections, so printBat
     * can repeat both pages for every station.
     */
    private void eachStationCCS(TOCDocument result, PageResultList pages, int pageId) {
        TOCEachStationSection eachContinuousStationSection = result.addEachStationSection("npsselector");
        eachContinuousStationSection.getSelector().rules.addDevType().setToContinuous();

        PageSections eachSections = pages.newEachStationSection();

        // Stations in this section are listed by their TMAS id header value.
        eachContinuousStationSection.setOrderBy("SL_othersystemid_tmas");

        // Embedded in both page titles so each station page is titled with that station's own id.
        final String TMAS_ID_TAG = "<gcfhead:SL_othersystemid_tmas nospan f=\"X0Xu\" />";

        //page 8a
        TOCElementPage eachCCSPage1 = eachContinuousStationSection.addElementPage();
        eachCCSPage1.setTitle("Station " + TMAS_ID_TAG);
        // One entry per page added to this section keeps eachSections in step with the document's
        // pages.
        eachSections.add(new PageResult(1, true));

        final ChannelAggregationEnum us1Monthly = ChannelAggregationEnum.station;
        // Shared by the monthly table and the monthly chart so both draw from the same
        // month-tallied, station-aggregated files that have non-timeless counts.
        GCFileSelector aadtMonthSelector = result.newANDFileSelector("aadtMonthSelector");
        aadtMonthSelector.addTD(TallyDurationEnum.month);
        aadtMonthSelector.addCA(us1Monthly);
        aadtMonthSelector.addHasCounts(solvedex.gcfselectors.HasCountsOperand.HasCountsOperandState.nottimeless);

        TOCElement aadt_month_table = eachCCSPage1.addNumericTableFragment("aadt_monthpct", true);
        aadt_month_table.setFileSelector(aadtMonthSelector);
        aadt_month_table.setTitle("<b>AADT by Month</b>");
        aadt_month_table.reportDisplayProperties.appendCSSClassname("npstable", "aadt_month_ccs_table");
        aadt_month_table.reportDisplayProperties.setSeriesInfo(new String[]{"aadt=MADT"}, null, null, null);
        // The MMM date pattern shows the month column as abbreviated month names.
        aadt_month_table.reportDisplayProperties.setTableDataFormats("datetime:MMM", null);

        TOCElement aadt_month_chart = eachCCSPage1.addNumericChartFragment("madt_time", true);
        aadt_month_chart.setTitle("<b>Monthly Average Daily Traffic</b>");
        // The layout comes from page8A.layout.json in the content directory, seeded from the
        // loadPage8ALayout default on first use, so later edits to that default do not reach an
        // existing file.
        aadt_month_chart.chartLayoutData = options.loadPage8ALayout();
        aadt_month_chart.setFileSelector(aadtMonthSelector);
        aadt_month_chart.reportDisplayProperties.appendCSSClassname("madt_ccs_year");

        aadt_month_chart.reportDisplayProperties.setAttribute(solvedex.formats.reports.compiler.AttributeEnum.xaxis_title, "<b>Month</b>");
        aadt_month_chart.reportDisplayProperties.setAttribute(solvedex.formats.reports.compiler.AttributeEnum.yaxis_title, "<b>Average Vehicles per Day</b>");


        //ACAD 8
        GCFileSelector aadtSadtTrendSelector = result.newANDFileSelector("ACAD8_selector");
        // Only the tally duration is constrained here, so yearly files of any channel aggregation
        // match; the trend table and the trend chart below share this selector.
        aadtSadtTrendSelector.addTD(TallyDurationEnum.year);

        TOCElement aadtSadt_Year_Table = eachCCSPage1.addNumericTableFragment("aadtsadtgrowth_time", true);
        aadtSadt_Year_Table.setFileSelector(aadtSadtTrendSelector);
        aadtSadt_Year_Table.setTitle("<b>AADT and SADT Trends by Year</b>");
        aadtSadt_Year_Table.reportDisplayProperties.appendCSSClassname("npstable", "aadtsadt_year_table");
        aadtSadt_Year_Table.reportDisplayProperties.setTableXAxisOrder(false);

        // This call passes the statistic's name() while eachStationCoverage passes getLabel(), so
        // the two sections send different strings whenever that enum's label differs from its
        // name.
        aadtSadt_Year_Table.reportDisplayProperties.setSeriesInfo(new String[] {"growth=% Growth AADT"}, new String[] {NumericDataStatisticEnum.average.name()}, new String[] {"20 Yr Avg"}, new String[] {"f:0.00"});      
 
        aadtSadt_Year_Table.reportDisplayProperties.setAttribute(solvedex.formats.reports.compiler.AttributeEnum.series_formats, "growth=0.00");
        // Trend values are grouped by thousands with no decimals, e.g. 12345.6 shows as 12,346.
        aadtSadt_Year_Table.reportDisplayProperties.setAttribute(solvedex.formats.reports.compiler.AttributeEnum.valueformat, "#,##0");

        //ACAD 8 chart
        TOCElement aadtSadt_year_chart = eachCCSPage1.addNumericChartFragment("aadtsadt_year", true);
        aadtSadt_year_chart.setTitle("<b>AADT and SADT Trends</b>");
        // Uses the same page8B layout file as the coverage section's trend chart, so one edit to
        // that file changes both charts.
        aadtSadt_year_chart.chartLayoutData = options.loadPage8BLayout();
        aadtSadt_year_chart.setFileSelector(aadtSadtTrendSelector);
        aadtSadt_year_chart.reportDisplayProperties.appendCSSClassname("aadtsadt_years_chart");

        aadtSadt_year_chart.reportDisplayProperties.setAttribute(solvedex.formats.reports.compiler.AttributeEnum.xaxis_title, "<b>Year</b>");
        aadtSadt_year_chart.reportDisplayProperties.setAttribute(solvedex.formats.reports.compiler.AttributeEnum.yaxis_title, "<b>Average Vehicles per Day</b>");

        //page 2
        TOCElementPage eachCCSPage2 = eachContinuousStationSection.addElementPage();
        // Second page per station; the PageResult added below keeps eachSections at two entries
        // for this section.
        eachCCSPage2.setTitle("Station " + TMAS_ID_TAG);
        eachSections.add(new PageResult(1, true));

        //ACAD 9 monthly
        GCFileSelector aadtSadtFactorSelector = result.newANDFileSelector("ACAD9_selector");
        // Month tally with non-timeless counts, but unlike aadtMonthSelector no channel
        // aggregation is set.
        aadtSadtFactorSelector.addTD(TallyDurationEnum.month);
        aadtSadtFactorSelector.addHasCounts(solvedex.gcfselectors.HasCountsOperand.HasCountsOperandState.nottimeless);

        //ACAD 9 table
        TOCElement monthlyFactor_table = eachCCSPage2.addNumericTableFragment("sadtfactor_month", false);
        monthlyFactor_table.setFileSelector(aadtSadtFactorSelector);
        monthlyFactor_table.setTitle("<b>ADT and SADT Monthly Factors</b>");
        monthlyFactor_table.reportDisplayProperties.appendCSSClassname("npstable", "table_acad_9");
        monthlyFactor_table.reportDisplayProperties.setTableDataFormats("datetime:MMM", null);
        // Both factors print with four decimals, e.g. a factor of 1.05 shows as 1.0500.
        monthlyFactor_table.reportDisplayProperties.setAttribute(solvedex.formats.reports.compiler.AttributeEnum.series_formats, "aadtfactor=decimal:0.0000,sadtfactor=decimal:0.0000");

        //ACAD 10b
        GCFileSelector directionalDistribution_Selector = result.newANDFileSelector("ACAD10B_selector");
        directionalDistribution_Selector.addDirnType(GeoObjectNarrative.DirnType.two_way);

        //ACAD 15
        GCFileSelector historicMadtSelector = result.newANDFileSelector("ACAD15_selector");
        // Selects the monthly history file by its fixed id, so this chart plots past months from
        // that file rather than the per-month tallies used on the first page.
        historicMadtSelector.addTD(TallyDurationEnum.month);
        historicMadtSelector.addFileID(WKTimelessFileID.monthlyhistory);

        TOCElement aadt_month_historic = eachCCSPage2.addNumericChartFragment("aadt_month", true);
        // Layout comes from page11.layout.json in the content directory, seeded from the
        // loadPage11Layout default on first use.
        aadt_month_historic.chartLayoutData = options.loadPage11Layout();
        aadt_month_historic.setFileSelector(historicMadtSelector);
        aadt_month_historic.setTitle("<b>Report 15 - Monthly Average Daily Traffic</b>");

        aadt_month_historic.reportDisplayProperties.appendCSSClassname("aadt_month_chart_e15");
        aadt_month_historic.reportDisplayProperties.setAttribute(solvedex.formats.reports.compiler.AttributeEnum.xaxis_title, "<b>Year</b>");
        aadt_month_historic.reportDisplayProperties.setAttribute(solvedex.formats.reports.compiler.AttributeEnum.yaxis_title, "<b>Average Vehicles per Day</b>");
    }

    /**
     * Builds a one-page per-station section for short-term devices holding the yearly AADT and
     * SADT trend table and chart plus a two-way directional distribution table, and records one
     * PageResult for that page.
     */
    private void eachStationCoverage(TOCDocument result, PageResultList pages) {
        TOCEachStationSection eachCoverageStationSection = result.addEachStationSection("npsselectorCoverage");
        // A failure while setting the device type is printed and building continues, with the
        // section already added to the document.
        try {
            eachCoverageStationSection.getSelector().rules.addDevType().set(GeoObjectNarrative.DevType.short_term.name());
        } catch (Exception e) {
            e.printStackTrace();
        }

        PageSections eachSections = pages.newEachStationSection();

        eachCoverageStationSection.setOrderBy("SL_othersystemid_tmas");
        final String TMAS_ID_TAG = "<gcfhead:SL_othersystemid_tmas f=\"X0Xu\" />";

        TOCElementPage eachCoveragePage1 = eachCoverageStationSection.addElementPage();
        eachCoveragePage1.setTitle("Station " + TMAS_ID_TAG);
        eachSections.add(new PageResult(1, true));

        //ACAD 8
        GCFileSelector aadtSadtTrendSelector = result.newANDFileSelector("ACAD8_selector");
        aadtSadtTrendSelector.addTD(TallyDurationEnum.year);

        TOCElement aadtSadt_Year_Table = eachCoveragePage1.addNumericTableFragment("aadtsadtgrowth_time", true);
        aadtSadt_Year_Table.setFileSelector(aadtSadtTrendSelector);
        aadtSadt_Year_Table.setTitle("<b>AADT and SADT Trends by Year</b>");
        aadtSadt_Year_Table.reportDisplayProperties.appendCSSClassname("npstable", "aadt_time_table_coverage");
        aadtSadt_Year_Table.reportDisplayProperties.setTableXAxisOrder(false);
        // Passes getLabel() for the statistic and no formats, where eachStationCCS passes name()
        // and an f:0.00 format.
        aadtSadt_Year_Table.reportDisplayProperties.setSeriesInfo(new String[] {"growth=% Growth AADT"}, new String[] {NumericDataStatisticEnum.average.getLabel()}, new String[] {"20 Yr Avg"}, null);
        // Growth shows one decimal here, against two decimals in the continuous section's table.
        aadtSadt_Year_Table.reportDisplayProperties.setAttribute(AttributeEnum.series_formats, "growth=0.0");
        aadtSadt_Year_Table.reportDisplayProperties.setAttribute(AttributeEnum.valueformat, "#,##0");

        //ACAD 8 chart
        TOCElement aadtSadt_year_chart = eachCoveragePage1.addNumericChartFragment("aadtsadt_year", true);
        aadtSadt_year_chart.setTitle("<b>AADT and SADT Trends</b>");
        aadtSadt_year_chart.chartLayoutData = options.loadPage8BLayout();
        aadtSadt_year_chart.setFileSelector(aadtSadtTrendSelector);
        aadtSadt_year_chart.reportDisplayProperties.appendCSSClassname("aadt_time_chart_coverage");

        aadtSadt_year_chart.reportDisplayProperties.setAttribute(AttributeEnum.xaxis_title, "<b>Year</b>");
        aadtSadt_year_chart.reportDisplayProperties.setAttribute(AttributeEnum.yaxis_title, "<b>Average Vehicles per Day</b>");

        //ACAD 10b
        GCFileSelector directionalDistribution_Selector = result.newANDFileSelector("ACAD10B_selector");
        directionalDistribution_Selector.addDirnType(GeoObjectNarrative.DirnType.two_way);

        TOCElement directionalDistributionCoverage_table = eachCoveragePage1.addNumericTableFragment("motorized_dirto", true);
        directionalDistributionCoverage_table.setFileSelector(directionalDistribution_Selector);
        directionalDistributionCoverage_table.setTitle("<b>Directional Distribution</b>");
        directionalDistributionCoverage_table.reportDisplayProperties.appendCSSClassname("npstable", "dir_dist_coverage");
        directionalDistributionCoverage_table.reportDisplayProperties.setAttribute(AttributeEnum.hideseriesintable, "motorized");
        // The pct statistic is labelled Distribution and shown with two decimals, e.g. 0.5 shows
        // as 0.50.
        directionalDistributionCoverage_table.reportDisplayProperties.setFieldInfo(new String[] {NumericDataStatisticEnum.pct.getLabel()}, new String[] {"Distribution"}, new String[] {"decimal:0.00"});
        directionalDistributionCoverage_table.reportDisplayProperties.setAttribute(AttributeEnum.valueformat, "#,##0");
    }

//------------------------Pages------------------------------------;
    private PageResult pageParkTitle(TOCSummarySection summarySection, String reportTitle, int pageId) {
        // The title image path comes from parkTitleFile, so it follows the DEFAULT-folder fallback
        // when the park folder is missing; the image is placed in a fixed box of 1000 by 750
        // pixels.
        TOCElementPage pageFront = summarySection.addBlankPage(reportTitle);

        TOCElementImage titleImg = pageFront.addElementImage();
        titleImg.setAddress(options.parkTitleFile().getAbsolutePath());
        titleImg.layout.setPos(20, 100);
        titleImg.layout.widthPx = 1000;
        titleImg.layout.heightPx = 750;

        titleImg.setTitle(reportTitle);
        return new PageResult(1, true);
    }

    private ArrayList<PageResult> pageParkMap(TOCSummarySection summarySection, String title, int pageId) {
        // listFiles returns null when the map folder is missing or is not a folder, and an empty
        // array when it has no entries; either way no pages are added. Every entry, including
        // subfolders, becomes a map page, in whatever order listFiles returns them, since File
        // defines no order.
        File[] mapImages = options.parkMapFilesDir().listFiles();
        ArrayList<PageResult> result = new ArrayList<>();
        // no map directory: no map pages
        if (mapImages == null) {
            return result;
        }
        int mapPage = 1;
        for (File f : mapImages) {

            TOCElementPage pageMap = summarySection.addElementPage();

            // A page number is appended only when there are several maps: with three images the
            // titles end in Page 1, Page 2 and Page 3, while a single map's title ends in "Page "
            // with nothing after it.
            pageMap.setTitle(title + " Page " + (mapImages.length > 1 ? mapPage : ""));

            TOCElementImage mapImg = pageMap.addElementImage();
            mapImg.setTitle("Park Map");
            mapImg.setAddress(f.getAbsolutePath());
            mapImg.layout.setPos(50, 100);
            mapImg.layout.widthPx = 800;
            mapImg.layout.heightPx = 600;

            // This second setTitle replaces the "Park Map" title set above.
            mapImg.setTitle(title + " Map");

            // Each map page records a PageResult whose count is the total number of images rather
            // than 1, with the flag false, which printBat writes as portrait, so map pages form
            // their own orientation run between the landscape title page and the landscape pages
            // that follow.
            result.add(new PageResult(mapImages.length, false));
            mapPage++;
        }
        return result;
    }


    private PageResult pageOpenClose(TOCSummarySection summarySection, TOCDocument doc, int pageId) {
        int elementID = 1;
        int labelID = 1;

        TOCElementPage pageRoadwaySegments = summarySection.addElementPage();
        // elementID is post-incremented at each use, so the page title reads title.1, the listing
        // title reads label.2.1 and the title attribute reads label.3.2, each falling back to its
        // default when the key is missing.
        pageRoadwaySegments.setTitle(options.getReportTitle(elementID++));

        TOCStationSelector listingRoadwaySegmentsSelector = doc.newStationSelector("openclosedate");
        // annualhistory fileorder to find open close dates
        listingRoadwaySegmentsSelector.rules.addFileID(WKTimelessFileID.annualhistory);

        TOCListingTemplateElement listingRoadwaySegments = pageRoadwaySegments.addListingTemplate(TOCListingTemplateElement.FragmentTypeID.htmltable);
        listingRoadwaySegments.setFileSelector("openclosedate");
        listingRoadwaySegments.setTitle(options.getReportLabel(elementID++, labelID++, "<b>List of segments</b>"));
        listingRoadwaySegments.reportDisplayProperties.setAttribute(solvedex.formats.reports.compiler.AttributeEnum.title, options.getReportLabel(elementID++, labelID++, "<b>List of segments</b>"));

        StringBuilder sbHeader = new StringBuilder();
        StringBuilder sbBody = new StringBuilder();
        // Passing null for id and sbHeader2 gives a table with no id attribute and a single header
        // row.
        getCommonSummaryTableItems(sbHeader, null, sbBody, null, "Station Open and Close Dates", "tblistingRoadwaySegments");
        // Closes the header row and thead that getCommonSummaryTableItems left open, and opens
        // tbody; the footer string closes tbody and the table.
        sbHeader.append("<th>Route Open Date</th><th>Route Close Date</th></tr></thead><tbody>");
        sbBody.append("<td><gcfvalue:OPENDATE f=\"MMM dd\" /></td><td><gcfvalue:CLOSEDATE f=\"MMM dd\" /></td></tr>");

        // Each part goes through the loadHTML methods with page id 3, so once page3.header.html,
        // page3.body.html and page3.footer.html exist in the content directory they replace these
        // strings entirely.
        listingRoadwaySegments.setHTMLTemplate(options.loadHTMLHeader(pageId, sbHeader.toString()), options.loadHTMLBody(pageId, sbBody.toString()), options.loadHTMLFooter(pageId, "</tbody></table>"));
        // Rows sort by path id, then by start position along the path; all five summary listings
        // use this order.
        listingRoadwaySegments.setOrderBy("SL_pathid", "SL_pathlrsstart");

        // The note text is seeded to page3.info1.html in the same way, so later edits belong in
        // that file.
        addInformationBubble(pageRoadwaySegments, "pageRoadwaySegments_info",
                options.loadHTMLPageLayout(pageId, "info1", "Note: Segments in <b><i>bold and italics</i></b> are permanent count station segments." +
                    "<br>Note: If there is no route open or close date listed, the roadway segment is open year-round.")
                );

        return new PageResult(1, true);
    }


    private PageResult pageAADTSADT(TOCSummarySection summarySection, int MIN_YEAR, int MAX_YEAR, TOCDocument doc, int pageId) {
        TOCElementPage pageAADTSADT = summarySection.addElementPage();
        pageAADTSADT.setTitle(options.getReportTitle(pageId));

        TOCStationSelector listingAADTSADTSelector = doc.newStationSelector("listingAADTSADT");
        // annualhistory fileorder to find info
        listingAADTSADTSelector.rules.addFileID(WKTimelessFileID.annualhistory);

        TOCListingTemplateElement listingAADTSADT = pageAADTSADT.addListingTemplate(TOCListingTemplateElement.FragmentTypeID.htmltable);

        listingAADTSADT.setFileSelector("listingAADTSADT");
        listingAADTSADT.setTitle("AADT and SADT Trends");

        StringBuilder sbHeader = new StringBuilder();
        StringBuilder sbHeader2 = new StringBuilder();
        StringBuilder sbBody = new StringBuilder();

        // The extra header row puts five empty cells over the four common columns and the
        // Reference column, followed by one cell per year.
        sbHeader2.append("<tr class=\"tr_0\"><th class=\"col_0\"> </th><th class=\"col_1\"> </th><th class=\"col_2\"> </th><th class=\"col_3\"></th><th class=\"col_4\"></th>");

        int headerCol = 6;
        int span = 2;
        // Worked example for three years: the year cells get classes col_6, col_8 and col_10, each
        // spanning two columns, for six columns in all, matching the AADT and SADT pair added per
        // year below; when year.min exceeds year.max no year cells are added.
        for (int year = MIN_YEAR; year <= MAX_YEAR; year++) {
            sbHeader2.append("<th class=\"col_" + headerCol + "\" colspan=\"" + span + "\">" + year + "</th>");
            headerCol += 2;
        }
        sbHeader2.append("</tr>");

        // sbHeader2 must be complete before this call because getCommonSummaryTableItems copies it
        // into the thead immediately; the returned 4 is the next free column.
        int col = getCommonSummaryTableItems(sbHeader, sbHeader2, sbBody, null, "AADT and SADT Trends", "tblistingAADTSADT");
        // reference column
        sbHeader.append("<th class=\"col_" + col + "\">Reference</th>");
        // The Reference column holds the station's trafficserverparentid header value and takes
        // column 4, so year columns start at col_5.
        sbBody.append("<td class=\"col_" + col + "\"><gcfhead:SL_othersystemid_trafficserverparentid /></td>");
        col++;

        // Each year adds one AADT and one SADT column whose value tags carry that year, such as
        // AADT_<year> and SADT_<year>; three years give columns col_5 through col_10.
        for (int year = MIN_YEAR; year <= MAX_YEAR; year++) {
            sbHeader.append("<th class=\"col_" + col + "\">AADT</th>");
            sbBody.append("<td class=\"col_" + col + " tdnumber\"><gcfvalue:AADT_" + year + " f=\"#,##0\" /></td>");
            col++;
            sbHeader.append("<th class=\"col_" + col + "\">SADT</th>");
            sbBody.append("<td class=\"col_" + col + " tdnumber\"><gcfvalue:SADT_" + year + " f=\"#,##0\"/></td>");
            col++;
        }

        sbHeader.append("</tr></thead><tbody>");
        sbBody.append("</tr>");

        listingAADTSADT.setHTMLTemplate(options.loadHTMLHeader(pageId, sbHeader.toString()), options.loadHTMLBody(pageId, sbBody.toString()), options.loadHTMLFooter(pageId, "</tbody></table>"));
        listingAADTSADT.setOrderBy("SL_pathid", "SL_pathlrsstart");

        addInformationBubble(pageAADTSADT, "aadtsadttrend_info",
                options.loadHTMLPageLayout(pageId, "info2", "Note: Segments in <b><i>bold and italics</i></b> are permanent count station segments."));

        return new PageResult(1, true);
    }

    private PageResult pageVDT(TOCSummarySection summarySection, int MIN_YEAR, int MAX_YEAR, TOCDocument doc, int pageId) {
        //------------------Page 5-----------------;
        TOCElementPage pageVMT = summarySection.addElementPage();
        // Uses title.5 from the properties, with the project-id default when the key is missing.
        pageVMT.setTitle(options.getReportTitle(pageId));

        TOCStationSelector listingVMTSelector = doc.newStationSelector("listingVMT");
        // annualhistory fileorder to find info
        listingVMTSelector.rules.addFileID(WKTimelessFileID.annualhistory);

        TOCListingTemplateElement listingVMT = pageVMT.addListingTemplate(TOCListingTemplateElement.FragmentTypeID.htmltable);

        listingVMT.setFileSelector("listingVMT");
        listingVMT.setTitle("Vehicle Miles Traveled (VMT) Trends");

        StringBuilder sbHeader = new StringBuilder();
        StringBuilder sbBody = new StringBuilder();

        //generate common cols ...title
        int col = getCommonSummaryTableItems(sbHeader, null, sbBody, "tableListingVMT", "Vehicles Miles Traveled (VMT) Trends (in 1,000 of miles)",
                "listingVMT"
        );

        sbHeader.append("<th class=\"col_" + col + "\">Length</th>");
        // Path length in miles sits at col_4, before the yearly VMT columns.
        sbBody.append("<td class=\"col_" + col + " tdnumber\"><gcfhead:SL_pathlength f=\"mile\" /></td>");
        col++;

        //------ ------ ------ ------ ------ ------ ------ ------ ------ ------ --------
        int footColStart = col - 1;
        for (int year = MIN_YEAR; year <= MAX_YEAR; year++) {
            sbHeader.append("<th class=\"col_" + col + "\">" + year + "</th>");
            // The thousands format matches the caption's units of 1,000 miles.
            String VMTTag = "<gcfvalue:VMT_" + year + " f=\"thousands\" />";
            sbBody.append("<td class=\"col_" + col + " tdnumber\">" + VMTTag + "</td>");
            col++;
        }
        sbHeader.append("</tr></thead>");
        sbHeader.append("<tbody>");
        sbBody.append("</tr>");

        StringBuilder footer = new StringBuilder();
        int footCol = footColStart - 1;
        footer.append("</tbody>");
        footer.append("<tfoot><tr>");

        // With footCol 3 the Total cell gets id footcol_3 and colspan 4, spanning the four common
        // columns; the blank footcol_4 cell sits under Length, and one blank cell per year follows
        // from footcol_5 on, so the footer row lines up with the header.
        footer.append("<td id = \"footcol_" + footCol + "\" colspan=" + (footCol + 1) + " class=\"vmt_tfoot\">");
        footCol++;
        footer.append("Total");
        footer.append("</td>");
        footer.append("<td id=\"footcol_" + footCol + "\" class=\"vmt_tfoot\">");
        footCol++;
        footer.append(" ");
        footer.append("</td>");
        //----- ----- ----- ----- ----- ----- ---- ----- ----- ----- ---- ------
        for (int year = MIN_YEAR; year <= MAX_YEAR; year++) {
            footer.append("<td id=\"footcol_" + footCol + "\" class=\"vmt_tfoot\">");
            footCol++;
            footer.append(" ");
            footer.append("</td>");
        }
        //----- ----- ----- ----- ----- ----- ---- ----- ----- ----- ---- ------
        footer.append("</tr></tfoot>");
        // This footer closes the table itself, so a replacement page5.footer.html must do the
        // same.
        footer.append("</table>");

        listingVMT.setHTMLTemplate(options.loadHTMLHeader(pageId, sbHeader.toString()), options.loadHTMLBody(pageId, sbBody.toString()), options.loadHTMLFooter(pageId, footer.toString()));
        listingVMT.setOrderBy("SL_pathid", "SL_pathlrsstart");

        addInformationBubble(pageVMT, "vmt_info",
                 options.loadHTMLPageLayout(pageId, "info3", "Note: Segments in <b><i>bold and italics</i></b> are permanent count station segments."));
        return new PageResult(1, true);
    }

    private PageResult pageVehicleClassDist(TOCSummarySection summarySection, int year, TOCDocument doc, int pageId) throws Exception {
        //------------------page 6-----------------;
        TOCElementPage pageClassDist = summarySection.addElementPage();
        pageClassDist.setTitle(options.getReportTitle(pageId));

        TOCStationSelector listingClassDistSelector = doc.newStationSelector("listingClassDist");
        // annualhistory fileorder to find info
        listingClassDistSelector.rules.addFileID(WKTimelessFileID.annualhistory);

        TOCListingTemplateElement listingClassDist = pageClassDist.addListingTemplate(TOCListingTemplateElement.FragmentTypeID.htmltable);

        listingClassDist.setFileSelector("listingClassDist");
        listingClassDist.setTitle("Vehicle Classification Distribution");

        StringBuilder sbHeader = new StringBuilder();
        StringBuilder sbBody = new StringBuilder();

        //Generate common columns ...
        int col = getCommonSummaryTableItems(sbHeader, null, sbBody, null, "Vehicle Classification Distribution", "listingClassDist");
        //logic to produce distribution with the class scheme
        VehicleClassifier classSystem = (VehicleClassifier) Class.forName("nps.traffic.NPS9BinVehicleClassificationSystem").getConstructor().newInstance();
        
        // Classes are numbered from 1 to getNumberOfClasses inclusive; each adds a header named
        // from its class record and a body cell whose tag joins class number and year, e.g. class
        // 3 gives VCLASS_3|<year>, shown with three decimals.
        for (int vClass = 1; vClass <= classSystem.getNumberOfClasses(); vClass++) {
            sbHeader.append("<th class=\"col_");
            sbHeader.append(col);
            sbHeader.append("\">");
            sbHeader.append(classSystem.getVehicleClassRecord(vClass).getName());
            sbHeader.append("</th>");

            String gcfvalueTag = "<gcfvalue:VCLASS_" + vClass + "|" + year + " f=\"0.000\" />";
            sbBody.append("<td class=\"col_" + col + " tdnumber\">" + gcfvalueTag + "</td>");
            col++;
        }

        sbHeader.append("</tr></thead>");
        sbHeader.append("<tbody>");
        sbBody.append("</tr>");

        listingClassDist.setHTMLTemplate(options.loadHTMLHeader(pageId, sbHeader.toString()), options.loadHTMLBody(pageId, sbBody.toString()), options.loadHTMLFooter(pageId, "</tbody></table>"));
        listingClassDist.setOrderBy("SL_pathid", "SL_pathlrsstart");

        // The info3 portion name is also used by pageVDT, but with page id 6 this resolves to
        // page6.info3.html, so the two files stay separate.
        addInformationBubble(pageClassDist, "classdist_info",
                options.loadHTMLPageLayout(pageId, "info3", "Note: Segments in <b><i>bold and italics</i></b> are permanent count station segments."));

        return new PageResult(1, true);
    }

    public PageResult pageDirectionalDistribution(TOCSummarySection summarySection, int year, TOCDocument doc, int pageId) {
        // ------------------page 7---------------;
        TOCElementPage directionalDistribution = summarySection.addElementPage();
        // The title is fixed text rather than a title.<id> property, unlike the listing pages for
        // ids 4 to 6.
        directionalDistribution.setTitle("Station Directional Distribution"); //page title

        TOCStationSelector dirDistributionSelector = doc.newStationSelector("directionalDistribution");
        // annualhistory fileorder to find info
        dirDistributionSelector.rules.addFileID(WKTimelessFileID.annualhistory);

        TOCListingTemplateElement listingDirDist = directionalDistribution.addListingTemplate(TOCListingTemplateElement.FragmentTypeID.htmltable);

        listingDirDist.setFileSelector("directionalDistribution");
        listingDirDist.setTitle("Station Directional Distribution");

        StringBuilder sbHeader = new StringBuilder();
        StringBuilder sbBody = new StringBuilder();


        //--- -- common cols ...RIP route.. ...
        int col = getCommonSummaryTableItems(sbHeader, null, sbBody, null, "Station Directional Distribution", "dirdist");

        //COLUMNS 
        sbHeader.append("<th class=\"col_" + col + "\">Direction 1 </th>");
        // Direction names come from the station header; each name column is followed by an
        // ANNUALDIRSPLIT value for the given year, and the two value tags differ only in the true
        // or false suffix, paired with direction 1 and direction 2 respectively.
        sbBody.append("<td class=\"col_" + col + "\"><gcfhead:SC_todir_0_1 /></td>");
        col++;

        sbHeader.append("<th class=\"col_" + col + "\">Direction 1 % </th>");
        sbBody.append("<td class=\"col_" + col + "\"><gcfvalue:ANNUALDIRSPLIT_" + year + "|true f=\"0.000\" /></td>");
        col++;

        sbHeader.append("<th class=\"col_" + col + "\">Direction 2 </th>");
        sbBody.append("<td class=\"col_" + col + "\"><gcfhead:SC_todir_0_2 /> </td>");
        col++;

        sbHeader.append("<th class=\"col_" + col + "\">Direction 2 % </th>");
        sbBody.append("<td class=\"col_" + col + "\"><gcfvalue:ANNUALDIRSPLIT_" + year + "|false f=\"0.000\" /></td>");
        col++;

        sbHeader.append("</tr></thead><tbody>");
        sbBody.append("</tr>");

        // Unlike the other listing pages, this page gets no information bubble.
        listingDirDist.setHTMLTemplate(options.loadHTMLHeader(pageId, sbHeader.toString()), options.loadHTMLBody(pageId, sbBody.toString()), options.loadHTMLFooter(pageId, "</tbody></table>"));
        listingDirDist.setOrderBy("SL_pathid", "SL_pathlrsstart");

        return new PageResult(1, true);
    }

    //Common code for table: columns header RIP route, station id, route name, from to; includes sbHeader2 for 
    // second header when needed such as in trends
    private int getCommonSummaryTableItems(StringBuilder sbHeader, StringBuilder sbHeader2, StringBuilder sbBody, String id, String caption, String table_css) {
        // Leaves both strings open: the header ends inside an unclosed header row within thead,
        // and the body ends inside an unclosed row, so each caller adds its own columns and then
        // closes them. Exactly four columns are added, so the return value is always 4, the first
        // free column index.
        int col = 0;
        sbHeader.append("<table");
        if (id != null) {
            sbHeader.append(" id=\"" + id + "\"");
        }
        sbHeader.append(" class=\"npstable ");// formats the CSS
        sbHeader.append(table_css);
        sbHeader.append("\">");
        sbHeader.append("<caption><b>" + caption + "</b></caption>");

        //double header if trends has both AADT and SADT
        sbHeader.append("<thead>");
        // The optional row goes ahead of the main header row, so the year headings sit above their
        // AADT and SADT columns.
        if (sbHeader2 != null) {
            sbHeader.append(sbHeader2.toString());
        }
        sbHeader.append("<tr>");

        // Each row's class embeds the station's device type from the header, so the stylesheet can
        // style rows by device type.
        sbBody.append("<tr class=\"tr_style_<gcfhead:SL_othersystemid_tsdevtype /> nospan\">");
        //colms for each table for trends and other station info
        sbHeader.append("<th class=\"col_"+col+"\">RIP Route NO.</th>");
        sbBody.append("<td class=\"col_" + col + "\"><gcfhead:SL_pathid /></td>");
        col++;
        sbHeader.append("<th class=\"col_"+col+"\">Station ID</th>");
        // The tdupper class lets the stylesheet treat the station id cell apart from the other
        // cells.
        sbBody.append("<td class=\"col_" + col + " tdupper\"><gcfhead:SL_othersystemid_tmas /></td>");
        col++;
        sbHeader.append("<th class=\"col_"+col+"\">Route Name</th>");
        sbBody.append("<td class=\"col_" + col + "\"><gcfhead:SL_pathname /></td>");
        col++;
        sbHeader.append("<th class=\"col_"+col+"\">From To</th>");
        sbBody.append("<td class=\"col_" + col + "\"><gcfhead:SL_description /></td>");
        col++;
        return col;
    }


    private TOCElementText addInformationBubble(TOCElementPage page, String cssName, String text) {
        // The note HTML is carried as the element's title, tagged with the shared
        // informationbubble class plus a page-specific class so the stylesheet can place each
        // note.
        TOCElementText result = page.addElementText();
        result.reportDisplayProperties.appendCSSClassname("informationbubble", cssName);
        result.setTitle(text);
        return result;
    }


    //------  ----- ----- ----- ----- ----- ----- ----- ----- ----- ----- ----     ;
    private void KLUDGE_OPEN_CLOSE(File toFile) throws FileNotFoundException {
        // Builds a fixed table of station codes, each paired with an open and a close calendar,
        // and prints it to toFile; it runs only when that file is missing, so later edits to the
        // file are kept, and a FileNotFoundException is passed up to build.
        GCFValueField_OPENDATE.OpenCloseDataFile openCloseDates = new GCFValueField_OPENDATE.OpenCloseDataFile();
        openCloseDates.add("N0415E", RawFmtUtils.newGregorianCalendar(2016, 3, 15, 0), RawFmtUtils.newGregorianCalendar(2016, 9, 31, 0));
        openCloseDates.add("N0417E", RawFmtUtils.newGregorianCalendar(2016, 3, 1, 0), RawFmtUtils.newGregorianCalendar(2016, 10, 30, 0));
        openCloseDates.add("N2101N", RawFmtUtils.newGregorianCalendar(2016, 4, 15, 0), RawFmtUtils.newGregorianCalendar(2016, 10, 30, 0));
        openCloseDates.add("N2303N", RawFmtUtils.newGregorianCalendar(2016, 4, 15, 0), RawFmtUtils.newGregorianCalendar(2016, 9, 31, 0));
        openCloseDates.add("N2701N", RawFmtUtils.newGregorianCalendar(2016, 3, 15, 0), RawFmtUtils.newGregorianCalendar(2016, 9, 31, 0));
        openCloseDates.add("N2701S", RawFmtUtils.newGregorianCalendar(2016, 3, 15, 0), RawFmtUtils.newGregorianCalendar(2016, 9, 31, 0));
        openCloseDates.add("N2701W", RawFmtUtils.newGregorianCalendar(2016, 3, 15, 0), RawFmtUtils.newGregorianCalendar(2016, 9, 31, 0));
        openCloseDates.add("N2703N", RawFmtUtils.newGregorianCalendar(2016, 4, 15, 0), RawFmtUtils.newGregorianCalendar(2016, 9, 31, 0));
        openCloseDates.add("N2704E", RawFmtUtils.newGregorianCalendar(2016, 4, 1, 0), RawFmtUtils.newGregorianCalendar(2016, 9, 31, 0));
        openCloseDates.add("N2704N", RawFmtUtils.newGregorianCalendar(2016, 4, 1, 0), RawFmtUtils.newGregorianCalendar(2016, 9, 31, 0));
        openCloseDates.add("N2704S", RawFmtUtils.newGregorianCalendar(2016, 4, 1, 0), RawFmtUtils.newGregorianCalendar(2016, 9, 31, 0));
        openCloseDates.add("N3502W", RawFmtUtils.newGregorianCalendar(2016, 4, 1, 0), RawFmtUtils.newGregorianCalendar(2016, 9, 31, 0));
        openCloseDates.add("N4701S", RawFmtUtils.newGregorianCalendar(2016, 3, 15, 0), RawFmtUtils.newGregorianCalendar(2016, 10, 30, 0));
        openCloseDates.add("N4704E", RawFmtUtils.newGregorianCalendar(2016, 3, 15, 0), RawFmtUtils.newGregorianCalendar(2016, 10, 30, 0));
        openCloseDates.add("N4806E", RawFmtUtils.newGregorianCalendar(2016, 4, 15, 0), RawFmtUtils.newGregorianCalendar(2016, 9, 31, 0));
        openCloseDates.add("N4509E", RawFmtUtils.newGregorianCalendar(2016, 3, 15, 0), RawFmtUtils.newGregorianCalendar(2016, 9, 31, 0));
        openCloseDates.add("N3503N", RawFmtUtils.newGregorianCalendar(2016, 4, 1, 0), RawFmtUtils.newGregorianCalendar(2016, 9, 31, 0));
        openCloseDates.add("N3503S", RawFmtUtils.newGregorianCalendar(2016, 4, 1, 0), RawFmtUtils.newGregorianCalendar(2016, 9, 31, 0));
        openCloseDates.add("N3503W", RawFmtUtils.newGregorianCalendar(2016, 5, 15, 0), RawFmtUtils.newGregorianCalendar(2016, 9, 1, 0));
        openCloseDates.print(toFile);
    }

    //------  ----- ---- ----- ----- ----- ----- ----- ----- ----- ----- -----;
    private static class ReportNPSOptions {

        /**
         * Used only to read CHART_TITLE_FORMAT when building default chart layouts.
         */
        private final Main report;
        private Properties props;
        /**
         * Set by build from the project's client project id, or DEFAULT when that id is null.
         */
        private String parkID;
        /**
         * Replaced whenever a loaded properties file has a debug.polyfill key.
         */
        private String polyfill = "C:\\transmetric\\dev\\java\\geocounts-gcfreader\\web\\cbincludes\\polyfill.js";

        /**
         * Root for all editable content: the park folders, the seeded HTML and layout files, and
         * the open and close CSV; a parkcontentdir key replaces it.
         */
        private File contentDir = new File("C:\\Users\\reportuser\\Desktop");


        public ReportNPSOptions(Main report) {
            this.report = report;
        }

        private String cssDoc() {
            // Reads the cssfile key, with a fixed fallback path when the key is absent.
            return props.getProperty("cssfile", "C:/wellalin/dev/java/solvedex-gcfreader/testing/nps.css");
        }
        private String jsDoc() {
            return props.getProperty("jsfile", "C:/wellalin/dev/java/solvedex-gcfreader/testing/nps.js");
        }
        private File opendatesFile() {
            return new File(contentDir, "openclosedates.csv");
        }
        
        private File getParkDir() {
            // Example: a parkID with no matching folder under contentDir resolves to
            // contentDir/DEFAULT; the DEFAULT folder itself is not checked for existence.
            File parkDir = new File(contentDir, parkID);
            if (!parkDir.exists()) {
                return new File(contentDir, "DEFAULT");
            }
            return parkDir;
        }

        /**
         * Called by build only after parkID is set, since the path depends on getParkDir.
         */
        public File getParkPropertiesFile() {
            return new File(getParkDir(), "park.properties");
        }

        private File parkTitleFile() {
            return new File(getParkDir(), "Park Title.jpg");
        }

        /**
         * Every entry in this folder becomes one map page in pageParkMap.
         */
        private File parkMapFilesDir() {
            return new File(getParkDir(), "map");
        }

        /**
         * Copy on first use: a missing file is created from defaultData and then the file is read
         * back, so from then on the file's content wins over any change to the default in code.
         * Any exception, such as a failed write or read, yields null, which callers pass straight
         * into the templates.
         */
        private String loadConfig(String fileName, String defaultData) {
            try {
                File f = new File(contentDir, fileName);
                if (!f.exists()) {
                    CopyUtils.copyStringToFile(defaultData, f);
                }
                return CopyUtils.copyToString(f);
            } catch (Exception e) {
                return null;
            }
        }

        private String getProperty(String name, String defaultData) {
            // Single read point for props with a default; it needs includeProperties to have run
            // so that props is not null.
            return props.getProperty(name, defaultData);
        }

        public String getReportTitle(int elementID) {
            // Example: with no title.4 key, page 4 gets the project id tag followed by " 4".
            return getProperty("title." + elementID, "<gcfproject:clientprojectid /> " + elementID);
        }

        public String getReportLabel(int elementID, int labelID, String defaultData) {
            return getReportLabel(Integer.toString(elementID), labelID, defaultData);
        }

        public String getReportLabel(String elementID, int labelID, String defaultData) {
            // Example: element 2 and label 1 read the key label.2.1.
            return getProperty("label." + elementID + "." + labelID, defaultData);
        }

        private String loadHTMLPageLayout(int pageID, String portion, String defaultData) {
            // Example: page 5 with portion header resolves to page5.header.html under contentDir.
            return loadConfig("page" + pageID + "." + portion + ".html", defaultData);
        }

        public String loadHTMLHeader(int pageID, String defaultData) {
            return loadHTMLPageLayout(pageID, "header", defaultData);
        }

        public String loadHTMLBody(int pageID, String defaultData) {
            return loadHTMLPageLayout(pageID, "body", defaultData);
        }

        public String loadHTMLFooter(int pageID, String defaultData) {
            return loadHTMLPageLayout(pageID, "footer", defaultData);
        }

        public String loadJSONLayout(String elementID, String defaultData) {
            // Example: element id 8A resolves to page8A.layout.json under contentDir.
            return loadConfig("page" + elementID + ".layout.json", defaultData);
        }

        //------  ----- ----- ----- ----- ----- ----- ----- ----- ----- ----- ----- 	 ;
        public String loadPage8ALayout() {
            // Default layout for the monthly chart: the title font fragment, then a category x
            // axis ticked monthly and formatted with the %b month pattern, then a y axis grid
            // colour. It only matters when page8A.layout.json does not yet exist.
            StringBuilder defaultValue = new StringBuilder("{");
            defaultValue.append(report.CHART_TITLE_FORMAT);
            defaultValue.append(", ");
            defaultValue.append("  \"xaxis\": {");
            defaultValue.append("    \"type\" : \"category\", ");
            defaultValue.append("    \"dtick\" : \"M1\", ");
            defaultValue.append("    \"tickformat\": \"%b\"");
            defaultValue.append("  },");
            defaultValue.append(" \"yaxis\": {");
            defaultValue.append(" gridcolor : 'rgb( 00,  00,  00)'");
            defaultValue.append(" }");
            defaultValue.append("}");

            return loadJSONLayout("8A", defaultValue.toString());
        }
        //------  ----- ----- ----- ----- ----- ----- ----- ----- ----- ----- ----- 	 ;
        public String loadPage8BLayout() {
            // Same as the 8A default without the x axis settings; used only when
            // page8B.layout.json does not yet exist.
            StringBuilder defaultValue = new StringBuilder("{");
            defaultValue.append(report.CHART_TITLE_FORMAT);
            defaultValue.append(", ");
            defaultValue.append(" \"yaxis\": {");
            defaultValue.append(" gridcolor : 'rgb( 00,  00,  00)'");
            defaultValue.append(" }");
            defaultValue.append("}");

            return loadJSONLayout("8B", defaultValue.toString());
        }
        //------  ----- ----- ----- ----- ----- ----- ----- ----- ----- ----- ----- 	 ;
        public String loadPage11Layout() {
            // Same content as the 8B default, stored under its own page11.layout.json file so the
            // historic chart can be styled apart.
            StringBuilder defaultValue = new StringBuilder("{");
            defaultValue.append(report.CHART_TITLE_FORMAT);
            defaultValue.append(", ");
            defaultValue.append(" \"yaxis\": {");
            defaultValue.append(" gridcolor : 'rgb( 00,  00,  00)'");
            defaultValue.append(" }");
            defaultValue.append("}");

            return loadJSONLayout("11", defaultValue.toString());
        }

        private int MIN_YEAR() {
            // Read on every call; the trend page loops run from this value to MAX_YEAR inclusive,
            // and they add no year columns when the minimum exceeds the maximum.
            String result = props.getProperty("year.min", "2019");
            return Integer.parseInt(result);
        }

        private int MAX_YEAR() {
            String result = props.getProperty("year.max", "2013");
            return Integer.parseInt(result);
        }

// ------ ----- ----- ----- ----- ----- ----- ----- ----- ----- ----- ----- -----;
        public void includeProperties(File propsFile) throws IOException {
            // Applies a properties file in three steps: parkcontentdir first redirects contentDir
            // and publishes the open and close CSV path as the opendates.file system property,
            // then the keys merge into props, and finally debug.polyfill replaces the polyfill
            // path.
            Properties p = CopyUtils.loadProperties(propsFile);
            String parkcontentdir = p.getProperty("parkcontentdir");
            if (parkcontentdir != null) {
                contentDir = new File(parkcontentdir);
                // Set only when the directory changes, so without parkcontentdir the system
                // property keeps whatever value it had.
                System.setProperty("opendates.file", opendatesFile().getAbsolutePath());
            }
            // The first file loaded becomes props itself; later files are copied on top of it, so
            // their keys override earlier ones.
            if (props == null)
                props = p;
            else
                props.putAll(p);
            String debug_polyfill = p.getProperty("debug.polyfill");
            if (debug_polyfill != null) {
                polyfill = debug_polyfill;
            }
        }
    }

    /**
     * One page entry for the batch script: a page count and an orientation flag, which printBat
     * writes as landscape when true and portrait when false.
     */
    private static class PageResult {

        private final int numPages;
        private final boolean landscape_or_portrait;

        public PageResult(int numPages, boolean landscape_or_portrait) {
            this.numPages = numPages;
            this.landscape_or_portrait = landscape_or_portrait;
        }

        public int getNumPages() {
            return numPages;
        }

        public boolean isLandscape_or_portrait() {
            return landscape_or_portrait;
        }

    }

    private static class PageSections extends ArrayList<PageResult> {

        /**
         * true marks a summary section whose pages are printed once; false marks a per-station
         * section whose pages printBat repeats for every station.
         */
        private final boolean summaryOrEach;

        public PageSections(boolean summaryOrEach) {
            this.summaryOrEach = summaryOrEach;
        }
    }

    private static class PageResultList extends ArrayList<PageSections> {

        /**
         * Taken from the project when the document is built; printBat repeats each per-station
         * section's pages this many times.
         */
        private final int numberOfStations;

        public PageResultList(int numberOfStations) {
            this.numberOfStations = numberOfStations;
        }

        public PageSections newSummarySection() {
            PageSections ps = new PageSections(true);
            add(ps);
            return ps;
        }

        public PageSections newEachStationSection() {
            PageSections ps = new PageSections(false);
            add(ps);
            return ps;
        }

        private int numberOfStations() {
            return numberOfStations;
        }

        /**
         * Counts orientation runs across all sections in stored order, starting at 1 and adding
         * one at each flip; e.g. flags true, false, false, true give 3. Per-station sections are
         * counted once, not once per station. It reads get(0).get(0), so the first section must
         * hold at least one page or an IndexOutOfBoundsException is thrown.
         */
        private int getNumOrentations() {
            int result = 1;
            boolean current = get(0).get(0).isLandscape_or_portrait();
            for (PageSections section : this) {
                for (PageResult pr : section) {
                    if (current != pr.landscape_or_portrait) {
                        result++;
                        current = pr.isLandscape_or_portrait();
                    }
                }
            }
            return result;
        }

        /**
         * Writes a batch script that converts the rendered HTML pages to PDF in runs of one
         * orientation and then merges the runs into a single PDF; page file numbers follow the
         * order of the sections and their pages.
         */
        public void printBat(File bat, File pdfUtilDir, File parkDir) throws FileNotFoundException {
            int numOrentationChanges = getNumOrentations();
            PrintWriter pw = null;

            try {
                pw = new PrintWriter(bat);
                pw.println("setlocal EnableDelayedExpansion");
                // Script variables point at the HTML-to-PDF and merge executables inside
                // pdfUtilDir.
                pw.println("SET PDF_UTIL_DIR=" + pdfUtilDir.getAbsolutePath() + "\\");
                pw.println("SET HTML_TO_PDF_EXE=\"%PDF_UTIL_DIR%wkhtmltopdf.exe\"");
                pw.println("SET PDF_MERGE=\"%PDF_UTIL_DIR%pdftk.exe\"");

                pw.println("SET PARK_DIR=C:\\transmetric\\trafficdata\\2023\\ParkReports\\");

                // One numbered output variable per orientation run, as counted by
                // getNumOrentations.
                for (int idx = 0; idx < numOrentationChanges; idx++) {
                    pw.println("SET PDF_OUT" + idx + "=\"%PARK_DIR%pdf\\Natchez Trace Parkway" + idx + ".pdf\"");
                }
                pw.println("SET PDF_OUT=\"%PARK_DIR%pdf\\Natchez Trace Parkway.pdf\"");

                pw.println("cd \"%PARK_DIR%html\\Natchez Trace Parkway\\pages\"");
                // Pages are referenced as 1.html, 2.html and so on, numbered in section order
                // starting from the first page's orientation.
                boolean currentmOrentation = get(0).get(0).isLandscape_or_portrait();
                int pageNum = 1;
                int orentationChanges = 0;
                StringBuffer pagesSB = new StringBuffer();

                for (int sectionNum = 0; sectionNum < size(); sectionNum++) {
                    PageSections section = get(sectionNum);
                    if (section.summaryOrEach) {
                        for (int pageInSection = 0; pageInSection < section.size(); pageInSection++) {
                            // Pages matching the current orientation join the batch; on a flip, a
                            // conversion command is written for the batch so far to the current
                            // PDF_OUT index, a new batch starts with this page, and the index
                            // moves on.
                            if (section.get(pageInSection).isLandscape_or_portrait() == currentmOrentation) {
                                pagesSB.append("\"" + (pageNum++) + ".html\" ");
                            } else {
                                pw.println("%HTML_TO_PDF_EXE% -O " + (currentmOrentation ? "landscape" : "portrait") + " --window-status ready_to_print " + pagesSB.toString() + " %PDF_OUT" + orentationChanges + "%");
                                currentmOrentation = section.get(pageInSection).isLandscape_or_portrait();
                                pagesSB = new StringBuffer();
                                pagesSB.append("\"" + (pageNum++) + ".html\" ");
                                orentationChanges++;
                            }
                        }
                    } else {
                        // Per-station pages repeat numberOfStations times; e.g. two landscape
                        // pages and three stations add six page files to the batch before the
                        // command below.
                        for (int station = 0; station < numberOfStations(); station++) {
                            for (int pageInSection = 0; pageInSection < section.size(); pageInSection++) {
                                if (section.get(pageInSection).isLandscape_or_portrait() == currentmOrentation) {
                                    pagesSB.append("\"" + (pageNum++) + ".html\" ");
                                } else {
                                    pw.println("%HTML_TO_PDF_EXE% -O " + (currentmOrentation ? "landscape" : "portrait") + " --window-status ready_to_print " + pagesSB.toString() + " %PDF_OUT" + orentationChanges + "%");
                                    currentmOrentation = section.get(pageInSection).isLandscape_or_portrait();
                                    pagesSB = new StringBuffer();
                                    pagesSB.append("\"" + (pageNum++) + ".html\" ");
                                    orentationChanges++;
                                }
                            }
                        }
                        // After a per-station section the remaining batch is converted and
                        // cleared, so the next section begins a new batch.
                        pw.println("%HTML_TO_PDF_EXE% -O " + (currentmOrentation ? "landscape" : "portrait") + " --window-status ready_to_print " + pagesSB.toString() + " %PDF_OUT" + orentationChanges + "%");
                        pagesSB = new StringBuffer();
                    }
                }
                StringBuilder sb = new StringBuilder();
                for (int idx = 0; idx < numOrentationChanges; idx++) {
                    sb.append("%PDF_OUT" + idx + "% ");
                }
                // Merges the run files in index order into PDF_OUT and then deletes each run file.
                pw.println("%PDF_MERGE% " + sb.toString() + " cat output %PDF_OUT%");
                for (int idx = 0; idx < numOrentationChanges; idx++) {
                    pw.println("del %PDF_OUT" + idx + "% ");
                }
                //-------------------------------------
            } finally {
                // The writer is flushed and closed even when writing fails; if opening the file
                // throws FileNotFoundException, pw stays null and the exception propagates.
                if (pw != null) {
                    pw.flush();
                    pw.close();
                }
            }
        }
    }
}
