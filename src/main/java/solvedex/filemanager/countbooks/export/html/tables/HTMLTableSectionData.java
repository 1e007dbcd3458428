/*
 * Table section holding its rows in display order; the list reference is fixed, its contents
 * mutable.
 */
package solvedex.filemanager.countbooks.export.html.tables;

import java.util.ArrayList;
import java.util.List;

public class HTMLTableSectionData {

	public final List<HTMLRowData> rows = new ArrayList<HTMLRowData>();
	
}
