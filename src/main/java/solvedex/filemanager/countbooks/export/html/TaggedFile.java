package solvedex.filemanager.countbooks.export.html;

import com.vaultagemedia.apputils.CopyUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

/** This is a simple utility for loading a template file into memory, and parsing for data tags.  Each tag is handed to a listener,
and replaced in the line by the value the listener returns. */
public class TaggedFile {

	/** A listener for tag events */
	public static interface TagListener {
		
		/**
		 * The open and close markers and split character are copied into each parse, replacing the
		 * defaults.
		 */
		String getOpenTag();
		
		String getCloseTag();
		
		char getSplitChar();
		
		Object onTag(TagData data) throws Exception;
		
		/** Overriding function that determines how to handle "null" replacement tokens. */
		Function<TagData, String> getFormatNull();
	}
	
	/**
	 * Defaults give tags like {$set:variable}.
	 */
	public String TAG_OPEN = "{$", TAG_CLOSE = "}";
	public char SPLIT_CHAR = ':';
	
	/** Used to determine how to handle a null tag replacement for the entire tag. */
	private Function<TagData, String> formatNull = new FormatNullData_XML();
	
	/**
	 * Loads the template file into memory, and notifies the listener of tags.
	 * The listener is used to then generate the output files.
	 */
	public static List<String> parseTemplate(File templateFile, TagListener listener) throws IOException {
		ArrayList<String> result = new ArrayList<String>();
		TaggedFile f = new TaggedFile();
		f.TAG_OPEN = listener.getOpenTag();
		f.TAG_CLOSE = listener.getCloseTag();
		f.SPLIT_CHAR = listener.getSplitChar();
		Function<TagData, String> fNull = listener.getFormatNull();
		if (fNull != null) f.formatNull = fNull;
		f.parseTemplate(templateFile, listener, result);
		return result;
	}

	public static List<String> parseTemplateStrings(List<String> lines, TagListener listener) {
		ArrayList<String> result = new ArrayList<String>();
		TaggedFile f = new TaggedFile();
		f.TAG_OPEN = listener.getOpenTag();
		f.TAG_CLOSE = listener.getCloseTag();
		f.SPLIT_CHAR = listener.getSplitChar();
		Function<TagData, String> fNull = listener.getFormatNull();
		if (fNull != null) f.formatNull = fNull;
		f.parseTemplateStrings(lines, listener, result);
		return result;
	}

	public void parseTemplateStrings(List<String> lines, TagListener listener, List<String> result) {
		int lineID = 0;
		for (String line : lines) {
			// Null lines are skipped and do not advance the line number used in error text.
			if (line == null) continue;
			lineID += 1;
			String lineX = convertLine(lineID, line, listener);
			result.add(lineX);
		}
	}
	
	/**
	 * Loads the template file into memory, and notifies the listener of tags.
	 * The listener is used to then generate the output files.
	 */
	public void parseTemplate(File templateFile, TagListener listener, List<String> result) throws IOException {
		List<String> inputLines = CopyUtils.loadStrings(templateFile);
		parseTemplate(inputLines, listener, result);
	}

	public List<String> parseTemplate(List<String> inputLines, TagListener listener) {
		ArrayList<String> result = new ArrayList<String>();
		parseTemplate(inputLines, listener, result);
		return result;
	}
	
	public void parseTemplate(List<String> inputLines, TagListener listener, List<String> result) {
		int lineID = 0;
		for (String l : inputLines) {
			lineID += 1;
			result.add(convertLine(lineID, l, listener));
		}
	}
	
	private ConvertToStringFunction convertToString = new ConvertToStringFunction();

	static class ConvertToStringFunction implements Function<Object, String> {

		@Override
		public String apply(Object converted) {
			if (converted == null) return "";
			if (converted instanceof Collection) return toString((Collection)converted);
			return converted.toString();
		}
		
		private String toString(Collection c) {
			StringBuilder result = new StringBuilder();
			for (Object o : c) result.append( apply(o) );
			return result.toString();
		}
		
	}
	
	private String convertLine(int lineID, String rawLine, TagListener listener) {
		// After each replacement the search restarts from the line start, so text a listener
		// returns that contains an open tag is parsed again; a listener that returns its own tag
		// loops forever.
		int pos = rawLine.indexOf(TAG_OPEN);
		if (pos == -1) return rawLine;
		while (pos != -1) {
			int endPos = rawLine.indexOf(TAG_CLOSE, pos);
			// An open tag with no close tag after it leaves the rest of the line untouched.
			if (endPos == -1) return rawLine;
			String td = rawLine.substring(pos + TAG_OPEN.length(), endPos);
			TagData tagData = convertTagToData(td.trim());			
			Object converted = null;
			try {
				if (tagData != null) converted = listener.onTag(tagData);							
			} catch (Exception ex) {
				// Listener errors are written into the output in place of the tag instead of
				// aborting the template.
				converted = formatError(lineID, tagData, rawLine, ex);
			}
			if (converted != null) {
				StringBuilder sb = new StringBuilder( rawLine.substring(0, pos) );
				sb.append(convertToString.apply(converted));
				sb.append(rawLine.substring(endPos + TAG_CLOSE.length()));
				rawLine = sb.toString();
			} else {
				// A null result goes through the null formatter; the XML default leaves a comment
				// naming the tag.
				rawLine = rawLine.substring(0, pos) + formatNull.apply(tagData) + rawLine.substring(endPos + TAG_CLOSE.length());
			}
			pos = rawLine.indexOf(TAG_OPEN);
		}
		return rawLine;
	}

	/** Formats an exception thrown while handling a tag.
	 * @return exception as string, formatted for the output file */
	private String formatError(int lineID, TagData tagData, String line, Throwable ex) {
		// Only these two exception types get the line number, the line with "<" escaped, and a
		// stack trace; others give just the message, which may be null.
		if (ex instanceof NullPointerException || ex instanceof IndexOutOfBoundsException) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			PrintStream ps = new PrintStream(bos);
			ex.printStackTrace(ps);			
			StringBuilder result = new StringBuilder("Line ");
			result.append(lineID);
			result.append('\n');
			if (line != null) result.append(line.replace("<", "&lt;"));
			result.append('\n');
			result.append(new String(bos.toByteArray()));
			return result.toString();
		} else {
			return ex.getMessage();
		}
	}

	public static class FormatNullData_XML implements Function<TagData, String> {
		
		@Override
		public String apply(TagData tagData) {
			if (tagData == null) return "<!-- null value of tagdata -->";
			return "<!-- null value of " + tagData.set + ":" + tagData.variable + " -->";
		}
	}

	public static class FormatNullData_TXT implements Function<TagData, String> {
		
		@Override
		public String apply(TagData tagData) {
			return "";
		}
	}
	

	protected TagData convertTagToData(String tag) {
		return convertTagToData(tag, SPLIT_CHAR);
	}
	/**
	 * This currently parses one of two formats.
	 * 'set:variable' OR 'set variable'.  In the last case, the 'set' is assumed to have no variables and perform some internal function
	 */
	public static TagData convertTagToData(String tag, char SPLIT_CHAR) {
		TagData result = new TagData();
		/** Handle the "set variable" form */
		if (SPLIT_CHAR == (char)(int)255) {
			int pos = tag.indexOf(' ');
			if (pos > -1) {
				result.set = tag.substring(0, pos);
				result.extraData = tag.substring(pos + 1).trim();
				return result;
			}
		}
		if (SPLIT_CHAR > 0) {
			int IDLength = tag.indexOf(SPLIT_CHAR);
			if (IDLength == -1)  {
				// With no split char, "set extra" splits at the first space, e.g. "date iso" gives
				// set "date" and extraData "iso".
				int pos = tag.indexOf(' ');				
				if (pos > -1) {
					result.set = tag.substring(0, pos);
					result.extraData = tag.substring(pos + 1).trim();
				} else {
					result.set = tag;
				}
				return result;
			}
			result.set = tag.substring(0, IDLength);
			// "set:var extra" gives set "set", variable "var", extraData "extra".
			int pos = tag.indexOf(' ', IDLength + 1);
			if (pos > -1) {
				result.variable = tag.substring(IDLength + 1, pos);
				result.extraData = tag.substring(pos + 1).trim();				
			} else {
				result.variable = tag.substring(IDLength + 1);
			}
		} else if (SPLIT_CHAR == 0) {
			// Split char 0 puts the whole tag in extraData and leaves set null.
			result.extraData = tag.trim();
		}
		return result;
	}

	public static class TagData {
		
		public String set;
		public String variable;
		public String extraData;
		
		public String getExtraDataAsXMLAttr(String attrName) {
			if (this.extraData == null) return null;
			// Returns the text between name=" and the next quote, e.g. attr "fmt" in fmt="0.0"
			// gives 0.0; a longer name ending in the same text also matches.
			int p1 = this.extraData.indexOf(attrName + "=\"");
			if (p1 < 0) return null;
			int attrNameLen = attrName.length() + 2;
			int p2 = this.extraData.indexOf('"', p1 + attrNameLen);
			if (p2 < 0) return null;
			return this.extraData.substring(p1 + attrNameLen, p2);
		}
		
		public String toString() {
			return set + " " + variable;
		}
	}
	
}
