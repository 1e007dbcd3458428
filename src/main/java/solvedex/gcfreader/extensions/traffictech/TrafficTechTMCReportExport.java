/*
 * Exports one station's turning-movement data as a CSV grid. canExport delegates the
 * intersection-data check to TMCReportHelper, and doExport builds a TMC structure from the raw
 * data. doExport then hands that structure to the nested printer, which writes three header rows
 * followed by one row per fixed 15-minute slot. Each row holds a time label and then, for each of
 * four vehicle classes, four from-directions by four turns of counts plus one empty separator
 * cell.
 */
package solvedex.gcfreader.extensions.traffictech;

import solvedex.domod.TimeframeFormatter;
import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcf.export.single.SingleFileExport;
import solvedex.gcfreader.exports.WKExportOriginEnum;
import solvedex.gcfreader.exports.single.GCFM_SingleFileExport;
import solvedex.gcfreader.extensions.TMCReportHelper;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.ChannelTurnEnum;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

import java.io.File;
import java.io.PrintWriter;

public class TrafficTechTMCReportExport extends GCFM_SingleFileExport {

	@Override
	public String getId() {
		return "ttg_tmccsv";
	}

	@Override
	public String getDescription() {
		return "Traffic Tech Group TMC Report Input";
	}

	@Override
	public String getOrigin() {
		return WKExportOriginEnum.TrafficTechGroup.getTitle();
	}

	@Override
	public String getExt() {
		return WKFileExportFormatEnum.csv.name();
	}

	@Override
	public FileExportMainDataEnum getMainData() {
		return FileExportMainDataEnum.tmdreport;
	}

	@Override
	public SingleFileExport.CannotExportData canExport(RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader) {
		// The check reads the header carried by the data itself; the imputed header is not
		// consulted here.
		return TMCReportHelper.checkHasIntersectionData(super.getContext().getResources(), data.header());
	}

	protected File doExport(RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader, File toDir)
			throws Exception {
		TMCReportHelper.TMCStructure structure = TMCReportHelper.buildStructure(data.data);
		// The file name depends only on the station ID, so a second export of the same station
		// into the same directory reuses the same path.
		File result = new File(toDir, "traffictech_" + data.fileName.getStationID() + ".csv");

		TrafficTechTMCReportStructurePrinter printer = new TrafficTechTMCReportStructurePrinter();
		printer.print(structure, result);

		return result;
	}

	static class TrafficTechTMCReportStructurePrinter {

		/**
		 * The order of these three arrays fixes the column order. printHeader and toString walk
		 * them in the same nesting, so changing one array changes the header and body together and
		 * keeps them aligned.
		 */
		ChannelDirEnum[] fromDirs = new ChannelDirEnum[] { ChannelDirEnum.n, ChannelDirEnum.e, ChannelDirEnum.s,
				ChannelDirEnum.w };
		ChannelTurnEnum[] turns = new ChannelTurnEnum[] { ChannelTurnEnum.left, ChannelTurnEnum.through,
				ChannelTurnEnum.right, ChannelTurnEnum.uturn };
		/**
		 * Class numbers passed straight to structure.get; each class yields a block of 16 count
		 * cells plus a separator.
		 */
		int vclasses[] = new int[] { 1, 2, 3, 4 };
		private char DELIM = ',';

		public void print(TMCReportHelper.TMCStructure structure, File output) throws Exception {
			// Closing in finally flushes and releases the file even when printing throws.
			PrintWriter out = new PrintWriter(output);
			try {
				printHeader(out);
				// Only the first element of the structure is printed, and it must be a
				// TMCDailyStructure or the cast fails.
				printBody((TMCReportHelper.TMCDailyStructure) structure.iterator().next(), out);
			} finally {
				out.close();
			}
		}

		/**
		 * Each header row starts with a delimiter so the first column stays empty above the time
		 * labels. Row one places "Class N" at the start of each 17-cell class block. Row two
		 * places each direction at the start of its four turn cells. Row three names every turn.
		 */
		private void printHeader(PrintWriter out) {
			out.print(DELIM);
			for (int vclass : vclasses) {
				out.print("Class " + vclass);

				for (ChannelDirEnum dir : fromDirs) {
					for (ChannelTurnEnum turn : turns) {
						out.print(DELIM);
					}
				}
				out.print(DELIM);
			}
			out.println();

			out.print(DELIM);
			for (int vclass : vclasses) {
				for (ChannelDirEnum dir : fromDirs) {
					out.print("FROM " + dir.getDescription().toUpperCase());
					for (ChannelTurnEnum turn : turns) {
						out.print(DELIM);
					}
				}
				out.print(DELIM);
			}
			out.println();

			out.print(DELIM);
			for (int vclass : vclasses) {
				for (ChannelDirEnum dir : fromDirs) {
					for (ChannelTurnEnum turn : turns) {
						// Prints the turn through its toString, then a delimiter, so header cell k
						// sits above body value k.
						out.print(turn);
						out.print(DELIM);
					}
				}
				// This extra delimiter mirrors the per-class separator that toString appends after
				// each block of 16 values.
				out.print(DELIM);
			}
			out.println();
		}

		/**
		 * Writes 12 morning rows from 06:00 to 08:45, a blank line, 10 midday rows from 11:30 to
		 * 13:45, another blank line, then 12 evening rows from 17:00 to 19:45.
		 */
		private void printBody(TMCReportHelper.TMCDailyStructure structure, PrintWriter out) {
			out.println(toString(structure, 6, 0));
			out.println(toString(structure, 6, 15));
			out.println(toString(structure, 6, 30));
			out.println(toString(structure, 6, 45));

			out.println(toString(structure, 7, 0));
			out.println(toString(structure, 7, 15));
			out.println(toString(structure, 7, 30));
			out.println(toString(structure, 7, 45));

			out.println(toString(structure, 8, 0));
			out.println(toString(structure, 8, 15));
			out.println(toString(structure, 8, 30));
			out.println(toString(structure, 8, 45));

			out.println();		
			/* Mid day peak */
			out.println(toString(structure, 11, 30));
			out.println(toString(structure, 11, 45));
			out.println(toString(structure, 12, 0));
			out.println(toString(structure, 12, 15));
			
			out.println(toString(structure, 12, 30));
			out.println(toString(structure, 12, 45));
			out.println(toString(structure, 13, 0));
			out.println(toString(structure, 13, 15));
						
			out.println(toString(structure, 13, 30));
			out.println(toString(structure, 13, 45));
			out.println();
			
			/* PM peak */
			out.println(toString(structure, 17, 0));
			out.println(toString(structure, 17, 15));
			out.println(toString(structure, 17, 30));
			out.println(toString(structure, 17, 45));

			out.println(toString(structure, 18, 0));
			out.println(toString(structure, 18, 15));
			out.println(toString(structure, 18, 30));
			out.println(toString(structure, 18, 45));

			out.println(toString(structure, 19, 0));
			out.println(toString(structure, 19, 15));
			out.println(toString(structure, 19, 30));
			out.println(toString(structure, 19, 45));
		}

		/**
		 * Builds one data row. For the 07:15 row this is the time label followed by 4 classes ×
		 * (16 values + 1 separator) = 68 commas, giving 69 fields. That matches the header rows,
		 * which have 1 leading empty cell plus 68 cells.
		 */
		private String toString(TMCReportHelper.TMCDailyStructure structure, int hour, int minute) {
			StringBuilder result = new StringBuilder();
			result.append(TimeframeFormatter.toHHMM(hour, minute));
			for (int vclass : vclasses) {
				for (ChannelDirEnum dir : fromDirs) {
					for (ChannelTurnEnum turn : turns) {
						int value = structure.get(hour, minute, dir, turn, vclass);
						result.append(DELIM);
						result.append(value);
					}
				}
				result.append(DELIM);
			}
			return result.toString();
		}
	}
}
