/*
 * Drives the tabs that show one traffic file: fixed tabs for the header, map, layout, image and
 * scene designer, and a closable chart tab pane inside an accordion. initialize wires the web
 * views, the report selector and the chart selection listener. initBasedOnSelectedFile and setData
 * then fill every view from a FileDisplayTabBuilder. That builder, kept in tabBuilder, is the
 * shared state behind chart selection, removeChartTab, containsChart and RequestToAddReport. The
 * scene is loaded in two steps: setData stores the SVG in _sceneSVG and starts loading the scene
 * page, then WebEngineChangeListenerImpl pushes the stored SVG into the page once the load
 * succeeds.
 */
package solvedex.filemanager;

import solvedex.filemanager.filedisplaytabs.FileDisplayTabBuilder;
import solvedex.filemanager.filedisplaytabs.NumericChartTabData;
import solvedex.filemanager.filedisplaytabs.TabExistsException;
import solvedex.formats.reports.NumericReportID;
import solvedex.gcfreader.FileHasImageFunction;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

import java.io.File;
import java.util.ArrayList;
import java.util.function.Function;
import java.util.function.Supplier;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Accordion;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TitledPane;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebErrorEvent;
import javafx.scene.web.WebEvent;
import javafx.scene.web.WebView;

public class GCFileManagerWorkbenchFileTabs extends GCFileManagerAbstractController 
{
	@FXML
	private TabPane tabFixedPane;

	@FXML
	private TabPane tabChartPane;
	
	@FXML
	private Accordion accChart;
	
	@FXML
	private ReportAxisSelectorController reportAxisSelectorController;
	
	@FXML
	private TitledPane tpAddChart;
	
	@FXML
	private TitledPane tpViewChart;

	@FXML
	private Tab tab_scenedesigner;

	@FXML
	private Tab tab_header;

	@FXML
	private Tab tab_headereditor;


	@FXML
	protected GCFileManagerAnnotateFileController headereditorController;

	@FXML
	private Tab tab_map;

	@FXML
	private Tab tab_videos;

	@FXML
	private WebView headerWebView;

	@FXML
	private Tab tab_layout;

	@FXML
	private ImagePaneController imagepaneController;

	@FXML
	private WebView layoutWebView;

	@FXML
	private WebView mapWebView;

	@FXML
	private WebView sceneWebView;

	/**
	 * Kept as a field so the map engine's alert handler stays referenced by this controller for
	 * its whole life.
	 */
	private UserClickedMapPoint alertMapHandler;


	/** This retrieves all the data needed to support the tabular and chart display for a file. */
	private FileDisplayTabBuilder tabBuilder = null;
	
	/**
	 * SVG waiting to be sent to the scene page; it is read only when the page finishes loading,
	 * and null there means the scene is cleared.
	 */
	private String _sceneSVG = null;
	
	/**
	 * Both handlers are built in initialize before the scene engine listener is attached, because
	 * attach reads these fields.
	 */
	private OnAlertHandler onAlertScene;
	private EventHandler<WebErrorEvent> onError;
	

	


	/**
	 * Show or hide the fixed tab pane.
	 */
	public void setupVisibility(boolean file_or_station)
	{
		// Passing true shows the fixed tabs and false hides them; the chart pane is not affected.
		tabFixedPane.setVisible(file_or_station);
	}


	public final Supplier<Object> webviewAccessor()
	{
		// The supplier returns the map WebView typed as Object, read from the field on each call.
		return (Supplier<Object>) (new GetWebview(this));
	}

	@FXML
	public void initialize()
	{
		// These must be assigned before attach on the following lines; in the other order the
		// scene engine would get null alert and error handlers.
		onAlertScene = new OnAlertHandler(this);
		onError = new OnErrorHandler(this);

		WebEngineChangeListenerImpl listener = new WebEngineChangeListenerImpl(this);
		listener.attach(sceneWebView.getEngine());

		// Reports chosen in the axis selector are routed to RequestToAddReport, which adds or
		// selects chart tabs.
		reportAxisSelectorController.onRequestAddReport = new RequestToAddReport(this);
		
		// enable the scene designer tab only if the debug configuration asks for it
		this.tab_scenedesigner.setDisable(!this.getEngine().config.debug.showSceneDesigner);

		// Prepare Map viewer
		alertMapHandler = new UserClickedMapPoint(mapWebView.getEngine(), this);
		mapWebView.getEngine().setOnAlert(alertMapHandler);
		
		// Only the selected chart tab shows a close button.
		tabChartPane.setTabClosingPolicy(TabPane.TabClosingPolicy.SELECTED_TAB);
		tabChartPane.getSelectionModel().selectedItemProperty().addListener(
			(ChangeListener) (ObservableValue observable, Object oldValue, Object newValue) -> 
			{
				try
				{
					// Chart data is loaded only when its tab becomes selected; a null lookup
					// result skips loading, and any Throwable is reported against that tab.
					NumericChartTabData tab = tabBuilder.getNumericChartTabData( (Tab) newValue );
					if ( tab != null ) tab.load();
				}
				catch ( Throwable e )
				{
					 getGCFileManager().handleException(e, (Tab) newValue );
				}
			});
	}
	

	/** When a file is selected this program does the basic table/chart handling. */
	protected void initBasedOnSelectedFile(FilesTableRowWrapper_File item, FileDisplayTabBuilder chartData) throws Exception
	{
		// The annotation editor is updated even when chartData is null.
		this.headereditorController.setForAnnotate(item);
		
		// With null chartData the earlier chart, header, map, layout and scene contents stay as
		// they were.
		if ( chartData != null )
		{
			long projectID = this.getGCFileManager().getUIState().getCurrentProjectID();
			String sceneSVG = super.getEngine().project(projectID).scenes().getSceneAsSVG(item.fileName.getStationID());
			this.setData(chartData, sceneSVG, true);
		}
		
		tab_layout.setDisable(false);
		// The map tab is usable only when the file's station has coordinates.
		tab_map.setDisable(!item.getStationCoordinateIsSet());
		
		Function<RawTrafficDataPlusFilename, File> hasImage = 
			new FileHasImageFunction(super.getEngine(),
					super.getCurrentProjectKeyFiles());
		
		// The image lookup uses the engine and the current project's key files; a failure to show
		// the image is only logged, so it never aborts file selection.
		File img = hasImage.apply(item); 
		try
		{
			this.imagepaneController.loadImageToViewer(img); 
		}
		catch (Exception exIgnored)
		{
			super.debug(exIgnored);
		}
	}
	
	
	
	public void selectHeaderTab()
	{
		tabFixedPane.getSelectionModel().select(this.tab_header);
	}

	/** Clear the GC Header, MAP and LAYOUT Web panes */
	public void clear()
	{
		// Builder data is cleared first; the three web panes then get the same cleared page, and
		// the scene view is left alone.
		if ( this.tabBuilder != null ) this.tabBuilder.clear();
		
		String clearedHTML = SimpleHTMLTagPrinter.clearedFile();
		this.headerWebView.getEngine().loadContent(clearedHTML);
		this.mapWebView.getEngine().loadContent(clearedHTML);
		this.layoutWebView.getEngine().loadContent(clearedHTML);
	}

	protected boolean removeChartTab(String reportID) 
	{
		// The builder entry is removed first, and its tab control is then what gets taken out of
		// the pane. Returns false when the builder knows no such report. Once the last chart is
		// removed the accordion switches back to the add-chart pane.
		NumericChartTabData nrd = tabBuilder.removeNumericChartTabData(reportID);
		if (nrd != null)
		{
			boolean result = tabChartPane.getTabs().remove(nrd.tabControl());
			if  (tabChartPane.getTabs().size() == 0) 
				this.showAddChartPane();
			return result;
			
		}
		return false;
	}
	
	
	
	private void setSiteSceneContent(String SVG)
	{
		// Stored before the load starts because the load listener reads it asynchronously once the
		// page succeeds.
		this._sceneSVG = SVG;
		
		String sceneUrl = null;
		
		try
		{
			sceneUrl = super.getGCFileManager().webLocalFiles().getSceneURL();
			this.sceneWebView.getEngine().load(sceneUrl);
		}
		catch(Exception e)
		{
			// If getSceneURL itself failed, sceneUrl is still null when passed to the popup.
			super.getGCFileManager().popup.error(sceneUrl, "Error setting the scene", e);
		}
	}

	/**
	 * Clear the tabs to show numeric data, but remember which one was selected and
	 * then return the name of the selected tab.
	 * @return null if nothing was selected or the ID corresponds to the ID of the selected tab 
	 */
	public String clearTabs()
	{
		String selectedID = null;
		
		ArrayList<Tab> tabsToRemove = new ArrayList<>();
		
		// Tabs are copied into a separate list so the pane's own list is not changed while it is
		// being iterated.
		for (Tab t : tabChartPane.getTabs())
		{
			tabsToRemove.add(t);
			if ( t.isSelected() ) selectedID = t.getId();
		}
		
		tabChartPane.getTabs().removeAll(tabsToRemove);
		// With no charts left, the accordion always shows the add-chart pane.
		this.showAddChartPane();
		return selectedID;
	}
	
	private void showReportTab(Tab t)
	{
		tabChartPane.getSelectionModel().select(t);
		this.showViewChartsPane();
	}
	
	private void showAddChartPane()
	{
		accChart.setExpandedPane(this.tpAddChart);
	}
	
	private void showViewChartsPane()
	{
		accChart.setExpandedPane(this.tpViewChart);
	}
	

	/*
	 * Take the data from what a file provides and interpret it for the tab display.
	 */
	public void setData(FileDisplayTabBuilder builder, String sceneSVG, boolean showLayout) throws Exception
	{
		this.tabBuilder = builder;
		
		// The previously selected chart ID is kept so the same report stays selected across files.
		// Example: if tab "X" was selected and the new builder also has a tab "X", that tab is
		// selected again; if it has no "X", its first tab is selected instead.
		String selectedID = this.clearTabs();
		
		Tab selectedTab = null;
		Tab firstNumericTab = null; 
		
		for (Tab chartTab : this.tabBuilder.tabs() )
		{
			tabChartPane.getTabs().add(chartTab);
			if ( firstNumericTab == null ) firstNumericTab = chartTab;
			if ( selectedID != null ) if ( selectedID.equals(chartTab.getId()) ) selectedTab = chartTab;  
		}
		// The fallback applies only when something was selected before; if the builder has no
		// tabs, firstNumericTab stays null and nothing is selected.
		if (selectedID != null) if (selectedTab == null) selectedTab = firstNumericTab;
		
		
		if (this.tabChartPane.getTabs().size() > 0) 
			this.showViewChartsPane();
		else 
			this.showAddChartPane();
		
		if ( selectedTab != null ) tabChartPane.getSelectionModel().select(selectedTab);
		
		
		////////////
		// HEADER
		////////////
		GCHeaderHTML headerHTML = new GCHeaderHTML();
		headerHTML.options.addFileInfo = true;

		// The header page links a stylesheet resolved through the engine's local web file
		// configuration.
		headerHTML.options.cssFile = super.getEngine().config.webLocalFiles.getCBIncludes("gcfheader.css");
		// The header is rendered with file information from the builder's header, name and size.
		headerWebView.getEngine().loadContent(headerHTML.toHTML(tabBuilder._header, tabBuilder._fileName, this.tabBuilder._fileSize));
		
		
		////////////
		// MAP
		///////////
		String mapData = super.getGCFileManager().getMapperWrapper().printMapForHeader(tabBuilder._header);
		// Map HTML is generated from the same header, whether or not the map tab is enabled.
		mapWebView.getEngine().loadContent(mapData);
		
		if (showLayout)
		{
			
			//////////
			// LAYOUT
			//////////
			GCIntersectionHTML layoutHTML = new GCIntersectionHTML(super.getGCFileManager().webLocalFiles().getTMDHtml(),
					super.getGCFileManager().webLocalFiles().getTMDResDir());
			
			layoutHTML.driveOnRightOrLeft = super.getEngine().config.nationalConventions.driveRightOrLeft;
			
			String content = null;
			
			// A layout that cannot be rendered is shown as an error message in its pane instead of
			// failing the whole setData.
			try
			{
				content = layoutHTML.toHTML(tabBuilder._header, tabBuilder._fileName);
			}
			catch ( Exception ex )
			{
				content = SimpleHTMLTagPrinter.toErrorMessage(ex.getMessage());
			}
			
			layoutWebView.getEngine().loadContent(content);

		}
		else
		{
			// When no layout is wanted, the pane is cleared so a previous file's layout does not
			// stay visible.
			this.layoutWebView.getEngine().loadContent(SimpleHTMLTagPrinter.clearedFile());
		}
		
		
		////////////
		// SCENE
		////////////
		setSiteSceneContent(sceneSVG);
	}

	
	
	public boolean containsChart(NumericReportID reportID)
	{
		// Before the first setData there is no builder, so no chart is reported as present.
		if (this.tabBuilder == null) return false;
		return tabBuilder.containsChart(reportID);
	}

	


	
	//////////////////////////////////////////////////////////////////
	// SCENE DESIGN
	//////////////////////////////////////////////////////////////////
	
	
	@FXML
	void onSaveScene(ActionEvent event)
	{
		// The scene page's palette is serialised to XML by script; a null result saves nothing.
		Object result = this.sceneWebView.getEngine().executeScript("palette.toXML();");
		if (result != null) 
			this.getGCFileManager().saveSceneToCurrentStation(result.toString());
	}
	
	
	/** Escapes text so it can be placed inside a single-quoted JavaScript string literal. */
	private static String escapeForJsString(String text)
	{
		// Backslashes are doubled first; doing it later would also double the backslashes added
		// for quotes. Example: a'b becomes a\'b. Newlines and U+2028/U+2029 end a JavaScript
		// string literal, so they are escaped too. Double quotes are left alone because the
		// literal is single-quoted.
		return text.replace("\\", "\\\\")
				.replace("'", "\\'")
				.replace("\n", "\\n")
				.replace("\r", "\\r")
				.replace("\u2028", "\\u2028")
				.replace("\u2029", "\\u2029");
	}
	

	
	
	//////////////////////////////////////////////////////////////////
	// INNER CLASSES
	//////////////////////////////////////////////////////////////////

	static class GetWebview
		implements Supplier<Object>
	{
		private final GCFileManagerWorkbenchFileTabs parent;
		
		GetWebview(GCFileManagerWorkbenchFileTabs parent)
		{
			this.parent = parent;
		}
		
		@Override
		public Object get()
		{
			// Returns the map view, not the scene or header view.
			return  parent.mapWebView;
		}
	}
	

	
	public static class RequestToAddReport
		implements ReportAxisSelectorController.OnRequestAddReport
	{
		private final GCFileManagerWorkbenchFileTabs parent;
		
		RequestToAddReport(GCFileManagerWorkbenchFileTabs parent)
		{
			this.parent = parent;
		}
		/** Called when users request a table/chart from the report axis selector. */
		@Override
		public boolean execute(NumericReportID reportID, boolean clearCache) throws Exception
		{
			// Without a displayed file no report can be added, so the selector is told false.
			if (this.parent.tabBuilder == null) return false;
	
			try
			{
				// An already shown report arrives as TabExistsException, and its tab is just
				// selected and counted as success; a report that cannot be produced gives false.
				NumericChartTabData tab = this.parent.tabBuilder.addTab(reportID, clearCache);
				if (tab == null) return false;
	
				// A new tab is appended to the pane, then selected, and the accordion is switched
				// to the chart view.
				this.parent.tabChartPane.getTabs().add(tab.tabControl());
				this.parent.showReportTab(tab.tabControl());
				return true;
			}
			catch (solvedex.filemanager.ReportCannotBeProducedException cbp)
			{
				return false;
			}
			catch (TabExistsException te)
			{
				this.parent.showReportTab(te.tab.tabControl());
				return true;
			}
		}
	}
	
	//////////////////////////////////////////////////////////////////////////////////
	//
	//
	//          ABOUT THE WEB VIEW FOR THE SCENE
	//
	//////////////////////////////////////////////////////////////////////////////////
	
	abstract static class GCFileManagerWorkbenchFileTabs_Event
	{
		/**
		 * Shared reference that lets the static handlers reach the controller's debug output and
		 * scene state.
		 */
		protected final GCFileManagerWorkbenchFileTabs owner;
		

		public GCFileManagerWorkbenchFileTabs_Event(GCFileManagerWorkbenchFileTabs owner)
		{
			this.owner = owner;
		}
	}
	
	
	static class OnAlertHandler
		extends GCFileManagerWorkbenchFileTabs_Event
		implements EventHandler<WebEvent<String>>
	{

		public OnAlertHandler(GCFileManagerWorkbenchFileTabs owner)
		{
			super(owner);
		}

		@Override
		public void handle(WebEvent<String> event)
		{
			// Scene page alerts are only logged.
			owner.debug("Javascript says " + event.getData());
		}
		
	}
	
	
	static class OnErrorHandler
	extends GCFileManagerWorkbenchFileTabs_Event
	implements EventHandler<WebErrorEvent>
	{
		
		public OnErrorHandler(GCFileManagerWorkbenchFileTabs owner)
		{
			super(owner);
		}

		@Override
		public void handle(WebErrorEvent event)
		{
			// Web errors from the scene page are only logged.
			owner.debug(event);
		}
		
	}
	
	
	
	static class WebEngineChangeListenerImpl
		extends GCFileManagerWorkbenchFileTabs_Event
		implements ChangeListener<Worker.State>
	{
		/**
		 * Kept so changed() can run scripts on the same engine it listens to.
		 */
		private WebEngine webEngine;
		
		private WebEngineChangeListenerImpl(GCFileManagerWorkbenchFileTabs owner)
		{
			super(owner);
		}
		
		
		public void attach(WebEngine engine)
		{
			this.webEngine = engine;
			webEngine.setJavaScriptEnabled(true);
			
			/** Route JavaScript alerts and errors from the scene page to the owner. */
			webEngine.setOnAlert(owner.onAlertScene);
			webEngine.setOnError(owner.onError);
			
			// The listener fires on every load state change; only FAILED and SUCCEEDED lead to any
			// action.
			webEngine.getLoadWorker().stateProperty()
				.addListener(this);
		}
		
		@Override
		public void changed(ObservableValue<? extends Worker.State> observable, Worker.State oldValue, Worker.State newValue)
		{
			if (newValue == Worker.State.FAILED)
			{
				owner.debug("FAILED TO LOAD Scene HTML");
				return;
			}
			
			if ( newValue != Worker.State.SUCCEEDED ) return;
			
			/*
			 * This is called when the scene page has loaded.
			 */
			owner.debug("SVG = " + owner._sceneSVG);
			
			
			/* 
			 * The javascript function is called here. If 'svg' is null then all design elements have 
			 * to be cleared from the scene.
			 */
			if (owner._sceneSVG != null)
			{
				try
				{
					// The SVG is escaped so that quotes or line breaks inside it cannot end the
					// single-quoted argument early.
					String loadScript = "loadSVG('" + escapeForJsString(this.owner._sceneSVG) + "');";
					this.webEngine.executeScript(loadScript);
				}
				catch ( Exception e)
				{
					this.owner.debug(e);
				}
			}
			else // try and clear the scene by running loadSVG with null value
			{
				try
				{
					// A JSException is recognised by class name and dropped; any other failure is
					// logged.
					this.webEngine.executeScript("loadSVG(null)");
				}
				catch (Throwable ex)
				{
					// JavaScript exceptions are ignored here
					if ( !ex.getClass().getName().equals("netscape.javascript.JSException") )
					{
						this.owner.debug(ex);
					}
				}
			}
		}
	}
	
	
	/////////////////////////////////////////////////////////////////////////////////////
	//
	//
	//              USER CLICKS ON THE MAP
	//
	/////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Receives the alert messages sent by the map's JavaScript code and passes
	 * each non-null message to the file manager's map protocol.
	 */
	static class UserClickedMapPoint
		implements EventHandler<WebEvent<String>>
	{
		final WebEngine webEngine;
		final GCFileManagerAbstractController parent;

		UserClickedMapPoint(WebEngine engine, GCFileManagerAbstractController parent)
		{
			this.webEngine = engine;
			// JavaScript is enabled here, so the map engine is configured as soon as the handler
			// is built in initialize.
			this.webEngine.setJavaScriptEnabled(true);
			this.parent = parent;
		}

		@Override
		public void handle(WebEvent<String> event)
		{
			String msg = event.getData();
			// Null alerts are ignored; every other message goes to the map protocol together with
			// the engine that raised it.
			if (msg == null) return;
			this.parent.getGCFileManager().mapProtocol.handle(msg, this.webEngine);
		}
	}
}
