package solvedex.formats.reports.compiler;

import solvedex.formats.reports.NumericReportDataTXTEncoder;
import solvedex.formats.reports.NumericReportTextDataPrinter;

/**
 * The text forms a numeric report can be written in.
 */
public enum NumericReportEncoderEnum {
	txt("txt") {
		@Override
		public NumericReportTextDataPrinter createPrinter(String reportKey) {
			return new NumericReportDataTXTEncoder();
		}
	},
	csv("csv") {
		@Override
		public NumericReportTextDataPrinter createPrinter(String reportKey) {
			return new NumericReportTextDataPrinter.CSVPrinter(reportKey);
		}
	},
	html("html") {
		@Override
		public NumericReportTextDataPrinter createPrinter(String reportKey) {
			return new NumericReportTextDataPrinter.HTMLPrinter(reportKey);
		}
	};

	public final String fileExtension;

	NumericReportEncoderEnum(String fileExtension) {
		this.fileExtension = fileExtension;
	}

	/** A printer for the report of that key, which supplies the statistics it offers. */
	public abstract NumericReportTextDataPrinter createPrinter(String reportKey);

	public static NumericReportTextDataPrinter createPrinter(String encoderName, String reportKey) {
		return valueOf(encoderName).createPrinter(reportKey);
	}
}
