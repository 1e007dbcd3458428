/*
 * Row of a table: an ordered list of cells, filled by addField in call order.
 */
package solvedex.filemanager.countbooks.export.html.tables;

import java.util.ArrayList;
import java.util.List;

public class HTMLRowData {

	public final List<HTMLCellData> cells = new ArrayList<HTMLCellData>();
	
	/**
	 * Creates a cell with the given markup, appends it at the end and returns it so the caller can
	 * still set its style class.
	 */
	public HTMLCellData addField(String innerHTML) {
		HTMLCellData result = new HTMLCellData();
		result.innerHTML = innerHTML;
		cells.add(result);
		return result;
	}
	
}
