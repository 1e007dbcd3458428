/*
 * Converts a traffic data file into an export format, using an export factory that is created by
 * class name. exec(String) decodes the input file and its parsed filename, then exec(rtd, ...)
 * gets a single-file exporter for formatKey. It initialises that exporter with the user parameter,
 * applies both filters and writes the result into tempDir. The static helpers create a throwaway
 * instance only to reach the factory. The two nested classes wrap factory exporters as
 * SingleFileExport and MultiFileExport entries for getAll.
 */
package solvedex.gcconvert;

import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.gcf.export.FileExportInfo;
import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.SolveDexExportFactory;
import solvedex.gcf.export.SolveDexExportInfo;
import solvedex.gcf.export.single.SingleFileExport;
import solvedex.gcfreader.exports.FileExportContext;
import solvedex.gcfreader.exports.multi.MultiFileExport;
import solvedex.gcfreader.exports.multi.MultiFileExportCallback;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class GCFileExporter {
	
	private final File inputGCFile;
	/**
	 * This initialiser runs for every instance, including the throwaway ones in the static
	 * helpers. A missing class or constructor surfaces as the constructor's Exception.
	 */
	private SolveDexExportFactory exportFactory = (SolveDexExportFactory) Class.forName(DEFAULT_EXPORT_CLASSNAME).getConstructor().newInstance();
	private final File tempDir;
	private final String formatKey;
	/**
	 * Passed unchanged as the units flag to the exporter's export call in exec.
	 */
	private boolean metricOrUSCustomary;
	
	// filters
	public Predicate<VehicleRec> vehicleFilter;
	/**
	 * Both filters are public, start unset and are handed to the exporter on each exec call.
	 */
	public Predicate<VehicleTallyRec> tallyFilter;
	

	public static final String DEFAULT_EXPORT_CLASSNAME = "com.wellalin.solvedex.fileconverters.TrafficServerExportFactory";
	
	private GCFileExporter() throws Exception {
		this(null,  null, null, null);
	}

	public GCFileExporter(File inputGCFile, String formatKey, File tempDir, Object o) throws Exception {
		this.inputGCFile = inputGCFile;
		this.tempDir = tempDir;
		this.formatKey = formatKey;
	}
	
	public static SolveDexExportFactory.SolveDexExportSingle newExportSingle(String formatKey) throws Exception {
		GCFileExporter e = new GCFileExporter();
		return e.exportFactory.newExportSingle(formatKey);
	}
	
	/**
	 * true lists the single-file formats and false the multi-file ones. A format key for which the
	 * factory returns no exporter is left out of the list.
	 */
	public static List<FileExportInfo> getAll(boolean singleOrMulti) throws Exception {
		GCFileExporter e = new GCFileExporter();
		ArrayList<FileExportInfo> result = new ArrayList<>();
		if(singleOrMulti) {
			for(String formatKey : e.exportFactory.getFormatKeys(true)) {
				SolveDexExportFactory.SolveDexExportSingle single = e.exportFactory.newExportSingle(formatKey);
				if(single != null) {
					result.add( new SolveDexExportSingleFileExportInfo(formatKey, single));
				}
			}
		} else {
			for(String formatKey : e.exportFactory.getFormatKeys(false)) {
				SolveDexExportFactory.SolveDexExportMulti multi = e.exportFactory.newExportMulti(formatKey);
				if(multi != null) {
					result.add( new SolveDexExportMultiFileExportInfo(formatKey, multi));
				}
			}
		}
		return result;
	}
	
	public void setUnits(boolean value) {
		this.metricOrUSCustomary = value;
	}
	
	public void setNativeOption(String key, String value) {
		//TODO: implement & detect supported options
		
	}

	/**
	 * Decodes the whole input file before exporting. The filename object is parsed from the file's
	 * name only, not its full path.
	 */
	public File exec(String userParam) throws Exception {
		// 1: load GCF file.
		RawTrafficDataFilename fileName = new RawTrafficDataFilename(inputGCFile.getName());
		RawTrafficData data = RawTrafficDataFileTXTDecoder.loadFromFile(inputGCFile, true);
		RawTrafficDataPlusFilename rtd = new RawTrafficDataPlusFilename(data, fileName);
		return exec(rtd, userParam);
	}

	/**
	 * A fresh exporter is made on every call, so init and the filters apply to this run only. The
	 * returned File is tempDir joined with the name that the exporter reports.
	 */
	public File exec(RawTrafficDataPlusFilename rtd, String userParam) throws Exception {
		// 2: run exporter
		SolveDexExportFactory.SolveDexExportSingle exporter = exportFactory.newExportSingle(formatKey);
		exporter.init(userParam);
		
		// configure filters
		exporter.setFilters(vehicleFilter, tallyFilter);
		
		String outputFileName = exporter.export(rtd.fileName, rtd.data, tempDir, metricOrUSCustomary);
		return new File(tempDir, outputFileName);
	}
	
	public static final class SolveDexExportSingleFileExportInfo extends SingleFileExport {

		private final String formatKey;
		private final SolveDexExportFactory.SolveDexExportSingle single;
		
		public SolveDexExportSingleFileExportInfo(String formatKey, SolveDexExportFactory.SolveDexExportSingle single) {
			this.formatKey = formatKey;
			this.single = single;
			// When single is null, info stays null, so getDescription and getExt need a non-null
			// exporter.
			if(single != null) {
				this.info = single.getInfo();
			}
		}
		
		private SolveDexExportInfo info;
		
		@Override public String getId() {
			return formatKey;
		}

		@Override public String getDescription() {
			return info.description;
		}

		@Override public String getExt() {
			return info.ext;
		}
		
		@Override public String getOrigin() {
			return null;
		}

		/**
		 * Ignores the data and the imputed header. It only forwards the user parameter to the
		 * wrapped exporter and always returns true.
		 */
		protected boolean init(String userParam, RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader) throws Exception {
			single.init(userParam);
			return true;
		}

		@Override public FileExportMainDataEnum getMainData() { return FileExportMainDataEnum.rawcount; }

		/**
		 * The units flag comes from the SingleFileExport base class rather than from this
		 * exporter's own setting.
		 */
		protected File doExport(RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader, File toDir) throws Exception {
			String result = single.export(data.fileName, data.data, toDir, super.useMetricUnits());
			return new File(toDir, result);
		}
		
	}

	public static final class SolveDexExportMultiFileExportInfo extends MultiFileExport {
		private final String formatKey;
		private final SolveDexExportFactory.SolveDexExportMulti multi;
		private final SolveDexExportInfo info;
		
		/**
		 * Called from getAll only with a non-null exporter, which matters because getInfo is read
		 * straight away.
		 */
		private SolveDexExportMultiFileExportInfo(String formatKey, SolveDexExportFactory.SolveDexExportMulti multi) {
			this.formatKey = formatKey;
			this.multi = multi;
			this.info = multi.getInfo();
		}
		
		@Override public String getId() {
			return formatKey;
		}

		@Override public String getDescription() {
			return info.description;
		}
		@Override public String getOrigin() { return null; }

		@Override public String getExt() {
			return info.ext;
		}

		@Override public FileExportMainDataEnum getMainData() {
			return FileExportMainDataEnum.rawcount;
		}

		/**
		 * Returns null when the wrapped exporter reports no file name. The context and callback
		 * are not passed to it.
		 */
		@Override protected File doExport(FileExportContext context, Iterable<MultiFileExportData> data, File toDir, MultiFileExportCallback callback) throws Exception {
			String result = multi.export(data, toDir, super.useMetricUnits());
			return result!=null ? new File(toDir, result) : null;
		}
	}
	
	
}
