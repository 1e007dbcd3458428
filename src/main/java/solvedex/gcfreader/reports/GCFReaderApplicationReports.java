package solvedex.gcfreader.reports;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.domod.SolveDexProject;
import solvedex.formats.io.RawTrafficDataFileTXTAsyncDecoder;
import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportFragment;
import solvedex.formats.reports.NumericReportFragment_Async;
import solvedex.formats.reports.NumericReportFragment_AsyncReceiver;
import solvedex.formats.reports.NumericReportID;
import solvedex.formats.reports.TemplateManifest;
import solvedex.formats.reports.TextReportData;
import solvedex.formats.reports.TextReportFragment;
import solvedex.formats.reports.TextReportID;
import solvedex.formats.reports.compiler.NumericReportEncoderEnum;
import solvedex.formats.reports.numeric.aadt_time;
import solvedex.formats.reports.numeric.channel_motorized_time;
import solvedex.formats.reports.numeric.channel_tf_time;
import solvedex.formats.reports.numeric.motorized_time;
import solvedex.formats.reports.numeric.peds_time;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.ChannelLaneData;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.operators.RebuildHourlyTalliesFromVehicles;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * A class for managing all of the Reports functionality of GCF.
 *
 * What this class does:
 *  - maintain the collection of reports selected for the project (in the collection of options files)
 *  - load and save report options
 *  - build numeric and text reports from raw traffic data files
 *  - manages the collection of report and sparkline PNG files
 *
 */
public class GCFReaderApplicationReports
{
	public static final String		TEMPLATE_HTML = "template.html" ;
	public static final String		TEMPLATE_MANIFEST = "manifest.properties" ;
	public static final String		TEMPLATE_CONTENT = "content.properties" ;

	private final File boundDir ;
	private final File downloadsTempDir ;
	private final File jsLibDir ;	
	private final NumericReportIDFactory		reportIDFactory ;

	private final File fragmentDir;
	private final File templateDir;
	
	private final File userSelected ;

	/** Loads the known header of a station by its ID, used to fill in channel data
	 * missing from a raw file's own header.
	 */
	private final Function<String,RawTrafficDataHeader> headerLoader ;

	public File getGCF(String fileName){ return new File(boundDir, fileName); }

	public void setAsyncProgressCallback(java.util.function.Consumer< RawTrafficDataFileTXTAsyncDecoder.CurrentRawFilePosition > cb){ reportAsyncLoaderCallback = cb ; }
	private Consumer< RawTrafficDataFileTXTAsyncDecoder.CurrentRawFilePosition > reportAsyncLoaderCallback ;

	public GCFReaderApplicationReports(File			dl,
									   File			boundDir,
									   File			fragDir,
									   File			userSelected,
									   File			tmDir, 
									   File 		jsLibDir, 
									   boolean		addUnreleasedReports,
									   Function<String,RawTrafficDataHeader> headerLoader)
	{
		   this.downloadsTempDir = dl ;
		   this.boundDir = boundDir ; 
		   this.fragmentDir = fragDir ; 
		   this.userSelected = userSelected ; 
		   this.templateDir = tmDir ; 
		   this.jsLibDir = jsLibDir ;
           this.headerLoader = headerLoader ;
		
		// register all the templates we can offer the user.
	   	   reportIDFactory = new NumericReportIDFactory() ;
		   reportIDFactory.addUnreleasedReports = addUnreleasedReports ; 
	}

	/**
	 * @return the jsLibDir
	 */
	public File getJsLibDir(){ return jsLibDir ; }

	public File getReportOptions(String reportKey){ return new File(userSelected, reportKey + ".properties") ; }

	private Properties loadProperties(String reportKey)
	{
		Properties		result ;
		File			optsFile = getReportOptions(reportKey) ;
		if (optsFile.exists())
		{
			try
			{
				result = CopyUtils.loadProperties(optsFile) ;
			}
			catch(Exception e)
			{
				// An unreadable options file is treated like a missing one, so the report runs
				// with default options and gives no error.
				result = new Properties() ;
			}
		}
		else
		{
			result = new Properties() ;
		}
		return result ;
	}

	/** a convenience API for users of this code (GCFApp) to get the Options
	 * for a given reportKey
	 * 
	 * @param reportKey
	 */
	public Properties getFragmentComputationOptions(String reportKey){ return loadProperties(reportKey) ; }

	public ReportDataAndOptionsFromCache getNumericReportDataFromCache(String reportKey,
	                                                                   RawTrafficDataFilename fileName,
	                                                                   GCFReaderApplicationReportsCache	cache) throws Exception
	{
		Properties				props = getFragmentComputationOptions(reportKey) ;
		ReportDataAndOptionsFromCache result = new ReportDataAndOptionsFromCache(reportKey, props) ;

		// A cached null means nothing is stored for this file and report, so the report is rebuilt
		// and stored again, even when the last build also produced no data.
		result.reportData = cache.get(reportKey, fileName) ;
		if (result.reportData == null)
		{
			// not cached yet: build the report and store it in the cache
			NumericReportDataPlusOptions d = getNumericReport(fileName, reportKey, result.opts) ;
			// A report that can't be built stores null data, so the cache still records the
			// attempt together with the options used.
			result.reportData = (d != null) ? d.data : null ;
			result.cacheFile = cache.put(fileName, reportKey, result.opts, result.reportData) ;
		}
		return result ;
	}

	public AxisCommonScale getAxisCommonScale(String reportKey)
	{
		FragmentComputationOptions		opts = new FragmentComputationOptions(reportKey, this.getFragmentComputationOptions(reportKey)) ;
		return new AxisCommonScale(opts) ;
	}

	public void storeAxisCommonScale(AxisCommonScale scale) throws IOException
	{
		// The scale writes into the options object built over these same properties, so storing
		// props afterwards persists the scale along with every other option already in the file.
		Properties		props = loadProperties(scale.getFragmentID()) ;

		FragmentComputationOptions		opts = new FragmentComputationOptions(scale.getFragmentID(), props) ;
		scale.saveTo(opts) ;
		// dump to disk!
		File dataFile = getReportOptions(scale.getFragmentID()) ;		
		CopyUtils.storeProperties(props, dataFile, null);
	}

	public File getHTMLReport(String rawFileName, String reportKey)
	{
		return getReportFile(rawFileName, reportKey, "html");
	}

	public File getReportFile(String rawFileName, String reportKey, String extension)
	{ 
		// Replaces the last three characters of the raw file name with the extension, so the name
		// must end in a three-character extension. For example, a raw name ending in ".txt" with
		// extension "png" gives the same name ending in ".png". Names shorter than three
		// characters throw.
		StringBuilder html = new StringBuilder(rawFileName.substring(0, rawFileName.length()-3)) ;
		html.append(extension) ;

		File reportDir = new File(downloadsTempDir, reportKey) ;	
		// Creates the per-report directory on every lookup, even when the caller only wants to
		// delete a file from it.
		reportDir.mkdirs() ;	

		return new File(reportDir, html.toString()) ;
	}

	public File getSparklineFile(RawTrafficDataFilename rawTrafficDataFilename, String reportKey)
	{ 
		return getReportFile(rawTrafficDataFilename.toString(), reportKey, "png") ; 
	}

	/** Deletes the PNG and encoded report files of a raw file from every report directory.
	 * 
	 * @param rawFileName the raw file whose report files are deleted
	 * @return the number of files deleted
	 */
	public int deleteReportFiles(String rawFileName)
	{
		int result = 0 ;

		// Every subdirectory of the downloads directory is treated as a report key, so files are
		// deleted from any directory placed there. listFiles returns null if the directory is
		// missing, which makes this loop throw.
		for(File reportKeyDir : downloadsTempDir.listFiles())
		{
			if ( reportKeyDir.isDirectory() )
			{
				// The PNG is the sparkline; the loop below covers each encoded report format by
				// its file extension. A file that doesn't exist simply isn't counted.
				boolean didDelete = getReportFile(rawFileName, reportKeyDir.getName(), "png").delete() ;
				if ( didDelete ){ ++result ; }

				for(NumericReportEncoderEnum nee : NumericReportEncoderEnum.values())
				{
					didDelete = getReportFile(rawFileName, reportKeyDir.getName(), nee.fileExtension).delete() ;
					if ( didDelete ){ ++result ; }
				}
			}
		}

		return result ;
	}

	/** This detector QC report should have an interface defined here like all the other ones. */
	public KLUDGE_DetectorQCReports getDetectorQCReports(File rtdF) throws Exception
	{
		RawTrafficData		rtd = RawTrafficDataFileTXTDecoder.loadFromFile(rtdF, true) ;
		RawTrafficDataFilename	rtdfn = new RawTrafficDataFilename(rtdF.getName()) ;
		KLUDGE_DetectorQCReports		result = new KLUDGE_DetectorQCReports() ;

		// in a perfect world, these report IDs would exist in a factory or enum somewhere
		NumericReportID		id1 = new NumericReportID("detectorlockout_timing") ;
		NumericReportID		id2 = new NumericReportID("channel_count_time") ;
		NumericReportFragment		report1 = id1.create() ;
		NumericReportFragment		report2 = id2.create() ;

		FragmentComputationOptions		opts1 = null ;

		if (report1.doInit(rtdfn, rtd, opts1)) { result.detectorlockout_timing = report1.doCreate(rtdfn, rtd) ; }

		FragmentComputationOptions		opts2 = null ;

		if (report2.doInit(rtdfn, rtd, opts2)) { result.channel_count_time = report2.doCreate(rtdfn, rtd) ; }

		return result ;
	}

	public class KLUDGE_DetectorQCReports
	{
		public NumericReportData detectorlockout_timing ;
		public NumericReportData channel_count_time ;
	}

	public static class NumericReportDataPlusOptions
	{
		public NumericReportFragment report = null ;
		public FragmentComputationOptions opts ;
		public NumericReportData data ;
	}

	public static interface ScatterChartPrinter
	{
		public void printScatterChart(String chartTitle,
		                              String chartSubTitle, Map< String, Iterable<Double[]> > data2Print,
		                              File pngFile) throws Exception ;

		public void printLineChart(String chartTitle,
		                           String chartSubTitle,
		                           NumericReportData d,
		                           File pngFile) throws Exception ;
	}

	public NumericReportDataPlusOptions getNumericReport(RawTrafficDataFilename rtdfn,
	                                                     String reportKey,
	                                                     Properties optsProps) throws Exception
	{
		return this.getNumericReport(rtdfn, reportKey, optsProps, null) ;
	}

	public NumericReportDataPlusOptions getNumericReport(RawTrafficDataFilename rtdfn,
	                                                     String reportKey,
	                                                     Properties optsProps,
	                                                     Consumer<FragmentComputationOptions> applyOpts) throws Exception
	{
		NumericReportDataPlusOptions	result = new NumericReportDataPlusOptions() ;

		// TF reports have keys generated from a time factor value and are built by channel_tf_time
		// itself rather than through NumericReportID.
		if (channel_tf_time.matches(reportKey))
		{
			result.report = channel_tf_time.create(reportKey) ;
		}
		else
		{
			NumericReportID		id = new NumericReportID(reportKey) ;
			result.report = id.create() ;
			if (result.report == null){ return null ; }
		}

		File rawFile = getGCF(rtdfn.toString()) ;
		if (!rawFile.exists()){ return null ; }

		// Report defaults are created first, then the stored options override them, then applyOpts
		// has the last word.
		result.opts = result.report.createComputationOptions() ;
		result.opts.setAll(optsProps) ;
		if (applyOpts != null){ applyOpts.accept(result.opts) ; }

		if (result.report instanceof NumericReportFragment_Async)
		{
			NumericReportFragment_Async		areport = (NumericReportFragment_Async)result.report ;
			// A null receiver means the report declines these options, and the method returns null
			// without reading the file.
			NumericReportFragment_AsyncReceiver		callback = areport.newReceiver(rtdfn, result.opts) ;

			if (callback == null){ return null ; }

			// Timeless files carry no station ID, so no header is imputed for them.
			if (!rtdfn.isTimeless() && headerLoader != null)
			{
				RawTrafficDataHeader		imputedHeader = headerLoader.apply(rtdfn.getStationID()) ;
				if (imputedHeader != null){ callback.setImputedHeader(imputedHeader) ; }
			}

			RawTrafficDataFileTXTAsyncDecoder		decoder = new RawTrafficDataFileTXTAsyncDecoder(callback) ;

			// Progress is reported through the callback that is current at the moment the load
			// starts; a later change to it has no effect on this load.
			decoder.onUpdate = this.reportAsyncLoaderCallback ;
			decoder.load(rawFile) ;
			result.data = callback.getResult() ;
		}
		else
		{
			// fetch the raw traffic data, grr, an extra read just to inspect the timeline... hmmm
			RawTrafficData rtd = RawTrafficDataFileTXTDecoder.loadFromFile(rawFile, true) ;

			// The header is patched before doInit so that the report sees the imputed channel
			// directions and lanes.
			if (!rtdfn.isTimeless()){ checkImputeHeader(rtdfn.getStationID(), rtd.header) ; }

			if (result.report.doInit(rtdfn, rtd, result.opts))
			{
				result.data = result.report.doCreate(rtdfn, rtd) ;
			}
			else{ return null ; }
		}
		return result ;
	}

	private boolean checkImputeHeader(String stationID, RawTrafficDataHeader header)
	{
		if (headerLoader == null){ return false ; }

		RawTrafficDataHeader		imputedHeader = headerLoader.apply(stationID) ;

		if (imputedHeader == null){ return false ; }

		// iterate for every CD we have...
		for(ChannelData cd : header.S.getAllChannels())
		{
			ChannelData		 imputedChannel = imputedHeader.getChannel(cd.getChannelID()) ;
			if (imputedChannel != null)
			{
				// Only undefined fields are filled in, so directions and lanes already present in
				// the file are never overwritten. Channels with no match in the known header stay
				// unchanged.
				if (cd.to1.getDir() == ChannelDirEnum.undefined){ cd.to1.setDir(imputedChannel.to1.getDir()) ; }
				if (cd.to1.lane == ChannelLaneData.undefined){ cd.to1.lane = imputedChannel.to1.lane ; }
			}
		}

		return true ;	
	}

	public TextReportData getTextReport(RawTrafficDataFilename rtdfn, 
	                                    String reportKey, 
	                                    FragmentComputationOptions opts) throws Exception
	{
		TextReportID			id = new TextReportID(reportKey) ;
		TextReportFragment		report = id.create() ;

		if (report == null){ return null ; }

		// Unlike getNumericReport, there is no check that the file exists, so a missing file fails
		// inside the decoder.
		File rawFile = getGCF(rtdfn.toString()) ;

		RawTrafficData rtd = RawTrafficDataFileTXTDecoder.loadFromFile(rawFile, true) ;
		if (report.doInit(rtdfn, rtd, opts))
		{
			return report.doCreate(rtdfn, rtd) ;
		}

		return null ;
	}

	public NumericReportData getAADTData(RawTrafficDataFilename rtdfn) throws Exception
	{
		// Null options are passed on to setAll, so this works only if setAll accepts null.
		NumericReportDataPlusOptions result = getNumericReport(rtdfn, ReportsWeKnowAbout.aadt_time.name(), null) ;
		return (result != null) ? result.data : null ;
	}

	/** Chart data for a sparkline: the first of the default reports that yields data,
	 * in their default order, falling back to each report's plan B.
	 * 
	 * @param rawFileName
	 * @return the chart data, or null if the file doesn't exist or no report yields data
	 * @throws Exception 
	 */
	public NumericReportData getChartDataForTimeSpan(String rawFileName) throws Exception
	{
		// fetch the raw traffic data, grr, an extra read just to inspect the timeline
		File rawFile = getGCF(rawFileName) ;
		if (!rawFile.exists()){ return null ; }

		RawTrafficDataFilename rtdfn = new RawTrafficDataFilename(rawFileName) ;
		RawTrafficData rtd = RawTrafficDataFileTXTDecoder.loadFromFile(rawFile, true) ;

		// there are degrees of cool we'll settle for if the real deal is not available

		// PlanA
		for(ReportsWeKnowAbout rwka : ReportsWeKnowAbout.getDefaultTrafficProjectReports())
		{
			NumericReportData result = rwka.tryPlanA(rtdfn, rtd) ;
			if (result != null) { return result  ; }
		}
		// PlanB, the fallbacks that rework the loaded data first
		for(ReportsWeKnowAbout rwka : ReportsWeKnowAbout.getDefaultTrafficProjectReports())
		{
			NumericReportData result = rwka.tryPlanB(rtdfn, rtd) ;
			if (result != null) { return result  ; }
		}

		return null ;
	}

	public GCFReaderApplicationReports_VehicleRecDimensionalComputer getVehicleRecDimensionalAnalysis(RawTrafficDataFilename rawFilename,
	                                                                                                   ScatterChartPrinter printer)
	{
		return new GCFReaderApplicationReports_VehicleRecDimensionalComputer(this, rawFilename,printer) ;
	}

	/** Loads only the header of a raw file.
	 * 
	 * @param rawFileName
	 * @return the header, or null if the file doesn't exist
	 */
	public RawTrafficDataHeader getHeader(String rawFileName) throws Exception
	{
		File rawFile = getGCF(rawFileName) ;
		if (rawFile.exists())
		{
			return  RawTrafficDataFileTXTDecoder.loadFromFile(rawFile, false).header ;
		}

		return null ;
	}

	/** when the user "drags a report" it would be nice to do some work right here
	 * right now.  Sorry that this API wasn't standardized
	 * 
	 * @param templateID the report template ID
	 * @return the options file of the report
	 */
	public File addReportToProject(String templateID)
	{
		// only create the options file if missing (we should never be overwriting the entire config)
		File dataFile = getReportOptions(templateID) ;

		// An existing options file is kept as it is, so adding a report that is already in the
		// project keeps its settings.
		if (!dataFile.exists())
		{
			Properties props = new Properties() ;
			try
			{
				CopyUtils.storeProperties(props, dataFile, null);
			}
			catch(Exception ex)
			{
				throw new RuntimeException(ex) ;
			}
		}
		
		return dataFile ;
	}
	
	/** here is one of those future forward thinking idea's that I'm not sure has the generality
	 * it should.
	 * 
	 * @param TF_value the time factor the report is keyed by
	 * @param TF_minValue currently unused
	 */
	public void addTFReportToProject(String TF_value, double TF_minValue)
	{
		String virtualReportID = channel_tf_time.TFReportID.getKey(TF_value) ;
		// Removing the report first ensures the options file created below starts empty instead of
		// keeping old settings.
		this.removeReportFromProject(virtualReportID) ;
						
		// create a fresh options file for the report
		File dataFile = addReportToProject(virtualReportID) ;
		try
		{
			// Reads back the newly created file and writes it out again unchanged.
			Properties props = CopyUtils.loadProperties(dataFile);
			CopyUtils.storeProperties(props, dataFile, null);
		}
		catch(Exception ex)
		{
			throw new RuntimeException(ex) ;
		}
	}

	public boolean removeReportFromProject(String templateID)
	{
		File optionsFile = getReportOptions(templateID);
		File dir = new File(this.fragmentDir, templateID) ;
		
		//delete the left over files if there are any.
		if ( dir.exists() )
		{ 
			// Only files directly inside the directory are deleted. A nested directory prevents
			// the directory delete below from succeeding, and that failure is not reported.
			for(File f : dir.listFiles()){ f.delete() ; } 
		}
		
		dir.delete() ;
		// delete the properties file with the final IO statement
		return optionsFile.delete();
	}

	public List<String> getStandardReportsForProject() 
	{
		return _getStandardReportsForProject(new Function<String, Boolean>() {
			@Override
			public Boolean apply(String reportKey) {
				return true ;
			} });
	}

	public List<String> getTFReportsForProject()
	{
		return _getStandardReportsForProject(new Function<String, Boolean>() {
			@Override
			public Boolean apply(String reportKey) {
				return channel_tf_time.matches(reportKey);
			} });
	}

	private List<String> _getStandardReportsForProject(Function<String,Boolean> f)
	{
		List<String>	result = new ArrayList<>();
		
		if (!this.userSelected.exists()){ return result; }
		
		List<TemplateManifest>	manifests = new ArrayList<>() ;
		for(File propsFile : this.userSelected.listFiles())
		{
			if (propsFile.isFile() && propsFile.getName().endsWith(".properties"))
			{
				// The report key is the file name without ".properties", matching the name used by
				// getReportOptions.
				String key = propsFile.getName().substring(0, (propsFile.getName().length()-".properties".length())) ;
				TemplateManifest	mf = new TemplateManifest(key) ;						 					
				try
				{
					mf.loadFrom(CopyUtils.loadProperties(propsFile)) ;
					manifests.add(mf) ;
				}
				catch(Exception e)
				{
					// unreadable options files are skipped
				}
			}
		}

		for(TemplateManifest tm : manifests)
		{
			// The filter is applied to templateID as loaded from the manifest, which may differ
			// from the file-name key.
			if ( f.apply(tm.templateID ) )
			{ 
				result.add(tm.templateID) ; 
			}
		}
		
		return result;
	}

	public List<String> getAllNumericFragments(){ return reportIDFactory.get() ; }

	public void projectWasCreated(SolveDexProject project)
	{
		// the user just created a brand new project,
		// so, prepopulate it with the basics.
		for (GCFReaderApplicationReports.ReportsWeKnowAbout r : GCFReaderApplicationReports.ReportsWeKnowAbout.getDefaultTrafficProjectReports())
		{
			// Only the four defaults are added. pvrclassdifferences is left out of the defaults,
			// and its create returns null.
			this.addReportToProject(r.name()) ;
		}		
	}

	public static enum ReportsWeKnowAbout
	{
		aadt_time()
		{
			@Override
			public NumericReportFragment create() { return new aadt_time() ; }
		},
		motorized_time()
		{
			@Override
			public NumericReportFragment create() { return new motorized_time() ; }

			/* rebuild the hourly tallies from the vehicle records, then try again */
			@Override
			public NumericReportData tryPlanB(RawTrafficDataFilename rtdfn, RawTrafficData rtd) throws Exception
			{
				RebuildHourlyTalliesFromVehicles		rebuilder = new RebuildHourlyTalliesFromVehicles() ;
				rebuilder.operate(rtd) ;

				NumericReportFragment mt = create() ;
				if (mt.doInit(rtdfn, rtd, null))
				{
					return mt.doCreate(rtdfn, rtd) ;
				}

				return null ;
			}
		},
		peds_time()
		{
			@Override
			public NumericReportFragment create() { return new peds_time() ; }
		},
		channel_motorized_time()
		{
			@Override
			public NumericReportFragment create() { return new channel_motorized_time() ; }
		},
		pvrclassdifferences()
		{
			// Returns null, so tryPlanA on this constant would throw;
			// getDefaultTrafficProjectReports never includes it.
			@Override
			public NumericReportFragment create() { return null ; }
		} ;

		/** ReportKeys should have a common static way of building these different classes from enums, like this
		 */
		protected abstract NumericReportFragment create() ;

		/** Builds this report from the loaded data.
		 * 
		 * @return the report data, or null if the report can't be built from it
		 */
		public NumericReportData tryPlanA(RawTrafficDataFilename rtdfn, RawTrafficData rtd) throws Exception
		{
			NumericReportFragment mt = create() ;
			if (mt.doInit(rtdfn, rtd, null))
			{
				return mt.doCreate(rtdfn, rtd) ;
			}
			return null ;	
		}

		/** Fallback attempt when no report succeeded with plan A; none by default.
		 * 
		 */
		public NumericReportData tryPlanB(RawTrafficDataFilename rtdfn, RawTrafficData rtd)  throws Exception
		{
			// stub
			return null ;
		}

		public static List<ReportsWeKnowAbout> getDefaultTrafficProjectReports()
		{
			ArrayList<ReportsWeKnowAbout>	result = new ArrayList<>() ;
			result.add(aadt_time) ;
			result.add(motorized_time) ;
			result.add(peds_time) ;
			result.add(channel_motorized_time) ;

			return result ;
		}
	}
}
