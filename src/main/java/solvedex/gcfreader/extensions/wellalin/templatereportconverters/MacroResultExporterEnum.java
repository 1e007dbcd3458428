/*
 * Picks and runs the exporter for a report type. getConverter tries each constant's canConvert in
 * declaration order against the info name and the report class. The chosen constant writes a
 * header and one line per location. The mass-speed constants hand off to printer classes chosen by
 * context.version or fixed. The steer-axle and class-mix constants build their lines directly from
 * result files in the result directory.
 */
package solvedex.gcfreader.extensions.wellalin.templatereportconverters;

import com.wellalin.traffic.report.util.HistogramReportResult;
import com.wellalin.traffic.report.util.SteerAxlesReportResult;

import java.io.File;
import java.util.List;

public enum MacroResultExporterEnum {
	massbyspeedsplit {


		@Override
		public boolean canConvert(String reportID, String macroreport) {
			// Matches on the report class name alone; reportID is ignored here.
			return macroreport.equals("com.wellalin.traffic.report.impl._MassSpeedSplitReport");
		}

		private AbstractReportResultPrinter createPrinter(MacroExportContext context) {
			// Version 0 prints average mass per class; any other version prints per-row values for
			// one class column.
			AbstractReportResultPrinter printer=context.version==0?new MassSpeedReportResultPrinter0():new MassSpeedReportResultPrinter1();
			printer.init(context);
			return printer;
		}


		@Override
		public String getResultHeader(MacroExportContext context) throws Exception {
			AbstractReportResultPrinter printer=createPrinter(context);
			return printer.getHeader();
		}

		@Override
		public void exportResults(MacroResultSet macroresult, MacroExportContext context, List<String> out) throws Exception {
			AbstractReportResultPrinter printer=createPrinter(context);
			printer.export(macroresult, out);
		}
	},
	trigroupmasssplit {

		@Override
		public boolean canConvert(String reportID, String macroreport) {
			// Matches when the info name equals this constant's own name, without looking at
			// macroreport; getConverter still needs macroreport to be non-null to get here.
			return reportID.equals(name());
		}

		@Override
		public String getResultHeader(MacroExportContext context) throws Exception {
			AbstractReportResultPrinter printer=new MassSpeedReportResultPrinter1();
			printer.init(context);
			// The printer keeps the same context object, so export uses class column 0; the change
			// also stays in the context for later calls.
			context.maxClasses=0;
			return printer.getHeader();
		}

		@Override
		public void exportResults(MacroResultSet macroresult, MacroExportContext context, List<String> out) throws Exception {
			AbstractReportResultPrinter printer=new MassSpeedReportResultPrinter1();
			printer.init(context);
			context.maxClasses=0;
			printer.export(macroresult, out);
		}
	},
	steer_axle_report {
		@Override
		public boolean canConvert(String reportID, String macroreport) {
			return macroreport.equals("com.wellalin.traffic.report.impl._SteerAxlesReport");
		}
	
		@Override
		public String getResultHeader(MacroExportContext context) throws Exception {
			StringBuilder sb=new StringBuilder();
			sb.append("stationid");
			sb.append(context.DELIM);
			sb.append("dirto");
			sb.append(context.DELIM);
			sb.append("laneto");
			sb.append(context.DELIM);
			sb.append("locid");
	
			// The header always has 100 bin columns, whatever the size of each file.
			for (int i=0;i<100;i++) {
				sb.append(context.DELIM);
				sb.append("bin_"+i);
			}
	
			return sb.toString();
		}
	
		@Override
		public void exportResults(MacroResultSet macroresult, MacroExportContext context, List<String> out)
				throws Exception {
			for (int i=0;i<macroresult.locsProps.size();i++) {
				LocProps locInfo=macroresult.locsProps.get(i);
				File dataFile=new File(macroresult.dir,locInfo.getResultFilename());
				SteerAxlesReportResult msrr = new SteerAxlesReportResult();
				msrr.readFile(dataFile.getAbsolutePath());
				StringBuilder sb=new StringBuilder();
				sb.append(locInfo.getStationID());
				sb.append(context.DELIM);
				sb.append(locInfo.getDirectionCode());
				sb.append(context.DELIM);
				sb.append(locInfo.getLaneCode());
				sb.append(context.DELIM);
				sb.append(locInfo.getID());
				// A NaN average leaves an empty field so the columns stay aligned; other averages
				// are truncated to int, for example 7.9 prints 7.
				for (int j=0;j<msrr.size();j++) {
					double d=msrr.getAverage(j);
					sb.append(context.DELIM);
					if (!Double.isNaN(d))
						sb.append((int)d);
				}
				out.add(sb.toString());
			}
	
		}
		
	},
	classmixsplit {
		

		
		@Override
		public boolean canConvert(String reportID, String macroreport) {
			return macroreport.equals("com.wellalin.traffic.report.impl._ClassMixSplitReport");
		}

		private String toHistogramReportResultString(LocProps locInfo, String year, int maxClasses, HistogramReportResult result,char DELIM) {
			StringBuilder sb=new StringBuilder();
			sb.append(year);
			sb.append(DELIM);
			sb.append(locInfo.getID());
			// A category that throws or has a count of 0 leaves an empty field, so each line has
			// exactly maxClasses value columns after year and locid.
			for (int id=0;id<maxClasses;id++) {
				sb.append(DELIM);
				long value=0;
				try {
					value = result.getHistogram().getCategory(id).getNumber();
				} catch (Exception e) {}
				if (value>0) {
					sb.append(value);
				}
			}
			return sb.toString();
		}

		@Override
		public void exportResults(MacroResultSet macroresult, MacroExportContext context, List<String> out) throws Exception {
			for (int i=1;i<macroresult.locsProps.size();i++) {
				LocProps locInfo=macroresult.locsProps.get(i);
				File dataFile=new File(macroresult.dir,locInfo.getResultFilename());
				HistogramReportResult result = loadHistogramReportResult(dataFile);
				// The result description fills the year column.
				out.add(toHistogramReportResultString(locInfo, macroresult.resultProps.description,context.maxClasses,result,context.DELIM));
			}			
		}

		@Override
		public String getResultHeader(MacroExportContext context) throws Exception {
			StringBuilder header = new StringBuilder();
			header.append("year");
			header.append(context.DELIM);
			header.append("locid");
			for (int vc = 0; vc < context.maxClasses; vc++) {
				header.append(context.DELIM);
				// Header columns are numbered from 1, for example maxClasses 14 gives 1 to 14,
				// while the data loop reads categories 0 to 13.
				header.append(vc+1);
			}
			return header.toString();
		}
	};

	/**
	 * Shared helper for constants that read histogram result files.
	 */
	protected HistogramReportResult loadHistogramReportResult(File dataFile) throws Exception {
		HistogramReportResult result=new HistogramReportResult();
		result.readFile(dataFile.getAbsolutePath());
		return result;
	}


	public abstract boolean canConvert(String reportID, String macroreport);
	public static MacroResultExporterEnum getConverter(InfoProps info) {
		// Without a report class no converter is chosen, even for trigroupmasssplit, which matches
		// by name.
		if (info.macroreport==null) return null;
		for (MacroResultExporterEnum e:values()) {
			if (e.canConvert(info.name, info.macroreport)) {
				return e;
			}
		}
		return null;
	}

	public abstract String getResultHeader(MacroExportContext context) throws Exception;
	public abstract void exportResults(MacroResultSet macroresult, MacroExportContext context, List<String> out) throws Exception;

}
