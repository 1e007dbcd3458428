/*
 * Builds and publishes a traffic count book. A table-of-contents document is loaded from a local
 * file or, once shared, from a cloud copy, and edited through a JavaFX controller. For export, the
 * document's pages are expanded into a ReportDocument: each-station sections repeat their pages
 * once per station, and summary sections appear once. Every element is then filled with numeric
 * data, listings, images or layouts, and the result is written as an HTML site. The document
 * field, the two storages and a static progress tracker are shared by these steps, and init must
 * run before any other call.
 */
package solvedex.filemanager.countbooks.plugin;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.domod.DocumentWrapper;
import solvedex.domod.FileDeleter;
import solvedex.domod.SolveDexProjectVideoFile;
import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.filemanager.ContextSensitiveHelpID;
import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.filemanager.GCIntersectionHTML;
import solvedex.filemanager.SharedDocFormat;
import solvedex.filemanager.SharingClient;
import solvedex.filemanager.countbooks.ExportPageLimits;
import solvedex.filemanager.countbooks.ReportDocument;
import solvedex.filemanager.countbooks.ReportElement;
import solvedex.filemanager.countbooks.ReportPage;
import solvedex.filemanager.countbooks.SYSTEM_SELECTORS;
import solvedex.filemanager.countbooks.TOCDocument;
import solvedex.filemanager.countbooks.TOCEachStationSection;
import solvedex.filemanager.countbooks.TOCElement;
import solvedex.filemanager.countbooks.TOCElementImage;
import solvedex.filemanager.countbooks.TOCElementPage;
import solvedex.filemanager.countbooks.TOCEntry;
import solvedex.filemanager.countbooks.TOCIndexPage;
import solvedex.filemanager.countbooks.TOCPage;
import solvedex.filemanager.countbooks.TOCSection;
import solvedex.filemanager.countbooks.TOCStationSelector;
import solvedex.filemanager.countbooks.TOCSummarySection;
import solvedex.filemanager.countbooks.export.html.GCFPageLevelTemplateEncoder;
import solvedex.filemanager.countbooks.export.html.HTMLSiteBuilder;
import solvedex.filemanager.filedisplaytabs.FileDisplayTabBuilder;
import solvedex.filemanager.filedisplaytabs.NumericChartTabData;
import solvedex.filemanager.filedisplaytabs.NumericChartTypeEnum;
import solvedex.filemanager.htmltemplates.DataValueTagDecoder;
import solvedex.filemanager.htmltemplates.HTMLTagLibraryDecoder;
import solvedex.filemanager.plugins.GCFileManagerPlugin;
import solvedex.filemanager.plugins.GCFileManagerPluginContext;
import solvedex.filemanager.plugins.PluginProjectProperty;
import solvedex.formats.io.RawTrafficDataFileTXTAsyncDecoder;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportID;
import solvedex.formats.reports.ReportFragmentIDRegistry;
import solvedex.formats.reports.TextReportID;
import solvedex.gcfreader.GCFReaderApplicationUser;
import solvedex.gcfreader.GCSignInErrorCode;
import solvedex.gcfreader.exports.multi.SVGWriterHelper;
import solvedex.gcfreader.reports.ChartMarkers;
import solvedex.gcfreader.reports.GCFReaderApplicationReports;
import solvedex.gcfselectors.GCFileSelector;
import solvedex.servlet.gcfilemanager.domod.SharedDoc;
import solvedex.traffic.formats.Intersection;
import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.Timeframe;
import solvedex.traffic.formats.WKTimelessFileID;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.DoublePredicate;
import java.util.function.Predicate;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;

/**
 * init sets controller, ctxt and both storages, and every other method reads them, so init must
 * complete before the plugin is shown or used.
 */
public class CountBooksPlugin implements GCFileManagerPlugin {

	/**
	 * Comes from the FXML loader in init and is given a back-reference to this plugin, so the
	 * controller and plugin call each other.
	 */
	private CountBooksPluginController controller;

	/**
	 * The scene root loaded in init, returned by showScene whenever a document is available.
	 */
	private Parent root;

	private GCFileManagerPluginContext ctxt;

	/**
	 * Holds the working copy: every save writes here first, whether or not the document is shared.
	 */
	public CountBooksDataStorage_File storage_file; //Reads and writes to local file
	
	/**
	 * Written only when the document carries an ID, that is after shareDocument or after loading a
	 * shared document.
	 */
	protected CountBooksDataStorage_GCProjects storage_cloud; //Reads and writes to cloud document

	/**
	 * When set, it takes precedence over the context's project in getCurrentProject, and so also
	 * decides getTempFile's folder and the report map.
	 */
	private GCFileManagerCurrentProject KLUDGE_CP;

	/**
	 * The table of contents being edited; showScene and loadSharedDocument replace it wholesale,
	 * and saves write it out.
	 */
	protected TOCDocument document;

	@Override
	public GCFileManagerPluginContext getContext(){
		return ctxt;
	}

	/**
	 * Overrides the project returned by getCurrentProject()
	 *
	 * @param cp
	 */
	public void setCurrentProject_KLUDGE( GCFileManagerCurrentProject cp ){
		KLUDGE_CP = cp;
	}

	protected GCFileManagerCurrentProject getCurrentProject(){
		// Falls back to the context's current project only while no override has been set.
		return KLUDGE_CP != null ? KLUDGE_CP : getContext().getCurrentProject();
		
	}
	
	/**
	 * Expects at least one section. Example: a document with one section of one page, as showScene
	 * creates for a new project, gives true, while two sections, or one section with two pages,
	 * give false.
	 */
	public boolean isDocumentNew(){
		
		if (document.size() > 1)
			return false; // there is more than one section
		
		if (document.getSection(0).numberOfPages() > 1)
			return false; // the first section has more than one page
		
		return true;

	}

	/**
	 * List the folders in a project that are not shared
	 */
	@Override
	public List<String> getDoNotShareFolders() {

		// A fresh list is built on each call, so callers may change it without affecting later
		// calls.
		List<String> result = new ArrayList<>();

		result.add( "pages" );
		result.add( "pagetemplates" );
		result.add( "reportimages" );

		return result;
	}
	

	public void loadSharedDocument( String docID ) throws Exception {

		getContext().info( "Loading shared document " + docID );

		// The cloud copy replaces the in-memory document, so unsaved edits are dropped; the tree
		// is then reloaded to show the new content.
		document = storage_cloud.read( docID );

		getController().reloadTree();
	}
	


	public String shareDocument() throws Exception {

		// Creates the shared document from the current local file, then stores its ID in the
		// document before writing both copies, so both carry the ID and later loads go to the
		// cloud.
		SharingClient sClient = storage_cloud.newSharingClient();

		SharedDoc sd = sClient.createSharedDoc( SharedDocFormat.countbookstemplate, document.title, new LatLongCoordinate(), storage_file.getCurrentFile() );

		document.setID( sd.ID );

		storage_file.write( document );
		storage_cloud.write( document );

		return sd.ID;
	}
	public void shareDocumentWithUser( String email, boolean writeable ) throws Exception {
		// Uses the document's current ID, so the document must already have been shared.
		storage_cloud.newSharingClient().shareTo( document.getID(), email, writeable );
	}

	protected File getPPTXTemplate(){
		// The template lives in the per-project temp folder that getTempFile creates.
		return getTempFile( "publish_countbook.pptx" );
	}

	@Override
	public String getName() {
		return "CountBooks Designer";
	}

	@Override
	public String getVersion() {
		return "0.33";
	}

	@Override
	public String getID() {
		return "countbooks";
	}
	
	@Override
	public void testProperties( List<PluginProjectProperty> properties ) throws Exception {}

	@Override
	public void propertiesChanged( List<PluginProjectProperty> properties ) throws Exception {}


	@Override
	public ContextSensitiveHelpID getHelpID() {
		// A new object is returned, but its ID is computed only when getID is called, so it
		// reflects whatever is selected at that moment.
		return new ContextSensitiveHelpImpl();
	}

	class ContextSensitiveHelpImpl implements ContextSensitiveHelpID {

		@Override
		public String getID() {
			// Returns null when nothing is selected; otherwise the first matching type below
			// decides the help topic.
			TOCEntry o = controller.getSelectedObject(); //get the Context sensitive help for the selected object!
			if ( o == null )
				return null;
			
			if (o instanceof TOCDocument)
				return "countbooks_document";
			
			if (o instanceof TOCPage)
				return "countbooks_page";
			
			if (o instanceof TOCEachStationSection)
				return "countbooks_eachstationsection";
			
			if (o instanceof TOCSummarySection)
				return "countbooks_summarysection";
			
			if (o instanceof TOCElement){
				TOCElement e = (TOCElement) o;
				
				// Listings, fragment charts and fragment tables get a topic per fragment; for
				// example a fragmenttable with fragmentID "X" gives "countbooks/X". Other element
				// types share one generic topic.
				switch ( e.elementType ){
				
				case listing : return "countbooks/" + e.fragmentID;
				case listingtemplate: return "countbooks_listingtemplate";
				case fragmentchart: return "countbooks/" + e.fragmentID;
				case fragmenttable: return "countbooks/" + e.fragmentID;
				
					default: return "countbooks_element";
				
				}
				
			}
			
			return null;
		}

	}

	/**
	 * Loads the view and wires the controller before the storages are created, because the
	 * storages are built around this fully initialised plugin.
	 */
	@Override
	public void init(GCFileManagerPluginContext ctxt) throws Exception {

		FXMLLoader loader = new FXMLLoader( getClass().getResource( "CountBooksPlugin.fxml" ) );

		root = (Parent) loader.load();

		controller = (CountBooksPluginController) loader.getController();
		
		// Lets controller code reach the document, the storages and the export methods.
		controller.plugin = this;

		this.ctxt = ctxt;

		storage_file = new CountBooksDataStorage_File ( this );
		storage_cloud = new CountBooksDataStorage_GCProjects( this );

	}


	/**
	 * Opens a chosen shared document; BiConsumer.accept cannot throw checked exceptions, so load
	 * failures are reported through the context with the document ID instead of being propagated.
	 */
	static class DocWasSelected implements BiConsumer<DocumentWrapper, SharingClient>{

		private final CountBooksPlugin plugin;

		protected DocWasSelected( CountBooksPlugin owner ) { plugin = owner; }

		@Override
		public void accept(DocumentWrapper doc, SharingClient sharing) {

			try {

				plugin.loadSharedDocument( doc.getID() );

			} catch (Exception ex) {
				plugin.getContext().handleException( ex, doc.getID() );
			}

		}

	}



	@Override
	public void closedProject(GCFileManagerCurrentProject project) throws Exception {
		// The tracker is static, so stopping it here ends any merge still running when the project
		// closes.
		_expandAndMergeTracking.stop();
	}

	@Override
	public void shutdown() throws Exception {
		_expandAndMergeTracking.stop();
	}

	@Override
	public void activateFileMenu(String menuTitle) {}
	
	@Override
	public void activateToolsMenu(String menuTitle) {}
	
	@Override
	public void activateHelpMenu(String menuTitle) {}

	/**
	 * Function called by fileManager to show content
	 *
	 * Returns null if there is no document and no current project
	 */
	@Override
	public Object showScene(GCFileManagerCurrentProject project, GCFReaderApplicationUser user) throws Exception {

		try {

			// Reads the local document; if the read throws, the error is shown and document keeps
			// its previous value, which may be null.
			document = storage_file.read( null );

		} catch (Exception e) {
			controller.handleError(e);
		}

		if ( document == null ){

			// Without a local document and without a project there is nothing to show, so the
			// caller gets null instead of the scene.
			if ( project == null )
				return null;

			//New Document
			document = new TOCDocument( null );
			// A new document starts as one summary section with one blank page named after the
			// project, and it is written at once so the next showScene reads it back.
			TOCSummarySection ss = document.addSummarySection();

			ss.addBlankPage( project.getPs().info().getName() );

			storage_file.write( document );

		} else {

			if (document.hasID()){

				//Document has been shared, read it from the cloud

				if ( user.getIsSignedIn() ){

					try {

						// When signed in, the cloud copy replaces the local one. On failure the
						// user may keep the local copy; clearing the ID then makes saveRulesAsJSON
						// write only the local file.
						document = storage_cloud.read( document.getID() );

					} catch (Exception ex) {

						getContext().handleException( ex, document.getID() );

						if ( getContext().getPopup().confirm( "Do you want to work with your local copy?" ) ){
							document.setID( null ); //Delete the document ID so that only the local copy is saved
						}

					}

				} else {

					// Not signed in: automatic sign-in is attempted, and the alert appears only
					// when it fails; either way this call keeps the local copy.
					if ( getContext().getEngine().gcSignIn.autoSignIn() != GCSignInErrorCode.ok ){
						getContext().getPopup().alert( "This document is shared.", "You must be signed in to edit it" );
					}

				}

			}

		}

		controller.reloadTree();

		// The palette offers every registered text listing and every numeric fragment of the
		// current project. The project comes from getCurrentProject, so an override set with
		// setCurrentProject_KLUDGE wins over the project passed in.
		String[] stationListIDs = ReportFragmentIDRegistry.text.get();
		List<String> fragmentIDs = null;

		fragmentIDs = getCurrentProject().getReports().getAllNumericFragments();

		ArrayList<TextReportID> listingIDs = new ArrayList<>();
		for ( String l : stationListIDs ){
			listingIDs.add( new TextReportID( l ) );
		}

		ArrayList<NumericReportID> reportIDs = new ArrayList<>();
		for ( String fragmentID : fragmentIDs ){
			reportIDs.add( new NumericReportID( fragmentID ) );
		}

		controller.initFragments( listingIDs, reportIDs );

		return root;
	}

	/**
	 * Resolves a selector ID to a file predicate. A null ID means the _DEFAULT system selector. If
	 * the document has no selector under that ID, one is created from the system selector of that
	 * name, or from _DEFAULT when the name is unknown, and filled with that system selector's
	 * rules. Example: "custom1" is absent and is not an enum name, so a selector with _DEFAULT's
	 * ID is created. A global selector, when given, is ANDed in front.
	 */
	private Predicate<RawTrafficDataPlusFilenameAndTags> getOrCreateSelector( TOCDocument doc, Predicate<RawTrafficDataPlusFilenameAndTags> globalSelector, String selectorID ) throws Exception{

		//Determine selector

		if ( selectorID == null )
			selectorID = SYSTEM_SELECTORS._DEFAULT.name();

		TOCStationSelector selector = doc.getSelector( selectorID );

		if ( selector == null ){

			SYSTEM_SELECTORS s = null;

			try {
				// valueOf throws for names that are not enum constants; that is how unknown IDs
				// reach the _DEFAULT fallback.
				s = SYSTEM_SELECTORS.valueOf( selectorID );
			} catch (Exception ex) {
				s = SYSTEM_SELECTORS._DEFAULT;
			}

			selector = doc.newStationSelector( s.getId() );

			// setRules fills the new selector's rule set, which is then used as the predicate
			// below.
			s.setRules( selector.rules );
		}

		if ( globalSelector != null ){
			return new SIMPLE_AND_SELECTOR( globalSelector, selector.rules );
		} else {
			return selector.rules;
		}

	}

	/**
	 * Evaluates first, and second only when first passes, so the global selector can cut out files
	 * before the section's rules run.
	 */
	static class SIMPLE_AND_SELECTOR implements Predicate<RawTrafficDataPlusFilenameAndTags>{

		private final Predicate<RawTrafficDataPlusFilenameAndTags> first;
		private final Predicate<RawTrafficDataPlusFilenameAndTags> second;

		public SIMPLE_AND_SELECTOR(Predicate<RawTrafficDataPlusFilenameAndTags> first, Predicate<RawTrafficDataPlusFilenameAndTags> second) {
			this.first = first;
			this.second = second;
		}

		@Override
		public boolean test(RawTrafficDataPlusFilenameAndTags t) {
			return first.test( t ) && second.test( t );
		}

	}

	/**
	 * Accepts only the file whose file name string equals the given ID, in both AND and OR
	 * matching; each-station listing templates use it to stay on the page's own file.
	 */
	static class GCSingleFileSelector extends GCFileSelector {

		public GCSingleFileSelector( String id ) {
			super( id );
		}

		@Override
		public boolean matchesAND(RawTrafficDataPlusFilenameAndTags file) {
			return ID.equals( file.fileName.toString() ); //MUST match the given ID to show a file
		}

		@Override
		public boolean matchesOR(RawTrafficDataPlusFilenameAndTags file) {
			return ID.equals( file.fileName.toString() );
		}

	}

	/** Tracks progress, feedback and cancellation while a document is expanded and merged */
	private static final ReportDocumentEventTracking _expandAndMergeTracking = new ReportDocumentEventTracking();

	/**
	 * Registers the callbacks with the shared tracker for one run; completed runs in finally so
	 * the tracker is told the run ended even when merging throws.
	 */
	protected ReportDocument expandAndMerge(
			TOCDocument doc, GCFileManagerCurrentProject currentProject,
			Predicate<RawTrafficDataPlusFilenameAndTags> globalFileSelector,
			DoublePredicate progress,
			Predicate<Object> feedback,
			Consumer<RawTrafficDataFileTXTAsyncDecoder.CurrentRawFilePosition> asyncReportCB
	) throws Exception {

		_expandAndMergeTracking.started( feedback, progress, asyncReportCB );

		try {
			return _expandAndMerge( doc, currentProject, globalFileSelector, _expandAndMergeTracking );

		} finally {
			_expandAndMergeTracking.completed();
		}

	}

	/**
	 * Groups files by upper-cased station ID, so "ab1" and "AB1" share one list. Files without a
	 * station ID are dropped, and each list keeps the input collection's order.
	 */
	private Map<String,List<RawTrafficDataPlusFilenameAndTags>> sortFilesIntoStations( Collection<RawTrafficDataPlusFilenameAndTags> fileAndHeaders ){

		HashMap<String, List<RawTrafficDataPlusFilenameAndTags>> result = new HashMap<>();

		for ( RawTrafficDataPlusFilenameAndTags f : fileAndHeaders ){

			String stationID = f.getStationID();

			if ( stationID != null ){

				stationID = stationID.toUpperCase();

				List<RawTrafficDataPlusFilenameAndTags> fNs = result.get( stationID );

				if ( fNs == null ){

					fNs = new ArrayList<RawTrafficDataPlusFilenameAndTags>();
					result.put( stationID, fNs );

				}

				fNs.add( f );

			}

		}

		return result;
	}

	/**
	 * A header-only placeholder that carries the station ID, so an element still gets a file when
	 * nothing matches.
	 */
	private RawTrafficDataPlusFilenameAndTags newDummy( String stationID ){
		RawTrafficDataPlusFilenameAndTags result = new RawTrafficDataPlusFilenameAndTags( WKTimelessFileID.headeronly );
		result.fileName.setStationID( stationID );
		return result;
	}

	/**
	 * An empty list or no matching file yields a placeholder, and a null selector takes the first
	 * file. Otherwise the first file that passes wins, so the list order from the section's sorter
	 * decides ties.
	 */
	private RawTrafficDataPlusFilenameAndTags selectFile( List<RawTrafficDataPlusFilenameAndTags> fHList, String stationID, GCFileSelector selector ){

		if ( fHList.size() == 0 ){
			return newDummy( stationID );
		}

		if ( selector == null ){
			return fHList.get( 0 );
		}

		for ( RawTrafficDataPlusFilenameAndTags f : fHList ){

			if ( selector.test( f ) ){
				return f;
			}

		}

		return newDummy( stationID );

	}

	protected File getTempFile(String fileName) {

		// The folder is named after the project ID; mkdir creates only this last level, and the
		// returned file itself is not created.
		File dir = ctxt.getFile(Long.toString(getCurrentProject().getID()));
		dir.mkdir();

		return new File(dir, fileName);
	}

	/**
	 * Turns an element's or section's order-by setting into the comparator used when files are
	 * fetched.
	 */
	private CBOrderByFactory orderByFactory = new CBOrderByFactory();

	/**
	 * Feedback text for one element, for example "Generating page 3 of 10" followed on a new line
	 * by the element type and, when available, the source file name.
	 */
	static class CBReportElementFeedbackFormat {

		private final ReportElement reportElement;

		CBReportElementFeedbackFormat( ReportElement element ){
			reportElement = element;
		}

		@Override
		public String toString() {

			StringBuilder result = new StringBuilder( "Generating page " );

			result.append( reportElement.getParentAsPage().getPageNumberInDoc() );
			result.append( " of " );
			result.append( reportElement.getParentAsPage().numberOfPages() );
			result.append( '\n' );

			result.append( reportElement.ruleBase.elementType.name() );

			// Any failure while looking up the element's file just leaves the name off, so
			// building the feedback text never throws.
			try {

				String fn = reportElement.originalCountDataFile().fileName.toString();

				if ( fn != null ){

					result.append( ": " );
					result.append( fn );

				}

			} catch (Exception e) { }

			return result.toString();
		}

	}

	/**
	 * Feedback text of the form "Creating page " followed by the page ID.
	 */
	static class CBPageFeedbackFormat {

		private final ReportPage pg;

		CBPageFeedbackFormat( ReportPage page ){
			pg = page;
		}

		@Override
		public String toString() {
			return "Creating page " + pg.getID();
		}

	}



	
	
	public static interface GetFragment {
		
		/**
		 * Read the image data of video
		 * @param video
		 * @param f write the image data to this
		 * @return Whether reading and writing was successful
		 */
		public boolean getSceneImgData(SolveDexProjectVideoFile video, File f);
		
		/**
		 * Merge the station listing into this reportElement
		 * @param filter selector around fileNames 
		 * @param orderBy sorting of the fileNames
		 * @param reportElement To merge the listing into
		 * @return Whether it was successful or not
		 */
		public boolean mergeStationListing(Predicate<RawTrafficDataPlusFilenameAndTags> filter, Comparator<RawTrafficDataPlusFilename> orderBy, ReportElement reportElement);
		
		/**
		 * 
		 * @param filter selector around fileNames 
		 * @param orderBy sorting of the fileNames
		 * @param reportElement
		 * @param feedback receives the progress between 0 and 1
		 * @return
		 */
		public MergeListingResult mergeListingTemplate( Predicate<RawTrafficDataPlusFilenameAndTags> filter,
				Comparator<RawTrafficDataPlusFilename> orderBy,
				ReportElement reportElement,
				DoublePredicate feedback );
		
		/**
		 * Merge this numeric fragment into the reportElement
		 * @param reportElement
		 * @return
		 */
		public boolean mergeNumericFragment( ReportElement reportElement );
		
		/**
		 * 
		 * @param filter selector around fileNames 
		 * @param orderBy sorting of the fileNames
		 * @return
		 * @throws Exception
		 */
		public Collection<RawTrafficDataPlusFilenameAndTags> getFileAndHeaders( Predicate<RawTrafficDataPlusFilenameAndTags> filter, Comparator<RawTrafficDataPlusFilename> orderBy ) throws Exception;
		
		/**
		 * The merge treats a null result as no scene for the element and leaves its image unset.
		 */
		public SolveDexProjectVideoFile getSceneImg( ReportElement reportElement );

	}
	

	/**
	 * Works in three passes. First it expands sections into report pages and elements. Next it
	 * resolves tag templates in page and element titles. Last it merges data into each element
	 * according to its rule type. Titles need the files chosen in the first pass, and the data
	 * merge needs the element count the tracker receives afterwards.
	 */
	private ReportDocument _expandAndMerge(
			TOCDocument doc, GCFileManagerCurrentProject currentProject,
			Predicate<RawTrafficDataPlusFilenameAndTags> globalFileSelector,
			ReportDocumentEventTracking expandAndMergeTracking
	) throws Exception {

		ReportDocument result = new ReportDocument(doc);

		//loop through sections

		GetFragmentDataImpl gcImpl = new GetFragmentDataImpl( ctxt, currentProject );
		// Fragment merge failures are not shown; a failed merge just returns false and the element
		// is left unmerged.
		gcImpl.options.showErrorIfMergeFragmentFails = false;

		for (TOCSection section: doc) {

			if ( section instanceof TOCEachStationSection ){

				TOCEachStationSection ess = (TOCEachStationSection) section;

				Predicate<RawTrafficDataPlusFilenameAndTags> stationSelector = getOrCreateSelector( doc, globalFileSelector, ess.getSelectorID() );
				Comparator<RawTrafficDataPlusFilename> sorter = orderByFactory.getOrderBy( ess.getOrderBy() );

				// Files are fetched already filtered by the section's selector and sorted by its
				// order-by, then grouped per station.
				Map<String,List<RawTrafficDataPlusFilenameAndTags>> fileAndHeaders = sortFilesIntoStations( gcImpl.getFileAndHeaders( stationSelector, sorter ) );

				// A section whose selector matches no file with a station ID produces no pages.
				if ( fileAndHeaders.size() > 0  ){

					int pageNumberInSection = 1;

					ArrayList<String> sortedStationIDs = new ArrayList<>();
					sortedStationIDs.addAll( fileAndHeaders.keySet() );

					// Sorting the map's keys makes page order independent of HashMap order. For
					// example, stations "B2" and "A1" give A1's pages first.
					Collections.sort( sortedStationIDs );

					for ( String stationID : sortedStationIDs ){

						List<RawTrafficDataPlusFilenameAndTags> fHList = fileAndHeaders.get( stationID );

						// Every station gets its own copy of each element page, and the page
						// counter runs on across stations. For example, 2 element pages and 3
						// stations give pages numbered 1 to 6.
						for (TOCElementPage ep : ess.getElementPages() ){

							ReportPage reportPage = result.addPage( ep, pageNumberInSection );
							pageNumberInSection ++;

							//Station section
							for ( TOCElement element : ep ){

								// Each element picks its own file from the station's list through
								// its file selector, so elements on one page may show different
								// files of the same station.
								RawTrafficDataPlusFilenameAndTags fH = selectFile( fHList, stationID, element.getFileSelector() );
								// Element IDs come from the shared tracker, so they are unique
								// across the whole run.
								reportPage.addStationReportElement( expandAndMergeTracking.nextElementID(), element, fH );

							}

						}

					}

				}

			} else if ( section instanceof TOCSummarySection ){

				TOCSummarySection ss = (TOCSummarySection) section;
				int pageNumberInSection = 1;

				// Summary pages appear once each, with no station file attached to their elements.
				for (TOCElementPage ep : ss.getElementPages() ){

					ReportPage reportPage = result.addPage( ep, pageNumberInSection );
					pageNumberInSection ++;

					//Summary section
					for ( TOCElement element : ep ){
						reportPage.addSummaryElement( expandAndMergeTracking.nextElementID(), element );
					}

				}

			}

		}

		for ( ReportPage pg : result ){

			CBPageFeedbackFormat fB = new CBPageFeedbackFormat( pg );
			expandAndMergeTracking.feedback( fB.toString() );

			RawTrafficDataPlusFilename rtd = pg.getRawTrafficDataPlusFilename();

			// Tags in the page title and page number are resolved against the page's file, then
			// wrapped as named output tags for the HTML templates.
			String title1 = HTMLTagLibraryDecoder.parseHeaderLine( currentProject, rtd, pg, pg.getTitle(), null );

			pg.setTitle( DataValueTagDecoder.toOutputTag( "gcfdoc_pagetitle", title1 ) );

			String pgStr = HTMLTagLibraryDecoder.parseHeaderLine( currentProject, rtd, pg, pg.getPageNumber(), null );

			pg.setPageNumberStr( DataValueTagDecoder.toOutputTag( "gcfdoc_pageid", pgStr ) );

			for ( ReportElement reportElement : pg ){

				// Element titles are resolved against the element's own file, which may differ
				// from the page's file.
				String title2 = HTMLTagLibraryDecoder.parseHeaderLine(
						currentProject,
						reportElement.originalCountDataFile(),
						pg,
						reportElement.getTitle(),
						null
				);

				reportElement.setTitle( title2 );

			}

		}

		//Do merge of the report elements themselves
		List<ReportElement> elements = result.elements();

		// The tracker receives the total before merging starts, so nextElement can report progress
		// as a fraction of it.
		expandAndMergeTracking.completedSchema( elements.size() );

		List<ReportElement> output_numeric = new ArrayList<>();
		List<ReportElement> output_text = new ArrayList<>();

		GCFReaderApplicationReports r = currentProject.getReports();
		// Set before any merge so report generation reports file progress through the tracker.
		r.setAsyncProgressCallback( expandAndMergeTracking.getAsyncReportCallback() );

		// Read once and handed to every timeframes element.
		Collection<Timeframe> timeframes = currentProject.dbfile().getTimeframes();

		// Images and layouts go into subfolders of the page template folder; mkdirs also creates
		// that folder if needed.
		File reportimages = new File( getTempFile("pagetemplates"), "img" );
		reportimages.mkdirs();

		File reportlayouts = new File( getTempFile("pagetemplates"), "layout" );
		reportlayouts.mkdirs();

		// The first rule type that matches decides how an element is merged.
		for ( ReportElement reportElement : elements ){

			CBReportElementFeedbackFormat fB = new CBReportElementFeedbackFormat( reportElement );
			expandAndMergeTracking.feedback( fB.toString() );
			expandAndMergeTracking.nextElement( elements.size() );


			// On success, the merged numeric data is charted with markers derived from its key and
			// header; the chart is set only when one could be built.
			if ( reportElement.ruleBase.isStationFragment() ){

				boolean didMerge = gcImpl.mergeNumericFragment( reportElement );

				if ( didMerge ){

					//Need the key of the numeric data and the header
					NumericReportData nD = reportElement.numericData();

					ChartMarkers markers = NumericChartTypeEnum.getMarkers( nD.getKey(), reportElement.getNumericReportDataAndHeader().header() );

					NumericChartTabData ncd = FileDisplayTabBuilder.createNumericChartTabData( nD, reportElement.numericDataOpts, markers, reportElement.originalCountDataFile().fileName, r, false, null, ctxt.getFileManager().resources );

					if ( ncd != null ){
						reportElement.chart = ncd.getChart();
					}

					output_numeric.add( reportElement );

				}

			} else if ( reportElement.ruleBase.isImage() ){

				// The source is copied under a name built from the element's unique ID and the
				// lower-cased file name with spaces turned into underscores. For example, ID 7 and
				// "My Logo.PNG" give "7.my_logo.png" and the path "./img/7.my_logo.png". A missing
				// source leaves srcFile null.
				File src = getImgAddress( reportElement, currentProject );

				if ( src != null ){

					String newFilename = reportElement.uniqueID + "." + src.getName().replace(' ', '_').toLowerCase();

					File output = new File( reportimages, newFilename );

					CopyUtils.copy( src, output );

					reportElement.imageLocalPath = "./" + reportimages.getName() + "/" + newFilename;
					reportElement.srcFile = output;

				} else {
					reportElement.srcFile = null;
				}

			} else if ( reportElement.ruleBase.isTextArea() ){

				//Text areas need no merging

			} else if ( reportElement.ruleBase.isStationScene() ){

				SolveDexProjectVideoFile g = gcImpl.getSceneImg( reportElement );

				if ( g != null ){

					// Named from station, camera and video name, upper-cased; the image path is
					// set only if the image data was actually written.
					String imgFilename = reportElement.stationID + "_" + g.getCameraID() + "_" + g.getName();

					File f = new File( reportimages, imgFilename.toUpperCase() );;

					boolean didGet = gcImpl.getSceneImgData( g, f );

					if ( didGet ){
						reportElement.imageLocalPath = "./" + reportimages.getName() + "/" + f.getName();
						reportElement.srcFile = f;
					}

				}

			} else if ( reportElement.ruleBase.isStationLayout() ){

				Intersection.isIntersection( reportElement.originalCountDataFile().header().S );

				File tmdTemplate = getContext().getFileManager().webLocalFiles().getTMDHtml();
				File jsDir = getContext().getFileManager().webLocalFiles().getTMDResDir();

				// One upper-cased layout page per element station, for example "A1_LAYOUT.HTML"
				// for station "a1", rendered from the intersection template and its script folder.
				String layoutFilename = reportElement.stationID + "_layout.html";

				File outFile = new File( reportlayouts, layoutFilename.toUpperCase() );

				GCIntersectionHTML.print( reportElement.originalCountDataFile(), tmdTemplate, jsDir, outFile );

				reportElement.srcFile = outFile;

			} else if ( reportElement.ruleBase.isStationListing() ){

				// A listing uses its own selector and order-by from the element rule, not the
				// section's.
				Predicate<RawTrafficDataPlusFilenameAndTags> selector = getOrCreateSelector( doc, globalFileSelector, reportElement.ruleBase.selectorID() );
				Comparator<RawTrafficDataPlusFilename> orderBy = orderByFactory.getOrderBy(  reportElement.ruleBase.getOrderBy() );

				boolean didMerge = gcImpl.mergeStationListing( selector, orderBy, reportElement );

				if ( didMerge ){
					output_text.add( reportElement );
				}

			} else if ( reportElement.ruleBase.isImage() ){

			} else if ( reportElement.ruleBase.isProjectTimeframes() ){

				//Just give the timeframes to the timeframes page element which will make the template
				reportElement.timeframes = timeframes;

			} else if ( reportElement.ruleBase.isProjectMap() ){

				// The map comes from getCurrentProject, so an override project applies here even
				// though a project was passed in.
				reportElement.srcFile = getCurrentProject().getReportMap( true );

			} else if ( reportElement.ruleBase.isProjectImages() ){

				getOrCreateSelector( doc, globalFileSelector, reportElement.ruleBase.selectorID() );

				// An SVG file named after the element ID is written into the image folder and used
				// as the element's source.
				reportElement.srcFile = new File( reportimages, reportElement.getID() + ".svg" );

				SVGWriterHelper h = new SVGWriterHelper();
				h.print( reportElement.srcFile );

			} else if ( reportElement.ruleBase.isListingTemplate() ){

				Predicate<RawTrafficDataPlusFilenameAndTags> selector = null;

				// On summary pages the listing spans every file the selector allows; on
				// each-station pages it is limited to the element's own file.
				if ( reportElement.getTOCPage().getParent() instanceof TOCSummarySection ){
					selector = getOrCreateSelector( doc, globalFileSelector, reportElement.ruleBase.selectorID() );
				} else {
					//This is a TOCEachStationSection whose listingtemplate is only pulling from the current file that is being treated
					selector = new GCSingleFileSelector( reportElement.originalCountDataFile().fileName.toString() );
				}

				Comparator<RawTrafficDataPlusFilename> orderBy = orderByFactory.getOrderBy( reportElement.ruleBase.getOrderBy() );


				MergeListingResult didMerge = null;

				DoublePredicate mergeListingTemplateCallback = expandAndMergeTracking.getCallbackMergeListingTemplate();

				try {

					didMerge = gcImpl.mergeListingTemplate( selector, orderBy, reportElement, mergeListingTemplateCallback );

				} finally {
					// Reports full progress in finally, so the sub-progress always ends at 1.0
					// even when the merge throws.
					mergeListingTemplateCallback.test( 1.0 );
				}

				// A text merge needs nothing more. A numeric merge is charted like a station
				// fragment but without a file name. The failed and none results leave the element
				// without merged output.
				if ( didMerge == MergeListingResult.mergetext ){

					output_text.add( reportElement );

				} else if ( didMerge == MergeListingResult.mergenumeric ) {

					//Here the numeric report has been added to the object


					NumericReportData nD = reportElement.numericData();
					ChartMarkers markers = NumericChartTypeEnum.getMarkers( nD.getKey(), reportElement.getNumericReportDataAndHeader().header() );
					NumericChartTabData ncd = FileDisplayTabBuilder.createNumericChartTabData( nD, reportElement.numericDataOpts, markers, null, r, false, null, ctxt.getFileManager().resources );

					if ( ncd != null ){
						reportElement.chart = ncd.getChart();
					}

					output_numeric.add( reportElement );

				}



			}

		}

		return result;
	}

	/**
	 * The cast holds because the merge calls this only for image elements. An address containing
	 * '<' is treated as a tag template and resolved against the element's file and page; otherwise
	 * the stored address is used. The result is null when the file does not exist.
	 */
	private File getImgAddress( ReportElement reportElement, GCFileManagerCurrentProject currentProject ){

			TOCElementImage e = (TOCElementImage) reportElement.ruleBase;

			String address = e.getAddress();

			File result;

			// An address containing tags is resolved against the element's file and page
			if ( address != null && address.indexOf( '<' ) > -1 ){

				HTMLTagLibraryDecoder.HTMLTagLibraryDecoderOptions options = new HTMLTagLibraryDecoder.HTMLTagLibraryDecoderOptions();
				// Leaves out the HTML span wrapping, so the resolved text is a plain path usable
				// as a file name.
				options.addHTMLSpanToResult = false;

				String newAddress = HTMLTagLibraryDecoder.parseHeaderLine(
						currentProject,
						reportElement.originalCountDataFile(), reportElement.getParentAsPage(), address, options
				);

				result = new File( newAddress );
			} else {
				result = e.getAddressAsFile();
			}

			return result.exists() ? result : null;

	}

	/**
	 * Writes the local copy always and the cloud copy only when the document is shared; failures
	 * are reported through the context instead of thrown.
	 */
	public void saveRulesAsJSON() {
		try {

			storage_file.write( document );

			if (document.hasID()){
				storage_cloud.write( document );
			}

		} catch (Exception ex) {
			getContext().handleException( ex, this );
		}
	}

	/**
	 * Chooses the stylesheet and script, clears and regenerates one HTML template per page,
	 * expands and merges the document, drops pages outside the export limits, exports the site,
	 * and copies the stylesheet and script next to the pages.
	 */
	protected void storeHTML( File outputHTML,
			GCFileManagerCurrentProject currentProject,
			Predicate<RawTrafficDataPlusFilenameAndTags> glboalFileSelector,
			TOCDocument doc,
			ExportPageLimits exportLimits,
			//Callbacks
			DoublePredicate progress,
			Predicate<Object> feedback,
			Consumer<RawTrafficDataFileTXTAsyncDecoder.CurrentRawFilePosition> asyncReportCB
	) throws Exception {

		File pageDefaultStylesheet = controller.getGCFileManager().webLocalFiles().getCBIncludesLightCSS();

		HTMLSiteBuilder html = new HTMLSiteBuilder();

		// True means the bundled light stylesheet is used; false means the document's own CSS file
		// exists and is used instead.
		boolean styleSheetIsDefault_Or_Overridden = true;

		if( doc.getCSSDoc() != null && doc.getCSSDoc().exists()) {
			html.options.pageDefaultStylesheet = doc.getCSSDoc().getName();
			styleSheetIsDefault_Or_Overridden = false;
		} else {
			html.options.pageDefaultStylesheet = "light.css";
		}

		if( doc.getJSDoc() != null && doc.getJSDoc().exists()) {
			html.options.pageDefaultJS = doc.getJSDoc().getName();
		}

		html.options.pageStylesheet = "pagestyles.css";

		html.options.cbIncludesDir = controller.getGCFileManager().webLocalFiles().getCBIncludes();

		html.options.htmlPageTemplateDir = getTempFile( "pagetemplates" );
		html.options.htmlPageTemplateDir.mkdirs();

		html.options.useWindowStatus = "ready_to_print";

		//Clear the dir
		FileDeleter.clearDir( html.options.htmlPageTemplateDir );

		//Loop through the doc and make the template file for each page
		GCFPageLevelTemplateEncoder plte = new GCFPageLevelTemplateEncoder();

		for ( TOCSection section: doc ){
			for ( TOCPage page: section ){

				// Templates are named by section and page ID, for example "s1_p2.html" for section
				// "s1" and page "p2".
				File templateFile = new File( html.options.htmlPageTemplateDir, section.getID()+"_"+page.getID() + ".html" );

				if ( page instanceof TOCElementPage ){

					TOCElementPage ep = (TOCElementPage) page;
					plte.encodeDefault( ep, html.options.pageStylesheet, html.options.pageDefaultStylesheet, html.options.pageDefaultJS, templateFile );

				} else if ( page instanceof TOCIndexPage ){

					TOCIndexPage ip = (TOCIndexPage) page;
					plte.encodeTOCIndex( ip, html.options.pageStylesheet, html.options.pageDefaultStylesheet, templateFile );

				}

			}
		}

		//Then merge them
		ReportDocument report = expandAndMerge( doc, currentProject, glboalFileSelector, progress, feedback, asyncReportCB );

		outputHTML.delete();

		getContext().info( outputHTML );

		html.options.setPageTemplateParser( ctxt.getFileManager().engine.config.patches.hasPatch(2870) );
		html.init( ctxt.getFileManager(), null );

		// Pages are collected first and deleted after the loop, so the report is not changed while
		// it is being iterated.
		if ( ! exportLimits.shouldPrintAll() ){

			ArrayList<ReportPage> removePages = new ArrayList<>();

			for ( ReportPage p : report ){
				if ( ! exportLimits.shouldPrintPage( p ) ){
					removePages.add( p );
				}
			}

			if ( removePages.size() > 0 ){
				for ( ReportPage p : removePages ){
					p.delete();
				}
			}

		}

		html.export( report, outputHTML );

		File outputCSS = new File(
			HTMLSiteBuilder.getPagesDir( outputHTML ),
			html.options.pageDefaultStylesheet
		);

		// The stylesheet is copied into the pages folder under the name the pages link to, taken
		// from the bundled file or from the document's own CSS.
		if( styleSheetIsDefault_Or_Overridden && pageDefaultStylesheet.exists()) {
			CopyUtils.copy( pageDefaultStylesheet, outputCSS );
		} else if( !styleSheetIsDefault_Or_Overridden && doc.getCSSDoc().exists()) {
			CopyUtils.copy( doc.getCSSDoc(), outputCSS );
		}

		// A script is copied only when the document supplied one, which is when pageDefaultJS was
		// set above.
		if( html.options.pageDefaultJS != null ) {
			File outJS = new File(
				HTMLSiteBuilder.getPagesDir( outputHTML ),
				html.options.pageDefaultJS
			);

			CopyUtils.copy( doc.getJSDoc(), outJS );

		}

	}

	public CountBooksPluginController getController(){
		return controller;
	}

	
	/**
	 * Returned by listing template merges: mergetext and mergenumeric produce output, while failed
	 * and none leave the element as it was.
	 */
	public enum MergeListingResult {
		failed, none, mergetext, mergenumeric;
	}

}
