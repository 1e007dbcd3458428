/*
 * Table cell holding its markup as a string, plus an inherited style class.
 */
package solvedex.filemanager.countbooks.export.html.tables;

public class HTMLCellData extends HTMLDOMData {

	public String innerHTML;
	
}
