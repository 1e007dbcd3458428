package solvedex.filemanager.countbooks.export.html;

import solvedex.filemanager.countbooks.OnElementErrorEnum;
import solvedex.filemanager.countbooks.ReportElement;

import java.io.PrintWriter;

/** 
 * Prints an image for a chart
 * 
 */
@Deprecated
public class FragmentChartPrinter extends TOCElementPrinter {

	public FragmentChartPrinter() {}
	
	@Override
	public boolean doPrint(String divID, ReportElement reportElement, java.io.PrintWriter out) {
		// A missing source file returns false, with an alert printed only when the document's
		// error policy is printalert.
		if(!reportElement.srcFileExists()) {
			if(reportElement.ruleBase.getDocument().getOnElementError() == OnElementErrorEnum.printalert) printError("CHART",reportElement,out);
			return false;
		}
		String src = "file:///" + reportElement.srcFile.getAbsolutePath();
		out.println("<img style=\"width:100%; height:100%\" src=\"" + src + "\" />");
		return true;
	}

}
