/*
 * Writes intersection turning counts as a comma-separated file. canExport defers to
 * TMCReportHelper.checkHasIntersectionData. doExport builds the count tree from the raw data and
 * passes it to the nested printer. The printer writes one header row, then one row per vehicle
 * class for every populated day, quarter hour, approach leg and turn. The result lands in the
 * target directory as arup_ followed by the station ID and .csv.
 */
package solvedex.gcfreader.extensions.arup;

import solvedex.domod.DelimitedFieldAppender;
import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcf.export.single.SingleFileExport;
import solvedex.gcfreader.exports.single.GCFM_SingleFileExport;
import solvedex.gcfreader.extensions.TMCReportHelper;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.StationLabelElementField;

import java.io.File;
import java.io.PrintWriter;

public class ArupIntersectionFormat_Single extends GCFM_SingleFileExport {

	@Override
	public String getId() {
		return "arup_tmccsv";
	}

	@Override
	public String getDescription() {
		return "Arup Intersection Data Format";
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
		return FileExportMainDataEnum.tmdreport;
	}

	@Override
	public SingleFileExport.CannotExportData canExport(RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader) {
		// Checks the data's own header; imputedHeader is not consulted.
		return TMCReportHelper.checkHasIntersectionData(super.getContext().getResources(), data.header());
	}

	protected File doExport(RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader, File toDir) throws Exception {
		TMCReportHelper.TMCStructure structure = TMCReportHelper.buildStructure(data.data);
		// The file name depends only on the station ID, and PrintWriter truncates an existing
		// file, so a second export for the same station into the same directory replaces the
		// first.
		File result = new File(toDir, "arup_" + data.fileName.getStationID() + ".csv");
		ArupTMCReportStructurePrinter printer = new ArupTMCReportStructurePrinter();
		printer.print(data.header(), structure, result);
		return result;
	}

	// =========== Printer ======================================
	static class ArupTMCReportStructurePrinter {
		public void print(RawTrafficDataHeader header, TMCReportHelper.TMCStructure structure, File output) throws Exception {
			// The finally block closes the writer even when a row fails, which releases the file
			// handle and flushes what was written.
			PrintWriter out = new PrintWriter(output);
			try {
				this.printHeader(out);
				this.printBody(header, structure, out);
			} finally {
				out.close();
			}
		}

		private void printHeader(PrintWriter out) {
			// These twelve column names must stay aligned with the twelve values that printBody
			// appends to each row.
			DelimitedFieldAppender result = DelimitedFieldAppender.newComma();
			result.append("Index");
			result.append("Site Number");
			result.append("From Leg");
			result.append("To Leg");
			result.append("From Leg");
			result.append("To Leg");
			result.append("Movement");
			result.append("Date");
			result.append("Start time");
			result.append("End time");
			result.append("Vehicle type");
			result.append("Vehicle count");
			out.println(result.toString());
		}

		private void printBody(RawTrafficDataHeader header, TMCReportHelper.TMCStructure structure, PrintWriter out) {
			// Row numbers run across the whole file, so the first data row is 1, whatever its day.
			int index = 0;
			// Each nested iterator skips nodes without data, so only populated branches produce
			// rows, with days in time order and quarter hours in slot order.
			for (TMCReportHelper.TMCDailyStructure d : structure) {
				for (TMCReportHelper.IntersectionTimePeriodCount quarterHour : d) {
					for (TMCReportHelper.LegCount leg : quarterHour) {
						for (TMCReportHelper.TurnCount turnCount : leg) {
							// Emits a row for every class from 1 to HighestClassID in a populated
							// turn, including classes whose count is zero.
							for (int vClass = 1; vClass <= header.T.TC.HighestClassID; vClass++) {
								index++;
								DelimitedFieldAppender result = DelimitedFieldAppender.newComma();
								result.append(index);
								result.append(header.S.SI.getValue());
								// compute 4 leg labels
								result.append(turnCount.getApproachDir().shortLabel);
								result.append(turnCount.getDepartDir().shortLabel);
								result.append(header.S.SL.getDirectionLabel(turnCount.getApproachDir(), StationLabelElementField.pathname));
								result.append(header.S.SL.getDirectionLabel(turnCount.getDepartDir(), StationLabelElementField.pathname));
								result.append(turnCount.turn.name());
								// The date comes from the day's start, and the start and end times
								// come from the quarter hour, its end adding the header's tally
								// duration.
								result.append(RawFmtUtils.ISO8601_DATEONLY_format(d.getTime()));
								result.append(quarterHour.getStartTimeStr());
								result.append(quarterHour.getEndTimeStr());
								result.append(vClass);
								result.append(turnCount.classCounts[vClass]);
								out.println(result.toString());
							}
						}
					}
				}
			}
		}
	}
	// Data Structure
	public static class ArupIntersectionFormatRec {
		public long Index;
		public String Site_Number;
		public ChannelDirEnum From_Leg;
		public ChannelDirEnum To_Leg;
		public long Start_Date_Time;
		public long End_Date_Time;
		public int Vehicle_type;
		public int Vehicle_count;
	}
}
