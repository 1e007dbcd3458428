/*
 * Exports the axle detections on sensors A and B as detection clusters, in one of five formats
 * chosen by the user. canExport has to run first: it checks that the header supports
 * detection-to-vehicle conversion, then loads the user parameters and the unit choice into the
 * shared options object. doExport builds a context, and the chosen ABHitFormat makes the output
 * file and a cluster consumer. It copies spacing, lockout, QC and signal-delay settings into a
 * receiver, pushes every observation through it, then closes the receiver and the consumer. The
 * debug format also tallies clusters by detection count and appends that table on close.
 */
package solvedex.gcfreader.exports.single;

import com.wellalin.trafficsensors2.DetectionCluster;
import com.wellalin.trafficsensors2.DetectionEvent;
import com.wellalin.trafficsensors2.DetectionToVehicleAlgorithmConversionOptions;
import com.wellalin.trafficsensors2.DetectionToVehicleAlgorithmEventReceiver;
import com.wellalin.trafficsensors2.DetectionToVehicleAlgorithmOptions;
import com.wellalin.trafficsensors2.TypicalDetectionClusterFilterEnum;
import com.wellalin.trafficsensors2.io.DetectionClusterMatchMatrixTablePrinter;
import com.wellalin.trafficsensors2.io.DetectionClusterPerformanceCSVPrinter;
import com.wellalin.trafficsensors2.io.DetectionClusterPerformanceHTMLPrinter;
import com.wellalin.trafficsensors2.io.DetectionClusterRawTrafficDataPrinter;
import com.wellalin.trafficsensors2.io.DetectionClusterSVGFilePrinter;

import solvedex.gcf.export.FileExportInfo;
import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.single.SingleFileExport;
import solvedex.gcfreader.Detections2VehiclesHelper;
import solvedex.gcfreader.exports.FileExportContextUserParam;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.WKTimelessFileID;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * Exports axle hits on detectors A and B
 *
 */
public class CSVAxleABHits extends GCFM_SingleFileExport 
{

	@Override
	public String getId() 
	{
		return "csv_abhits";
	}

	@Override
	public String getDescription() 
	{
		return "Axle Hits on AB Detectors";
	}

	@Override
	public String getOrigin() 
	{
		return null;
	}

	@Override
	public String getExt() 
	{
		// The extension follows the format held in options, so it reflects the user's choice only
		// after canExport has applied the parameters.
		return options.format.getExt();
	}

	@Override
	public FileExportMainDataEnum getMainData() 
	{
		return FileExportMainDataEnum.rawcount;
	}

	
	/**
	 * One options object per exporter instance, filled by canExport and read by doExport; values
	 * set by one run stay in place for the next unless overwritten.
	 */
	public final CSVAxleABHitsOptions options = new CSVAxleABHitsOptions();
	
	@Override
	public List<FileExportContextUserParam.FileExportParam> getParamsOptions() 
	{
		List<FileExportContextUserParam.FileExportParam> result = new ArrayList<>();
		
		// These offered defaults match the option field defaults: debug format, no filter, one
		// page.
		result.add(FileExportContextUserParam.FileExportParam.createAsEnum("format", "Format variant",ABHitFormat.values(),ABHitFormat.debug));
		
		result.add(FileExportContextUserParam.FileExportParam.createAsEnum("filter", "Filter",TypicalDetectionClusterFilterEnum.values(),TypicalDetectionClusterFilterEnum.none));
		result.add(new FileExportContextUserParam.FileExportParam("filterparam", String.class, "Filter param", null));

		result.add(new FileExportContextUserParam.FileExportParam("useonepage", Boolean.class, "Use a single page in the output (HTML variants only)", true));

		return result;
	}

	
	@Override
	public SingleFileExport.CannotExportData canExport(RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader) 
	{
		// Returns code 123 when the header cannot feed the detection-to-vehicle conversion;
		// options are then left unchanged.
		if(!Detections2VehiclesHelper.canExport(data.data.header))
			return super.createCannotExportData(data, 123, null);
		// Only names present in the parameters are overwritten, so settings not given keep their
		// earlier values.
		options.set(super.getUserParam());
		options.metricOrUSC = super.useMetricUnits();
		return null;
	}

	public static class CSVAxleABHitsOptions extends DetectionToVehicleAlgorithmOptions
	{
		public final DetectionToVehicleAlgorithmConversionOptions.FilterHourOfDay filterhours = new DetectionToVehicleAlgorithmConversionOptions.FilterHourOfDay();
		
		/**
		 * Names are matched after trimming and lowercasing, and values are parsed strictly, so a
		 * bad number or an unknown enum name throws out of canExport. Unrecognised names are
		 * handed to QC.setFrom.
		 */
		private void set(FileExportContextUserParam userParam)
		{
			if(userParam==null)
				return;
			int filterhours_start = 0;
			int filterhours_duration = 0;
			for(String nvField : userParam.getNames())
			{
				String name = nvField.trim().toLowerCase();
				String value = userParam.getNamedValue(nvField);
				if(name.equals("format"))
					this.format = ABHitFormat.valueOf(value);
				else if(name.equals("sensorspacing"))
					this.SPACING.set(Double.parseDouble(value));
				else if(name.equals("lockout"))
					this.LOCKOUT_A = this.LOCKOUT_B = Long.parseLong(value);
				else if(name.equals("a_lockout"))
					this.LOCKOUT_A = Long.parseLong(value);
				else if(name.equals("b_lockout"))
					this.LOCKOUT_B = Long.parseLong(value);
				else if(name.equals("a_signaldelay"))
					SIGNAL_DELAY.setA(Integer.parseInt(value));
				else if(name.equals("b_signaldelay"))
					SIGNAL_DELAY.setB(Integer.parseInt(value));
				else if(name.equals("filter"))
					filter = TypicalDetectionClusterFilterEnum.valueOf(value);
				else if(name.equals("filterparam"))
					filterParam = value;
				else if(name.equals("printsvgmatrix"))
				{
					// The value true selects the kph matrix; any other value must be an exact enum
					// constant name.
					if(value.equalsIgnoreCase("true"))
						printSVGMatrix = DetectionClusterMatchMatrixTablePrinter.PrintWhatMatrixValueEnum.kph;
					else
						printSVGMatrix = DetectionClusterMatchMatrixTablePrinter.PrintWhatMatrixValueEnum.valueOf(value);
				}
				else if(name.equals("filterhours_start"))
					filterhours_start = Integer.parseInt(value);
				else if(name.equals("filterhours_duration"))
					filterhours_duration = Integer.parseInt(value);
				else if(name.equals("useonepage"))
					this.useOnePage = value.equalsIgnoreCase("true");
				else
					this.QC.setFrom(name, value);
			}
			// The hour filter changes only when the duration is positive; for example, start 7
			// with duration 0 leaves filterhours as it was.
			if(filterhours_duration > 0)
				filterhours.set(filterhours_start, filterhours_duration);
		}

		public ABHitFormat format = ABHitFormat.debug;
		public boolean useOnePage = true;
		
		//used by the SVG and table variants
		public boolean metricOrUSC = true;
		
		//used by the SVG variant only
		public DetectionClusterMatchMatrixTablePrinter.PrintWhatMatrixValueEnum printSVGMatrix = null;

		public TypicalDetectionClusterFilterEnum filter = TypicalDetectionClusterFilterEnum.none;
		public String filterParam;
	}
	
	@Override
	protected File doExport(RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader, File toDir) throws Exception 
    {

		long firstTime = Long.MAX_VALUE;
		for(VehicleRec obs : data.data.observations())
		{
			if(obs.getTime() < firstTime)
				firstTime = obs.getTime();
		}
		
		// The context carries options and station ID to the format; toFile must be set before
		// createConsumer, because the printers open that file.
		ABHitFormatContext context = new ABHitFormatContext(options,data.getStationID());
		context.toFile = options.format.createFile(this, toDir, context.stationID,getId());
		// The stylesheet is passed to the svg printer through context.cssFile.
		context.cssFile = super.getContext().getWebLocalFiles().getCBIncludes("abhits.css");
		Consumer<DetectionCluster> out = options.format.createConsumer(context);

		try{
		// The receiver hands each finished cluster to out, which writes or tallies it.
		DetectionToVehicleAlgorithmEventReceiver receiver = new DetectionToVehicleAlgorithmEventReceiver(out);
		
      	//copy our settings to the receiver
      	receiver.getOptions().SPACING.copyFrom(options.SPACING);
      	
      	// Lockouts are copied only when positive, so zero or a negative value keeps the receiver's
      	// own setting.
      	if(options.LOCKOUT_A>0)
      		receiver.getOptions().LOCKOUT_A = options.LOCKOUT_A; 
      	if(options.LOCKOUT_B>0)
      		receiver.getOptions().LOCKOUT_B = options.LOCKOUT_B;
      	  
        receiver.getOptions().QC.setFrom(options.QC);
        receiver.getOptions().SIGNAL_DELAY.copyFrom(options.SIGNAL_DELAY);
        try
        {
        	// The inner finally closes the receiver before the outer finally closes the consumer,
        	// whether or not pushAll throws.
        	receiver.pushAll(data.data.observations(),options.filterhours.asIntFunction());
        }
        finally
        {
        	receiver.close();
        }
		}finally
		{
			// Only consumers that are AutoCloseable are closed here, such as
			// DetectionClusterPrinter, which writes its summary table on close.
			if(out instanceof AutoCloseable)
			{
				AutoCloseable c = (AutoCloseable)out;
				c.close();
			}
		}
		// Returns the main output file; for svg this is index.html inside the svg subdirectory.
		return context.toFile;
	}
	
	/**
	 * Bundles what a format needs to build its file and its consumer; doExport sets options and
	 * station ID, then toFile, then cssFile.
	 */
	static class ABHitFormatContext
	{
		File toFile;
		File cssFile;
		final String stationID;
		final CSVAxleABHitsOptions options; 
		private ABHitFormatContext(CSVAxleABHitsOptions o,String sID) 
		{
			this.options = o;
			this.stationID=sID;
		}

		/** 
		 * Get a filter of type <code>Predicate&lt;DetectionCluster&gt;</code>
		 * @return The filter
		 */
		public Predicate<DetectionCluster> newFilter()
		{
			// Each call builds a new predicate from the selected filter and its parameter.
			return options.filter.create(options.filterParam);
		}
	}
	
	/**
	 * Each constant supplies an extension, an output file and a cluster consumer; debug is the
	 * default in both the options and the offered parameters.
	 */
	enum ABHitFormat
	{ 
		gcf()
		{
			@Override
			public String getExt() 
			{
				return "txt";
			}
			@Override
			public File createFile(FileExportInfo caller, File toDir, String stationID,String key) throws Exception
			{
				// The file name is the timeless raw-data name for the station with the
				// recentpacket ID, used as-is with nothing appended.
				RawTrafficDataFilename fileName = RawTrafficDataFilename.createTimeless(stationID,WKTimelessFileID.recentpacket);
				return new File(toDir, fileName.toString());
			}
			@Override
			public Consumer<DetectionCluster> createConsumer(ABHitFormatContext context) throws Exception 
			{
				DetectionClusterRawTrafficDataPrinter result = 
						new DetectionClusterRawTrafficDataPrinter(context.toFile, context.stationID, null, null);
				// The spacing value and the QC object are each passed twice, filling paired
				// parameters, along with both signal delays and both lockouts.
				result.setSensorSpacing(context.options.SPACING.getAsDouble(), context.options.SPACING.getAsDouble(),
						context.options.SIGNAL_DELAY.get(true), context.options.SIGNAL_DELAY.get(false), 
						context.options.LOCKOUT_A, context.options.LOCKOUT_B, 
						context.options.QC, 
						context.options.QC);
				
				return result;
			}
		}
		,
		svg()
		{
			@Override
			public String getExt() 
			{
				return "html";
			}
			@Override
			public File createFile(FileExportInfo caller, File toDir, String stationID,String key) throws Exception
			{
				//special, as we create a subdirectory
				File svgDir = new File(toDir,"svg");
				// The result of mkdir is not checked, so an existing svg directory is simply
				// reused.
				svgDir.mkdir();
				return new File(svgDir,"index."+this.getExt());
			}
			@Override
			public Consumer<DetectionCluster> createConsumer(ABHitFormatContext context) throws Exception
			{
				DetectionClusterSVGFilePrinter result = 
						new DetectionClusterSVGFilePrinter(
								context.toFile.getParentFile(), context.cssFile, context.newFilter());
				result.options.printMatrixType = context.options.printSVGMatrix;
				result.options.metricOrUSC = context.options.metricOrUSC;
				result.options.useOnePage=context.options.useOnePage;
				result.options.setTimeScaleFromSensorSpacing(context.options.SPACING.getAsDouble());
				return result;
			}
		}
		,
		debugtablehtml()
		{
			@Override
			public String getExt() 
			{
				return "html";
			}
			@Override
			public File createFile(FileExportInfo caller, File toDir, String stationID,String key) throws Exception
			{
				RawTrafficDataFilename fileName = RawTrafficDataFilename.createTimeless(stationID,WKTimelessFileID.recentpacket);
				// The same timeless raw-data name as gcf, with .html appended.
				return new File(toDir, fileName.toString() + ".html");
			}
			@Override
			public Consumer<DetectionCluster> createConsumer(ABHitFormatContext context) throws Exception 
			{
				return new DetectionClusterPerformanceHTMLPrinter(context.toFile,context.newFilter(),context.options.metricOrUSC);
			}
		}
		,
		debugtable()
		{
			@Override
			public String getExt()
			{
				return "csv";
			}
			@Override
			public File createFile(FileExportInfo caller, File toDir, String stationID,String key) throws Exception
			{
				RawTrafficDataFilename fileName = RawTrafficDataFilename.createTimeless(stationID,WKTimelessFileID.recentpacket);
				// The same timeless raw-data name as gcf, with .csv appended.
				return new File(toDir, fileName.toString() + ".csv");
				
			}
			@Override
			public Consumer<DetectionCluster> createConsumer(ABHitFormatContext context) throws Exception 
			{
				return new DetectionClusterPerformanceCSVPrinter(context.toFile,context.newFilter(),context.options.metricOrUSC);
			}
		}
		, debug()
		{
			@Override
			public String getExt()
			{
				return "csv";
			}
			@Override
			public File createFile(FileExportInfo caller, File toDir, String stationID,String key) throws Exception
			{
				// Uses the shared naming helper, passing the export ID as the key.
				return GCFM_SingleFileExport.newFile(toDir, caller, stationID, key);
			}
			@Override
			public Consumer<DetectionCluster> createConsumer(ABHitFormatContext context) throws Exception 
			{
				return new DetectionClusterPrinter(context.toFile);
			}
		}
		;
		public abstract String getExt();
		public abstract File createFile(FileExportInfo caller,File toDir, String stationID,String key) throws Exception;
		public abstract Consumer<DetectionCluster> createConsumer(ABHitFormatContext context) throws Exception;
		
	}
	
	/**
	 * Does an indepth analysis of detections in a cluster
	 *
	 */
	static class DetectionClusterAnalysis implements Consumer<DetectionCluster>
	{
		/**
		 * Slots 0 to 49 tally clusters by their number of detections, and MAX, labelled 999, takes
		 * any cluster with 50 or more; for example, a 3-detection cluster updates items[3].
		 */
		final DetectionClusterAnalysisItem[] items = new DetectionClusterAnalysisItem[50];
		final DetectionClusterAnalysisItem MAX = new DetectionClusterAnalysisItem(999);
		
		DetectionClusterAnalysis()
		{
			for(int i=0;i<items.length;i++)
				items[i] = new DetectionClusterAnalysisItem(i);
		}
		@Override
		public void accept(DetectionCluster t) 
		{
			int d = t.numberOfDetections();
			if(d < items.length)
				items[d].add(t);
			else
				MAX.add(t);
		}
	}
	
	/**
	 * Dumps the overall statistics for a DetectionClusterAnalysis
	 *
	 */
	static class DetectionClusterAnalysisPrinter
	{
		private final PrintStream out;
		DetectionClusterAnalysisPrinter(PrintStream out)
		{
			this.out=out;
		}
		/**
		 * One CSV row in the column order of the header that print writes.
		 */
		private String toString(DetectionClusterAnalysisItem item)
		{
			StringBuilder result = new StringBuilder();
			result.append(item.numberOfDetections);
			result.append(',');
			result.append(item.countClusters);
			result.append(',');
			result.append(item.perfectClusters);
			result.append(',');
			result.append(item.usedDetections);
			result.append(',');
			result.append(item.unUsedDetections);
			result.append(',');
			result.append(item.coerced);
			return result.toString();
		}
		public void print(DetectionClusterAnalysis analysis)
		{
			out.println("Detections,Count,Perfect,Used,Unused,Coerced");
			for(DetectionClusterAnalysisItem item : analysis.items)
				out.println(toString(item));
			// The overflow row comes last, after all 50 counted slots.
			out.println(toString(analysis.MAX));
			out.flush();
		}
	}
	
	static class DetectionClusterAnalysisItem
	{
		public final int numberOfDetections;
		public DetectionClusterAnalysisItem(int num)
		{
			this.numberOfDetections=num;
		}
		public void add(DetectionCluster t)
		{
			// Used is the total minus unused; for example, 6 detections with 2 unused adds 4 used
			// and 2 unused, and the cluster is not counted as perfect.
			this.countClusters++;
			int unused = t.countUnusedDetections();
			int used = t.numberOfDetections()-unused;
			this.usedDetections+=used;
			this.unUsedDetections +=unused;
			if(unused==0)
				this.perfectClusters++;
			// Counts clusters that have any coercion set, whatever its kind.
			if(t.coercedBy!=null)
				this.coerced++;
		}
		public int countClusters;
		public int perfectClusters;
		public int usedDetections;
		public int unUsedDetections;
		public int coerced;
	}
	
	/**
	 * Business logic to print info to a simple CSV format.  Not highly formatted! 
	 */
	@SuppressWarnings("resource") 
	static class DetectionClusterPrinter implements Consumer<DetectionCluster>,AutoCloseable
	{
		private final PrintStream out;
		private final DetectionClusterAnalysis analysis = new DetectionClusterAnalysis();
		/**
		 * True writes km/h with millimetres; false writes mph with inches, in both cluster and
		 * event rows.
		 */
		public boolean metricOrUSC = true;
		DetectionClusterPrinter(File toFile) throws FileNotFoundException
		{
			// Opening the stream overwrites any existing file. The header names six columns, but
			// cluster and event rows run to eleven.
			this.out = new PrintStream(toFile);
			this.out.println("ID,OffsetTime,Detector,InterTime,SpeedKph,DistM");
		}
		
		/**
		 * Form the cluster title line.
		 */
		private String formatClusterLine(DetectionCluster t)
		{
			// Cluster row columns: ID, quoted first time, two empty columns, speed, wheelbase,
			// axle count, removed on A, removed on B, unused count and coercion name; zero counts
			// stay blank.
			StringBuilder line = new StringBuilder();
			line.append(t.ID);
			line.append(',');
			line.append('"');
			line.append(RawFmtUtils.ISO8601_TIMEONLY_format(t.firstTime())); 
			line.append('"');		
			line.append(',');
			line.append(',');
			line.append(',');
			if(metricOrUSC)
			{
				line.append(t.speedKphAsInt());
				line.append(',');
				line.append(t.wbaseMM());
			}
			else
			{
				line.append(t.speedMphAsInt());
				line.append(',');
				line.append(t.wbaseIn());
			}
			line.append(',');
			line.append(t.naxles());
			
			line.append(',');
			if(t.A().removed>0)
				line.append(t.A().removed);
			line.append(',');
			if(t.B().removed>0)
				line.append(t.B().removed);
			line.append(',');
			if(t.countUnusedDetections()>0)
				line.append(t.countUnusedDetections());
			line.append(',');
			if(t.coercedBy!=null)
				line.append(t.coercedBy.name());
			
			return line.toString();
		}
		
		private String formatEventLine(DetectionEvent evt)
		{
			StringBuilder line = new StringBuilder();
			line.append(',');
			line.append(evt.offsetTime());
			line.append(',');
			line.append(evt.detectorID);
			line.append(',');
			if(evt.interTime()>0)
				line.append(evt.interTime());
			line.append(',');
			if(evt.pairing!=null)
			{
				// Speed is rounded to the nearest whole number and written only when the event has
				// a pairing.
				if(metricOrUSC)
					line.append((int)Math.rint(evt.pairing.speedKph()));
				else
					line.append((int)Math.rint(evt.pairing.speedMph()));
			}
			line.append(',');
			// Spacing is written only for detector 0 events with a positive pairing spacing; for
			// example, 1.2 m gives 1200 mm, or rint(47.244) = 47 inches.
			if(evt.detectorID==0 && evt.pairing!=null && evt.pairing.spacingM()>0)
			{
				if(metricOrUSC)
					line.append((int)Math.rint(evt.pairing.spacingM()*1000));
				else
					line.append((int)Math.rint(evt.pairing.spacingM()*39.3701)); //meters to USC inches
			}
			line.append(',');
			// The padding commas put the added flag in the eleventh column, the same column as the
			// cluster row's coercion name.
			line.append(',');line.append(',');line.append(',');line.append(',');
			if(evt.wasAdded())
				line.append("added");
			return line.toString();
		}
		
		
		@Override
		public void accept(DetectionCluster t) 
		{	
			// Tallies the cluster before printing it, so the summary covers every cluster
			// accepted.
			analysis.accept(t);

			out.println(formatClusterLine(t));
			for(DetectionEvent evt : t)
				out.println(formatEventLine(evt));
			// A blank line separates one cluster block from the next.
			out.println();    
		}
		
		@Override
		public void close() throws Exception 
		{	
			// The summary follows a blank line after all cluster blocks; the stream is closed even
			// if printing the summary throws.
			out.flush();
			try{
				out.println();
				DetectionClusterAnalysisPrinter analysisPrinter = new DetectionClusterAnalysisPrinter(out);
				analysisPrinter.print(analysis);
			}finally{
				out.close();
			}
		}

	}
}
