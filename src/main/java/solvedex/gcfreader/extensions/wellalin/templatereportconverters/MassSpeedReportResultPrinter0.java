/*
 * Prints one line per location with the average mass for each class column on the first sheet of
 * its mass-speed file. Each location's file is loaded, and for class IDs 1 up to maxClasses-1 an
 * AvgCompute is filled from that class's column, one bin per row, and then averaged. Classes with
 * no positive values print a single space, so the columns stay aligned.
 */
package solvedex.gcfreader.extensions.wellalin.templatereportconverters;

import com.wellalin.traffic.report.util.MassSpeedReportResult;

import java.io.File;
import java.util.List;

public class MassSpeedReportResultPrinter0 extends AbstractReportResultPrinter {
	/**
	 * Get the average mass for the given class. Adds all values to compute the average.
	 * Reads only the first sheet.
	 */
	protected static AvgCompute getAverageMass(MassSpeedReportResult report, int clsID_is_column) {
		int sheet=0;
		int classIDStart=(int) report.getColStart();
		// The column index is class ID minus the report's first class column, for example colStart
		// 1 and class 3 give column 2; a class below colStart gives a negative index and an empty
		// AvgCompute.
		int col=clsID_is_column-classIDStart;
		// One bin per row, each getRowWidth wide, so a bin's midpoint comes from its row index
		// times that width.
		AvgCompute result= new AvgCompute(clsID_is_column, report.getRows(), report.getRowWidth());
		if (col>-1) {
			for (int row=0;row<report.getRows();row++) {
				int count=report.getCount(sheet, row, col);
				double value=report.getValue(sheet, row, col);
				result.setValue(row, count,value);
			}
		}
		return result;
	}
	private String toMassSpeedReportResult(LocProps locInfo, String year, int maxClasses, MassSpeedReportResult result) {
		StringBuilder sb=new StringBuilder();
		sb.append(year);
		sb.append(context.DELIM);
		sb.append(locInfo.getStationID());
		sb.append(context.DELIM);
		sb.append(locInfo.getID());
		// Skip class=0
		for (int clsID=1;clsID<maxClasses;clsID++) {
			sb.append(context.DELIM);
			AvgCompute avg=getAverageMass(result,clsID);
			if (avg.hasData())
				sb.append(df2.format(avg.getValue()));
			else sb.append(' ');
		}
		return sb.toString();

	}

	protected static MassSpeedReportResult loadMassSpeedReportResult(File dataFile) throws Exception {
		MassSpeedReportResult result=new MassSpeedReportResult();
		result.readFile(dataFile.getAbsolutePath());
		return result;
	}

	@Override
	public void export(MacroResultSet macroresult, List<String> out) throws Exception {
		for (int i=0;i<macroresult.locsProps.size();i++) {
			LocProps locInfo=macroresult.locsProps.get(i);
			File dataFile=new File(macroresult.dir,locInfo.getResultFilename());
			MassSpeedReportResult result = loadMassSpeedReportResult(dataFile);
			// The result description fills the year column.
			String line=toMassSpeedReportResult(locInfo, macroresult.resultProps.description,context.maxClasses,result);
			out.add(line);
		}	
	}

	@Override
	public String getHeader() {
		StringBuilder header = new StringBuilder();
		header.append("year");
		header.append(context.DELIM);
		header.append("stationid");
		header.append(context.DELIM);
		header.append("locid");
		for (int vc = 0; vc < context.maxClasses; vc++) {
			header.append(context.DELIM);
			header.append(vc+1);
		}
		return header.toString();
	}
}
