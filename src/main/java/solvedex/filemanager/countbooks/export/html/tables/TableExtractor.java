/*
 * Locates table elements in HTML text by character position. Open and close tags are found
 * case-insensitively and sorted into one marker list, which is paired into TablePos spans linked
 * to their parent and children. Only spans with a close marker are returned, numbered from zero.
 * extract then runs passes over the spans: each unprocessed span with no remaining children gets
 * its markup copied, its region in a working copy overwritten with a "<TABLE_n />" placeholder,
 * and is detached from its parent, letting the parent be handled in a later pass.
 */
package solvedex.filemanager.countbooks.export.html.tables;

import com.vaultagemedia.apputils.CopyUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TableExtractor {

	/**
	 * Reads the whole file as UTF-8 and closes the stream even when reading or extraction fails.
	 */
	public static List<TablePos> extract(File d) throws Exception {
		FileInputStream fis = new FileInputStream(d);
		try {
			String s = CopyUtils.copyToUTF8String(fis);
			return extract(s);
		}
		finally {
			fis.close();
		}
	}

	public static List<TablePos> extract(String string) throws Exception {
		List<MarkerPos> markers = getMarkerPositions(string);
		List<TablePos> result = convertMarkersToTablePositions(markers);
		// Passes repeat until one finds no span to process; each processed span gets non-null
		// html, so it is skipped afterwards and the loop ends.
		boolean checkAgain = true;
		while(checkAgain) {
			// Replacing the nested table start and end in the main string.
			StringBuilder currentString = new StringBuilder(string);
			checkAgain = false;
			for(TablePos tp : result) {
				if(tp.children.size()==0 && tp.html == null) {
					tp.html = currentString.substring(tp.open.pos,tp.close.pos);
					extractTable(currentString, tp);
					if(tp.parent!=null) {
						// Removal goes to the parent's children list, not the list being iterated,
						// so the loop can continue.
						tp.parent.children.remove(tp);
					}
					checkAgain = true;
				}
			}
		}
		
		return result;
	}

	/**
	 * Blanks the span to spaces, then writes the placeholder from its start; span index 2 becomes
	 * "<TABLE_2 />" followed by spaces, so the text keeps its length and other spans' positions
	 * stay valid.
	 */
	private static void extractTable(StringBuilder currentString, TablePos tp) {
		for(int i=tp.open.pos;i<tp.close.pos;i++) {
			currentString.setCharAt(i, ' ');
		}
		final String TAG = "<TABLE_"+tp.index+" />";
		for(int i=0;i<TAG.length();i++) {
			currentString.setCharAt(tp.open.pos+i, TAG.charAt(i));
		}
	}

	private static List<TablePos> convertMarkersToTablePositions(
			List<MarkerPos> markers) {
		List<TablePos> result = new ArrayList<TablePos>();
		TablePos currentTable = null;
		// An open nests under the current table; a close ends the most recently opened table and
		// clears the current one, so a further close before the next open is skipped.
		for(MarkerPos p : markers) {
			if(p.openOrClose()) {
				if(currentTable==null) {
					currentTable = new TablePos((OpenMarkerPos) p);
					result.add(currentTable);
					continue;
				}
				TablePos parent = currentTable;
				currentTable = new TablePos((OpenMarkerPos) p);
				result.add(currentTable);
				currentTable.parent = parent;
				parent.children.add(currentTable);
			}
			else {
				if(currentTable==null) {
					continue;
				}
				currentTable.close = (CloseMarkerPos) p;
				currentTable = null;
			}
		}
		
		// Spans without a close are dropped, and index counts only kept spans: if the first and
		// third spans are kept, they get 0 and 1.
		ArrayList<TablePos> fullyFormed = new ArrayList<TableExtractor.TablePos>();
		int index = 0;
		for(TablePos t : result) {
			if(t.close != null) {
				fullyFormed.add(t);
				t.index = index;
				index++;
			}
		}
		return fullyFormed;
	}
	
	private static List<MarkerPos> getMarkerPositions(String s) {
		ArrayList<MarkerPos> result = new ArrayList<MarkerPos>();
		// The upper-cased copy makes the search case-insensitive; positions found in it are then
		// used on the original text.
		s = s.toUpperCase();
		int pos = s.indexOf("<TABLE",0);
		while(pos > -1) {
			result.add(new OpenMarkerPos(pos));
			pos = s.indexOf("<TABLE",pos+1);
		}
		pos = s.indexOf("</TABLE>",0);
		while(pos > -1) {
			// A close marker points just past "</TABLE>", so a span's substring includes its
			// closing tag: in "<table></table>" open is 0 and close is 15.
			result.add(new CloseMarkerPos(pos+8));
			pos = s.indexOf("</TABLE",pos+8);
		}
		// Sorting interleaves opens and closes in document order, which the pairing step depends
		// on.
		Collections.sort(result);
		return result;
	}
	
	abstract static class MarkerPos implements Comparable<MarkerPos> {
		public abstract boolean openOrClose();
		public final int pos;
		private MarkerPos(int p) {
			this.pos = p;
		}
		@Override
		public int compareTo(MarkerPos o) {
			// Positions are non-negative string indexes, so the difference cannot overflow.
			return pos-o.pos;
		}
		public String toString() {
			return (openOrClose()?"Open":"Close")+" at pos "+pos;
		}
	}
	
	static class OpenMarkerPos extends MarkerPos {
		TablePos table;
		OpenMarkerPos(int p) {
			super(p);
		}
		@Override
		public boolean openOrClose() {
			return true;
		}
	}
	
	static class CloseMarkerPos extends MarkerPos {
		CloseMarkerPos(int p) {
			super(p);
		}
		@Override
		public boolean openOrClose() {
			return false;
		}
	}
	
	/**
	 * One table span: index names its placeholder, and html is set once when the span is
	 * extracted.
	 */
	static class TablePos {
		
		public int index;
		public TablePos parent;
		public final List<TablePos> children = new ArrayList<TableExtractor.TablePos>();
		
		final OpenMarkerPos open;
		CloseMarkerPos close;
		public String html;
		
		public TablePos(OpenMarkerPos open) {
			this.open = open;
		}
		
		public String toString() {
			return "Table "+index+" "+open.toString();
		}
	}
	
}
