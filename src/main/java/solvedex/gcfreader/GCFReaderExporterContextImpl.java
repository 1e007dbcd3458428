/*
 * Gives an export what it may need from the running application and the chosen project: resources,
 * config and properties files, templates, factor files, classification schemes, temp files,
 * logging and progress callbacks. Project info, counts and tags are read once in the constructor
 * and stay null when no project is given, so the project getters fall back to 0, null or a
 * placeholder project. GCFReaderExporter sets the package-visible fields node, numberOfFiles,
 * lengthOfFiles and docTitle and calls setHTML2PDF after construction, so getCanvas, size,
 * getLength, getDocumentTitle and convertHTMLToPDF return defaults until it does.
 */
package solvedex.gcfreader;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.JSONUtils;
import solvedex.domod.FactorFile;
import solvedex.domod.SolveDexProject;
import solvedex.domod.ResourceMessages;
import solvedex.domod.WorkDay;
import solvedex.formats.io.ObservationClassifierJSONDecoder;
import solvedex.gcfreader.config.ConfigPropertiesFile;
import solvedex.gcfreader.config.GCFReaderWorkbenchColumnsConfig;
import solvedex.gcfreader.config.RelayService_Config;
import solvedex.gcfreader.config.WebLocalFiles;
import solvedex.gcfreader.crm.GCFM_CRM;
import solvedex.gcfreader.exports.FileExportContext;
import solvedex.gcfreader.exports.FileExportContextUserParam;
import solvedex.project.PsProjectCountData;
import solvedex.project.PsProjectFileTags;
import solvedex.project.PsSingleProject;
import solvedex.traffic.classification.VehicleClassificationSystem;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.Timeframe;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BiFunction;
import java.util.function.DoublePredicate;
import java.util.function.Function;
import java.util.function.Predicate;

public class GCFReaderExporterContextImpl implements FileExportContext {
	
	private final GCFReaderApplication engine;
	
	/**
	 * GCFReaderExporter reads this directly for bound-file exports; it is null when there is no
	 * project.
	 */
	protected PsSingleProject proj;
	private final SolveDexProject projInfo;
	
	
	/** hint to a process or processes which can be displayed on the GUI */
	public String docTitle;

	private final FileExportContextUserParam userParam;

	/**
	 * Null when no project was given; getProjectWorkbenchColumns and newTempFile then use their
	 * fallbacks.
	 */
	private final KeyProjectFiles files;
	
	private final PsProjectCountData counts;

	protected final PsProjectFileTags tags;

	/**
	 * GCFReaderExporter sets this, and lengthOfFiles, from the filtered file list before a
	 * multi-file export runs; it stays 0 until then.
	 */
	protected int numberOfFiles;

	protected long lengthOfFiles;

	/**
	 * GCFReaderExporter sets this only for GCFM single-file exports; it stays null if the supplier
	 * throws.
	 */
	protected Object node;

	/** receives log messages from the export; may be null */
	protected final Predicate<Object> log;
	
	/** progress of the current file; returns true to continue */
	protected final DoublePredicate currentFileProgress;

	/**
	 * When this is null, convertHTMLToPDF returns null instead of a file.
	 */
	private BiFunction<File, Boolean, File> html_2_pdf;

	private final List<Timeframe> timeframes;

	
	
	/**
	 * 
	 * @param application
	 * @param project the project being exported; may be null
	 * @param projectFiles
	 * @param timeframes
	 * @param userParamValue export-dependent option
	 * @param log
	 * @param progress progress of the current file; null always continues
	 */
	public GCFReaderExporterContextImpl(
			GCFReaderApplication application,

			PsSingleProject project,

			KeyProjectFiles projectFiles, 

			List<Timeframe> timeframes,

			String userParamValue, 
			Predicate<Object> log,
			DoublePredicate progress) {
		
		userParam = new FileExportContextUserParam(userParamValue);
		this.engine = application;
		this.proj = project;

		this.files = projectFiles;
		this.log = log;
		
		this.timeframes = timeframes;

		// A missing callback is replaced by one that always answers true, so exports can call
		// getCurrentFileProgress().test without a null check and are never asked to stop.
		if ( progress == null ) {
			progress = new DoublePredicate() {
				
				@Override
				public boolean test(double value) {
					return true;
				}
			};
		}
		
		this.currentFileProgress = progress;
		
		if ( project != null) {
			projInfo = project.info();

			counts = project.counts();
			
			tags = project.tags();
			
		} else {
			projInfo = null;

			counts = null;
			
			tags = null;
		}

	}

	public void setHTML2PDF(BiFunction<File, Boolean, File> html_2_pdf) {
		this.html_2_pdf = html_2_pdf;
	}

	@Override
	public ResourceMessages getResources() {
		return engine.resources;
	}

	@Override
	public GCFReaderResourceFileHelper getResourceFileHelper() {
		return engine.resLoader;
	}

	@Override
	public String getDocumentTitle() {
		return docTitle;
	}

	@Override
	public long getProjectID() {
		// 0 also means "no project"; getSparklineImage checks for it and skips the report lookup.
		return projInfo != null?projInfo.getGCProjectID():0;
	}

	@Override
	public String getProjectTitle() {
		return projInfo != null?projInfo.getName():null;
	}

	@Override
	public GCFReaderApplicationUser getUser() {
		return engine.user;
	}

	@Override
	public SolveDexProject getProject() {
		// Without a project, each call builds a new placeholder with ID 0 and a null name, so
		// callers never get null here.
		return projInfo != null?projInfo:new SolveDexProject(0, null);
	}

	@Override
	public FileExportContextUserParam getUserParam() {
		return userParam;
	}

	@Override
	public DoublePredicate getCurrentFileProgress() {
		return currentFileProgress;
	}

	@Override
	public List<Timeframe> getProjectTimeframes() {
		return timeframes;
	}

	@Override
	public VehicleClassificationSystem getVehicleClassificationSystem(String ID) throws Exception {
		File ntc = engine.config.getVehicleClassificationSystems().getFile(ID);
		// The file is looked up by ID among the configured classification systems. If it is
		// missing, the exception names the ID before any JSON decoding starts.
		if ( ! ntc.exists() ) throw new Exception(ID + " classification scheme definition file was not found");
		ObservationClassifierJSONDecoder decoder = new ObservationClassifierJSONDecoder();
		return decoder.decodeMap(JSONUtils.fileToJSONObj(ntc));
	}

	@Override
	public PsProjectCountData counts() {
		return counts;
	}

	@Override
	public PsProjectFileTags tags() {
		return tags;
	}

	@Override
	public Iterable<String> getProjectWorkbenchColumns() {
		// Having no project, or any failure while reading the columns config, gives an empty list,
		// never null.
		if (files == null) return new ArrayList<>();
		
		try {
			GCFReaderWorkbenchColumnsConfig cols = new GCFReaderWorkbenchColumnsConfig();
			cols.setFrom( files.getWorkbenchColumns() );
			return cols.asIDs();
		} catch (Exception e) {
		}
		
		return new ArrayList<>();
	}

	@Override
	public File getSparklineImage(RawTrafficDataFilename rawTrafficDataFilename, String reportKey) {
		long projectID = getProjectID();
		
		// A failed report or sparkline lookup also ends in null.
		if ( projectID == 0 ) return null;
		
		try {

			return 
					engine.getReports(projectID)
					.getSparklineFile(rawTrafficDataFilename, reportKey);
			
		} catch (Exception e) {
		}
		
		return null;
	}

	@Override
	public FactorFile getFactorFile(String factorTypeID, String stationID) {
		return engine.config.getSystemFactorStore().getFile(factorTypeID, stationID);
	}

	@Override
	public File getTemplateFile(String fileName) {
		return new File(engine.config.getTemplateDir(), fileName);
	}

	@Override
	public int size() {
		return numberOfFiles;
	}

	@Override
	public long getLength() {
		return lengthOfFiles;
	}

	@Override
	public boolean getDriveRightOrLeft() {
		return engine.config.nationalConventions.driveRightOrLeft;
	}

	@Override
	public WorkDay getWorkDay() {
		return engine.config.nationalConventions.workday;
	}

	/**
	 * a file in the project's temp folder, or in the user folder when there is no project
	 */
	@Override
	public File newTempFile(String fileName) {
		if (files == null) {
			return GCFReaderConfiguration.getUserDirFile(fileName);
		}
		return new File(files.getTempDir(), fileName);
	}

	@Override
	public boolean log(Object message) {
		// With no log callback, every message counts as accepted, so the export carries on.
		if (this.log != null)
			return this.log.test(message);

		return true;
	}

	@Override
	public Object getCanvas() {
		return node;
	}

	@Override
	public GCFM_CRM getCRM() {
		return engine.crm;
	}
	
	@Override
	public Function<RawTrafficDataPlusFilename, File> getFileHasImageFunction() {
		// Each call builds a new function bound to the engine and the project files, which may be
		// null.
		return new FileHasImageFunction(engine, files);
	}

	@Override
	public String getGCTraffic() {
		return engine.config.getGCTraffic().getFullURL();
	}

	@Override
	public WebLocalFiles getWebLocalFiles() {
		return engine.config.webLocalFiles;
	}

	@Override
	public Properties getProperties(String resourceType, String resourceName) throws Exception {
		ConfigPropertiesFile configFile = null;
		// Any exception from valueOf means the type is not a config file, so resourceName is then
		// read as a classpath resource path.
		try {
			configFile = ConfigPropertiesFile.valueOf(resourceType);
		} catch (Exception e) {
			// we're dealing with a resource file
		}

		if ( configFile != null ) {
			if ( configFile == ConfigPropertiesFile.organizations ) {
				// For organizations, resourceName must parse as a long organization ID, or
				// NumberFormatException reaches the caller. The parent folder is created before
				// the check, and a missing file gives null rather than empty properties.
				File propsFile = engine.config.getOrganizationConfig(Long.parseLong(resourceName));
				propsFile.getParentFile().mkdirs();
				if ( propsFile.exists() ) {
					return CopyUtils.loadProperties(propsFile);
				} else {
					return null;
				}
			} else {
				return engine.config.loadPropertiesFromConfigFile(configFile, false);
			}
		} else return getPropertiesFromResourceFile(resourceName);
	}

	private Properties getPropertiesFromResourceFile(String propsUrl) throws IOException {
		// Per Class.getResourceAsStream, a path without a leading "/" is resolved against this
		// class's package, and a missing resource gives null.
		InputStream input = getClass().getResourceAsStream(propsUrl);

		if (input == null) return null;

		Properties props = new Properties();
		try {
			props.load(input);
		} finally {
			// The stream is closed even when load throws.
			input.close();
		}
		return props;
	}

	@Override
	public File convertHTMLToPDF(File html, boolean portraitOrLandscape) throws Exception {
		return (html_2_pdf != null)
				?
				html_2_pdf.apply(html, portraitOrLandscape)
				:
				null
				;
	}

	@Override
	public RelayService_Config getRelayConfig() {
		return engine.config.getRelayService();
	}
}
