/*
 * Writes a traffic count as a CSV tally file, after first checking that tallies of the requested
 * period can be produced from it. canExport accepts a 15-minute request when 15-minute tallies
 * already exist or when observations can be rebuilt into them, and sends every other period to
 * validateVehiclesToTallies. doExport then creates the output file and streams the encoded data
 * into it.
 */
package solvedex.gcfreader.exports.single;

import solvedex.formats.io.RawTrafficDataFileCSVEncoder;
import solvedex.formats.reports.numeric.channel_motorized_time;
import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcf.export.single.SingleFileExport;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.TallyDurationEnum;

import java.io.File;
import java.io.PrintStream;

public class CSVTallies_SingleFileExport extends SingleFileExport {


	@Override
	public String getId() {
		return "csv_tallies";
	}

	@Override
	public String getDescription() {
		return "CSV/Excel Tallies";
	}

	@Override
	public String getOrigin() {
		return null;
	}

	@Override
	public String getExt() {
		return WKFileExportFormatEnum.csv.name();
	}

	@Override
	public FileExportMainDataEnum getMainData() {
		return FileExportMainDataEnum.rawcount;
	}

	/**
	 * Runs the same validation as the non-15 branch of canExport, ignores its boolean result and
	 * returns true.
	 */
	protected boolean init(String userParam, RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader) throws Exception {
		validateVehiclesToTallies(data);
		return true;
	}

	public boolean canExport(RawTrafficDataPlusFilename file, int period) {
		
		boolean didWork = false;
		
		if (period == 15) {

			// Existing 15-minute tallies need no rebuild; otherwise there must be observations for
			// the rebuild operator to work from.
			if (file.data.header.T.TD == TallyDurationEnum.m15 && file.data.numberOfTallies() > 0)
				didWork = true;
			else if (file.data.numberOfObservations() > 0) {
				try {
					// Any exception from the rebuild is swallowed and leaves didWork false, so
					// canExport reports "no" instead of failing.
					channel_motorized_time.createRebuild15mOperator().operate(file.data);
					didWork = true;
				}
				catch (Exception exc) {
				}
			}

		} else {
			// Any other period goes here, including 0 when no period was supplied.
			didWork = validateVehiclesToTallies(file);
		}
		
		return didWork;
	}


	protected File doExport(RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader, File toDir) throws Exception {

		// The null extra adds no suffix, so a source named "X1" gives "X1.csv".
		File toFile = GCFM_SingleFileExport.newFile(toDir, this, data.fileName.toStringNoExt(), null);
		PrintStream out = new PrintStream(toFile);
		try {
			// The finally block closes the stream even when encoding throws.
			RawTrafficDataFileCSVEncoder.write(data.fileName, data.data, true, out);
		}
		finally {
			out.close();
		}

		return toFile;
	}

}
