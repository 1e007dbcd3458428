/*
 * Writes an HTML table as a stream of tags into either a StringBuilder or a Writer, emitting each
 * tag as soon as it is opened or closed. The nested header, body and row printers keep a reference
 * to the same table printer and write through it. Nesting therefore depends only on call order:
 * open the table, then a header or body, then rows, and close each in reverse, for example with
 * try-with-resources. No tag text or attribute value is escaped, and no line break is written
 * between tags.
 */
package solvedex.domod;

import java.io.Writer;

public class HTMLTablePrinter implements AutoCloseable {
	/**
	 * Exactly one of out and sb is non-null, depending on which constructor was used.
	 */
	private final Writer out;
	private final StringBuilder sb;

	public HTMLTablePrinter(Writer out) {
		this.out = out;
		sb = null;
	}

	public HTMLTablePrinter(StringBuilder sb) {
		this.out = null;
		this.sb = sb;
	}

	/**
	 * Writes the opening table tag, and the caption if one is given, straight away; the caller
	 * must close the result to write </table>.
	 */
	public static HTMLTablePrinter newTable(StringBuilder sb, String domID, String className, String caption) {
		HTMLTablePrinter result = new HTMLTablePrinter(sb);
		result.startTable(domID, className);
		if(caption!=null)result.printCaption(caption);
		return result;
	}

	public void startTable(String domID, String className) {
		openTag("table", domID, className, null, null, null);
	}

	public void printCaption(String value) {
		this.openTag("caption", null, null, null, null, null);
		this.println(value);
		this.closeTag("caption");
	}

	/**
	 * appends name="value" to the line; nothing is appended for a null value
	 */
	private static void appendAttrib(StringBuilder line, String name, String value) {
		if(value==null) return;
		line.append(' ');
		line.append(name);
		line.append('=');
		line.append('\"');
		line.append(value);
		line.append('\"');
	}
	/**
	 * Writes the thead or tbody opening tag when constructed; close() writes the matching end tag,
	 * so rows must be started and closed in between.
	 */
	public static class HTMLRowContainerPrinter implements AutoCloseable {
		protected HTMLTablePrinter tP;
		private final String tagName;

		HTMLRowContainerPrinter(String tagName,HTMLTablePrinter p, String domID, String className) {
			this.tP= p;
			this.tagName = tagName;
			this.tP.openTag(tagName, domID, className, null, null, null);

		}

		/**
		 * Writes one complete row of th cells; a null entry gives an empty cell.
		 */
		public void addTH(String ... values) {
			HTMLRowPrinter tr = this.startRow(null, null);
			for(String v:values) {
				tr.addTH(v);
			}
			tr.close();
		}


		@Override
		public void close() {
			this.tP.closeTag(tagName);

		}

		/**
		 * The row writes through the shared table printer, so this container only brackets the
		 * rows.
		 */
		public HTMLRowPrinter startRow(String domID, String className) {
			return new HTMLRowPrinter(this.tP, domID, className, null,null);
		}
	}
	public static class HTMLBodyPrinter extends HTMLRowContainerPrinter {

		private HTMLBodyPrinter(HTMLTablePrinter p, String domID, String className) {
			super("tbody", p, domID, className);

		}


	}
	public static class HTMLHeaderPrinter extends HTMLRowContainerPrinter {

		private HTMLHeaderPrinter(HTMLTablePrinter p, String domID, String className) {
			super("thead", p, domID, className);

		}


	}
	/**
	 * Writes <tr> on construction; each cell added writes its opening tag, content and closing tag
	 * at once.
	 */
	public static class HTMLRowPrinter implements AutoCloseable {
		protected HTMLTablePrinter tP;


		private HTMLRowPrinter(HTMLTablePrinter p, String domID, String className, String title,
				String style) {
			this.tP= p;
			this.tP.openTag("tr", domID, className, title, style, null);
		}
		public void addTD(Object value) {
			addTD(null, null, value, null);
		}

		public void addTD() {
			addTD(null, null, null, null);
		}

		/**
		 *
		 * @param value
		 *            : null is valid, will be an open/close tag, rather than
		 *            using the /> short form
		 */
		public void addTD(String domID, String className, Object value, String onclick) {
			this.tP.openTag("td", domID, className, null, null, onclick);
			if(value!=null) {this.tP.println(value.toString());}
			this.tP.closeTag("td");
		}
		public void addTH(Object value) {
			addTH(null,null,value);
		}
		public void addTH(String domID, String className, Object value) {
			this.tP.openTag("th", domID, className, null, null, null);
			if(value!=null) this.tP.println(value.toString());
			this.tP.closeTag("th");
		}
		@Override
		public void close() {
			this.tP.closeTag("tr");
		}
	}
	/**
	 * The constructor writes the opening tag, so calling this starts the section in the output
	 * immediately.
	 */
	public HTMLRowContainerPrinter startHeader(String domID, String className) {
		return new HTMLHeaderPrinter(this, domID, className);
	}

	public HTMLRowContainerPrinter startBody(String domID, String className) {
		return new HTMLBodyPrinter(this, domID, className);
	}
	/**
	 * Starts a row directly under the table, with no thead or tbody around it.
	 */
	public HTMLRowPrinter startRow(String domID, String className) {
		return new HTMLRowPrinter(this, domID,className, null,null);
	}

	/**
	 * Appends the text as it is, with no line break, and any error from the Writer is silently
	 * dropped.
	 */
	public void println(String value) {
		if(this.sb!=null) {
			sb.append(value);
		}
		if(this.out!=null) {
			try {out.write(value);}catch(Exception E) {}
		}

	}

	private void openTag(String tagName, String domID, String className, String title, String style,
			String onclick) {
		StringBuilder line = toOpenTag(tagName,domID,className,title,style,onclick);
		this.println(line.toString());
	}



	/**
	 * Adds attributes in a fixed order (id, class, title, style, onclick) and skips nulls; for
	 * example, ("td", null, "x", null, null, null) gives <td class="x">.
	 */
	private static StringBuilder toOpenTag(String tagName, String domID, String className, String title, String style,
			String onclick) {
		StringBuilder line = new StringBuilder();
		line.append('<');
		line.append(tagName);
		appendAttrib(line, "id", domID);
		appendAttrib(line, "class", className);
		appendAttrib(line, "title", title);
		appendAttrib(line, "style", style);
		appendAttrib(line, "onclick", onclick);
		line.append('>');
		return line;
	}

	private void closeTag(String tagName) {
		StringBuilder line = new StringBuilder("</");
		line.append(tagName);
		line.append('>');
		this.println(line.toString());
	}

	/**
	 * Builds a whole cell as a string without writing it; for example, _toTD(5, null, "color:red")
	 * returns <td style="color:red">5</td>.
	 */
	public static String _toTD(Object value,String title,String style) {
		StringBuilder result = toOpenTag("td", null, null, title, style, null);
		if(value!=null) {
			result.append(value.toString());
		}
		result.append("</td>");
		return result.toString();
	}



	@Override
	public void close() {
		this.closeTag("table");

	}

}
