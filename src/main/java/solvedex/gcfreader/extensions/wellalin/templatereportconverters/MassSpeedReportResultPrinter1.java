/*
 * Prints one line per location with the raw first-sheet values of a single class column, one field
 * per row. Each line starts with the description, station, direction, lane and location ID. The
 * class column comes from context.maxClasses, which trigroupmasssplit sets to 0.
 */
package solvedex.gcfreader.extensions.wellalin.templatereportconverters;

import com.wellalin.traffic.report.util.MassSpeedReportResult;

import java.io.File;
import java.util.List;

public class MassSpeedReportResultPrinter1 extends AbstractReportResultPrinter {
		@Override
		public String getHeader() {
			StringBuilder sb=new StringBuilder();
			sb.append("month");
			sb.append(context.DELIM);
			sb.append("stationid");
			sb.append(context.DELIM);
			sb.append("dirto");
			sb.append(context.DELIM);
			sb.append("laneto");
			sb.append(context.DELIM);
			sb.append("locid");

			for (int i=0;i<40;i++) {
				sb.append(context.DELIM);
				sb.append("bin_"+i);
			}

			return sb.toString();
		}

		private String toMassSpeedReportResult(LocProps locInfo, String year, int clsID, MassSpeedReportResult result) {
			int sheet=0;
			int classIDStart=(int) result.getColStart();
			// The class maps to a column the same way as in the other printer: class ID minus
			// colStart.
			int col=clsID-classIDStart;
			StringBuilder sb=new StringBuilder();
			sb.append(year);
			sb.append(context.DELIM);
			sb.append(locInfo.getStationID());
			sb.append(context.DELIM);
			sb.append(locInfo.getDirectionCode());
			sb.append(context.DELIM);
			sb.append(locInfo.getLaneCode());
			sb.append(context.DELIM);
			sb.append(locInfo.getID());
			for (int bin=0;bin<result.getRows();bin++) {
				double value=result.getValue(sheet, bin, col);
				sb.append(context.DELIM);
				// Values are truncated toward zero, for example 12.7 prints 12.
				sb.append((int)value);
			}
			return sb.toString();
		}

		@Override
		public void export(MacroResultSet macroresult, List<String> out) throws Exception {
			// The context's class count is used here as the one class ID to print.
			int vehClass=context.maxClasses;
			for (int i=0;i<macroresult.locsProps.size();i++) {
				LocProps locInfo=macroresult.locsProps.get(i);
				File dataFile=new File(macroresult.dir,locInfo.getResultFilename());
				// Reuses the other printer's static loader.
				MassSpeedReportResult result = MassSpeedReportResultPrinter0.loadMassSpeedReportResult(dataFile);
				String line=toMassSpeedReportResult(locInfo, macroresult.resultProps.description,vehClass,result);
				out.add(line);
			}			
		}

}
