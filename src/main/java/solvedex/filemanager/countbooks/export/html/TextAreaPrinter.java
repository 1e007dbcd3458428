/*
 * Prints a report element's title as raw text into its positioned div, and offers a helper that
 * builds a div sized from a layout.
 */
package solvedex.filemanager.countbooks.export.html;

import solvedex.filemanager.countbooks.ReportElement;
import solvedex.filemanager.countbooks.TOCElementLayout;

import java.io.PrintWriter;

public class TextAreaPrinter extends TOCElementPrinter {

	public TextAreaPrinter() {}
	
	@Override
	public boolean doPrint(String divID, ReportElement reportElement, PrintWriter out) throws Exception {

		out.println(reportElement.getTitle());
		
		return true;
	}
	
	/**
	 * Absolute layouts get width and height attributes, and all others get max-width and
	 * max-height styles. Zero sizes are left out, so a non-absolute width of 200 and height of 0
	 * give style="max-width: 200px;".
	 */
	protected static String toDIVTag(String text, TOCElementLayout layout) {
		StringBuilder s = new StringBuilder("<div ");
		if (layout != null && layout.hasWidthOrHeight()) {
			if (layout.dimensions == TOCElementLayout.TOCElementLayoutInterpretDimensions.absolute) {
				if (layout.widthPx > 0) s.append(" width=\"" + layout.widthPx + "\"");
				if (layout.heightPx > 0) s.append(" height=\"" + layout.heightPx + "\"");
			} else {
				StringBuilder style = new StringBuilder();
				if (layout.widthPx > 0) style.append("max-width: " + layout.widthPx + "px;");
				if (layout.heightPx > 0) style.append(" max-height: " + layout.heightPx + "px;");				
				if (style.length() > 0) s.append(" style=\"" + style.toString().trim() + "\"");
			}
		}
		s.append(">");
		if (text != null) s.append(text);
		s.append("</div>");
		return s.toString();
	}

}
