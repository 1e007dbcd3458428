/*
 * One quick report: a lower-cased id, flags for PDF, HTML and spreadsheet output, and a mutable
 * title.
 */
package solvedex.gcfreader.config;

public class QuickReportDefinition {
	public final String id;
	public final boolean addPDF, addHTML, addXSLX;
	public String title;
	
	public QuickReportDefinition(String id, boolean addPDF, boolean addHTML, boolean addXSLX) {
		// Lower-casing lets ids compare without regard to case; a null id throws here.
		this.id = id.toLowerCase();
		this.addPDF = addPDF;
		this.addHTML = addHTML;
		this.addXSLX = addXSLX;
	}
	
	@Override
	public String toString() {
		return id;
	}
}
