/*
 * Table model with an optional caption and head, body and foot sections; each section object is
 * created once and never reassigned.
 */
package solvedex.filemanager.countbooks.export.html.tables;

public class HTMLTableData extends HTMLDOMData {

	public String caption;
	
	public final HTMLTableHead thead = new HTMLTableHead();
	
	public final HTMLTableSectionData tbody = new HTMLTableSectionData();
	
	public final HTMLTableSectionData tfoot = new HTMLTableSectionData();
	
}
