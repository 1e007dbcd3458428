/*
 * Drives the CountBooks designer screen: a tree of table-of-contents entries beside a stack of
 * editor panes. Each add, delete or drag handler edits the in-memory document held by plugin and
 * then calls saveAndRefreshUI. That method writes the rules as JSON, rebuilds the tree from the
 * document and reselects the new or moved entry. Reselection fires ChangeTOCTreeListener, which
 * highlights buttons through buttonStateManager and brings the matching editor pane to the front
 * through openPage. initFragments uses the injected controls, so it must run after FXML injection;
 * it fills the menus, attaches that listener and selects the first row.
 */
package solvedex.filemanager.countbooks.plugin;

import solvedex.filemanager.GCFileManagerPluginController;
import solvedex.filemanager.SharedDocFormat;
import solvedex.filemanager._PrimaryTitleController;
import solvedex.filemanager.countbooks.TOCDocument;
import solvedex.filemanager.countbooks.TOCEachStationSection;
import solvedex.filemanager.countbooks.TOCElement;
import solvedex.filemanager.countbooks.TOCElementEnum;
import solvedex.filemanager.countbooks.TOCElementImage;
import solvedex.filemanager.countbooks.TOCElementPage;
import solvedex.filemanager.countbooks.TOCElementText;
import solvedex.filemanager.countbooks.TOCEntry;
import solvedex.filemanager.countbooks.TOCListingTemplateElement;
import solvedex.filemanager.countbooks.TOCPage;
import solvedex.filemanager.countbooks.TOCSection;
import solvedex.filemanager.countbooks.TOCSummarySection;
import solvedex.filemanager.countbooks.quickreports.ExampleListingTemplateBuilder;
import solvedex.filemanager.countbooks.quickreports.ListingTemplateBuilder;
import solvedex.formats.reports.NumericReportID;
import solvedex.formats.reports.TextReportID;
import solvedex.traffic.formats.RawFmtUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.BiPredicate;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SplitMenuButton;
import javafx.scene.control.Tab;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * CountBooks Designer interface
 *
 */
public class CountBooksPluginController extends GCFileManagerPluginController
{
	/**
	 * Supplies the document, the storage file and the context (sign-in, file manager, error
	 * handling) that every handler here works through.
	 */
	protected CountBooksPlugin plugin;
	
	@FXML public TreeView<TOCEntry>     tocRuleTree;

	@FXML protected SplitMenuButton otherSummaryWidget;

	@FXML public Tab       chartTab;       // holder for the chart display
	@FXML public VBox      chartPane;      // object that displays the chart
	@FXML public Button    btnAddPage;
	@FXML public Button    btnAddImage;
	@FXML public Button    btnAddEachStationSection;
	@FXML public Button    btnAddSummarySection;
	@FXML public Button    btnAddScene;
	@FXML public Button    btnAddListingTemplate;
	@FXML public TextField txtTOC_Title;
	@FXML public TextField txtSection_Title;
	@FXML public Label     txtListing_ID;
	@FXML public Label     txtFragment_ID;
	@FXML public TextField txtImageAddress;
	@FXML private StackPane stack;
	
	@FXML
	private SplitMenuButton buttonBuild;

	@FXML public SplitMenuButton btnAddFragment_Table;
	@FXML public SplitMenuButton btnAddFragment_Chart;

	@FXML private _PrimaryTitleController primaryTitleController;
	@FXML private Label labelEditing;

	/**
	 * Wired to the tree in initialize; it asks CanDragImpl whether a drop is allowed and hands
	 * accepted drops to OnDragImpl.
	 */
	private final TOCDragSupport<TOCEntry>     dragSupport  = new TOCDragSupport<>();

	private TOCTreeBuilder      tocTreeBuilder     = new TOCTreeBuilder();
	/**
	 * Read by ChangeTOCTreeListener to enable or highlight the add buttons for the kind of entry
	 * selected.
	 */
	private TOCButtonStateManager     buttonStateManager = new TOCButtonStateManager(this);
	/**
	 * The callback adds each pane the factory creates to the stack, so toFront in openPage can
	 * raise it above the others.
	 */
	private final TOCEditorPaneFactory pageFactory = new TOCEditorPaneFactory(this, page -> stack.getChildren().add(page));

	/**
	 * Starts as html; doBuildType overwrites it and puts its label on buttonBuild.
	 */
	private BuildTypes buildType = BuildTypes.html;

	@FXML
	private void initialize()
	{
		// FXML calls this once after injection, so tocRuleTree and primaryTitleController are
		// already set here.
		dragSupport.initialize(tocRuleTree, new CanDragImpl(), new OnDragImpl(this));
		primaryTitleController.setTitle("navbar.countbooksdesigner");
	}
	
	private MenuItem createMenuItem(String title, String userData, EventHandler<ActionEvent> eh)
	{
		MenuItem mi1 = new MenuItem(title);
		mi1.setUserData(userData);
		mi1.setOnAction(eh);
		
		return mi1;
	}

	/**
	 * The three summary items share one AddSummaryWidget handler, which reads the user data string
	 * as a TOCElementEnum name. Each fragment ID gets one item in the table menu and one in the
	 * chart menu, carrying fragmentID.name() as user data. The final select(0) fires the listener
	 * added just before it, so the first row's editor opens at once; on an empty tree nothing is
	 * selected.
	 */
	public void initFragments(List<TextReportID> stationListingIDs, List<NumericReportID> fragmentIDs)
	{
		EventHandler<ActionEvent> eh = new AddSummaryWidget(this);
		
		MenuItem projectMapItem = createMenuItem("Project Map", "summarymap", eh);
		MenuItem sldChartItem   = createMenuItem("Summary SLD Chart", "summarysldchart", eh);
		MenuItem timeframesItem = createMenuItem("Timeframes", "timeframes", eh);
		
		List<MenuItem> otherSummaryWidgetMenus = new ArrayList<>();
		otherSummaryWidgetMenus.add(projectMapItem);
		otherSummaryWidgetMenus.add(sldChartItem);
		otherSummaryWidgetMenus.add(timeframesItem);
		
		otherSummaryWidget.getItems().setAll(FXCollections.observableArrayList(otherSummaryWidgetMenus));
		
		List<MenuItem> fragmentIDTableMenus = new ArrayList<>();
		List<MenuItem> fragmentIDChartMenus = new ArrayList<>();
		
		for(NumericReportID fragmentID : fragmentIDs)
		{
			String title = fragmentID.getTitle();
			
			MenuItem tableItem = FragmentSupport.MenuItem(fragmentID);
			tableItem.setUserData(fragmentID.name());
			tableItem.setOnAction((e) -> doAddFragment_Table(e));
			fragmentIDTableMenus.add(tableItem);

			MenuItem chartItem = FragmentSupport.MenuItem(fragmentID);
			chartItem.setUserData(fragmentID.name());
			chartItem.setOnAction((e) -> doAddFragment_Chart(e));
			fragmentIDChartMenus.add(chartItem);
		}

		btnAddFragment_Table.getItems().setAll(FXCollections.observableArrayList(fragmentIDTableMenus));
		btnAddFragment_Chart.getItems().setAll(FXCollections.observableArrayList(fragmentIDChartMenus));
		
		tocRuleTree.getSelectionModel().selectedItemProperty().addListener(new ChangeTOCTreeListener(this));
		
		tocRuleTree.getSelectionModel().select(0);
	}

	/**
	 * Saving comes before reloading because the tree is rebuilt from plugin.document. Passing null
	 * rebuilds without selecting anything. Unlike reloadTree(), this does not refresh the
	 * modified-date label.
	 */
	public void saveAndRefreshUI(TOCEntry selectedObject)
	{
		plugin.saveRulesAsJSON();
		reloadTree(selectedObject);
	}

	/**
	 * Rebuilds with no selection, then shows the document's last-modified time.
	 */
	public void reloadTree()
	{
		reloadTree(null);
		setModifiedVersion();
	}
	
	/**
	 * Depth-first search that matches by reference (==), not equals, so after a rebuild it finds
	 * an entry only if the new tree holds that same object; it returns the first hit or null.
	 */
	private TreeItem<TOCEntry> getSelected(TreeItem<TOCEntry> item, TOCEntry selected)
	{
		if(item.getValue() == selected)
			return item;
		
		for(Object child : item.getChildren())
		{
			TreeItem<TOCEntry> result = getSelected((TreeItem<TOCEntry>)child, selected);
			if(result != null)
				return result;
		}
		
		return null;
	}
	
	public void reloadTree(TOCEntry selected)
	{
		TreeItem<TOCEntry> root = tocTreeBuilder.create(plugin.document);
		tocRuleTree.setRoot(root);

		if(selected != null)
		{
			TreeItem<TOCEntry> tiSelected = getSelected(root, selected);
			if(tiSelected != null)
				tocRuleTree.getSelectionModel().select(tiSelected);
		}
	}

	private void setModifiedVersion() 
	{
		TOCDocument doc = plugin.document.getDocument();
		// A last-modified value of zero or less leaves the label as it was.
		if(doc.getLastModified() > 0)
		{
			String date = RawFmtUtils.ISO8601_format(doc.getLastModified());
			labelEditing.setText(date);
		}		
	}

	protected TOCEntry getSelectedObject()
	{
		TreeItem<TOCEntry> item = tocRuleTree.getSelectionModel().getSelectedItem();
		if(item == null)
			return null;
		
		return item.getValue();
	}

	/**
	 * Resolves the selection to a page. A section with exactly one page yields that page, a page
	 * yields itself, and an element yields its parent page. Example: a section with two pages
	 * returns null, so page-based add buttons do nothing.
	 */
	private TOCPage getSelectedPage()
	{
		TOCEntry result = getSelectedObject();
		if(result == null)
			return null;
		
		if(result instanceof TOCSection && ((TOCSection)result).numberOfPages() == 1) // proxy for section
			return ((TOCSection)result).getPage(0);
		else
		if(result instanceof TOCPage)
			return (TOCPage)result;
		else
		if((result instanceof TOCElement))
			return ((TOCElement)result).getParent();
		else
			return null;
	}
	
	private TOCElementPage getSelectedElementPage()
	{
		TOCPage p = getSelectedPage();
		return (p instanceof TOCElementPage) ? (TOCElementPage)p : null;
	}
	
	@FXML
	protected void doDeleteSelected(ActionEvent evt)
	{
		TOCEntry result = getSelectedObject();
		if(result == null)
			return;
		
		if(result instanceof TOCEntry)
		{
			TOCEntry entry = (TOCEntry)result;
			// The tree is saved and rebuilt only when delete reports success; nothing is selected
			// afterward.
			if(entry.delete())
				saveAndRefreshUI(null);
		}
	}

	@FXML
	public void onBtnOpenClick(ActionEvent evt)
	{
		// ensureSignedIn(true) returning false ends the action before any dialog opens.
		if(!plugin.getContext().ensureSignedIn(true))
			return;
		
		try
		{
			plugin.getContext().getFileManager()
					.popupWindows.showSharingSelection("Import CountBooks Design",
					SharedDocFormat.countbookstemplate, new CountBooksPlugin.DocWasSelected(plugin));
		}
		catch(Exception ex)
		{
			plugin.getContext().handleException(ex, null);
		}
	}

	@FXML
	private void onBtnShareClick(ActionEvent evt)
	{
		if(!plugin.getContext().ensureSignedIn(true))
			return;
		
		// docID stays null if the dialog throws or returns null; both cases skip the info message.
		String docID = null;
		try
		{
			docID = getGCFileManager()
					.showSharingToUser("Share this CountBooks Design",
					plugin.document.getID(), SharedDocFormat.countbookstemplate,
					plugin.document.title,
					null,
					plugin.storage_file.getCurrentFile(), null);
		}
		catch(Exception ex)
		{
			plugin.getContext().handleException(ex, "onBtnShareClick");
		}
		
		if(docID == null)
			return;
		
		plugin.getContext().info("Document is now shared: "+docID);
	}

	@FXML
	private void onBtnHelpClick(ActionEvent evt)
	{
		debug("Help");
	}
	
	@FXML
	protected void doAddPage(ActionEvent evt)
	{
		TOCEntry entry = getSelectedObject();
		if(entry == null)
			return;
			
		if(entry instanceof TOCSection)
		{
			TOCSection section = (TOCSection)entry;
			
			// Only a selected section gets a new page; any other selection is ignored.
			TOCEntry newObject = section.addElementPage();
			saveAndRefreshUI(newObject);
		}
	}

	@FXML
	protected void doAddImage(ActionEvent evt)
	{
		TOCElementPage page = getSelectedElementPage();
		if(page == null)
			return;
		
		// Images go only on element pages whose parent is a summary section.
		if((page.getParent() instanceof TOCSummarySection))
		{
			TOCElementImage newObject = page.addElementImage();
			saveAndRefreshUI(newObject);
		}
	}

	/**
	 * Unlike doAddImage, this adds text to any element page, whatever its parent section.
	 */
	protected void doAddText(ActionEvent evt)
	{
		TOCElementPage page = getSelectedElementPage();
		if(page == null)
			return;

		TOCElementText newObject = page.addElementText();
		saveAndRefreshUI(newObject);
	}

	@FXML
	protected void doAddForEach(ActionEvent evt)
	{
		// Ignores the selection: it always appends a new each-station section, passing null, with
		// one scene page, and selects that page.
		TOCEachStationSection eachStation = plugin.document.addEachStationSection(null);
		TOCEntry newObject = eachStation.addScenePage();
		saveAndRefreshUI(newObject);
	}
	
	private void doAddListing(ActionEvent evt)
	{
		MenuItem src       = (MenuItem)evt.getSource();
		// The listing ID comes from the clicked menu item's user data, so a menu item without a
		// String there ends the action.
		String   listingID = (String)src.getUserData();
		if(listingID == null)
			return;
		
		TOCElementPage p = getSelectedElementPage();
		if(p == null)
			return;
			
		if((p.getParent() instanceof TOCSummarySection))
		{
			TOCElement newObject = p.addElement(TOCElementEnum.listing);
			newObject.fragmentID = listingID;
			saveAndRefreshUI(newObject);
		}
	}

	@FXML
	protected void doAddListingTemplate(ActionEvent evt)
	{
		TOCElementPage p = getSelectedElementPage();
		if(p == null)
			return;
		
		if((p.getParent() instanceof TOCSummarySection))
		{
			ListingTemplateBuilder builder = new ExampleListingTemplateBuilder();
			
			// Order matters: the element is added first, CSS goes into the whole document, then
			// the template is filled from the file manager's includes. If that last step throws,
			// the method returns before saveAndRefreshUI, so the element and CSS stay in memory
			// but nothing is saved or redrawn.
			TOCListingTemplateElement newObject = p.addListingTemplate(TOCListingTemplateElement.FragmentTypeID.htmltable);
			
			// add CSS for formatting the report
			builder.addCSS(p.getDocument());
			
			try
			{
				builder.setTemplate(plugin.getContext().getFileManager().webLocalFiles().getCBIncludes(), newObject);
			}
			catch(Exception ex)
			{
				plugin.getContext().handleException(ex, "Set template from include");
				return;
			}

			saveAndRefreshUI(newObject);
		}
	}

	@FXML
	protected void doAddFragment_Chart(ActionEvent evt)
	{
		MenuItem src = (MenuItem)evt.getSource();
		String fragmentID = (String)src.getUserData();
		
		// Both menus pass true for the orientation and line-or-bar flags; only tableOrChart
		// differs (true for tables, false for charts).
		doAddFragment(getSelectedObject(), fragmentID, false, true, true);
	}

	@FXML
	protected void doAddFragment_Table(ActionEvent evt)
	{
		MenuItem src = (MenuItem)evt.getSource();
		String fragmentID = (String)src.getUserData();
		
		doAddFragment(getSelectedObject(), fragmentID, true, true, true);
	}

	@FXML
	protected void doAddSection(ActionEvent evt)
	{
		// Adds a summary section with one page titled "New page" and selects that page.
		boolean selectFirst_KLUDGE = (plugin.document.size() == 0);
		TOCSummarySection summarySection = plugin.document.addSummarySection();
		TOCPage newPage = summarySection.addBlankPage("New page");
		saveAndRefreshUI(newPage);
	}

	@FXML
	protected void doAddScene(ActionEvent evt)
	{
		TOCPage page = getSelectedPage();
		if(page == null)
			return;
		
		// Scenes are added only when the selected page belongs to an each-station section.
		if((page.getParent() instanceof TOCEachStationSection))
		{
			TOCEachStationSection eachStation = (TOCEachStationSection)page.getParent();
			TOCPage newPage = eachStation.addScenePage();
			saveAndRefreshUI(newPage);
		}
	}

	/**
	 * Does nothing when the element type is null or the factory has no pane for it. Each pane
	 * loads its FXML only the first time it is shown. Later visits just raise it and replace its
	 * user data and image.
	 */
	private void openPage(CountBooksDocumentElementEnum key, Object data, Image image) throws Exception
	{
		if(key == null)
			return;

		CBEditorPane pane = pageFactory.getPage(key);
		if (pane == null)
			return;

		if (!pane.hasLoaded()) {
			pane.loadFXML();
		}

		pane.toFront();
		pane.setUserData(data);

		pane.setImage(image);
	}

	private void doAddFragment(Object v, String fragmentID, boolean tableOrChart, boolean tableOrientation, 
		boolean chartLineOrBar)
	{
		if(v == null)
			return;
		
		if(fragmentID == null)
			return;
		
		// A selected element is swapped for its parent page, so the checks below work on sections
		// and pages only.
		if(v instanceof TOCElement)
			v = ((TOCElement)v).getParent();
		
		// Two cases add something. An each-station section with no pages gets a whole table or
		// chart page. An element page under an each-station section gets one fragment element.
		// Example: with a chart element on such a page selected, choosing a chart item moves v to
		// the page and adds a fragmentchart element. Other selections are ignored.
		if(v instanceof TOCEachStationSection && ((TOCEachStationSection)v).numberOfPages() == 0)
		{
			// if an eachstationsection selected, and it has no pages....
			TOCEntry newObject = null;
			
			TOCEachStationSection eachStation = (TOCEachStationSection)v;
			if(tableOrChart)
				newObject = eachStation.addTablePage(fragmentID, tableOrientation);
			else
				newObject = eachStation.addChartPage(fragmentID, chartLineOrBar);
			
			saveAndRefreshUI(newObject);
			
			return;
		}
		else
		if(v instanceof TOCElementPage && ((TOCElementPage)v).getParent() instanceof TOCEachStationSection)
		{
			// if we have a chart or table, for our station...

			TOCElement newObject = null;
			
			TOCElementPage p = (TOCElementPage)v;
			if(tableOrChart)
				newObject = p.addElement(TOCElementEnum.fragmenttable);
			else
				newObject = p.addElement(TOCElementEnum.fragmentchart);

			newObject.fragmentID = fragmentID;
				
			saveAndRefreshUI(newObject);
			
			return;
		}
	}

	@FXML
	protected void doBuildLatest(ActionEvent evt)
	{
		// Always opens the report popup for "currentdesign"; the evt argument is not read, so
		// doBuildType can pass null.
		getGCFileManager().showCountBooksReportPopup("currentdesign");
	}

	@FXML
	protected void doBuildXLS(ActionEvent evt) throws Exception
	{
		doBuildType(BuildTypes.xlsx);
	}

	@FXML
	protected void doBuildPPT(ActionEvent evt) throws Exception
	{
		doBuildType(BuildTypes.pptx);
	}

	@FXML
	protected void doBuildHTML(ActionEvent evt) throws Exception
	{
		doBuildType(BuildTypes.html);
	}

	@FXML
	protected void doBuildPDF(ActionEvent evt) throws Exception
	{
		doBuildType(BuildTypes.pdf);
	}

	private void doBuildType(BuildTypes type) throws Exception
	{
		// Records the format and relabels the split button before opening the popup.
		buildType = type;
		buttonBuild.setText(buildType.label);
		doBuildLatest(null);
	}

	static class OnDragImpl implements BiConsumer<TOCEntry, TOCEntry>
	{
		private final CountBooksPluginController parent;
	
		private OnDragImpl(CountBooksPluginController p)
		{
			parent = p;
		}
	
		/**
		 * Evaluates the drop with a new TOCDragPermissionEval; only when it returns true is the
		 * document saved and the tree rebuilt with the dragged entry reselected.
		 */
		@Override
		public void accept(TOCEntry source, TOCEntry target)
		{
			TOCDragPermissionEval permissionEval = new TOCDragPermissionEval();
			boolean success = permissionEval.test(source, target);
			if(success)
				parent.saveAndRefreshUI(source);
		}
	}
	
	static class CanDragImpl implements BiPredicate<TOCEntry, TOCEntry>
	{
		@Override
		public boolean test(TOCEntry s, TOCEntry t)
		{
			if(t.accept(s))
				return true;
	
			if(t.getParent() != null && t.getParent().accept(s))
				return true;
	
			return false;
		}
	}

	static class AddSummaryWidget implements EventHandler<ActionEvent>
	{
		final CountBooksPluginController parent;
	
		AddSummaryWidget(CountBooksPluginController p)
		{
			parent = p;
		}
	
		@Override
		public void handle(ActionEvent evt)
		{
			MenuItem src = (MenuItem)evt.getSource();
			String listingID = (String)src.getUserData();
			
			TOCElementEnum type = TOCElementEnum.valueOf(listingID);
			
			TOCElementPage page = parent.getSelectedElementPage();
			if(page == null)
				return;
			
			TOCElement newObject = null;
			if((page.getParent() instanceof TOCSummarySection))
			{
				switch(type)
				{
					case summarymap:
						newObject = page.addProjectMap();
						break;
					case summaryimages:
						newObject = page.addProjectImages();
						break;
					case timeframes:
						newObject = page.addTimeframeFragment();
						break;
					default:
						break;
				}
			}
			
			parent.saveAndRefreshUI(newObject);
		}
	}

	static class ChangeTOCTreeListener implements ChangeListener
	{
		private final CountBooksPluginController parent;

		private ChangeTOCTreeListener(CountBooksPluginController p)
		{
			parent = p;
		}

		@Override
		public void changed(ObservableValue observable, Object oldValue, Object newValue)
		{
			TreeItem selectedItem = (TreeItem<TOCEntry>) newValue;
			if (selectedItem == null)
				return;

			TOCEntry entry = (TOCEntry) selectedItem.getValue();
			CountBooksDocumentElementEnum elementType = CountBooksDocumentElementEnum.getElement(entry);
			if(elementType != null)
				parent.buttonStateManager.highlightControls(elementType, entry);
			
			try
			{
				// The tree item's graphic must be an ImageView or null. Any other graphic throws
				// ClassCastException, which the catch reports, along with openPage errors, to the
				// context.
				ImageView imageView = (ImageView)selectedItem.getGraphic();
				parent.openPage(elementType, selectedItem.getValue(), (imageView != null) ? imageView.getImage() : null);
			}
			catch(Exception e)
			{
				parent.plugin.getContext().handleException(e, "openPage");
			}
		}
	}

}
