/*
 * A JavaFX screen for looking up roads and the points where they meet, inside a chosen region.
 * Picking a region fills a route table from saved route files and a combo box from the search
 * engine, then draws the region map in the web view. A search fills the shared currentSearch from
 * the inputs, runs roadSearch on it, draws the hits and can save them as a GeoJSON route file that
 * later reappears in the table. initLocalGovernment must run before any search or region handler,
 * because it creates roadSearch and primaryRegionHelper. Map scripts report clicks back through
 * alert events, which fill the coordinate field used by the external map buttons.
 */
package solvedex.filemanager;

import com.vaultagemedia.apputils.CopyUtils;
import com.vaultagemedia.io.json.GeoJSONAbstractType;
import com.vaultagemedia.io.json.GeoJSONFeature;
import com.vaultagemedia.io.json.GeoJSONFeatureCollection;
import com.vaultagemedia.io.json.GeoJSONParser;
import com.vaultagemedia.io.json.GeoJSONParser.LineString;
import com.vaultagemedia.io.json.GeoJSONWriter;

import solvedex.filemanager.roadnameparser.CompactRoadInformationFormatter;
import solvedex.filemanager.roadnameparser.RoadInformation;
import solvedex.filemanager.roadnameparser.RoadInformation.RoadInformationLocalGovernment;
import solvedex.filemanager.roadnameparser.RoadInformationFormatter;
import solvedex.filemanager.roadnameparser.RoadInformationPlusRouteID;
import solvedex.filemanager.roadnameparser.RoadInformationPlusRouteIDList;
import solvedex.filemanager.roadnameparser.RoadInformationSearchedItems;
import solvedex.filemanager.roadnameparser.RoadSearchEngine;
import solvedex.filemanager.roadnameparser.RoadSystemInfo;
import solvedex.filemanager.roadnameparser.WrangleRoadInfo;
import solvedex.gcfreader.Nullifier;
import solvedex.gcfreader.PsPrimaryRegions.PrimaryRegion;
import solvedex.gcfreader.SimpleMapWriter.PrintMapResponse;
import solvedex.traffic.formats.CoordinateObjectComputation;
import solvedex.traffic.formats.CoordinateObjectComputation.CoordinateObjectPair;
import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.formats.RawFmtUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.web.WebEvent;
import javafx.scene.web.WebView;
import javafx.util.StringConverter;

public class IntersectionLookupController extends GCFileManagerAbstractController {
	@FXML WebView wvMap;
	@FXML Label lblAddressing;
	@FXML Label lblRouteCount;
	@FXML Label lblErrorMessage;
	@FXML MenuButton mnuAdvanced;

	@FXML TableView<RoadInformationPlusRouteID> tbRoutes;
	@FXML TableColumn<RoadInformationPlusRouteID, String> colRouteID;

	@FXML ComboBox<PrimaryRegion> cbLocalGovernment;
	@FXML ComboBox<RoadInformation> cbRoutesInLocalGovernment;
	@FXML ChoiceBox<RoadSystemInfo> cbRouteSystem1;
	@FXML TextField txtRouteNumber1;
	@FXML TextField txtRouteSpur1;
	@FXML TextField txtRouteName1;
	@FXML Button btnSearch1;
	@FXML Button btnSave1;
	@FXML Button btnShowSelectedRoute;

	@FXML TextField txtCoordinate;
	@FXML Button btnGoogleMap;
	@FXML Button btnGoogleStreet;

	/**
	 * Every user-facing status or error line goes through this helper into lblErrorMessage.
	 */
	final IntersectionLookupUserMessages userMessages = new IntersectionLookupUserMessages(this);

	/**
	 * Holds the road description and the features found by the most recent search; saving,
	 * redrawing and the error HTML all read from it.
	 */
	private RoadInformationSearchedItems currentSearch;
    /**
     * Left unset until initLocalGovernment runs.
     */
    RoadSearchEngine roadSearch;
	private PrimaryRegionHelper primaryRegionHelper;

    @FXML
	private void initialize() {
    	// Multiple selection lets several saved routes be drawn together, which is what allows
    	// doUpdateSelectedRoute to compute where they meet.
    	setNodeForAdjustingPopup(this.lblAddressing);

    	tbRoutes.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
    	tbRoutes.getSelectionModel().selectedItemProperty().addListener(new ChangeRouteListener(this));

    	colRouteID.setCellValueFactory(new PropertyValueFactory<>("routeID"));

		this.currentSearch = new RoadInformationSearchedItems();
		// JavaScript has to be on because the generated map pages report clicks through alert
		// calls, which UserClickedMapElement decodes.
		wvMap.getEngine().setJavaScriptEnabled(true);
		wvMap.getEngine().setOnAlert(new UserClickedMapElement(this));
		// The advanced menu is shown only when the debug config flag is set.
		this.mnuAdvanced.setVisible(this.getEngine().config.debug.showIntersectionLookupAdvancedMenu);

		this.cbRoutesInLocalGovernment.setConverter(new RoadInformationStringConverter(this));
	}

	/**
	 * One-way converter for the routes combo box: it renders each RoadInformation in compact form,
	 * and any typed text converts to null.
	 */
	static class RoadInformationStringConverter extends StringConverter<RoadInformation> {
		@SuppressWarnings("unused")
		final IntersectionLookupController parent;
		private CompactRoadInformationFormatter fmt = new CompactRoadInformationFormatter();
		public RoadInformationStringConverter(IntersectionLookupController controller) {
			parent = controller;
		}
		
		@Override
		public RoadInformation fromString(String text) {
			return null;
		}

		@Override
		public String toString(RoadInformation roadInfo) {
			if (roadInfo == null) return null;
			return this.fmt.apply(roadInfo);
		}
	}

	/**
	 * Replaces the choice box contents with the given road systems in the given order; with no
	 * values the box is left empty.
	 */
	private void initRouteSystem(ChoiceBox<RoadSystemInfo> cbRouteSystem, RoadSystemInfo... values) {
		cbRouteSystem.getItems().clear();
		for (RoadSystemInfo rs : values) {
			cbRouteSystem.getItems().add(rs);
		}
	}

	static class IntersectionLookupUserMessages {
		private final IntersectionLookupController parent;

		public IntersectionLookupUserMessages(IntersectionLookupController controller) {
			this.parent = controller;
		}

		public void clear() {
			this.parent.lblErrorMessage.setText(null);
		}
		
		/**
		 * Looks up the text for a resource ID, shows it and returns it so callers can reuse the
		 * same wording.
		 */
		public String set(String resourceID) {
			String label = this.parent.getResourceMessage(resourceID);
			this.parent.lblErrorMessage.setText(label);
			return label;
		}
		
		public String set(String resourceID, Object param) {
			String label = this.parent.getMessages().getResourceMessageWithParams(resourceID , param);
			this.parent.lblErrorMessage.setText(label);
			return label;
		}
		
		public void error(Exception e) {
			this.parent.lblErrorMessage.setText(e.getMessage());
		}

		/**
		 * Numeric IDs map through the message catalogue; this controller uses 135 when nothing is
		 * found and 136 when no region is configured.
		 */
		public String error(int messageID) {
			String message = this.parent.getMessages().getErrorMessage(messageID);
			this.parent.lblErrorMessage.setText(message);
			return message;
		}
	}

	@FXML
	void bnRouteShowPressed(ActionEvent evt) {
		this.execRouteSearch();
	}

	@FXML
	void bnRouteSavePressed(ActionEvent evt) {
		// Nothing is saved unless the last search has both road details and at least one found
		// feature.
		this.userMessages.clear();
		if (this.currentSearch.hasRoadInfo() == false) return;
		if (this.currentSearch.hasItems() == false) return;
		File f = null;
		try {
			f = this.save(this.currentSearch);
		} catch (Exception e) {
			super.handleError(e);
		}
		// Refreshing reloads the route table, so a newly saved route file appears in the list.
		this.refreshUIForCurrentPrimaryRegion();
	}

	/**
	 * Refresh the route lists and the map for the selected region
	 */
	protected void refreshUIForCurrentPrimaryRegion() {
		PrimaryRegion pr = this.cbLocalGovernment.getValue();
		// With no region chosen, the table, combo box and map keep their current contents.
		if (pr == null) return;

		this.setupRoutesInSelectBoxes(pr);

		this.showPrimaryRegionMap(pr);
	}

	@FXML
	void doUpdateLocalGovernment(ActionEvent evt) {
		this.userMessages.clear();
		this.refreshUIForCurrentPrimaryRegion();
	}

	@FXML
	void bnGoogleMapPressed(ActionEvent evt) {
		// The coordinate comes from the field's user data, which only setLatLng fills after a map
		// click; typed text is not parsed.
		LatLongCoordinate coord = (LatLongCoordinate)this.txtCoordinate.getUserData();
		if (coord == null) return;
		String url = this.getEngine().config.googleMaps.getLatLng(coord, 17);
		try {
			this.getGCFileManager().fs.externalBrowser.show(url);
		} catch (Exception e) {
			super.handleError(e);
		}
	}

	@FXML
	void bnGoogleStreetPressed(ActionEvent evt) {
		LatLongCoordinate coord = (LatLongCoordinate)this.txtCoordinate.getUserData();
		if (coord == null) return;
		String url = this.getEngine().config.googleMaps.getStreetView(coord.getLatitude(), coord.getLongitude());
		try {
			this.getGCFileManager().fs.externalBrowser.show(url);
		} catch (Exception e) {
			super.handleError(e);
		}
	}

	@FXML
	void bnSelectedRouteShowPressed(ActionEvent evt) throws Exception {
		RoadInformation roadInfo = this.cbRoutesInLocalGovernment.getValue();
		if (roadInfo == null) return;
		this.userMessages.clear();

		// The combo box entry replaces the typed inputs as the search criteria, and the search
		// starts from an empty result.
		this.currentSearch.clear();
		this.currentSearch.roadInfo.copyFrom(roadInfo);
		this.roadSearch.search(this.currentSearch);
		this.redrawCurrentSearch(true);
	}

	@FXML
	void bnPasteRoutesPressed(ActionEvent evt) throws Exception {
		this.clearInputs();
		// The controller's window is closed while the text editor is shown; the finally block
		// reopens it even when nothing is entered, because the early return still runs the
		// finally.
		Runnable reopen = this.close();
		List<String> items = null;
		try {
			items = this.getGCFileManager().popupWindows.showTextEditor("Paste Route Text", "Enter routes in " + this.cbLocalGovernment.getValue() + "\nOne route per line", null, this.helpID);
			if (items.size() == 0) return;
		} finally {
			reopen.run();
		}

		// A single pasted line is only parsed into the input fields and no search runs; two or
		// more lines are processed as a batch in a blocking activity window.
		if (items.size() == 1) {
			WrangleRoadInfo roadWrangler = this.roadSearch.getWrangleRoadInfo();
			RoadInformation road = roadWrangler.apply(items.get(0));
			this.setInputs(road);
			return;
		}

		IntersectionLookupController_DoManyRoutes manyRoutes = IntersectionLookupController_DoManyRoutes.createFromRouteColumn(this, items);
		this.getGCFileManager().popupWindows.showBasicBlockingActivity("Load Routes", "From Route Text", manyRoutes, manyRoutes);
	}

	private File lastDirectory = null;
	/**
	 * Result of choosing a text file: the lines read, the chosen file, and the callback that
	 * reopens the closed window.
	 */
	static class LinesFromTextFile {
		List<String> lines = null;
		File srcFile = null;
		Runnable reopen;
		/**
		 * Builds a sibling file name by replacing everything from the last dot of the absolute
		 * path with the suffix, so /data/roads.txt with "_found.txt" gives /data/roads_found.txt.
		 */
		public File getChildFile(String suffix) {
			String absPath = this.srcFile.getAbsolutePath();
	        int pos1 = absPath.lastIndexOf('.');
	        if (pos1 > -1) {
	            return new File(absPath.substring(0, pos1) + suffix);
	        }
	        return new File(absPath + suffix);
		}
	}

	private LinesFromTextFile chooseIntersectionFile(boolean reopen) throws IOException {
		final String TITLE = "Choose Intersection File";
		LinesFromTextFile result = new LinesFromTextFile();
		// The window is closed before the file dialog opens; reopen decides whether this method or
		// its caller restores it.
		result.reopen = this.close();
		try {
		    FileChooserWrapper fileChooser = this.getGCFileManager().popup.newFileChooser(TITLE);
		    fileChooser.setInitialDirectory(this.lastDirectory);
		    result.srcFile = fileChooser.showOpenDialog();
			// A cancelled dialog returns with lines still null, which every caller uses as the
			// signal to stop.
			if (result.srcFile == null) return result;
			// Only a chosen file updates the remembered folder, so a cancel keeps the previous
			// starting folder.
			this.lastDirectory = result.srcFile.getParentFile();
			result.lines = CopyUtils.loadStrings(result.srcFile);
		} finally {
			if (reopen) result.reopen.run();
		}
		return result;
	}

	@FXML
	void bnChooseIntersectionFile(ActionEvent evt) throws Exception {
		this.chooseAndLoadIntersectionsFromFile("Load Routes", true, null);
	}

	@FXML
	void bnChooseIntersectionFileFromSelectedRegion(ActionEvent evt) throws Exception {
		PrimaryRegion primaryReg = this.cbLocalGovernment.getValue();
		Predicate<String> allowRegion = new AllowOneRegionOnly(primaryReg);
		// This variant loads only routes whose region name matches the selected region, and passes
		// false for onlyDoMissing where the unfiltered button passes true.
		this.chooseAndLoadIntersectionsFromFile("Load Routes for " + primaryReg.name, false, allowRegion);
	}

	private void chooseAndLoadIntersectionsFromFile(final String TITLE, boolean onlyDoMissing, Predicate<String> allowRegion) throws Exception {
		LinesFromTextFile file = this.chooseIntersectionFile(true);
		if (file.lines == null) return;

		IntersectionLookupController_DoManyRoutes manyRoutes = IntersectionLookupController_DoManyRoutes.createFromIntersectionFile(this, file.lines, allowRegion, onlyDoMissing);
		// The blocking activity is deferred with runLater, and because the lambda cannot throw,
		// failures are routed to handleError inside it.
		GCFileManager.runLater.accept(() -> {
			try {
				this.getGCFileManager().popupWindows.showBasicBlockingActivity(TITLE, file.srcFile.getName(), manyRoutes, manyRoutes);
			} catch (Exception e) {
				super.handleError(e);
			}
		});
	}

	/**
	 * Case-insensitive filter on region names: a region named "North" accepts "NORTH" and "north".
	 * A null region name is never accepted, and with no region given only the empty string
	 * matches.
	 */
	static class AllowOneRegionOnly implements Predicate<String> {
		private final String primaryRegionNameUpper;
		public AllowOneRegionOnly(PrimaryRegion pr) {
			this.primaryRegionNameUpper = (pr != null) ? pr.name.toUpperCase() : "";
		}
		@Override
		public boolean test(String regionName) {
			if (regionName == null) return false;
			return this.primaryRegionNameUpper.equals(regionName.toUpperCase());
		}
	}

	@FXML
	void bnLoadIntersectionsFromFilePressed(ActionEvent evt) throws Exception {
		LinesFromTextFile file = this.chooseIntersectionFile(true);
		if (file.lines == null) return;

		File foundLocationsFile = file.getChildFile("_found.txt");
		IntersectionLookupController_FindIntersections manyRoutes = new IntersectionLookupController_FindIntersections(this, file.lines, foundLocationsFile);
		// An intersection file with no usable intersections shows message 135 and starts no
		// activity.
		if (manyRoutes.getNumberOfIntersections() == 0) {
			this.userMessages.error(135);
			return;
		}
		
		GCFileManager.runLater.accept(() -> {
			try {
				this.getGCFileManager().popupWindows.showBasicBlockingActivity("Load Intersections", file.srcFile.getName(), manyRoutes, manyRoutes);
				// Opens the results file only after the blocking activity window returns.
				this.getGCFileManager().fileOpener.accept(foundLocationsFile);
			} catch (Exception e) {
				super.handleError(e);
			}
		});		
	}

	@FXML
	void bnConvertIntersectionsFromFilePressed(ActionEvent evt) throws Exception {
		LinesFromTextFile file = this.chooseIntersectionFile(true);
		if (file.lines == null) return;

		List<RoadInformationPlusRouteIDList> intersections = IntersectionLookupController_DoManyRoutes.loadIntersectionsFromIntersectionText(file.lines, this.primaryRegionHelper, this.roadSearch);
		if (intersections.size() == 0) return;

		// The converted output is written beside the source, for example roads.txt becomes
		// roads_standardform.txt, and is then opened.
		File resultFile = file.getChildFile("_standardform.txt");
		IntersectionFileFormatter pw = new IntersectionFileFormatter(resultFile);
		try {
			pw.printAll(intersections);
		} finally {
			pw.close();
		}
		
        super.getGCFileManager().fileOpener.accept(resultFile);
	}

	public static class IntersectionFileFormatter implements AutoCloseable {
		final PrintWriter pw;
		IntersectionFileFormatter(File file) throws FileNotFoundException {
			this.pw = new PrintWriter(file);
		}

		public void printAll(Iterable<RoadInformationPlusRouteIDList> intersections) {
			for (RoadInformationPlusRouteIDList intersection : intersections) {
				this.print(intersection);
			}
		}

		public void print(RoadInformationPlusRouteIDList intersection) {
			StringBuilder result = new StringBuilder();
			result.append(intersection.getIntersectionID());
			for (RoadInformationPlusRouteID roadInfo : intersection) {
				result.append('\t');
				result.append(roadInfo.getRouteID());
			}
			pw.println(result.toString());
		}

		public void close() {
			this.pw.close();
		}
	}

	/**
	 * Number and spur fields are written only for values above zero, so callers clear the inputs
	 * first to avoid keeping an older number.
	 */
	private void setInputs(RoadInformation road) {
		this.cbRouteSystem1.setValue(road.roadSystem);
		if (road.roadSystemMainID > 0) this.txtRouteNumber1.setText(Integer.toString(road.roadSystemMainID));
		if (road.roadSystemSpurID > 0) this.txtRouteSpur1.setText(Integer.toString(road.roadSystemSpurID));
		this.txtRouteName1.setText(road.roadSystemOther.Name);
	}

	private void clearInputs() {
		this.cbRouteSystem1.setValue(null);
		this.txtRouteNumber1.setText(null);
		this.txtRouteSpur1.setText(null);
		this.txtRouteName1.setText(null);
	}

	private void getInputs(RoadInformation target) {
		// Clearing first means a field that fails to parse below stays at its cleared value
		// instead of keeping an older number.
		target.clear();
		target.roadSystem = this.cbRouteSystem1.getValue();
		// Empty, null or non-numeric text is ignored, so a blank route number simply leaves the
		// main ID unset.
		try {target.roadSystemMainID = Integer.parseInt(this.txtRouteNumber1.getText().trim());} catch(Exception e) {}
		try {target.roadSystemSpurID = Integer.parseInt(this.txtRouteSpur1.getText().trim());} catch(Exception e) {}
		target.roadSystemOther.Name = Nullifier.nullify(this.txtRouteName1.getText());
		// The state ID is upper-cased or null, as returned by getStateID.
		target.stateName = this.getStateID();
		PrimaryRegion pr = this.cbLocalGovernment.getValue();
		if (pr != null) {
			target.localGovernment.set(pr);
		}
	}

	/**
	 * Runnable used by batch work to update the screen. Given a search, it copies that search into
	 * currentSearch and fills the inputs; without one, it redraws the current search and then
	 * refreshes the region's lists and map.
	 */
	static class ShowOneRouteRunnable implements Runnable {
		private final IntersectionLookupController parent;
		private final RoadInformationSearchedItems thisSearch;
		private Predicate<Object> feedback;
		private final boolean refreshUIForPrimaryRegion;

		ShowOneRouteRunnable(IntersectionLookupController controller, RoadInformationSearchedItems searchedItems, Predicate<Object> feedback) {
			this.parent = controller;
			this.thisSearch = searchedItems;
			this.refreshUIForPrimaryRegion = false;
			this.feedback = feedback;
		}

		ShowOneRouteRunnable(IntersectionLookupController controller, Predicate<Object> feedback) {
			this.parent = controller;
			this.thisSearch = null;
			this.refreshUIForPrimaryRegion = true;
			this.feedback = feedback;
		}

		@Override
		public void run() {
			try {
				this.exec();
			} catch (Exception e) {
				if (this.feedback != null) {
					// Failures go to the feedback predicate, whose result is ignored; with no
					// predicate the exception is dropped.
					this.feedback.test(e);
				}
			}
		}

		public void exec() throws Exception {
			this.parent.userMessages.clear();
			this.parent.clearInputs();
			if (this.thisSearch != null) {
				this.parent.currentSearch.copyFrom(thisSearch);
				this.parent.setInputs(this.thisSearch.roadInfo);
			}
			// False here means that when nothing was found, the region map is not redrawn in its
			// place.
			this.parent.redrawCurrentSearch(false);
			
			if (this.refreshUIForPrimaryRegion) {
				this.parent.refreshUIForCurrentPrimaryRegion();
			}
		}
	}


	@FXML
	//throws constraint is on a callback handler that is also manually called
	void doUpdateSelectedRoute(ActionEvent evt) throws Exception {
		this.userMessages.clear();
		this.clearInputs();

		// Requires a region to be selected, since its name locates the route files; duplicate or
		// unreadable routes are dropped during loading.
		List<GeoJSONFeatureCollection> roadFeatures = this.loadUserSelectedRouteFeatures(this.tbRoutes.getSelectionModel().getSelectedItems(), this.cbLocalGovernment.getValue().name);
		ComputedIntersectionInfo centers = this.computeIntersections(roadFeatures);
		// Only the first computed meeting point is given to the map printer, or null when no pair
		// of routes came close enough.
		PrintMapResponse response = super.getGCFileManager().getMapperWrapper().printRoadsMap(roadFeatures, centers.size() > 0 ? centers.get(0) : null);
		this.wvMap.getEngine().load(response.getHTMLFileAsURIPath());
	}
	
	/**
	 * Compares every pair of route collections once, keeping the nearest point between each pair
	 * when getLengthM reports less than 100. Three collections give pairs (0,1), (0,2) and (1,2);
	 * numberOfPoints sums each collection's points once, so sizes 10, 4 and 6 give 20.
	 */
	protected final ComputedIntersectionInfo computeIntersections(List<GeoJSONFeatureCollection> roadFeatures) {
		ComputedIntersectionInfo result = new ComputedIntersectionInfo();
		for (int i = 0; i < roadFeatures.size(); i++) {
			List<LatLongCoordinate> list1 = this.toCoordinateObjectList(roadFeatures.get(i));
			result.numberOfPoints += list1.size();
			for (int j = i + 1; j < roadFeatures.size(); j++) {
				List<LatLongCoordinate> list2 = this.toCoordinateObjectList(roadFeatures.get(j));
				CoordinateObjectPair closest = CoordinateObjectComputation.getClosestPoint(list1, list2);
				if (closest != null && closest.getLengthM() < 100) {
					result.add(closest.getCoordinate());
				}
			}
		}
		return result;
	}

	/**
	 * The list holds the meeting points; numberOfPoints counts all input points read from the
	 * routes.
	 */
	static class ComputedIntersectionInfo extends ArrayList<LatLongCoordinate> {
		private static final long serialVersionUID = 1L;
		public int numberOfPoints;
	}

	private List<LatLongCoordinate> toCoordinateObjectList(Iterable<GeoJSONFeature> features) {
		List<LatLongCoordinate> result = new ArrayList<>();
		for (GeoJSONFeature f : features) {
			if (f.geometry instanceof LineString) {
				LineString line = (LineString)f.geometry;
				for (double[] lngLat : line) {
					// GeoJSON positions are stored as longitude then latitude, so index 1 is the
					// latitude.
					result.add(new LatLongCoordinate(lngLat[1], lngLat[0]));
				}
			} else {
				// Any geometry other than a line string adds just its centre point.
				result.add(new LatLongCoordinate(f.getCenter().toLatLngHeight()));
			}
		}
		return result;
	}

	private void showPrimaryRegionMap(PrimaryRegion pr) {
		if (pr == null) return;
		if (!pr.getCoordinate().isSet()) return;
		String intersectionsGeoJSONURL = null;
		try {
			RoadInformationLocalGovernment lga = new RoadInformationLocalGovernment(pr);
			// If the intersections URL cannot be obtained, the error is reported and the map is
			// still printed with a null URL.
			intersectionsGeoJSONURL = this.roadSearch.getIntersectionsURL(lga);
		} catch (Exception e) {
			super.handleError(e);
		}
		try {
			String response = super.getGCFileManager().getMapperWrapper().printPoint(pr.name, pr.getCoordinate(), intersectionsGeoJSONURL);
			this.wvMap.getEngine().loadContent(response);
		} catch (Exception e) {
			// When printing fails, the error text is shown inside the map view as well as
			// reported.
			this.wvMap.getEngine().loadContent(SimpleHTMLTagPrinter.toErrorMessage(e.getMessage()));
			super.handleError(e);
		}
	}

	/**
	 * SetUp the route selection boxes for the current region
	 * @param pr
	 */
	private void setupRoutesInSelectBoxes(PrimaryRegion pr) {
		if (pr == null) return;

		// The table lists routes saved on disk for the region, while the combo box below lists
		// routes the search engine knows for it.
		List<String> routeIDs = this.getRouteIDsFromLocalStore(pr);
		
		List<RoadInformationPlusRouteID> roadInfoRecs = new ArrayList<>();
		for (String r : routeIDs) {
			// Skips the null entry that getRouteIDsFromLocalStore puts first, along with any other
			// null.
			if (r == null) continue;
	        RoadInformation roadInfo = this.roadSearch.getRoadInformation(r);
	        // IDs the search engine cannot resolve are left out, so the count label shows only
	        // resolved routes.
	        if (roadInfo != null) {
		        roadInfoRecs.add(new RoadInformationPlusRouteID(r, roadInfo));
	        }
		}
        this.tbRoutes.setItems(FXCollections.observableArrayList(roadInfoRecs));
        this.lblRouteCount.setText(Integer.toString(roadInfoRecs.size()));

		try {
			RoadInformationLocalGovernment region = new RoadInformationLocalGovernment(pr);
			List<RoadInformation> IDs = this.roadSearch.getRouteIDs(region);
			this.cbRoutesInLocalGovernment.setItems(FXCollections.observableList(IDs));
		} catch (Exception e) {
			super.handleError(e);
		}
	}

	private List<String> getRouteIDsFromLocalStore(PrimaryRegion pr) {
        // Route IDs are the saved file names without their extension, so "M1.json" gives "M1".
        File[] routeFiles = this.getEngine().config.getDomainLocalData().getRoutes(pr.name);
		final List<String> routeIDs = new ArrayList<>();
        // A null placeholder comes first in the returned list.
        routeIDs.add(null);
        for (File f : routeFiles) {
        	try {
				// A name with no dot makes lastIndexOf return -1, so substring throws; that file
				// is skipped and its message shown.
				String ID = f.getName().substring(0, f.getName().lastIndexOf('.'));
				routeIDs.add(ID);
			} catch (Exception e) {
				this.userMessages.error(e);
			}
        }
		return routeIDs;
	}
	
	protected List<GeoJSONFeatureCollection> loadUserSelectedRouteFeatures(Iterable<RoadInformationPlusRouteID> selectedItems, String regionName) {
		new GeoJSONParser();
		ArrayList<GeoJSONFeatureCollection> result = new ArrayList<>();
		// Tracks IDs already loaded so the same route selected twice is drawn once; an ID is
		// recorded only after it parses, so a failed file is retried if selected again.
		Set<String> routeSet = new HashSet<>();
		for (RoadInformationPlusRouteID route : selectedItems) {
			String routeID = route.getRouteID();
			if (routeID == null || routeSet.contains(routeID)) continue;
			File routeFile = this.getEngine().config.getDomainLocalData().getRouteFile(regionName, routeID);
			try {
				GeoJSONAbstractType t = GeoJSONParser.parse(routeFile);
				routeSet.add(routeID);
				// A single feature is wrapped in a new collection so every result entry has the
				// same type.
				if (t.featureOrCollection()) {
					GeoJSONFeatureCollection features = new GeoJSONFeatureCollection();
					features.features.add((GeoJSONFeature)t);
					result.add(features);
				} else {
					result.add((GeoJSONFeatureCollection)t);
				}
			} catch (Exception e) {
				//does nothing
			}
		}
		return result;
	}

	private void setLatLng(LatLongCoordinate coord) {
		// The coordinate object is kept as user data for the map buttons; the text is only a
		// "lat,lng" display.
		this.txtCoordinate.setUserData(coord);
		this.txtCoordinate.setText(Double.toString(coord.getLatitude()) + "," + Double.toString(coord.getLongitude()));
	}

	public String getStateID() {
		try {
			// Any failure, including a missing helper or state ID, yields null.
			return this.primaryRegionHelper.getStateID().toUpperCase();
		} catch (Exception e) {
			//does nothing
		}
		return null;
	}

	protected File getSaveFile(RoadInformationSearchedItems searchedItems) throws Exception {
		// The compact road description is the file name, so saving the same road again overwrites
		// its file; a null name means nothing is saved.
		String name = RoadInformationFormatter.compact.apply(searchedItems.roadInfo);
		if (name == null) return null;
		// Uses the same region-and-ID lookup as loadUserSelectedRouteFeatures, so saved files can
		// be reloaded from the route table.
		return this.getEngine().config.getDomainLocalData().getRouteFile(searchedItems.roadInfo.localGovernment.Name, name);
	}

	protected File save(RoadInformationSearchedItems searchedItems) throws Exception {
		File f = this.getSaveFile(searchedItems);
		if (f == null) return null;
		GeoJSONWriter writer = GeoJSONWriter.initAsFeatureCollection(f);
		try {
			writer.writeFeatures(searchedItems.items());
		} finally {
			// Closing in finally ends the file even when writing fails.
			writer.close();
		}
		return f;
	}

	private void execRouteSearch() {
		this.userMessages.clear();
		this.currentSearch.clear();
		this.getInputs(this.currentSearch.roadInfo);
		try {
			// With no usable criteria the user is prompted and no search runs.
			if (this.currentSearch.hasRoadInfo() == false) {
				this.userMessages.set("IntersectionLookup.entervalue");
				return;
			}
			this.roadSearch.search(this.currentSearch);
			this.redrawCurrentSearch(true);
		} catch (Exception e) {
			this.userMessages.error(e);
			super.handleError(e);
			// After a failure, whatever the search collected so far is rendered as HTML in the map
			// view for inspection.
			RoadInformationSearchedItems_HTMLFormatter fmt = new RoadInformationSearchedItems_HTMLFormatter();
			String htmlAfterError = fmt.apply(this.currentSearch);
			this.wvMap.getEngine().loadContent(SimpleHTMLTagPrinter.toErrorMessage(htmlAfterError));
		}
	}

	private void redrawCurrentSearch(boolean showRegionIfNotFound) throws Exception {
		// An empty result shows message 135 and, when asked, falls back to the region map.
		if (this.currentSearch.hasItems() == false) {
			this.userMessages.error(135);
			if (showRegionIfNotFound) {
				this.showPrimaryRegionMap(this.cbLocalGovernment.getValue());
			}
			return;
		}

		// The record count is inserted into the "records found" message before the map of hits is
		// loaded from its generated HTML file.
		this.userMessages.set("IntersectionLookup.recordsfound", this.currentSearch.size());
		PrintMapResponse response = super.getGCFileManager().getMapperWrapper().printLocateRoadsMap(this.currentSearch.items());
		this.wvMap.getEngine().load(response.getHTMLFileAsURIPath());
	}
	
	/**
	 * Renders a search as HTML: the temporary address, a rule, one line per feature with its
	 * description, centre and geometry, another rule, then the road details. Null lines still get
	 * their line break.
	 */
	static class RoadInformationSearchedItems_HTMLFormatter implements Function<RoadInformationSearchedItems, String> {
		@Override
		public String apply(RoadInformationSearchedItems roadInfo) {
			List<String> lines = new ArrayList<>();
			lines.add(roadInfo.temporaryAddress);
			lines.add("<hr />");
			for (GeoJSONFeature item : roadInfo.items()) {
				lines.add(item.properties.getString("description") + " " + item.getCenter().latitude + ", " + item.getCenter().longitude + " " +  item.geometry);
			}
			lines.add("<hr />");
			lines.add(roadInfo.roadInfo.toString());

			StringBuilder result = new StringBuilder();
			for (String s : lines) {
				if (s != null) result.append(s);
				result.append("<br />");
			}

			return result.toString();
		}
	}

	
	public Function<String, PrimaryRegion>getPrimaryRegionFunction() {
		return this.primaryRegionHelper;
	}


	/**
	 * Starts with the default search engine, then swaps in a configured class, which needs a
	 * no-argument constructor and gets init, or else the domain's engine. Any failure keeps the
	 * default.
	 */
	public PrimaryRegionHelper initLocalGovernment() throws Exception {
		this.roadSearch = IntersectionLookupController_RoadSearchEngine.createDefault(this.getCurrentProject());
		try {
			RoadSearchEngine another = null;
			String domainID = this.getEngine().config.getGCTraffic().domain.toString();
			String className = this.getEngine().config.getGCTraffic().roadSearchEngineClassname;
			if (className != null) {
				another = (RoadSearchEngine)Class.forName(className).newInstance();
				another.init(super.getCurrentProject());
			} else {
				another = IntersectionLookupController_RoadSearchEngine.create(domainID, super.getCurrentProject());
			}
			// A null result from the domain factory also keeps the default engine.
			if (another != null) this.roadSearch = another;
		} catch (Exception e) {
			super.handleError(e);
		}
		this.lblAddressing.setText(this.roadSearch.getDescription());
    	this.wvMap.getEngine().loadContent(SimpleHTMLTagPrinter.toSingleLineMessage("Please select a route", "charcoal"));

        // The route system choices depend on the engine chosen above, so this runs after the swap.
        RoadSystemInfo[] rs = this.roadSearch.getWKRoadSystems();
		this.initRouteSystem(this.cbRouteSystem1, rs);

		this.primaryRegionHelper = new PrimaryRegionHelper(this.cbLocalGovernment, null);
		try {
			this.primaryRegionHelper.init(this.getEngine());
		} catch (Exception e) {
			super.handleError(e);
		}
		
		// With no regions configured, search stays disabled and message 136 is shown in the map
		// with setup guidance; otherwise the first region is selected and loaded.
		boolean shouldEnable = this.cbLocalGovernment.getItems().size() > 0;
    	this.btnSearch1.setDisable(!shouldEnable);
    	if (shouldEnable) {
    		this.primaryRegionHelper.selectFirstItem();
    		this.doUpdateLocalGovernment(null);
    	} else {
    		String msg = this.userMessages.error(136);
        	this.wvMap.getEngine().loadContent(SimpleHTMLTagPrinter.toErrorMessage(msg, "Setup your region on 'System Settings - Project Tools'"));
    	}
		return this.primaryRegionHelper;
	}

	/**
	 * Decodes alert messages from the map page, split on '|'. "selectosmsegment" carries an ID at
	 * index 1 and latitude and longitude at indexes 2 and 3; "clickedmap" carries "lat,lng" at
	 * index 1. Other commands are ignored.
	 */
	static class UserClickedMapElement implements EventHandler<WebEvent<String>> {
		private final IntersectionLookupController parent;

		public UserClickedMapElement(IntersectionLookupController controller) {
			this.parent = controller;
		}
		
		@Override
		public void handle(WebEvent<String> event) {
			String msg = event.getData();
			String[] items = RawFmtUtils.split(msg, '|');
			if (items == null) return;
			if (items.length == 0) return;
			if (items[0].equals("selectosmsegment")) {
				this.parent.debug(items[1]);
				LatLongCoordinate coord = new LatLongCoordinate();
				coord.setLatLng(Double.parseDouble(items[2]), Double.parseDouble(items[3]));
				this.parent.setLatLng(coord);
				return;
			}
			if (items[0].equals("clickedmap")) {
            	double[] latLng = RawFmtUtils.splitDouble(items[1], ',');
				LatLongCoordinate coord = new LatLongCoordinate(latLng);
				this.parent.setLatLng(coord);
				return;
			}
		}
	}

	/**
	 * Any change in the route table selection redraws all selected routes and their meeting
	 * points, and failures appear in the message label.
	 */
	static class ChangeRouteListener implements ChangeListener<RoadInformationPlusRouteID> {
		private final IntersectionLookupController parent;

		private ChangeRouteListener(IntersectionLookupController controller) {
			this.parent = controller;
		}

		@Override
		public void changed(ObservableValue<? extends RoadInformationPlusRouteID> observable,
		        RoadInformationPlusRouteID oldValue, RoadInformationPlusRouteID newValue) {
			try {
				this.parent.doUpdateSelectedRoute(null);
			} catch (Exception e) {
				this.parent.userMessages.error(e);
			}
		}
	}

}
