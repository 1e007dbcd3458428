/*
 * Head section that builds a row from a list of cell markups, appends it to rows and returns it.
 */
package solvedex.filemanager.countbooks.export.html.tables;

public class HTMLTableHead extends HTMLTableSectionData {

	public HTMLRowData createRow(String...fields) {
		HTMLRowData result = new HTMLRowData();
		for(int i = 0;i<fields.length;i++) {
			result.addField(fields[i]);
		}
		rows.add(result);
		return result;
	}
	
}
