/*
 * Prints a diagnostic HTML block for a report element: an h5 heading from its rule base, then a
 * two-column table of its type, IDs, image path, title and whichever options or data are non-null,
 * always returning true.
 */
package solvedex.filemanager.countbooks.export.html;

import solvedex.filemanager.countbooks.ReportElement;

import java.io.PrintWriter;

public class DebugElementPrinter extends TOCElementPrinter {

	@Override
	public boolean doPrint(String divID, ReportElement e, java.io.PrintWriter out) {
		
		out.println("<h5>"+e.ruleBase.toString()+"</h5>");
		out.println("<table>");
		printRow(out,"Element Type",e.ruleBase.elementType);
		printRow(out,"Station ID",e.stationID);
		printRow(out,"Fragment ID",e.ruleBase.fragmentID);
		printRow(out,"Selector ID",e.ruleBase.selectorID());
		printRow(out,"Local Image",e.imageLocalPath);
		printRow(out,"Title",e.getTitle());
		if(e.numericDataOpts != null) printRow(out,"Numeric Data Options",e.numericDataOpts.getAll().toString());
		if(e.reportDisplayOpts() != null) printRow(out,"Report Display Options",e.reportDisplayOpts().attr.toString());
		if(e.numericData() != null) printRow(out,"Numeric Data",e.numericData().toString());
		// Only the number of text entries is shown, not their contents.
		if(e.textData != null) printRow(out,"Text Data",e.textData.size());
		
		out.println("</table>");
		
		return true;
	}
	
	/**
	 * A null value still gets a row with an empty cell; other values are written unescaped through
	 * toString.
	 */
	private void printRow(PrintWriter out, String th, Object td) {
		out.print("<tr><th>" + th + "</th><td>");
		if(td != null) out.print(td.toString());
		out.println("</td></tr>");
	}

}
