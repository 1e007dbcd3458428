/*
 * Prints an element's numeric data as an HTML table through the element's own HTML printer, or
 * reports missing data according to the document's error policy.
 */
package solvedex.filemanager.countbooks.export.html;

import solvedex.filemanager.countbooks.OnElementErrorEnum;
import solvedex.filemanager.countbooks.ReportElement;
import solvedex.formats.reports.NumericReportTextDataPrinter;

import java.io.PrintWriter;

public class FragmentTablePrinter extends TOCElementPrinter {
	
	public FragmentTablePrinter() {
		
	}
	
	/**
	 * Error output is emitted as a table whose CSS class comes from the element's display options.
	 */
	@Override
	protected void printError(String type, ReportElement reportElement, PrintWriter out) {
		tagPrinter.TABLE(out, toErrorMsg(type, reportElement), getErrorClass(reportElement.reportDisplayOpts()));
	}

	@Override
	public boolean doPrint(String divID, ReportElement element, java.io.PrintWriter out) {
	
		NumericReportTextDataPrinter e = element.createHTMLPrinter();
		
		if(element.numericData() == null) {
			if(element.ruleBase.getDocument().getOnElementError() == OnElementErrorEnum.printalert) printError("TABLE FRAGMENT",element,out);
			return false;
		}
		// An HTML comment records the source count data file just before the table.
		out.println("<!-- " + element.originalCountDataFile() + " -->");
		e.encode(element.getNumericReportDataAndHeader(),element.reportDisplayOpts(),out);
		
		return true;
	}

}
