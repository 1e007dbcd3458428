/*
 * Writes roundabout computations for one station as CSV. canExport picks the print format from the
 * user parameter and looks up the station's roundabout timing factor file. doExport loads that
 * file together with the data into a RoundaboutExitComputer, then lets the chosen PrintWhatFormat
 * constant print the results. Both values are held in instance fields, so canExport must run
 * before doExport on the same instance.
 */
package solvedex.gcfreader.exports.single;

import com.wellalin.roundabout.RoundaboutExitComputer;
import com.wellalin.roundabout.RoundaboutExitDebugger;

import solvedex.domod.FactorFile;
import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcf.export.single.SingleFileExport;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.RawTrafficDataStation;

import java.io.File;
import java.io.PrintStream;

public class RoundaboutComputations extends GCFM_SingleFileExport {

	public String getId() {  return "csv_roundabout"; }
	public String getDescription() { return "CSV/Excel Round-a-bout Computations"; }
	public String getOrigin() { return null; }
	public String getExt() { return WKFileExportFormatEnum.csv.name(); }
	public FileExportMainDataEnum getMainData() { return FileExportMainDataEnum.rawcount; }

	private PrintWhatFormat printFormat = PrintWhatFormat.entriesandexits;
	private FactorFile factorFile;
	
	public SingleFileExport.CannotExportData canExport(RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader) {
		// The parameter text must match a constant name exactly. Anything else, including an
		// exception from reading the parameter, keeps the current value, which starts as
		// entriesandexits.
		try { printFormat = PrintWhatFormat.valueOf(super.getUserParam().toString()); } catch (Exception e) {}

		factorFile = super.getContext().getFactorFile("roundabouttimings", data.getStationID());
		// If the timing file is missing, the export is blocked with a cannot-export result
		// carrying code 127 and the factor file.
		if (!factorFile.exists())
			return this.createCannotExportData(data, 127, factorFile);
		
		return null;
	}
	
	protected File doExport(RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader, File toDir) throws Exception {
		RoundaboutExitComputer computer = RoundaboutExitComputer.loadAndCompute(factorFile.file, data.data);
		
		// For example, entriesandexits gives the suffix roundabout_entriesandexits, so each format
		// produces its own output file name.
		String appendToFilename = "roundabout_" + printFormat.name();
		File toFile = newFile(toDir, this, data.getStationID(), appendToFilename);

		PrintStream out = new PrintStream(toFile);
		try {
			// The stream is closed in the finally block even when printing throws.
			printFormat.print(computer, data.header().S, out);
		} finally {
			out.close();
		}
		return toFile;
	}

	/**
	 * Each constant creates its own debugger and prints either the turning movements or the entry
	 * and exit timeline; only the timeline uses the station.
	 */
	enum PrintWhatFormat {
	
		turningmovements {
			public void print(RoundaboutExitComputer computer, RawTrafficDataStation station, PrintStream out) throws Exception {
				RoundaboutExitDebugger debugger = new RoundaboutExitDebugger();
				debugger.printTM(computer, out);
			}
		},
		entriesandexits {
			public void print(RoundaboutExitComputer computer, RawTrafficDataStation station, PrintStream out) throws Exception {
				RoundaboutExitDebugger debugger = new RoundaboutExitDebugger();
				debugger.printEntriesAndExitTimeline(computer, station, out);
			}
		}
		;
		
		public abstract void print(RoundaboutExitComputer computer, RawTrafficDataStation station, PrintStream out) throws Exception;
	}
}
