/*
 * Builds report bundles for stations listed in a tab-delimited file. buildReports calls loadFields
 * and then, for each station, calls buildReport: paths.init finds the six report files in the
 * station's input folder, fixupRTF rewrites two RTF reports, three others are copied, and the
 * speed statistics HTML is built from a text file. Each output is written to a shared temp folder
 * and then moved into a per-station output folder. The MTEReportPaths state lives on each
 * MTEReportStationFields, so init must succeed before any output method is used. buildSpeedStat is
 * a separate path that only builds speed statistics HTML, from one GC file or a whole folder.
 */
package solvedex.gcfreader.extensions.cogg;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.formats.units.EnumSpeedUnit;
import solvedex.gcfreader.Nullifier;
import solvedex.gcfreader.config.WebLocalFiles;
import solvedex.gcfreader.exports.single.MTE_SpeedStatisticsReport;
import solvedex.gcfreader.extensions.metrocount.MTEReportEnum;
import solvedex.gcfreader.extensions.metrocount.RTFReportEditor;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.SpeedLimit;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.TimedObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.DoublePredicate;
import java.util.function.Predicate;

/**
 * Batch report processing for MTE statements.
 *
 * <AL>
 * <LI>Adjusts all RTF files to match required format</LI>
 * </AL>
 */
public class MTEReportHelper
{

	public static MTEReportStationFields newFields(String roadName, String suburb, String segmentID, String segmentDescription, int speedKph)
	{
		MTEReportStationFields result = new MTEReportStationFields();
		result.roadName = roadName;
		result.suburb = suburb;
		result.segmentID = segmentID;
		result.segmentDescription = segmentDescription;
		result.speedKph = speedKph;
		return result;
	}

	/** Load station data fields from the TAB delimited file. */
	public static MTEReportStationFieldList loadFields(File stationFile) throws IOException
	{
		MTEReportStationFieldList result = new MTEReportStationFieldList();

		// Expected columns are station no, segment ID, suburb, road, speed, description and an
		// optional GC file name. Lines with fewer than six fields, an unparsable speed or a
		// missing required field are dropped without error.
		List<String> lines = CopyUtils.loadStrings(stationFile);

		for (String line : lines)
		{
			// GC site no[TAB]Segment ID[TAB]Suburb[TAB]Road[TAB]Speed[TAB]Description[TAB]GC File Name

			String[] fields = RawFmtUtils.split(line, '\t');
			if (fields.length < 6)
				continue; // Invalid line

			MTEReportStationFields helperfields = null;

			try
			{
				// The argument order follows the column layout: "12\tS4\tNorthside\tMain
				// Rd\t60\tBetween A and B" gives road "Main Rd", suburb "Northside", segment "S4",
				// speed 60 and station ID "12". A header row fails parseInt and is skipped.
				helperfields = newFields(
							Nullifier.nullify(fields[3]),
							Nullifier.nullify(fields[2]),
							Nullifier.nullify(fields[1]),
							Nullifier.nullify(fields[5]),
							Integer.parseInt(fields[4]));
				helperfields.stationID = Nullifier.nullify(fields[0]);
				if (fields.length > 6)
					helperfields.gcFileName = Nullifier.nullify(fields[6]);
			}
			catch (Exception e)
			{
				continue; // Invalid line
			}
	
			// isValid also rejects a speed of 0, which is what an explicit "0" column produces.
			if (helperfields.isValid())
				result.add(helperfields);
		}

		return result;
	}

	/** Build statements for given station ID's. */
	public static List<File> buildReports(File stationFile, File inputRootDir,File tempOutputDir, File outputDir, WebLocalFiles wl,
				Predicate<Object> callback, DoublePredicate progress) throws IOException
	{
		// A non-null output directory must already exist; a null one is replaced inside the loop
		// by a station input folder.
		if (outputDir != null)
			if (!outputDir.exists())
				throw new FileNotFoundException(outputDir.getAbsolutePath());

		List<File> result = new ArrayList<File>();

		int count = 0;

		List<MTEReportStationFields> stationFields = loadFields(stationFile);

		for (MTEReportStationFields fields : stationFields)
		{
			// Progress is reported before the counter increments, so four stations report 0, 0.25,
			// 0.5 and 0.75. A false answer stops the run and returns the folders finished so far.
			if (!progress.test((double) count / stationFields.size()))
				return result;

			count++;

			File inputDir;

			inputDir = new File(inputRootDir, fields.stationID);

			try
			{
				if (outputDir == null)
					outputDir = inputDir;
				
				// The shared temp folder is emptied for every station so files from the previous
				// station cannot be moved with this one; if it cannot be created, the method
				// returns null.
				File tempInputDir=new File(tempOutputDir,"gcfilemanager_mtereporthelper");
				tempInputDir.mkdir();
				if(!tempInputDir.exists())return null;
				
				for(File f:tempInputDir.listFiles())
					f.delete();

				buildReport(inputDir, tempInputDir, fields, wl);

				// The per-station output folder is emptied before the six outputs are renamed into
				// it from the temp folder.
				File toMergeDir = new File(outputDir, fields.stationID);
				toMergeDir.mkdirs();

				for(File f:toMergeDir.listFiles())
					f.delete();

				fields.paths.VirtWeeklyVehicle.moveOutputTo(toMergeDir);
				fields.paths.VehicleFlow.moveOutputTo(toMergeDir);
				fields.paths.SpeedStat.moveOutputTo(toMergeDir);
				fields.paths.SpeedStack.moveOutputTo(toMergeDir);
				fields.paths.ClassMatrix.moveOutputTo(toMergeDir);
				fields.paths.SpeedHist.moveOutputTo(toMergeDir);


				// On success the callback gets the folder; on failure it gets the error through
				// doCallbackError. Either way it then gets the fields object, and its return value
				// is ignored.
				result.add(toMergeDir);
				if (callback != null)
					callback.test(toMergeDir);
			}
			catch (Exception e)
			{
				if (callback != null)
					doCallbackError(fields, e, callback);
			}

			if (callback != null)
				callback.test(fields);
		}
		return result;
	}

	/**
	 * A FileNotFoundException is wrapped as {title, message naming the RTF file name and station,
	 * exception}; any other exception is passed on as is.
	 */
	private static void doCallbackError(MTEReportStationFields fields, Exception e, Predicate<Object> callback)
	{
		if (e instanceof FileNotFoundException)
			callback.test(new Object[]
						{
									"Cannot create file",
									"'" + fields.getRTFFilename() + "' for station " + fields.stationID,
									e });
		else
			callback.test(e);
	}

	/**
	 * A null or missing file throws. An existing file must end in "rtf" when RTF_IMG_TXT is 0 and
	 * in "html" when it is 2; any other value accepts any name.
	 */
	private static void assertFileExists(File f,MTEReportEnum reportID, MTEReportStationFields fields)
	{
		if (f != null)
			if (f.exists())
			{
				switch(reportID.RTF_IMG_TXT)
				{
				case 0:
						if( ! f.getName().toLowerCase().endsWith("rtf"))
							throw new ReportNotRTFException(fields.stationID,"rtf", f);
					break;
					case 2:
						if(! f.getName().toLowerCase().endsWith("html"))
							throw new ReportNotRTFException(fields.stationID,"html",f);
					break;
				}
				
				return;
			}

		throw new RuntimeException("Report not found "+fields.stationID+"_"+reportID);
	}
	
	public static class ReportNotRTFException extends RuntimeException
	{
		private static final long serialVersionUID = 1L;

		public ReportNotRTFException(String stationID,String EXT,File f)
					{super("File is not "+EXT+" "+stationID+"_"+f.getName());}
	}

	/** Convert the statistics report files to the required RTF/Report format. */
	public static void buildReport(File inputDir, File tempDir, MTEReportStationFields fields, WebLocalFiles wl) throws Exception
	{
		// init fails unless all six input files are found, so no output is written for an
		// incomplete folder.
		boolean isReady = fields.paths.init(inputDir);
		if (!isReady)
			throw new Exception(fields.toString() + " is not ready");

		// Options built from wl are used for the speed statistics conversion below.
		MTE_SpeedStatisticsReport.SpeedStatsFileFilterOptions options = MTE_SpeedStatisticsReport.createDefaultOptions(wl);

		// Convert VirtWeeklyVehicle
		fixupRTF(fields.paths.VirtWeeklyVehicle, fields, 0, 20,tempDir);

		// Copy VehicleFlow
		fields.paths.VehicleFlow.setOutputDir(tempDir);
		fields.paths.VehicleFlow.copyInputToOutput();

		// Create speed stats
		fields.paths.SpeedStat.setOutputFile(new File(tempDir, fields.paths.SpeedStat.reportType.name() + ".html"));

			// The speed statistics report is built from the text input into SpeedStat.html in the
			// temp folder rather than copied.
			MTE_SpeedStatisticsReport.buildSpeedStatsFile(fields, options, fields.paths.SpeedStat.inputFile,
						fields.paths.SpeedStat.outputFile);


		// Copy SpeedStack
		fields.paths.SpeedStack.setOutputDir(tempDir);
		fields.paths.SpeedStack.copyInputToOutput();

		// Copy and format ClassMatrix
		fixupRTF(fields.paths.ClassMatrix, fields, 0, 10000,tempDir);

		// Copy SpeedHist
		fields.paths.SpeedHist.setOutputDir(tempDir);
		fields.paths.SpeedHist.copyInputToOutput();

		// ----------------------Assert outputs exists ---------------------
		assertFileExists(fields.paths.VirtWeeklyVehicle.outputFile, MTEReportEnum.VirtWeeklyVehicle, fields);
		assertFileExists(fields.paths.VehicleFlow.outputFile, MTEReportEnum.VehicleFlow, fields);
		assertFileExists(fields.paths.SpeedStat.outputFile, MTEReportEnum.SpeedStat, fields);
		assertFileExists(fields.paths.SpeedStack.outputFile, MTEReportEnum.SpeedStack, fields);
		assertFileExists(fields.paths.ClassMatrix.outputFile, MTEReportEnum.ClassMatrix, fields);
		assertFileExists(fields.paths.SpeedHist.outputFile, MTEReportEnum.SpeedHist, fields);
	}

	public static List<File> buildSpeedStat(File stationFile, File inputGCFile_or_Dir, File outputDir,
				MTE_SpeedStatisticsReport.SpeedStatsFileFilterOptions options, Consumer<Object> callback) throws Exception
	{
		// A missing input returns null rather than an empty list.
		if (inputGCFile_or_Dir.exists() == false)
			return null;

		MTEReportStationFieldList stationFields = loadFields(stationFile);

		List<File> result = new ArrayList<File>();

		if (inputGCFile_or_Dir.isFile())
		{
			RawTrafficDataFilename rawFile = new RawTrafficDataFilename(inputGCFile_or_Dir.getName());

			// In single-file mode a station ID not found in the station file throws straight to
			// the caller, and the output goes to outputDir/<id>_SpeedStat.html.
			MTEReportStationFields fields = stationFields.getMTEReportStationFields(rawFile.getStationID());

			File saveTo = new File(outputDir, fields.stationID + "_SpeedStat.html");

			MTE_SpeedStatisticsReport.buildSpeedStatsFile(fields, options, inputGCFile_or_Dir, saveTo);

			result.add(saveTo);
		}
		else
			for (File inputGCF : inputGCFile_or_Dir.listFiles())
			{
				if (callback != null)
					callback.accept(inputGCF.getName());

				RawTrafficDataFilename rawFile = new RawTrafficDataFilename(inputGCF.getName());

				try
				{

					// In folder mode, failures are reported per file through the callback and the
					// loop goes on; each output goes to outputDir/<id>/temp/SpeedStat.html.
					MTEReportStationFields fields = stationFields.getMTEReportStationFields(rawFile.getStationID());

					File saveTo = new File(new File(new File(outputDir, fields.stationID), "temp"), "SpeedStat.html");
					saveTo.getParentFile().mkdirs();

					MTE_SpeedStatisticsReport.buildSpeedStatsFile(fields, options, inputGCF, saveTo);

					if (callback != null)
						callback.accept(saveTo);

					result.add(saveTo);
				}
				catch (Exception e)
				{
					if (callback != null)
						callback.accept(e);
				}
			}

		return result;
	}

	/** Rewrite the given RTF report in the required format and save it to the output directory.
	 * @throws IOException */
	public static boolean fixupRTF(MTEReportPath inputPath, MTEReportStationFields fields,
				int removeBlanksStartingFromLine, int removeBlanksFinishingAtLine, File outputDir) throws IOException
	{
		// Setting the output deletes any existing file at that path, before the input is checked.
		inputPath.setOutputFile(new File(outputDir, inputPath.reportType.name() + ".rtf"));
		
		assertFileExists( inputPath.inputFile,inputPath.reportType,fields );
		
		// RTF control words: \b and \b0 switch bold on and off, \tab inserts a tab and \par ends a
		// paragraph.
		String stationIDLine = "\\b Station ID:\\b0\\tab " + Nullifier.notNull(fields.stationID) + "\\par";

		// For road "Main Rd", segment "S4" and suburb "Northside" the file line reads "Main Rd S4
		// Northside.EC0 (Plus B)", followed by the station ID line.
		String fileNameLine = "\\b File:\\b0\\tab " + fields.getEC0Filename() + " (Plus B)\\par " + stationIDLine;

		
		RTFReportEditor e = new RTFReportEditor();

		// Edits are chained on e.operations and applied by execute from inputFile to outputFile.
		// The Site line becomes getLine1 in bold, followed by getLine2 on a tabbed line, and blank
		// \par lines are removed only between the two given line limits.
		e.operations.deleteFirstWord("SOLVEDEX\\par")
				.deleteFirstWord(" Datasets: ")
				.replaceFirstLineContainingWord("\\b Site:",
							"\\b Site:\\tab " + fields.getLine1() + "\\b0\\par\\b \\tab " + fields.getLine2()
										+ "\\b0\\par")
				.deleteFirstLineContainingWord(" Profile:")
				.replaceFirstLineContainingWord("\\b File:\\b0\\tab", fileNameLine)
				.deleteFirstLine("\\pard\\page\\f0\\par")
				.deleteLinesStartingFrom("\\pard\\qc\\ul\\b\\fs28 " + inputPath.reportType.title + "\\par", 15,
							"\\f1\\fs18\\par")
				.deleteTrimmedLinesContainingOnly("\\par", removeBlanksStartingFromLine, removeBlanksFinishingAtLine)
				.deleteFirstWord("* - No data.");

		e.execute(inputPath.inputFile, inputPath.outputFile);

		return true;
	}

	/**
	 * Holds one report type's input file, found by init in a station folder, and the output file
	 * it is turned into in the temp folder.
	 */
	public static class MTEReportPath
	{

		public MTEReportEnum reportType;
		public File inputFile;
		public File outputFile;

		public MTEReportPath(MTEReportEnum type)
		{
			this.reportType = type;
		}

		/**
		 * Any file of the same name in the target folder is deleted first, then the output is
		 * renamed into it.
		 */
		public void moveOutputTo(File toDir) throws IOException
		{
			File result = new File(toDir, this.outputFile.getName());
			result.delete();

			outputFile.renameTo(result);
		}

		public void setOutputFile(File f)
		{
			// The file at the new path is deleted at once, so a later assertFileExists only passes
			// if the step that follows writes the file again.
			this.outputFile = f;
			this.outputFile.delete();
		}

		public boolean match(String name)
		{
			// Matching is case-sensitive on the enum name, so "Site12_ClassMatrix.rtf" matches
			// ClassMatrix.
			if (name.startsWith("~"))
				return false; // Skip temporary files.
			else if (name.endsWith(".txt"))
				return false; // Text files are matched by MTEReportPathTxt.
			return name.contains(this.reportType.name());
		}

		public void clear()
		{
			this.inputFile = null;
			this.outputFile = null;
		}

		public boolean isReady()
		{
			if (this.inputFile == null)
				return false;
			else
				return this.inputFile.exists();
		}

		public String getInputExt()
		{
			// With no dot, lastIndexOf gives -1 and the whole name is returned.
			int pos = this.inputFile.getName().lastIndexOf('.');
			return this.inputFile.getName().substring(pos + 1);
		}

		public void setOutputDir(File dir)
		{
			// The input's extension is kept, so "x_VehicleFlow.RTF" becomes "VehicleFlow.RTF".
			this.setOutputFile(new File(dir, this.reportType.name() + "." + this.getInputExt()));
		}

		public void copyInputToOutput() throws IOException
		{
			CopyUtils.copy(this.inputFile, this.outputFile);
		}


		
	}

	/**
	 * Report whose input is a text file, whose time comes from the raw-data file name, and whose
	 * output is HTML.
	 */
	public static class MTEReportPathTxt extends MTEReportPath implements TimedObject
	{
		public MTEReportPathTxt(MTEReportEnum type)
		{
			super(type);
		}

		@Override
		public boolean match(String name)
		{
			// Any .txt name matches, so when a folder holds several text files, the last one
			// listed by init wins.
			return name.endsWith(".txt");
		}

		public RawTrafficDataFilename getRawTrafficDataFilename()
		{
			return new RawTrafficDataFilename(super.inputFile.getName());
		}

		@Override
		public long getTime()
		{
			return getRawTrafficDataFilename().getTime();
		}
		

		
		@Override
		/** Set output to HTML. */
		public void setOutputDir(File dir)
		{
			this.setOutputFile(new File(dir, this.reportType.name() + ".html"));
		}

	}

	public static class MTEReportPaths
	{
		public MTEReportPath VirtWeeklyVehicle = new MTEReportPath(MTEReportEnum.VirtWeeklyVehicle);

		public MTEReportPath ClassMatrix = new MTEReportPath(MTEReportEnum.ClassMatrix);

		public MTEReportPathTxt SpeedStat = new MTEReportPathTxt(MTEReportEnum.SpeedStat);

		public MTEReportPath VehicleFlow = new MTEReportPath(MTEReportEnum.VehicleFlow);

		public MTEReportPath SpeedStack = new MTEReportPath(MTEReportEnum.SpeedStack);

		public MTEReportPath SpeedHist = new MTEReportPath(MTEReportEnum.SpeedHist);

		/** return true if assigned OK. */
		private boolean checkAssign(File f, MTEReportPath r)
		{
			if (r.match(f.getName()))
			{
				r.inputFile = f;
				return true;
			}
			else
				return false;
		}

		/** Used to detect the report files, if they exist. */
		public boolean init(File dir)
		{
			// All six paths are cleared so files from an earlier folder cannot count as found.
			this.VirtWeeklyVehicle.clear();
			this.ClassMatrix.clear();
			this.SpeedStat.clear();
			this.VehicleFlow.clear();
			this.SpeedStack.clear();
			this.SpeedHist.clear();

			if (dir.isFile())
				return false;
			if (dir.exists() == false)
				return false;

			// Every file is tested against every path, and a later match overwrites an earlier
			// one. Java's listFiles returns files in no guaranteed order, so duplicates give an
			// unpredictable choice.
			for (File f : dir.listFiles())
			{
				checkAssign(f, this.VirtWeeklyVehicle);
				checkAssign(f, this.ClassMatrix);
				checkAssign(f, this.SpeedStat);
				checkAssign(f, this.VehicleFlow);
				checkAssign(f, this.SpeedStack);
				checkAssign(f, this.SpeedHist);
			}

			// All six inputs must exist for the folder to count as ready.
			if (!this.VirtWeeklyVehicle.isReady())
				return false;
			if (!this.ClassMatrix.isReady())
				return false;
			if (!this.SpeedStat.isReady())
				return false;
			if (!this.VehicleFlow.isReady())
				return false;
			if (!this.SpeedStack.isReady())
				return false;
			if (!this.SpeedHist.isReady())
				return false;

			return true;
		}

	}

	public static class MTEReportStationFieldList extends ArrayList<MTEReportStationFields>
	{
		private static final long serialVersionUID = 1L;

		private MTEReportStationFields getMTEReportStationFields(String stationID_anycase)
		{
			MTEReportStationFields result = getFromStationID(stationID_anycase);
			if (result == null)
				throw new RuntimeException("ID not found in station file " + stationID_anycase);
			return result;
		}

		/** Try to find the first match for the given Station ID. */
		public MTEReportStationFields getFromStationID(String stationID_anycase)
		{
			// The station ID is matched ignoring case first; only when none matches is a
			// case-sensitive prefix of gcFileName tried.
			for (MTEReportStationFields sf : this)
				if (sf.stationID.equalsIgnoreCase(stationID_anycase))
					return sf;

			for (MTEReportStationFields sf : this)
				if (sf.gcFileName != null)
					if (sf.gcFileName.startsWith(stationID_anycase))
						return sf;

			return null;
		}

	}

	/**
	 * The field data values required for the reports.
	 * <AL>
	 * <LI>Parsed from text file and imported from available report files.</LI>
	 * <LI>Passed to converter.</LI>
	 * </AL>
	 */
	public static class MTEReportStationFields
	{
		public String stationID;

		public String roadName;

		public String suburb;

		public String segmentID;

		public String segmentDescription;

		public int speedKph;

		/** (Optional) GC survey filename. */
		public String gcFileName;

		public void copyFrom(MTEReportStationFields src)
		{
			this.stationID = src.stationID;
			this.roadName = src.roadName;
			this.suburb = src.suburb;
			this.segmentID = src.segmentID;
			this.segmentDescription = src.segmentDescription;
			this.speedKph = src.speedKph;
			this.gcFileName = src.gcFileName;
		}

		/**
		 * Fills the fields from a raw data header's station labels. The speed is truncated to
		 * whole kph, and gcFileName is left unchanged.
		 */
		public void copyFrom(RawTrafficDataHeader header)
		{
			this.stationID = header.S.SI.getValue();
			this.roadName = header.S.SL.getStationLabel(StationLabelElementField.pathname);
			this.suburb = header.S.SL.getStationLabel(StationLabelElementField.urbanareaname);
			this.segmentID = header.S.SL.getStationLabel(StationLabelElementField.pathlrs);
			this.segmentDescription = header.S.SL.getStationLabel(StationLabelElementField.description);

			SpeedLimit sl = new SpeedLimit(header.S, EnumSpeedUnit.kph);
			this.speedKph = (int) sl.getNominalLimitKph();
		}

		/** return false if any field is missing. */
		public boolean isValid()
		{
			// stationID and gcFileName are not checked.
			if (this.roadName == null)
				return false;
			else if (this.suburb == null)
				return false;
			else if (this.segmentID == null)
				return false;
			else if (this.segmentDescription == null)
				return false;
			else if (this.speedKph == 0)
				return false;
			else
				return true;
		}

		/** Get title for report. */
		public String getLine1()
		{
			// Gives for example "Main Rd, Northside S4", and getLine2 gives "Between A and B
			// <Speed 60>".
			return this.roadName + ", " + this.suburb + " " + this.segmentID;
		}

		public String getLine2()
		{
			return this.segmentDescription + " <Speed " + this.speedKph + ">";
		}

		public String getEC0Filename()
		{
			// Null parts are skipped but their spaces are kept, so a road-only entry gives "Main
			// Rd  .EC0".
			StringBuilder result = new StringBuilder();

			if (this.roadName != null)
				result.append(this.roadName);

			result.append(' ');

			if (this.segmentID != null)
				result.append(this.segmentID);

			result.append(' ');

			if (this.suburb != null)
				result.append(this.suburb);

			result.append(".EC0");

			return result.toString();
		}

		private String getRTFFilename()
		{
			return getFullDescription() + ".rtf";
		}

		public String getFullDescription()
		{
			// Null parts appear as "null" through string concatenation.
			return this.roadName + " " + this.segmentID + " " + this.suburb;
		}

		public String getPDFFilename()
		{
			return this.roadName + " " + this.segmentID + " " + this.suburb + ".pdf";
		}

		@Override
		public String toString()
		{
			return '[' + this.stationID + "] " + getFullDescription();
		}

		/**
		 * Each station owns its own report paths, which buildReport fills through init.
		 */
		public final MTEReportPaths paths = new MTEReportPaths();
	}	
}
