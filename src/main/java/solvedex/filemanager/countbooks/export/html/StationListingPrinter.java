/*
 * Writes no body and always returns false; with the default inside mode, print still emits an
 * empty positioned div.
 */
package solvedex.filemanager.countbooks.export.html;

import solvedex.filemanager.countbooks.ReportElement;

import java.io.PrintWriter;

public class StationListingPrinter extends TOCElementPrinter {
	
	@Override
	public boolean doPrint(String divID, ReportElement reportElement, PrintWriter out) throws Exception {
		return false;
	}
	
}
