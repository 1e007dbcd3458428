/*
 * Turns HTML text, given as a file or a string, into table models. TableExtractor finds each
 * complete table span and its markup, then parseTable builds one model per span in document order.
 */
package solvedex.filemanager.countbooks.export.html.tables;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Parses the tables in an HTML doc
 */
public class HTMLTableDataParser {

	public static List<HTMLTableData> parse(File d) throws Exception {
		return parseObject(d);
	}
	
	public static List<HTMLTableData> parseString(String html) throws Exception {
		return parseObject(html);
	}
	
	/**
	 * Any argument other than a File or String yields an empty list rather than an error.
	 */
	private static List<HTMLTableData> parseObject(Object d) throws Exception {
		List<TableExtractor.TablePos> tablePositions = null;
		if(d instanceof File) {
			tablePositions = TableExtractor.extract((File) d);
		}
		else if(d instanceof String) {
			tablePositions = TableExtractor.extract((String) d);
		}
		else {
			tablePositions = new ArrayList<TableExtractor.TablePos>();
		}
		
		List<HTMLTableData> result = new ArrayList<HTMLTableData>();
		for(TableExtractor.TablePos tp : tablePositions) {
			result.add(parseTable(tp));
		}
		
		return result;
	}
	
	/**
	 * Fills only the caption: the text between the '>' that ends the first lowercase "<caption"
	 * tag and the next "</caption>". For example "<caption class="a">Totals</caption>" gives
	 * "Totals". The match is case-sensitive, and a table without a caption keeps a null caption.
	 */
	private static HTMLTableData parseTable(TableExtractor.TablePos tp) {
		HTMLTableData result = new HTMLTableData();
		int beginIndex = tp.html.indexOf("<caption");
		if(beginIndex>-1) {
			beginIndex = tp.html.indexOf('>',beginIndex);
			int endIndex = tp.html.indexOf("</caption>", beginIndex+1);
			result.caption = tp.html.substring(beginIndex+1,endIndex);
		}
		return result;
	}
}
