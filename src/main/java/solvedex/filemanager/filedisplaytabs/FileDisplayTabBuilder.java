/*
 * Builds and tracks the chart tabs shown for one traffic data file. The constructor reads the
 * file's header and size, gets a cache from the current project, and creates a tab for each
 * standard report of the project, passing failures to the manager's error handler. Each tab is
 * made by createNumericChartTabData, which picks the chart type from the data, caps its points and
 * wires the context menu and close events. The builder then records the tab in a list and an ID
 * map and tells the OnTabsChanged listener. addTab later adds one report on demand and refuses
 * duplicates.
 */
package solvedex.filemanager.filedisplaytabs;

import solvedex.filemanager.GCFileManager;
import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.filemanager.GCThrowException;
import solvedex.filemanager.NumericChartTabDataCache;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportID;
import solvedex.gcfreader.reports.AxisCommonScale;
import solvedex.gcfreader.reports.ChartMarkers;
import solvedex.gcfreader.reports.GCFReaderApplicationReports;
import solvedex.gcfreader.reports.GCFReaderApplicationReportsCache;
import solvedex.gcfreader.reports.ReportDataAndOptionsFromCache;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.control.Tab;

public class FileDisplayTabBuilder {
	
	

  /**
   * Tabs in creation order; tabs() and the lookup by tab control walk this list.
   */
  private final List<NumericChartTabData> _chartTabData = new ArrayList<>();
  /**
   * Tabs by report key; removeNumericChartTabData drops entries only from this map, not from the
   * list.
   */
  private final HashMap<String,NumericChartTabData> _chartTabDataByID = new HashMap<>();
  public final RawTrafficDataFilename _fileName;
  /**
   * Length in bytes of the file in the project's bound directory, or 0 if that file does not
   * exist.
   */
  public final long _fileSize;
  private final GCFReaderApplicationReports _reports;
  private final GCFReaderApplicationReportsCache cache;
  private final OnTabsChanged _onTabAdded;
  private final BiConsumer<Object, Object> _onChartClicked;
  private final  GCFileManager gcFm ;

  public FileDisplayTabBuilder(GCFileManager fm, 
		  					   GCFReaderApplicationReports reports, 
		  					   RawTrafficDataFilename fileName, 
		  					   OnTabsChanged onTabAdded, 
		  					   BiConsumer<Object, Object> onChartClicked) throws Exception{
 
      _header = reports.getHeader(fileName.toString());
    _reports = reports;
    _fileName = fileName;
    GCFileManagerCurrentProject proj = fm.getCurrentProject();
    File f = new File(proj.getKeyFiles().getBoundDir(),fileName.toString());
    _fileSize = f.length();
    _onTabAdded = onTabAdded;
    _onChartClicked = onChartClicked;
    gcFm = fm;
    

    // Each builder gets its own cache from the project, shared by all its report lookups and by
    // the compare popup.
    cache = proj.newCache();

    HashSet<String> reportsToShowIndex = new HashSet<String>();
    List<String> reportsToShow = new ArrayList<String>();

    // standard reports, without duplicates, in their original order
    for (String reportKey : reports.getStandardReportsForProject())
      if (!reportsToShowIndex.contains(reportKey)) {
        reportsToShow.add(reportKey);
        reportsToShowIndex.add(reportKey);
      }

    NumericChartTabData nct = null;
    
    // Each failure is reported and the loop goes on, so one report without data does not stop the
    // others; the returned tab is not kept because createAndAddChartTab has already recorded it.
    for (String reportKey : reportsToShow) {
      nct = null;
      try {
        nct = getNumericChartTabData(reportKey);
      }
      catch (Throwable exProbablyNoData) {
    	  gcFm.errorHandler.accept(exProbablyNoData);
      }
    }
  }
  
  /**
   * Close handler: removes the tab's report through the axis selector's controller instead of
   * closing the tab directly, because the close request itself is consumed.
   */
  static class UserClosedTab implements Consumer<NumericChartTabData>{
	  
	  private final FileDisplayTabBuilder parent;
      UserClosedTab (FileDisplayTabBuilder p) { parent = p; }
	  
	  public void accept(NumericChartTabData tab) {
		  parent.gcFm.reportAxisSelector.controller.removeReport(tab.getReportID(), true);
	  }
  }
    
  
  /**
   * Opens the combine popup with the tab's data, the header's S field when a header exists, and
   * the tab's raw file name; exceptions from the popup are discarded.
   */
  static class UserCombineChartData implements Consumer<NumericChartTabData>{
  	  
  private final FileDisplayTabBuilder parent;
  UserCombineChartData (FileDisplayTabBuilder p) { parent = p; }
  
	  	public void accept(NumericChartTabData tab) {
		  
	  			try {
	  				parent.gcFm.popupWindows.showCombineReport(tab.data, 
	  														   parent._header != null ? parent._header.S : null , 
                                                               tab.rawFileName );
	  			}
	  			catch (Exception e) { 
	  		
	  			}
	  }
     
  
  }
  
  /**
   * Opens the compare popup for this file and the tab's report key, handing over the reports
   * object and this builder's cache; exceptions are discarded here too.
   */
  static class UserCompareChartData implements Consumer<NumericChartTabData>{
    	  
    private final FileDisplayTabBuilder parent;
    UserCompareChartData (FileDisplayTabBuilder p) { parent = p; }
    
  	  	public void accept(NumericChartTabData tab) {
  		  
  	  			try {
  	  				parent.gcFm.popupWindows.showCompareDataFiles(parent._fileName,
                                                                  tab.data.getKey(), 
  	  														      parent._reports,
                                                                  parent.cache
                                                                  );   
  	  			}
  	  			catch (Exception e) { 
  	  		
  	  			}
  	  		
  	  }
       
    
  }
    //------------------------------------------------------------
   private UserClosedTab _userClosedTab = new UserClosedTab(this);
   
   /**
    * One instance of each handler is shared by every tab this builder creates.
    */
   private UserCombineChartData _userCombineChartData = new UserCombineChartData(this) ; 
	   
   private UserCompareChartData _userCompareChartData = new UserCompareChartData(this) ;  
	   
	//------------------------------------------------------------
	
	private Consumer<Throwable> onError() { return gcFm.errorHandler ; } 
 
    /**
     * May be null; the combine action checks for that before reading S.
     */
    public final RawTrafficDataHeader _header;
    
    // for context menu
    public static class MenuActionEvents {
    		
    	private final GCFileManager gcFm;
    	
    	MenuActionEvents(GCFileManager p) {gcFm = p ;}
    	
        Consumer<NumericChartTabData> onCombineChartDataClick; // for Menu
      
        Consumer<NumericChartTabData> onCompareChartDataClick; // for Menu
      
        Consumer<Throwable> onError; // for popups
      
        
      	
      	
      	/**
      	 * Read from the manager when the menu is wired, not when this event set is built.
      	 */
      	Supplier<Boolean> onRightClickChart() { 
  			return gcFm.kludgeOnClickChartHandler;
   		
      	}
      	
  
  		Consumer<File> onClickOpenFile() {
  			return gcFm.fileOpener ;
  		}
  		

        /**
         * When null, the tab's close request is left to its default handling.
         */
        Consumer<NumericChartTabData> onClosedTab;

        BiConsumer<Object, Object> onClickChart;


    }
    
    /**
     * Returns null for null data. The chart type is chosen from the data, the axis scale from the
     * options, and the tab is capped at 12000 points. When events are given, the popup menu gets
     * the open, right-click, combine, compare and error callbacks and the tab gets the click
     * callback, all before initChart runs.
     */
    public static NumericChartTabData createNumericChartTabData(
    		
            NumericReportData numericReport, 
            FragmentComputationOptions opts, 
            ChartMarkers markers, 
            RawTrafficDataFilename fileNameForCache, 
            GCFReaderApplicationReports r,
            boolean addChartToBox,
            MenuActionEvents menuActionEvents,
            GCFileManager.LanguageResourceHelper resources) throws Exception {

        if (numericReport == null)
        	
            return null;

        int maxPoints = 12000;
      
     	NumericChartTypeEnum chartType
          = NumericChartTypeEnum.get(numericReport);   // LineChart etc.
      
        AxisCommonScale commonScale = new AxisCommonScale(opts);

        NumericChartTabData result
          = chartType.createTabbed(
              numericReport,               // data
              commonScale,                 // axis options 
              markers, 
              fileNameForCache, r,
              resources);
      
        result.setMaxPoint(maxPoints);
     
       
        if (menuActionEvents != null) {
        	
            result.mnuChartPopup.setEvents(menuActionEvents.onClickOpenFile(), 
            							   menuActionEvents.onRightClickChart(), 
            							   menuActionEvents.onCombineChartDataClick, 
            							   menuActionEvents.onCompareChartDataClick, 
                                           menuActionEvents.onError);

            result.onClickChart = menuActionEvents.onClickChart;
        	
        	
        }
        // createAndAddChartTab passes true here; createNumericChartPlain passes false.
        result.initChart(addChartToBox);

        if (menuActionEvents!=null && menuActionEvents.onClosedTab != null) {

            result.setOnTabCloseRequest(new EventHandler<Event>() {
                @Override
                public void handle(Event e) {
                    // Consuming the event keeps the tab open, so closing is left to the
                    // onClosedTab handler.
                    e.consume();
                    menuActionEvents.onClosedTab.accept(result);
                }
            });
        }

        return result;
    }
    
    
    
  
    
  
  /**
   * Same setup as createNumericChartTabData but through createPlain, with no menu or close events
   * and without adding the chart to a box.
   */
  public static NumericChartTabData createNumericChartPlain(
  
            NumericReportData numericReport, 
            FragmentComputationOptions opts, 
            ChartMarkers markers, 
            RawTrafficDataFilename fileNameForCache, 
            GCFReaderApplicationReports r) throws Exception {

        if (numericReport == null)
            return null; 

        int maxPoints = 12000;
      
     	NumericChartTypeEnum chartType
          = NumericChartTypeEnum.get(numericReport);   // LineChart etc.
      
        AxisCommonScale commonScale = new AxisCommonScale(opts); 

        NumericChartTabData result
          = chartType.createPlain(
              numericReport,               // data
              commonScale,                            // axis options 
              markers, 
              fileNameForCache, r);
      
        result.setMaxPoint(maxPoints);
       
        result.initChart(false);

        return result;
    }
  

  /**
   * Wires this builder's shared handlers into a fresh event set, creates the tab, and adds X and Y
   * axis editing to its menu. It then registers the tab in the list and map, adds the report to
   * the project and notifies the listener. Returns null without registering anything when the data
   * is null.
   */
  private NumericChartTabData createAndAddChartTab(NumericReportData numericReport, FragmentComputationOptions opts, ChartMarkers markers, RawTrafficDataFilename fileNameForCache) throws Exception {
	  
    
    
    MenuActionEvents mae = new MenuActionEvents(gcFm);
    
    mae.onClosedTab = _userClosedTab;
    mae.onCombineChartDataClick = _userCombineChartData;
    mae.onCompareChartDataClick = _userCompareChartData;
    mae.onError = onError();
    mae.onClickChart = _onChartClicked;


    NumericChartTabData result = createNumericChartTabData(
        numericReport, opts, markers, fileNameForCache, 
        this._reports, true, mae,
        gcFm.resources
    );

    if (result == null)
        return null;

    result.mnuChartPopup.setOnClickAxis (
            new EditReportAxisAction(gcFm,true),  // X axis
            new EditReportAxisAction(gcFm, false) // Y axis
    );


    _chartTabData.add(result);
    // A second tab with the same key would replace the map entry while both stay in the list.
    _chartTabDataByID.put(result.getKey(), result);
    this._reports.addReportToProject(numericReport.getKey());

        
    if (_onTabAdded != null)
      _onTabAdded.added(result.getKey());

    return result;
  }


 
  /**
   * Clears every tab in the list but keeps them registered; the listener is told afterwards.
   */
  public void clear() {
    for (NumericChartTabData d : _chartTabData)
        d.clear();
    if (_onTabAdded != null)
      _onTabAdded.cleared();
  }

  public Iterable<Tab> tabs() {
    List<Tab> result = new ArrayList<>();
    for (NumericChartTabData t : _chartTabData) 
      result.add(t.tabControl());
    return result;
  }

  /**
   * Matches by identity against each tab's control and returns null for a null or unknown tab.
   */
  public NumericChartTabData getNumericChartTabData(Tab tabControl) {
      if (tabControl == null)
          return null;

      gcFm.debug("Display tab " + tabControl.getText());

      for (NumericChartTabData t : _chartTabData)
          if (t.tabControl() == tabControl)
              return t;
      return null;
  }


    public NumericChartTabData removeNumericChartTabData(String reportID) {

        return this._chartTabDataByID.remove(reportID);
    }

    protected ReportDataAndOptionsFromCache getNumericReportDataFromCache(String reportKey) throws Exception {

        return _reports.getNumericReportDataFromCache(reportKey, _fileName, cache);
    }


    /**
     * Returns null when the cache has no data or holds the NoData marker. A failure while building
     * the tab is passed to CannotAddTab with the report key, and null is returned if that call
     * returns.
     */
    private NumericChartTabData getNumericChartTabData(String reportKey) throws Exception {

        ReportDataAndOptionsFromCache r = getNumericReportDataFromCache(reportKey);

        if (r.reportData == null)
            return null;

        if (!(r.reportData instanceof NumericChartTabDataCache.NoData)) {

            try {
                NumericChartTabData tabResult =
                        createAndAddChartTab(r.reportData, r.createOpts(), r.markers, _fileName);

                return tabResult;
            } catch (Exception ex) {
                GCThrowException.CannotAddTab(reportKey, ex);

                return null;
            }
        }
        return null;
    }



    /**
     * Checks the ID map by the report ID's name, so a tab removed from the map counts as absent
     * even if it is still in the list.
     */
    public boolean containsChart(NumericReportID reportID) {

        return this._chartTabDataByID.get(reportID.name()) != null;
    }

    public boolean cannotBeProduced(NumericReportID reportID) {

        return this.cache.isReportUnavailable(_fileName, reportID.name());
    }

    /**
     * Order matters: an existing tab raises TabExistsException carrying it; the cache entry is
     * cleared if asked, so the availability check and the lookup see fresh state; and an
     * unavailable report goes through ReportCannotBeProduced before any lookup. A new empty marker
     * set is used instead of the cached markers.
     */
    public NumericChartTabData addTab(NumericReportID reportID, boolean clearCache) throws Exception {

        NumericChartTabData existing = _chartTabDataByID.get(reportID.name());

        if (existing != null)
            throw new TabExistsException(existing);

        if (clearCache)
            cache.clearFileReport(_fileName.toString(), reportID.name());

        if (cache.isReportUnavailable(_fileName,reportID.name()))
            GCThrowException.ReportCannotBeProduced(reportID);

        ReportDataAndOptionsFromCache c = getNumericReportDataFromCache(reportID.toString());

        ChartMarkers markers = new ChartMarkers();

        return createAndAddChartTab(c.reportData, c.createOpts(), markers, _fileName);
    }

    //----------------------------------------------------------------------------------------------
}
