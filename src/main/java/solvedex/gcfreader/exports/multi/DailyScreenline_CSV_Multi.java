/*
 * Builds one "daily screenline" CSV from raw counts, with one row per station. doExport groups
 * input file names by station ID, loads each group, and merges it with CombineChannels when it
 * holds several files. It then computes day-of-week, volume, speed and vehicle-class reports into
 * a OneFileResult and turns that into a CSV_ResultLine. The lines are sorted and passed to a
 * formatter, whose base class fixes the column layout in toHeader and toArray while the CSV
 * subclass only writes rows. printOne runs the same path for one dataset that is already loaded.
 */
package solvedex.gcfreader.exports.multi;

import solvedex.domod.ArrayToStringFunction;
import solvedex.formats.reports.numeric.channel_count_vclass;
import solvedex.formats.reports.numeric.channel_motorized_dow;
import solvedex.formats.reports.numeric.statsspeed_values_dirto;
import solvedex.formats.reports.numeric.statsvol_values_dirto;
import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcfreader.exports.FileExportContext;
import solvedex.gcfreader.exports.FileExportContextUserParam;
import solvedex.gcfreader.exports.multi.dailyscreenline.CSV_ResultLine;
import solvedex.gcfreader.exports.multi.dailyscreenline.OneFileResult;
import solvedex.gcfreader.exports.multi.dailyscreenline.OneLineDayForDirEnum;
import solvedex.gcfreader.exports.multi.dailyscreenline.OneLineForDirValues;
import solvedex.gcfreader.extensions.wellalin.ClientIdentifiers;
import solvedex.project.PsProjectCountData;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.operators.CombineChannels;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class DailyScreenline_CSV_Multi extends MultiFileExport {
	@Override
	public String getId() { return "csv_dailyscreenline"; }
	@Override
	public String getDescription() { return "Daily Screenline Analysis ["+getExt()+"]"; }
	@Override
	public String getOrigin() { return null; }
	@Override
	public String getExt() { return WKFileExportFormatEnum.csv.name(); }

	@Override
	public boolean getNeedsBodyData() { return false; }
	@Override
	public FileExportMainDataEnum getMainData() {
		return FileExportMainDataEnum.rawcount;
	}
	/**
	 * Groups file names by getStationID() exactly as returned, keeping duplicates and input order;
	 * a null ID becomes its own HashMap key. Each list holds at least one name, and its first name
	 * later labels the merged data.
	 */
	private Map<String, List<RawTrafficDataFilename>> computeFilesPerStation(Iterable<MultiFileExportData> data) {
		
		Map<String, List<RawTrafficDataFilename>> result= new HashMap<>();
		
		for(MultiFileExportData d : data) {
			
			List<RawTrafficDataFilename> files= result.get( d.getStationID() );
			
			if(files == null) {
				files = new ArrayList<>();
				result.put( d.getStationID() , files );
			}
			files.add( d.fileName );
			
		}

		return result;
		
	}
	/**
	 * A single file is loaded and returned directly; several files are all loaded first and then
	 * combined into one RawTrafficData.
	 */
	RawTrafficData merge(List<RawTrafficDataFilename> files, PsProjectCountData counts) throws Exception {
		if(files.size()==1) {
			return counts.getRawCountData( files.get(0) , true ).data;
			
		} else {
			//combine
			RawTrafficData[] inputs= new RawTrafficData[files.size()];
			for(int i=0;i<files.size();i++) {
				inputs[i] = counts.getRawCountData( files.get(i) , true ).data;
			}
			return CombineChannels.operate(inputs, false, null);
		}
	}
	/**
	 * Returns null when channel_motorized_dow produces nothing, and callers then drop that
	 * station. The null filter is passed on to the report computation. vclass stays unset when
	 * doInit returns false.
	 */
	private OneFileResult computeOneFileResult(RawTrafficData mergedData, RawTrafficDataFilename fileName) throws Exception {
		Predicate<VehicleRec> filter=null;
		channel_motorized_dow.channel_motorized_dow_result reportData = channel_motorized_dow.compute(fileName,mergedData,filter);
		if(reportData == null) return null;

		OneFileResult r=new OneFileResult();
		r.fileName=fileName;
		r.S = mergedData.header.S;
		r.channel_motorized_dow= reportData;
		r.vol_stats = statsvol_values_dirto.compute(fileName,mergedData);
		statsspeed_values_dirto s= new statsspeed_values_dirto();
		s.filter=null;
		r.speed_stats =  s.kludgeLoadResults(r.fileName, mergedData, s.createComputationOptions());
		
		channel_count_vclass vc= new channel_count_vclass();
		if(vc.doInit(r.fileName, mergedData, vc.createComputationOptions()))
			r.vclass = vc.doCreate(r.fileName,mergedData);

		return r;
	}
	/**
	 * The header row is written even when the computation yields nothing, so the file can end up
	 * with only the header.
	 */
	public void printOne(FileExportContext context, RawTrafficData data, RawTrafficDataFilename fileName, File resultFile) throws Exception {
		OneFileResult oneResult=computeOneFileResult(data,fileName);
		
		List<CSV_ResultLine> reports= new ArrayList<>();
		if(oneResult!=null)
			reports.add( oneResult.toResultLine() );

		DailyScreenline_Multi_Formatter out=createFormatter();
		try {
			out.init( context.getUserParam(), resultFile);
			out.print(reports);
		} finally { out.close(); }

	}
	
	/**
	 * Accepts data only when its header lists the vehicle-class field.
	 */
	public boolean canRun(RawTrafficDataPlusFilename data) {
		return data.header().VV.contains(VehicleFieldsEnum.vclass);
	}
	/**
	 * Subclasses override this to change how rows are written, keeping the column layout of
	 * DailyScreenline_Multi_Formatter.
	 */
	protected DailyScreenline_Multi_Formatter createFormatter() {
		return new DailyScreenline_CSV_Multi_Formatter();
	}

	@Override
	protected File doExport(FileExportContext context, Iterable<MultiFileExportData> data, File toDir, MultiFileExportCallback callback) throws Exception {

		File result=newFile(toDir);
		Map<String, List<RawTrafficDataFilename>> filesPerStation = computeFilesPerStation(data);
		// Used for progress: before each station is computed, the fraction reported is rows
		// produced so far over the station count. With 4 stations and one row already produced,
		// the second update reports 0.25; stations dropped as null keep the fraction lower.
		double total = filesPerStation.size();
		List<CSV_ResultLine> reports = new ArrayList<>();
		
		for(Map.Entry<String, List<RawTrafficDataFilename>> d : filesPerStation.entrySet()) {
			
			RawTrafficData mergedData = merge(d.getValue(), context.counts() );
			
			callback .update( d.getKey().toString(), reports.size() / total);
			
			// The group's first file name stands for the merged data in every report.
			OneFileResult oneResult=computeOneFileResult(mergedData,d.getValue().get(0));
			if(oneResult!=null)
				reports.add(oneResult.toResultLine());
			
		}
		
		// Rows follow CSV_ResultLine's natural ordering, not the HashMap iteration order of the
		// stations.
		Collections.sort(reports);
		DailyScreenline_Multi_Formatter out=createFormatter();
		try {
			out.init( context.getUserParam(), result);
			out.print(reports);
		} finally { out.close(); }
		return result;
	}
	
	public static abstract class DailyScreenline_Multi_Formatter implements Closeable {
		public abstract void init(FileExportContextUserParam filterCode, File f) throws Exception;
		public abstract void printLine(List<Object> line, CSV_ResultLine source);
		
		/**
		 * Writes the header with a null source first, then one line per report in iteration order.
		 */
		public final void print(Iterable<CSV_ResultLine> reports) {
			printLine(toHeader(), null);
			for(CSV_ResultLine r : reports) {
				printLine(toArray(r),r);
			}
		}
		/**
		 * Column names must match, one for one and in order, the values toArray appends; adding a
		 * column means changing both methods.
		 */
		private List<Object> toHeader() {
			String[] dayIDs = new String[] { "Sun","Mon","Tue","Wed","Thu","Fri","Sat" }; 
			List<Object> header= new ArrayList<>();
			
			header.add("StationID");
			header.add("Description");
			header.add("Start");
			header.add("End");
			header.add("Latitude");
			header.add("Longitude");
			header.add("Dir1");
			header.add("Dir2");
			header.add("ADT");
			header.add("AWD");
			header.add("BD");
			header.add("HV3_12");
			header.add("HV4_12");
			header.add("Dir1_Split");
			header.add("Dir2_Split");
			
			header.add("DirCombined_V85");
			header.add("DirCombined_AM_Peak");
			header.add("DirCombined_PM_Peak");			
			// Day names run Sunday to Saturday, matching the alldow index that toArray uses with
			// Sunday as 0.
			for(int dow=0;dow<7;dow++) for(OneLineDayForDirEnum s: OneLineDayForDirEnum.values()) header.add("DirCombined_"+dayIDs[dow]+"_"+s.name());

			for(int dir=1;dir<=2;dir++) {
				header.add("Dir"+dir+"_V85");
				header.add("Dir"+dir+"_AM_Peak");
				header.add("Dir"+dir+"_PM_Peak");
				for(int dow=0;dow<7;dow++) for(OneLineDayForDirEnum s: OneLineDayForDirEnum.values()) header.add("Dir"+dir+"_"+dayIDs[dow]+"_"+s.name());
			}

			header.add("AssetID");
			header.add("SurveyID");
			header.add("Group");
			header.add("City");
			header.add("Road");

			return header;
		}
		public List<Object> toArray(CSV_ResultLine resultLine) {
			ArrayList<Object> result= new ArrayList<>();
			appendString(result,resultLine.stationID);
			appendString(result,resultLine.getDescription());
			appendString(result,RawFmtUtils.ISO8601_DATEONLY_format(resultLine.startTime));
			appendString(result,RawFmtUtils.ISO8601_DATEONLY_format(resultLine.endTime));
			appendDouble(result,resultLine.latitude);
			appendDouble(result,resultLine.longitude);
			
			// A direction's ID is written only when that direction exists; otherwise appendString
			// writes an empty quoted field.
			boolean
				hasN_E=resultLine.DirN_E.hasDirection(),
				hasS_W=resultLine.DirS_W.hasDirection(); 

			appendString(result,hasN_E? resultLine.DirN_E.ID() : null );
			appendString(result,hasS_W? resultLine.DirS_W.ID() : null );
			
			appendInt(result,resultLine.ADT);
			appendInt(result,resultLine.weekday);
			appendInt(result,resultLine.BD.value);
			// The value is formatted with df1 and parsed back, so the list holds a number rounded
			// to that format's pattern.
			appendDouble(result,resultLine.Dir0.HV3_12,RawFmtUtils.df1);
			appendDouble(result,resultLine.Dir0.HV4_12,RawFmtUtils.df1);

			appendInt(result,resultLine.DirN_E.splitPct);
			appendInt(result,resultLine.DirS_W.splitPct);

			
			// Indices 0, 1 and 2 fill the DirCombined, Dir1 and Dir2 column blocks of toHeader in
			// that order, each with V85, the two peaks and seven days of OneLineDayForDirEnum
			// values.
			for(int dir=0;dir<=2;dir++) {
				OneLineForDirValues DIR = resultLine.getDir(dir);

				appendDouble(result,DIR.V85,RawFmtUtils.df1);
				appendInt(result,DIR.AM_Peak);
				appendInt(result,DIR.PM_Peak);
				
				for(int dowSunEq0=0;dowSunEq0<7;dowSunEq0++) {
					
					for(OneLineDayForDirEnum s: OneLineDayForDirEnum.values()) {
						appendInt(result,s.get(DIR.alldow[dowSunEq0]));
					}
				}
			}

			// The trailing identifier and label columns are added as raw values, without the
			// quoting that appendString applies.
			ClientIdentifiers ci= new ClientIdentifiers( resultLine.getStation() );
			result.add( ci.getAssetID() );
			result.add( ci.getSurveyID() );
			result.add( resultLine.getStation().SL.getStationLabel( StationLabelElementField.groupname ) );
			result.add( resultLine.getStation().SL.getStationLabel( StationLabelElementField.urbanareaname ) );
			result.add( resultLine.getStation().SL.getStationLabel( StationLabelElementField.pathname ) );

			return result;
		}
		private void appendString(List<Object> result, String value) {
			StringBuilder sb= new StringBuilder();
			append(sb,value);
			result.add(sb.toString());
		}
		/**
		 * Wraps the value in double quotes and turns embedded quotes into spaces so a field cannot
		 * end its quoting early; null becomes an empty quoted field.
		 */
		protected void append(StringBuilder result, String value) {
			result.append('"');
			if(value!=null) 
				result.append(value.replace('"',' '));
			result.append('"');
		}
		private void appendInt(List<Object> result, Number n) {
			// Math.rint rounds halves to the even neighbour, so 2.5 becomes 2 and 3.5 becomes 4;
			// null stays null.
			result.add( n!=null? (int)Math.rint(n.doubleValue()) : null);
		}
		private static void appendDouble(List<Object> result, Number n, DecimalFormat df) {
			if(n==null) {result.add(null);return;}
			String s=df.format(n.doubleValue());
			result.add( Double.parseDouble(s));
		}
		private void appendDouble(List<Object> result, Number n) {
			result.add( n!=null? n.doubleValue() : null);
		}

	}
	static class DailyScreenline_CSV_Multi_Formatter extends DailyScreenline_Multi_Formatter {
		private PrintWriter out;
		@Override
		public void init(FileExportContextUserParam filterCode, File f) throws Exception {
			// The writer exists only after init, so init must run before printLine and close.
			this.out = new PrintWriter(f);
		}
		@Override
		public void printLine(List<Object> line, CSV_ResultLine source) {
			// Flushes after every line so each row written so far reaches the file at once.
			this.out.println( ArrayToStringFunction.toString(line,',') );
			this.out.flush();
		}

		@Override
		public void close() throws IOException {
			this.out.close();
		}
		
	}
}
