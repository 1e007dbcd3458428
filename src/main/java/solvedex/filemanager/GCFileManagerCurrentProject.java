/*
 * Wraps one project row for the file manager and binds it to a GCFReaderApplication engine and,
 * when present, a GCFileManager UI (_gcfm); most UI-side steps are skipped when _gcfm is null.
 * Most helpers (key files, reports, caches, settings) are built anew on each call from getPs and
 * the engine config. Across calls the object holds only the engine, region lookup, geoserver,
 * classification manager and workbench column config. Station and camera ID changes clear caches
 * and then rename or rewrite count files. Replacing or renaming a file drops its report files and
 * spark lines so they are rebuilt, and small text and property files hold the workbench row filter
 * and local settings.
 */
package solvedex.filemanager;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.domod.DeleteDirectory;
import solvedex.domod.NominatimWrapper;
import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.domod.StationsWithSequence;
import solvedex.domod.VideoSurvey;
import solvedex.fieldteam.surveys.SurveySequenceID;
import solvedex.filemanager.filedisplaytabs.DownloadFragmentReport_PlotlyHelper;
import solvedex.filemanager.geoserver.GeoServerIO;
import solvedex.filemanager.htmltemplates.HTMLTagLibraryDecoder;
import solvedex.filemanager.videoplayer.TouchButtonStore;
import solvedex.formats.io.RawTrafficDataFileTXTEncoder;
import solvedex.formats.reports.NumericReportData;
import solvedex.gcfreader.CounterIdentifiers;
import solvedex.gcfreader.GCFReaderApplication;
import solvedex.gcfreader.GCFReaderExporter;
import solvedex.gcfreader.GCFileOperationsManager;
import solvedex.gcfreader.SOLVEDEXCredentialsManager;
import solvedex.gcfreader.KeyProjectFiles;
import solvedex.gcfreader.Nullifier;
import solvedex.gcfreader.SimpleMapWriter;
import solvedex.gcfreader.config.GCFReaderWorkbenchColumnsConfig;
import solvedex.gcfreader.exports.multi.MultiFileReceiverList;
import solvedex.gcfreader.reports.GCFReaderApplicationReports;
import solvedex.gcfreader.reports.GCFReaderApplicationReportsCache;
import solvedex.gcfreader.reports.GCFReaderApplicationReports_VehicleRecDimensionalComputer;
import solvedex.gcfreader.textsearch.WordInFile;
import solvedex.gcfselectors.GCFileSelector;
import solvedex.gcfselectors.SIOperand;
import solvedex.project.PsProjectCountData;
import solvedex.project.PsSingleProject;
import solvedex.psusers.io.GCFMProjectDB;
import solvedex.security.GCCredentials;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.RawTrafficDataStation;
import solvedex.traffic.formats.StationID;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.WKTimelessFileID;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.BiFunction;
import java.util.function.DoublePredicate;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * The constructor is private, so instances come only from createForApplication or
 * createForScripting; the wrapped PsSingleProject is passed to the superclass.
 */
public class GCFileManagerCurrentProject extends ProjectsTableRowWrapper
{
    
    	
        // local copy of application wrapper
        protected final GCFileManager _gcfm;
        // local copy of application
        private final GCFReaderApplication engine;
        // used to perform primary region mapping
        public final PrimaryRegionLookupHelper primaryRegionLookup;
        /**
         * an interface to the geoserver
         */
        public final GeoServerIO geoserver;
        
        /**
         * Built once in the constructor from this project and the engine config, then returned
         * unchanged by getClassificationSystemManager.
         */
        private final ClassificationSystemManager classificationSystemManager;
        
    public GCFReaderApplication getEngine()
    {
        return engine;
    }
    
    public void handleException
    (Exception e)
    {
        // With no GCFileManager attached, exceptions are dropped silently instead of being
        // reported.
        if (_gcfm == null)
            return;
        _gcfm.handleException(e, null);
    }
    /**
     * call only for application instance of {@link GCFileManagerCurrentProject}
     * @param ps
     */
    private GCFileManagerCurrentProject
    (GCFileManager gcfm,
     GCFReaderApplication app,
     PsSingleProject ps)
    {
        super(ps);
        _gcfm = gcfm;

        // The region lookup receives this before engine and colConfig are assigned below.
        primaryRegionLookup = new PrimaryRegionLookupHelper(this);
        geoserver = new GeoServerIO(_gcfm);
        engine = app;

        // set the columns rules from the backing store
        colConfig = new GCFReaderWorkbenchColumnsConfig();
        // Any failure reading the stored columns is ignored, leaving the config as constructed;
        // the size check below then fills it.
        try
        {
            // getKeyFiles reads engine.config, so this must stay after engine is assigned.
            this.colConfig.setFrom(this.getKeyFiles().getWorkbenchColumns());
        }
        catch (Exception e) {}

        // An empty config, whether nothing was stored or the read failed, is filled from the
        // column template named by the engine's workbench config.
        if (this.colConfig.size() == 0)
        {
            final List<String> newCols = WKFileFieldSet.getColStrings(engine.config.getWorkbenchConfig().colTemplateID);
            this.colConfig.setAll(newCols);
        }
        
        classificationSystemManager = new ClassificationSystemManager(this, engine.config);
    }
    
    public static GCFileManagerCurrentProject 
    createForApplication
    (GCFileManager gcfm,
     PsSingleProject ps)
    {
    		// Takes the engine from the GCFileManager itself.
    		return new GCFileManagerCurrentProject(gcfm, gcfm.engine, ps);
    }
    
    public static GCFileManagerCurrentProject 
    createForScripting
    (GCFileManager gcfm,
     GCFReaderApplication engine,
     PsSingleProject ps)
    {
		// Lets the caller pass an engine separate from gcfm's.
		return new GCFileManagerCurrentProject(gcfm, engine, ps);
    }
    
    /**
     * Counters returned by station ID changes: cache entries cleared, count files renamed or not,
     * and image files changed.
     */
    public static class ChangesToStationIDResult
    {
    		public int reportCacheCleared = 0;
    		public int uiCacheCleared = 0;
    		public int gcfRenamed = 0;
    		public int gcfNotRenamed = 0;
    		public int imagesChanged = 0;
    		
    		/**
    		 * Each file operation adds one to exactly one of the two rename counters.
    		 */
    		private void
    		opCompleted
    		(boolean didRename)
    		{
    			if (didRename)
    				gcfRenamed++;
    			else
    				gcfNotRenamed++;
    		}
    }
    
    /**
     * executes the operation on a single file; does not change images archive
     * @param fileName
     * @param newStationID
     * @return
     * @throws Exception
     */
    public ChangesToStationIDResult
    changeStationID
    (RawTrafficDataFilename fileName,
     String newStationID) throws Exception
    {
    		final ChangesToStationIDResult result = new ChangesToStationIDResult();    		
    		// The comparison ignores case, so changing only the letter case of a station ID
    		// returns an all-zero result and does nothing.
    		final String currentValue = fileName.getStationID().toLowerCase();
    		if (currentValue.equalsIgnoreCase(newStationID)) return result;
    		
    		// validate the station ID
    		final StationID stationID = new StationID();
    		// Any value that StationID.set leaves unset or alters in any way raises
    		// IllegalStationIDFormat, so only exact, accepted forms pass.
    		stationID.set(newStationID);
    		if (!stationID.isSet() || !stationID.getValue().equals(newStationID))
    			GCThrowException.IllegalStationIDFormat(newStationID);
    		
    		// clear caches
    		result.reportCacheCleared = this.newCache().clearFile(fileName.toString());
    		result.uiCacheCleared = this.clearUICacheFiles(false);

    		// rename files
    		boolean didRename = this.counts().changeFileStationID(fileName.toString(), newStationID);
    		// This path never touches the images archive, so imagesChanged stays 0.
    		if (didRename)	result.gcfRenamed++;
    		else result.gcfNotRenamed++;
    		
    		return result;
    }
    
    /**
     * Executes the operation on a single or multiple files; changes images archive 
     * in the second case, does not in the first case
     *
     */
    static public class 
    ChangeStationIDAction
    {
    		private final GCFileManagerCurrentProject project;
    		// result is shared for all files affected by the action
    		public final ChangesToStationIDResult result;
    		/**
    		 * Private, so actions are created only by the enclosing class, which shares one result
    		 * across every file of the action.
    		 */
    		private
    		ChangeStationIDAction
    		(GCFileManagerCurrentProject project)
    		{
    			this.result = new ChangesToStationIDResult(); 
    			this.project = project;
    		}
    		
    		/**
    		 * The counts are assigned, not added, so this runs once per action, before any
    		 * renames.
    		 */
    		private void
    		clearCaches
    		(String stationID)
    		{
    			// clear caches
        		result.reportCacheCleared = this.project.newCache().clearStation(stationID);
        		result.uiCacheCleared = this.project.clearUICacheFiles(false);
    		}
    		
    		public boolean
    		executeFile
    		(RawTrafficDataFilename
    		 rawFileNameLowerCase,
    		 StationID 
    		 newStationID) throws Exception
    		{
        		// rename files
        		boolean didRename = this.project.counts().changeFileStationID(rawFileNameLowerCase.toString(), newStationID.getValue());
        		// Records whether the rename happened in the shared result before returning the
        		// same answer.
        		result.opCompleted(didRename);
        		return didRename;
    		}
    		    
    		public void
    		executeMultipleFiles
    		(String currentValue,
    		 StationID stationID) throws Exception
    		{
        		// Collects metadata only (no body) for every file of the old station, then renames
        		// each in turn; an exception from one file stops the loop and leaves earlier
        		// renames in place.
        		MultiFileReceiverList allFiles = this.project.getCountsForStationID(currentValue, false, null);
        		for (RawTrafficDataPlusFilename file : allFiles)
    			{
    				// executeFile records the outcome in result
    				this.executeFile(file.fileName, stationID);
    			}
    		}
    }
    
    /**
     * Executes the operation on a single or multiple files; changes images archive 
     * in the second case, does not in the first case
     * @param currentValue
     * @param newStationID
     * @return
     * @throws Exception
     */
    public ChangesToStationIDResult
    changeStationID
    (String currentValue,
     String newStationID) throws Exception
    {
    		// A null current value returns an empty result without validating the new ID.
    		if (currentValue == null) return new ChangesToStationIDResult();
    		if (currentValue.equalsIgnoreCase(newStationID)) return new ChangesToStationIDResult();
    		
    		// validate the station ID
    		final StationID stationID = new StationID();
    		stationID.set(newStationID);
    		if (!stationID.isSet() || !stationID.getValue().equals(newStationID))
    			GCThrowException.IllegalStationIDFormat(newStationID);
    		
    		final ChangeStationIDAction action = 
    				new ChangeStationIDAction(this);
    		
    		// A value ending in "txt" in any case is treated as a single count file name; anything
    		// else is treated as a whole station ID.
    		if (currentValue.toLowerCase().endsWith("txt"))
    		{
    			// this is a single file
    			RawTrafficDataFilename fileName = new RawTrafficDataFilename(currentValue);
    			// Unlike the single-file overload, the report cache is cleared for the file's
    			// entire current station.
    			action.clearCaches(fileName.getStationID());
    			action.executeFile(fileName, stationID);
    			return action.result;
    		}
      		// this is an entire station ID
    		currentValue = currentValue.toLowerCase();
        action.clearCaches(currentValue);
        action.executeMultipleFiles(currentValue, stationID);
        // change image files
        action.result.imagesChanged = this.getPs().scenes().changeFileStationID(currentValue, stationID.getValue());    		
        return action.result;
    }
    
    /**
     * dberror keeps a database rename failure without aborting the change; newFile is the
     * rewritten count file.
     */
    static public class ChangeCameraIDResult
    {
    		public int buttonFilesRenamed;
    		public Exception dberror;
    		public File newFile;
    }
    
    /**
     * change the camera - logic is:<br/>
     * <ul>
     * <li/>rename the camera ID in the file header(s)
     * <li/>rename the camera ID in the database
     * <li/>rename the camera ID in buttonset
     * </ul>
     * @param rawFileName
     */
    public ChangeCameraIDResult changeCameraID(
    		RawTrafficDataFilename rawFileName,
    		String currentCameraID,
			String newCameraID) throws Exception {
    	final ChangeCameraIDResult result = new ChangeCameraIDResult();
		// A null or empty new ID, or one equal to the current ID ignoring case, returns an empty
		// result with newFile null and changes nothing.
		if (newCameraID == null || newCameraID.length() < 1)
			return result; // nothing to do 
		if (newCameraID.equalsIgnoreCase(currentCameraID))
			return result; // nothing to do
		// Loads the file with the flag set to true, so the whole data object can be written back
		// below.
		final RawTrafficDataPlusFilename data = this.counts().getRawCountData(rawFileName, true);
		CounterIdentifiers cids = new CounterIdentifiers(data.data.header.S);
		// The old camera ID is removed before the new one is set, on identifiers built from the
		// header's S field.
		cids.removeCameraID(currentCameraID);
		cids.setCameraID(newCameraID);
		result.newFile = this.counts().getBoundRawCountFile(rawFileName.toString());
		// rewrite the data file
		this.replaceFile(result.newFile, data.data, false);
		// The station ID doubles as the survey ID for the database rename.
		final String surveyID_is_stationID = data.getStationID();
		// rename the camera in the database
		try
		{
			// A database failure is stored in the result so that the touch buttons are still
			// renamed afterwards.
			this.dbfile().renameCamera(surveyID_is_stationID, currentCameraID, newCameraID);
		}
		catch (Exception e) { result.dberror = e; }
		// rename the touchbuttons
		TouchButtonStore store = this.createTouchButtonStore();
		result.buttonFilesRenamed = store.changeCameraID(currentCameraID, newCameraID);
		return result;
	}

    /**
	 * creates a store bound to a supplier which just supplies a reference to this project
	 */
	public TouchButtonStore
	createTouchButtonStore()
	{
		return new TouchButtonStore(new ThisSupplier(this));
	}
	/**
	 * Supplier that returns the one project given at construction on every call.
	 */
	static class ThisSupplier implements Supplier<GCFileManagerCurrentProject>
	{
		private final GCFileManagerCurrentProject project;
		public ThisSupplier(GCFileManagerCurrentProject gcFileManagerCurrentProject)
		{
			this.project = gcFileManagerCurrentProject;
		}

		@Override
		public GCFileManagerCurrentProject get()
		{
			return this.project;
		}
		
	}
    
    /**
     * Produces an exporter working in a temp directory that the caller should delete when done.
     * @param exportKey
     * @param userParam
     * @param tempSubDir
     * @return
     */
    public GCFReaderExporter
    newExporter
    (String exportKey,
     String userParam,
     String tempSubDir) throws Exception
    {
    		// With tempSubDir null the exporter works directly in the project temp dir; mkdirs
    		// creates the directory when missing.
    		File tempDir = tempSubDir != null ? new File(this.getKeyFiles().getTempDir(), tempSubDir) : this.getKeyFiles().getTempDir();
    		tempDir.mkdirs();
    		DoublePredicate fractionCompleteMultiFiles = null;
		DoublePredicate progressOneFile = null;
		Predicate<Object> log = null;
		BiFunction<File,Boolean,File> pdf = null;
    		// Without a UI the progress, sub-progress, log and PDF callbacks all stay null and are
    		// passed to the exporter as null.
    		if (this._gcfm != null)
    		{
    			fractionCompleteMultiFiles = _gcfm.controller_Main.getProgress();
    			progressOneFile = _gcfm.controller_Main.getSubProgress();
    			log = this._gcfm.messageLog.newCallback();
    			pdf = this._gcfm.newHTML2PDF(false).asOperator();
    		}
        // The exporter gets this project's ID and its timeframes along with the callbacks gathered
        // above.
        final GCFReaderExporter result = this.engine.newExporter
        		(this.getID(), exportKey, userParam, this.getPs().timeframes().getTimeframes(), 
        		tempDir, fractionCompleteMultiFiles, log, progressOneFile);
        // Only the HTML-to-PDF operator is attached; the first connection is passed as null.
        result.setExternalConnections(null, pdf);
        return result;
    }
        
    public int deleteStationID
    (String stationID) throws Exception
    {
    		int result = 0;
    		this.getID();
    		// Deletes every file of the station through deleteFile and sums their counts, then
    		// removes the station from the scenes archive; scene deletions are not counted in the
    		// result.
    		final MultiFileReceiverList allFiles = this.getCountsForStationID(stationID, false, null);
    		for (RawTrafficDataPlusFilename file : allFiles)
    			result += deleteFile(file.fileName.toString());
    		this.getPs().scenes().deleteStation(stationID);
    		return result;
    }
    
    /**
     * delete a single counts file
     * @param rawFileName short name
     * @return count of files or pieces of files deleted
     */
    public int deleteFile
    (String rawFileName) throws Exception
   	{
		// The count is 1 when the engine removed the file from the project, plus the number of
		// report files deleted; 0 means nothing was found.
		int result = 0;
		boolean deletedPS = this.getEngine().removeFileFromProject(this.getID(), rawFileName);
		if (deletedPS) result++;
		result += this.getReports().deleteReportFiles(rawFileName);
        if (this._gcfm != null)
        	this._gcfm.sparkLinesMaker.removeFile(rawFileName);
		return result;
    }
    
    
    /**
     * bind this to the main application configuration
     * @return an instance with closure of parent reference
     */
    public NominatimWrapper
    getNominatim()
    {
    	// Nominatim is created by the engine and bound to this project's temp dir.
    	return this.engine.createNominatim(this.getTempDir());
    }
    
    public PsProjectCountData counts() { return this.getPs().counts(); }
    
    public void 
    replaceFile
    (File newFile,
     RawTrafficData data,
     boolean reloadFiles) 
    throws Exception
    {
    		// Any existing file with the same name is moved to trash before the new data is
    		// written in its place.
    		this.counts().moveToTrash(newFile.getName());
    		RawTrafficDataFileTXTEncoder.writeData(newFile, data);
		// Report files and the spark line for the name are dropped so that they are rebuilt from
		// the new data.
		this.getReports().deleteReportFiles(newFile.getName());
        if (this._gcfm != null)
        	this._gcfm.sparkLinesMaker.removeFile(newFile.getName());
		// Reloading uses _gcfm without a null check, so true may be passed only when a UI is
		// attached.
		if (reloadFiles)
    		{
    			// The row wrapper is looked up before the reload and reselected after it, so that
    			// the selection stays on this file.
    			FilesTableRowWrapper_File w = this._gcfm.getUIState().getFileFromName(newFile.getName());
    			this._gcfm.reloadFiles(true, false);
    			this._gcfm.getUIState().fileSelectionManager.set(w);
    		}
    }
   
    public void 
    renameFile
    (RawTrafficDataFilename from, 
     RawTrafficDataFilename to,
     boolean reloadFiles
     ) throws Exception
    {
    		File fromF = this.counts().getBoundRawCountFile(from.toString());
    		// The target name is resolved in the same directory as the source file.
    		File toF = new File(fromF.getParentFile(), to.toString());
		// An existing file at the target name is deleted first so that renameTo can take its
		// place.
		toF.delete();
		fromF.renameTo(toF);
		// Derived data is dropped for both the old and new names, since either may have cached
		// reports or spark lines.
		this.getReports().deleteReportFiles(from.toString());
		this.getReports().deleteReportFiles(to.toString());
        if (this._gcfm != null)
		{
        	this._gcfm.sparkLinesMaker.removeFile(from.toString());
        	this._gcfm.sparkLinesMaker.removeFile(to.toString());
		}
		if (reloadFiles)
		{
			// The wrapper is looked up under the new name, then reselected after the reload; as
			// with replaceFile this needs _gcfm.
			FilesTableRowWrapper_File w = this._gcfm.getUIState().getFileFromName(to.toString());
			this._gcfm.reloadFiles(true, false);
			this._gcfm.getUIState().fileSelectionManager.set(w);
		}
    }
    
    public GCFMProjectDB dbfile()
    {
    	return this.getPs().dbfile();
    }

    /**
     * Get all the videos for the current project; currently always returns an empty list
     * @return A list of {@link VideoSurvey}
     */
    public List<VideoSurvey> 
    getAllVideoSurveys
    (boolean unused)
    {
    		// The parameter is ignored, and a new empty list is returned each time.
    		final ArrayList<VideoSurvey> result = new ArrayList<VideoSurvey>();
    		return result;
    	
    }

    
    public long getID() { return super.getProjectID(); }
    
    /**
     * Builds a new KeyProjectFiles on every call from the project and the engine's video root dir.
     */
    public KeyProjectFiles getKeyFiles()
    {
    		return new KeyProjectFiles(this.getPs(), this.engine.config.getVideoRootDir());
    }
    
    @Override
    public String toString()
    {
    	return this.getPs().info().toString();
    }
    
    /**
     * get an instance of the local settings
     * @return
     */
    public ProjectLocalSettings getLocalSettings()
    {
    		// A missing settings file, or one that fails to load, yields the defaults: null
    		// strings and updateTimelinesWithHeaderOrBody true.
    		final File settingsFile = this.getKeyFiles().getLocalSettings();
    		final ProjectLocalSettings result = new ProjectLocalSettings();
    		if (settingsFile.exists())
    		{
    			try
    			{
    				result.load(CopyUtils.loadProperties(settingsFile));
    			}
    			catch (Exception e) { }
    		}
    		return result;
    }
    
    /**
     * get credentials for use with this project's supply chain; null if project has none assigned 
     * @return
     * @throws Exception
     */
    public GCCredentials getSupplyChainCredentials()
	throws Exception
    {
    		// Settings are read from disk again on each call, and credentials are looked up under
    		// the relay prefix with the chain ID.
    		final String chainID = this.getLocalSettings().supplyChainID;
    		if (chainID == null)
    			return null;
    		return this.engine.getCredentialsManager().getCredentials(SOLVEDEXCredentialsManager.WK_Prefixes.relay, chainID);
    }
    
    public GCFileOperationsManager getFileOperationsMan() throws Exception
    {
    		return new GCFileOperationsManager(this.getPs(), this.getEngine(), this.primaryRegionLookup);  
    }
    
    public ClassificationSystemManager getClassificationSystemManager()
    {
    		return this.classificationSystemManager;
    }

    public GCFReaderApplicationReportsCache newCache()
    {
    		final KeyProjectFiles keyFiles = this.getKeyFiles();
    		// A new cache over the fragment dir on each call; clearUICacheFiles deletes that same
    		// directory, which also empties this cache.
    		return new NumericChartTabDataCache(keyFiles.getFragmentDir());
    }
    
    /** get the project map html file
     * @param forceRebuild
     * @return the map html file
     * @throws Exception
     */
	public File getProjectMap(boolean forceRebuild)
	throws Exception
	{
		// Web file locations come from _gcfm, so this needs a UI to be attached.
		return this.getEngine().getProjectMap
				(this.getID(), 
				_gcfm.webLocalFiles().getProjectMap(), 
				_gcfm.webLocalFiles().getNoProjectMap(), 
				_gcfm.webLocalFiles().getNotSignedIn(), 
				_gcfm.webLocalFiles().getMapsDir(), 
				forceRebuild,
				true,true,true,true,true,
				true,true,true,true,true);
	}

	public File getReportMap(boolean forceRebuild)
	throws Exception
	{
		// Same inputs as getProjectMap without the boolean switches; it also needs _gcfm.
		return this.getEngine().getReportMap
				(this.getID(), 
						_gcfm.webLocalFiles().getProjectMap(), 
						_gcfm.webLocalFiles().getNoProjectMap(), 
						_gcfm.webLocalFiles().getNotSignedIn(), 
						_gcfm.webLocalFiles().getMapsDir(), 
						forceRebuild);
	}
	
	
	public GCFReaderApplicationReports getReports() throws Exception
	{
		return this.getEngine().getReports(this.getID());
	}

	public GCFReaderApplicationReports_VehicleRecDimensionalComputer getVehicleRecDimensionalAnalysis(RawTrafficDataFilename rawFilename) throws Exception
	{
		GCFReaderApplicationReports reports = this.getReports();
		// The printer is bound to the same reports object that performs the analysis and uses the
		// reports' JS library dir.
		GCFReaderApplicationReports.ScatterChartPrinter printer = new PlotlyScatterChartPrinterImpl(reports);
		return reports.getVehicleRecDimensionalAnalysis(rawFilename, printer);
	}
	
	/**
	 * implementation of print scatter chart for this class
	 */
	static class PlotlyScatterChartPrinterImpl
	implements GCFReaderApplicationReports.ScatterChartPrinter
	{
		private GCFReaderApplicationReports reports;
		private PlotlyScatterChartPrinterImpl(GCFReaderApplicationReports reports) 
		{
			this.reports  = reports;
		}
		@Override
		public void
		printScatterChart
		(String title, String subtitle, Map<String, Iterable<Double[]>> X_YMap, File toFile)
		throws Exception
		{
			// A new Plotly helper is created for each chart, pointed at the reports' JS library
			// dir.
			DownloadFragmentReport_PlotlyHelper helper = new DownloadFragmentReport_PlotlyHelper(reports.getJsLibDir());
			helper.printScatterChart(title, subtitle, X_YMap, toFile);
		}
		
		@Override
		public void printLineChart(String title, String subtitle, NumericReportData reportData, File toFile) throws Exception {
			DownloadFragmentReport_PlotlyHelper helper = new DownloadFragmentReport_PlotlyHelper(reports.getJsLibDir());
			helper.printReportFragment(title, subtitle, reportData, toFile);
		}
	}
	
    
    /**
     * Obtains a temp dir for making files without interrupting anything; call is forwarded to {@link KeyProjectFiles#getProjectTempDir()}
     * @return
     */
    public KeyProjectFiles.ProjectTempDir getTempDir()
    {
    		return this.getKeyFiles().getProjectTempDir();
    }
    
    public int clearUICacheFiles(boolean clearTempDir)
    {
    		// Returns a sum of the UI cache files cleared by the key files, plus what
    		// DeleteDirectory removes from the fragment dir, plus temp dir entries when asked.
    		int result = this.getKeyFiles().clearUICacheFiles();
    		DeleteDirectory deleter = new DeleteDirectory(false);
    		result += deleter.applyAsInt(this.getKeyFiles().getFragmentDir());
    		if (clearTempDir)
    			result += this.getTempDir().clear();
    		return result;
    }
    
    /**
     * Assigned once in the constructor; getWorkbenchColumns hands out this same object, so changes
     * made by callers persist for this instance.
     */
    private final GCFReaderWorkbenchColumnsConfig colConfig;
    /**
     * get the workbench columns states
     * @return
     */
    public GCFReaderWorkbenchColumnsConfig getWorkbenchColumns()
    {
    		return this.colConfig;
    }
	
    public WorkbenchRowFilter getWorkbenchRowFilter()
    {
    		// The file holds three lines: filter type (empty means none), value, and the applies
    		// flag.
    		File textFile = this.getKeyFiles().getWorkbenchRows();
    		if (textFile.exists())
    		{
    			try
    			{
    				List<String> elements = CopyUtils.loadStrings(textFile);
    				// A file with fewer than three lines throws here and falls through to the
    				// default, non-applying filter.
    				return new WorkbenchRowFilter(elements.get(0).length() > 0 ? elements.get(0) : null, elements.get(1), Boolean.parseBoolean(elements.get(2)));
    			}
    			catch (Exception e) {}
    		}
    		return new WorkbenchRowFilter();
    }
    
    public void setWorkbenchRowFilter(WorkbenchRowFilter filter) throws IOException
    {
    		this.setWorkbenchRowFilter(filter.fType, filter.value, filter.applies);
    }
    
    /**
     * Null name or value is stored as an empty line; for example ("x", null, true) writes "x", "",
     * "true". On reading, an empty type becomes null but an empty value stays "".
     */
    public void setWorkbenchRowFilter(String name, String value, boolean applies) throws IOException
    {
    		File textFile = this.getKeyFiles().getWorkbenchRows();
    		List<String> values = new ArrayList<String>();
    		values.add(name == null ? "" : name);
    		values.add(value == null ? "" : value);
    		values.add(Boolean.toString(applies));
    		CopyUtils.storeStrings(values, textFile);
    }
    
    static public class WorkbenchRowFilterData
    {
    		String selectID = null;
		String filterCode = null;
		String whereName = null;
		String whereValue = null;
		/**
		 * Example: filterCode "F", whereName "N", whereValue "V" gives "F : N=V"; selectID is
		 * never shown.
		 */
		@Override
		public String toString()
		{
			final StringBuilder result = new StringBuilder();
			if (this.filterCode != null)
				result.append(this.filterCode);
			if (this.whereName != null)
				result.append(" : " + whereName);
			if (this.whereValue != null)
			{
				result.append('=');
				result.append(whereValue);
			}
			return result.toString();
		}

		/**
		 * utility for setting button config from a '|' separated string
		 * @param btnConfig
		 */
		public void setFromConfig(String btnConfig)
		{
			if (btnConfig == null)
				return;
			// Items fill selectID, filterCode, whereName and whereValue in that order, each passed
			// through Nullifier.nullify; for "a|b" only the first two change and the rest keep
			// their prior values.
			final String[] items = RawFmtUtils.split(btnConfig, '|');
			if (items.length > 0)
			{
				this.selectID = Nullifier.nullify(items[0]);
			if (items.length > 1)
				{
					this.filterCode = Nullifier.nullify(items[1]);
					if (items.length > 2)
					{
						this.whereName = Nullifier.nullify(items[2]);
						if (items.length > 3)
							this.whereValue = Nullifier.nullify(items[3]);
					}
				}
			}
		}
    }
    
	static public class WorkbenchRowFilter
	{
		public final String fType;
		public final String value;
		public final boolean applies;
		/**
		 * Default used when nothing valid is stored: no type, no value, not applied.
		 */
		private WorkbenchRowFilter()
		{
			this(null, null, false);
		}
		public WorkbenchRowFilter(String name, String value, boolean app)
		{
			this.fType = name;
			this.value = value;
			this.applies = app;
		}
		public Predicate<RawTrafficDataPlusFilenameAndTags>
		getFunction()
		{
			// A null predicate means no row filtering, returned when no type is set or the filter
			// is switched off.
			if (this.fType == null || !this.applies) return null;
			return GCFileManagerExportController.getMultiFileExportFilter(this.fType, this.value);
		}
	}
	
    /**
     * builds the data contract validation report
     * @return the report file
     * @throws Exception
     */
    public File
    getDataContractValidation
    () throws Exception
    {
    		final PsSingleProject project = this.getPs();
    		final KeyProjectFiles files = this.getKeyFiles();
    		final DataContractValidator validator = new DataContractValidator();
    		// The validator reads the rules file and all project counts, writes fragments and the
    		// report, and the report file is then returned by path.
    		validator.buildReport(files.getDataContractRules(), files.getDataContractReportFragmentDir(), files.getDataContractReport(), project.counts());
    		return files.getDataContractReport();
    }
    
    /**
     * get all files of the current project
     * @param loadBody
     * @param maxFiles
     * @param filter
     * @return
     * @throws Exception
     */
    public MultiFileReceiverList
    getCounts
    (final boolean loadBody,
     final int maxFiles,
     final Predicate<RawTrafficDataPlusFilenameAndTags> filter
     ) throws Exception
    {
    		// loadBody true iterates full file data, false only metadata; iteration errors are
    		// kept on the result, not thrown.
    		MultiFileReceiverList result = new MultiFileReceiverList(maxFiles, filter);
    		if (loadBody)
    			result.errors = this.counts().iterateRawCountAllData(result, true, null);
    		else result.errors = this.counts().iterateRawCountMetaData(result);
    		return result;
    }
    
    /**
     * test to see whether this project has a given station id
     * @param stationID
     * @return
     * @throws Exception
     */
    public boolean
    hasStationID
    (String stationID) throws Exception
    {
        // Loads metadata for every matching file just to test that at least one exists.
        return this.getCountsForStationID(stationID, false, null).size() > 0;
    }
    
    public RawTrafficDataPlusFilename
    getFirstFileWithFileID
    (String stationID,
     WKTimelessFileID fileID) throws Exception
    {
		// The predicate records a matching file name during the filename scan; if one was
		// recorded, its data is loaded, otherwise null is returned.
		SelectFirstFile filter = new SelectFirstFile(stationID, fileID);
		this.counts().iterateFilenames(filter);
		if (filter.result != null)
			return this.counts().getRawCountData(filter.result, false);
		return null;
    }
    
    /**
     * get files by stationID
     * @param stationID
     * @param loadBody
     * @param filter - if not null, contributes an additional case
     * @return
     * @throws Exception
     */
    public MultiFileReceiverList
	getCountsForStationID
    (final String stationID,
	 final boolean loadBody,
	 final Predicate<RawTrafficDataPlusFilenameAndTags> filter
	) throws Exception
    {
	    // The station match is always required, and any extra filter is AND-ed on; -1 is passed as
	    // maxFiles.
	    Predicate<RawTrafficDataPlusFilenameAndTags> selectStation = new SelectStation(stationID);
	    if (filter != null)
	    	selectStation = selectStation.and(filter);
	    return this.getCounts(loadBody, -1, selectStation);
    }
    static class SelectFirstFile
    implements Predicate<RawTrafficDataFilename>
    {
		private final String stationID;
		private final WKTimelessFileID fileID;
		public RawTrafficDataFilename result;
		SelectFirstFile
		(String stationID,
		 WKTimelessFileID fileID)
		{
			this.stationID = stationID;
			this.fileID = fileID;
		}
		@Override
		public boolean test(RawTrafficDataFilename fileName)
		{
			// Files without a station ID answer false; a match on station (ignoring case) and file
			// ID is stored in result and also answers false, while every other file answers true.
			String sID = fileName.getStationID();
			if (sID == null) return false;
			if (sID.equalsIgnoreCase(this.stationID) && fileName.matches(fileID))
			{
				result = fileName;
				return false;
			}
			return true;
		}
    	
    }
    /**
     * Matching comes from SIOperand, configured through set with the station ID.
     */
    static class SelectStation
    extends SIOperand
    {
		SelectStation
		(String stationID) throws Exception
		{
			super.set(stationID);
		}
    }
    
    public HTMLTagLibraryDecoder createHTMLTagLibraryDecoder() throws Exception
    {
		KeyProjectFiles kpf = this.getKeyFiles();
		// Reports are fetched by the key files' project ID, and resources come from _gcfm, which
		// must be attached.
		GCFReaderApplicationReports reports = this.getEngine().getReports(kpf.getProjectID());
		return new HTMLTagLibraryDecoder(kpf.getReportValueCacheDir(), this, reports, _gcfm.resources);
    }
    
    public Function<String, Collection<WordInFile>>
    getTextSearch()
    {
    		return this.getEngine().createSimpleTextSearchDB(this.getKeyFiles().getProjectSearchDir(), this.getPs());
    }
    
    public void
    getFileSelector
    (String selectorID,
     GCFileSelector result) throws Exception
    {
    		
    }
    
    private Collection<String>
    getGroupNames
    (List<RawTrafficDataStation> allStations)
    {
    		// Group labels are uppercased into a set, so "north" and "North" yield one "NORTH";
    		// stations without a group label are skipped.
    		final HashSet<String> result = new HashSet<String>();
    		for (RawTrafficDataStation station : allStations)
    		{
    			String groupName = station.SL.getStationLabel(StationLabelElementField.groupname);
    			if (groupName != null)
    				result.add(groupName.toUpperCase());
    		}
    		return result;
    }
    
    public StationsWithSequence
    getStationsWithSequence
    () throws Exception
    {
    		StationsWithSequence sws = new StationsWithSequence();
    		// sws is passed as the filter, so it is tested against each file's metadata; the list
    		// getCounts returns is discarded and sws is returned.
    		this.getCounts(false, -1, sws);
    		return sws;
    }
    
    /**
     * displays the survey sequence index
     * @param vehicleID
     * @param sequenceID
     * @return 0 if success; -1 if internal error; -2 if null vehicleID; -3 if invalid dateCode; -4 if no map matches the sequence date
     */
    public int 
    showProjectMapAsSequence(String vehicleID, String sequenceID)
    throws Exception
    {
		// Return codes are checked in order: no UI gives -1 before the null vehicleID check, and a
		// sequence with no date gives -3.
		if (this._gcfm == null) return -1;
		if (vehicleID == null) return -2;
		SurveySequenceID sequence = new SurveySequenceID(sequenceID);
		if (!sequence.hasDate()) return -3;
		final StationsWithSequence sws = this.getStationsWithSequence();
		List<SimpleMapWriter.PrintPointsResponse> printPointResponses = new ArrayList<>();
		File showFile = null;
		// One map is printed per vehicle and date; a map whose date equals the sequence time
		// becomes the page to show, and the last match wins if several vehicles share that date.
		for (String vehID : sws.getVehicleIDs())
		{
			for (Long date : sws.getDates(vehID))
			{
				List<RawTrafficDataStation> stations = sws.toStations(vehID, date.longValue());
				SimpleMapWriter.PrintPointsResponse response = this._gcfm.getMapperWrapper().printProjectMapAsSequence(vehID, date, stations);
				printPointResponses.add(response);
				// match the sequence ID to the response
				if (sequence.getTime() == date.longValue()) showFile = response.htmlFile;
			}
		}
		if (showFile == null) return -4;
		final List<RawTrafficDataStation> allStations = sws.getAllStations();
		// add the point responses for the stations with no scheduled vehicles
		for (String groupName : getGroupNames(allStations))
		{
			// Each station group also gets a map of its unscheduled stations, named with the
			// "UNSCHEDULED-GROUP-" prefix and date 0, kept only if it has stations.
			SimpleMapWriter.PrintPointsResponse unScheduled = 
					this._gcfm.getMapperWrapper().printProjectMapAsSequence("UNSCHEDULED-GROUP-" + groupName, 0L, sws.getUnscheduledStations(groupName));
			if (unScheduled.numberOfStations() > 0)
				printPointResponses.add(unScheduled);
		}
		ProjectMapAsSequenceWriter writer = new ProjectMapAsSequenceWriter();
		// The index lists every printed map and names the matched one; the browser then opens the
		// index rather than that map.
		writer.printFile(this.getProjectName(), showFile.getName(), printPointResponses, this.getKeyFiles().getSurveySequenceIndex());
		showFile = this.getKeyFiles().getSurveySequenceIndex();
        _gcfm.showExternalBrowser(showFile);
        return 0;
    }

    /**
     * local settings for the current project.
     *
     */
    static public class ProjectLocalSettings
    {
        public String supplyChainID;
        public String scriptCommand;
        public String sourceDir;
        public boolean updateTimelinesWithHeaderOrBody = true;

        private
        void
        load(Properties p)
        {
            // Missing keys leave the string fields null.
            this.supplyChainID = p.getProperty("supplychainid");
            this.scriptCommand = p.getProperty("scriptcommand");
            this.sourceDir = p.getProperty("srcdatadir");
            try
            {
                // A missing key keeps the current value, true by default, since it is passed as
                // the fallback.
                this.updateTimelinesWithHeaderOrBody = Boolean.parseBoolean(p.getProperty("timelines.userheaderorbody", Boolean.toString(this.updateTimelinesWithHeaderOrBody)));
            }
            catch(Exception e){}
        }

        public
        Properties
        toProperties()
        {
            // Only the three string settings are written, each only when not null; the timelines
            // flag is not included.
            final Properties result = new Properties();
            if (this.supplyChainID != null)
                result.setProperty("supplychainid", this.supplyChainID);
            if (this.scriptCommand != null)
                result.setProperty("scriptcommand", this.scriptCommand);
            if (this.sourceDir != null)
                result.setProperty("srcdatadir", this.sourceDir);
            return result;
        }
    }
}
