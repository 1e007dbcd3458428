/*
 * Splits a comma-separated line into fields, where a field that starts with a double quote runs to
 * the next quote and may contain commas. apply moves a shared Cursor through the line, and
 * readField fills a reused RawField with each field's text and start position.
 */
package solvedex.domod;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/** 
 * 
 * USAGE:
 *  SplitDelimWithQuotes splitter = new SplitDelimWithQuotes();
 *  while(line has next){
 *    String[] fields = splitter.apply(line);
 *  }
 */
public class SplitDelimWithQuotes implements Function<String, String[]> {
	private char DELIM    = ',';
	private char QUOTES   = '"';
	public boolean addQuotesToFields = false;

	@Override
	public String[] apply(String line) {
		List<String> fields = new ArrayList<String>();
		Cursor cursor = new Cursor();
		RawField field = new RawField();
		// For a,"b,c",,d the fields are a, then b,c, then an empty field, then d; an empty line
		// gives an empty array.
		while (cursor.value < line.length()) {
			readField(line, cursor, field); 

			// With addQuotesToFields set, a quoted field is wrapped in quotes again, so "b,c"
			// keeps its quotes in the output.
			if (this.addQuotesToFields && field.hasQuotes) {
				StringBuilder r = new StringBuilder();
				r.append(QUOTES);
				r.append(field.result.toString());
				r.append(QUOTES);
				fields.add(r.toString());
			}
			else {
				fields.add(field.result.toString());
			}
		}

		String[] result = new String[fields.size()]; 
		fields.toArray(result);
		return result;
	}


	/**
	* Read field until delim or quotes and then delim
	*/
	private void readField(String line, Cursor cursor, RawField target) {
		target.hasQuotes = false;
		target.result = new StringBuilder ();
		target.cursor = cursor.value; 
		
		char readUntil = DELIM;
		
		if (line.charAt(cursor.value)==QUOTES) {
			target.hasQuotes = true;
			cursor.value++;
			readUntil = QUOTES;
		}
		
		while (line.charAt(cursor.value) != readUntil) {
			target.result.append(line.charAt(cursor.value));
			cursor.value++;
			// Reaching the end of the line ends the field without consuming a delimiter, and this
			// also ends the loop in apply.
			if (cursor.value == line.length()) {
				return;
			}
		}

		// A quoted field ends with a closing quote followed by a delimiter, so two positions are
		// skipped here.
		if (readUntil == QUOTES) {
			cursor.value++;
		}
		cursor.value++;  // skip quotes and delim
	}

	static class RawField {
		public StringBuilder result;
		public boolean hasQuotes;
		public int cursor;
	};

	static class Cursor {
		int value;
		void  inc() {
			value++;
		}
	}
}
