/*
 * Renders an element's numeric data as a Google chart through one encoder per printer, with
 * auto-loading turned off: init registers the API version, the corechart and bar packages and the
 * encoder's init method with the page context, and doPrint writes the chart itself.
 */
package solvedex.filemanager.countbooks.export.html;

import solvedex.filemanager.countbooks.ReportElement;
import solvedex.formats.reports.NumericReportDataGoogleChartEncoder;

import java.io.PrintWriter;

public class GoogleBarChartPrinter extends TOCElementPrinter {

	public final NumericReportDataGoogleChartEncoder encoder = new NumericReportDataGoogleChartEncoder();
	
	public GoogleBarChartPrinter(boolean useNewOrOld) {
		encoder.useNewOrOld = useNewOrOld;
		encoder.autoLoad = false;
	}

	@Override
	public void init(ReportElement reportElement, TOCElementPrinter.TOCElementContext settings) {
		settings.googleCharts.setAPIVersion(encoder.useNewOrOld);
		settings.googleCharts.addPackage("corechart");
		settings.googleCharts.addPackage("bar");
		settings.googleCharts.addInit(encoder.getMethodID());
	}
	
	@Override
	public boolean doPrint(String divID, ReportElement reportElement, java.io.PrintWriter out) throws Exception {
		
		encoder.encode(reportElement.getNumericReportDataAndHeader(), reportElement.reportDisplayOpts(), out);
		return true;
	}

	/**
	 * The base printer is told not to wrap this output in a div.
	 */
	@Override
	protected UseOfDIV printDIV() {
		return UseOfDIV.none;
	}
	
}
