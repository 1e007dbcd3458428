/*
 * Writes HTML template files for report pages: encodeDefault emits a page whose head links two
 * stylesheets and a script and whose body holds an optional header table, the page's raw HTML
 * template, one section tag per TOC element and an optional footer table; encodeTOCIndex emits a
 * head-only page with an empty body. toNormalTag builds each element's tag with its type, index,
 * escaped title and inline position and size, which the decoder parses back. HTML_HEAD_INSERTS and
 * HTML_FOOTER_INSERTS comments mark spots in the output.
 */
package solvedex.filemanager.countbooks.export.html;

import solvedex.filemanager.SimpleHTMLTagPrinter;
import solvedex.filemanager.countbooks.HeaderFooterTable;
import solvedex.filemanager.countbooks.TOCElement;
import solvedex.filemanager.countbooks.TOCElementPage;
import solvedex.filemanager.countbooks.TOCIndexPage;
import solvedex.traffic.formats.RawFmtUtils;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * GCFTage encoders and decoders
 *
 */
public class GCFPageLevelTemplateEncoder {
	
	/**
	 * Shared with the decoder, so titles escaped here are unescaped with the matching rules.
	 */
	protected static final XMLCodec codec = new XMLCodec();

	/**
	 * tagName is the opening fragment such as "<section"; autoClose picks " />" or ">" as the
	 * ending.
	 */
	protected static String toNormalTag(String tagName, TOCElement element, boolean autoClose) {
		
		StringBuilder result = new StringBuilder(tagName);
		
		result.append(" data-gcfpageitem=\"");
		result.append(element.elementType.name());
		result.append('\"');
		
		result.append(" data-gcfpageindex=\"");
		// The decoder uses this index to find the element again in its page.
		result.append(element.getIndex());
		result.append('\"');
		
		if(element.getTitle() != null) {
			result.append(" title=\"");
			result.append(codec.encode(element.getTitle()));
			result.append('\"');
		}

		StringBuilder style = new StringBuilder();
		// An element at top 10, left 20 gives "position: absolute; top: 10px; left: 20px;".
		if(element.layout.hasPosition()) {
			style.append("position: absolute; ");
			style.append("top: ");
			style.append(element.layout.getTop());
			style.append("px; ");
			style.append("left: ");
			style.append(element.layout.getLeft());
			style.append("px;");
		}
		// Height and width are written only when positive, so zero or negative sizes produce no
		// declaration.
		if(element.layout.hasWidthOrHeight()) {
			if(element.layout.heightPx > 0) {
				if(style.length() > 0) style.append(' ');
				style.append("height: ");
				style.append(element.layout.heightPx);
				style.append("px; ");
			}
			if(element.layout.widthPx > 0) {
				if(style.length() > 0) style.append(' ');
				style.append("width: ");
				style.append(element.layout.widthPx);
				style.append("px;");
			}
		}
		// With no position or size the style attribute is omitted, and the decoder then leaves the
		// layout untouched.
		if(style.length() > 0) {
			result.append(" style=\"");
			result.append(style);
			result.append('\"');
		}
		
		if(autoClose)
			result.append(" />");
		else
			result.append(">");
		
		return result.toString();
	}
	
	/**
	 * Prints an HTML file that is used as a template
	 * for all pages
	 * @param page
	 * @param styleSheet1
	 * @param styleSheet2
	 * @param js the JavaScript to import
	 * @param outputTemplateFile
	 * @throws java.lang.Exception
	 */
	public void encodeDefault(TOCElementPage page, String styleSheet1, String styleSheet2,
			String js,
			File outputTemplateFile) throws Exception {
		
		SimpleHTMLTagPrinter tagPrinter = new SimpleHTMLTagPrinter();
        
        // PrintWriter(File) creates or truncates the target; the finally block closes it even if
        // writing fails.
        PrintWriter out = new PrintWriter(outputTemplateFile);
        try {
            //set up HTML file
            out.println("<!DOCTYPE html>");
            out.println("<!-- TOC TEMPLATE " + outputTemplateFile.getName() + " -->");
            out.println("<html>");
            out.println("<head>");

            // set the page title and CSS stylesheet
            tagPrinter.TITLE(out, page.getTitle());
            SimpleHTMLTagPrinter.printStylesheet(out,styleSheet1);
            SimpleHTMLTagPrinter.printStylesheet(out,styleSheet2);
            out.println(SimpleHTMLTagPrinter.SCRIPT(js));
            out.println("<!-- HTML_HEAD_INSERTS -->");
            out.println("</head>");
            //start <body> and site header
            out.println("<body onload='runJS()'>");
            if(page.getSectionFormatOptions().header.hasData()) {
                out.println("<header>");
                for(String l : toStrings(page.getSectionFormatOptions().header)) out.println(l);
                out.println("</header>");
            }

            // Raw template HTML is written unescaped ahead of the element tags.
            if(page.getHTMLTemplate() != null) {
            	out.println(page.getHTMLTemplate());
            }
            for(TOCElement el : page) {
            	out.println("<!-- TOC ELEMENT " + el.getID() + " -->");
            	String tagData = GCFPageLevelTemplateDecoder.toTag(el); 
            	if(tagData != null) {
            		// The tag is split on newlines and each piece trimmed before printing.
            		String[] lines = RawFmtUtils.split(tagData,'\n');
            		for(String line : lines) out.println(line.trim());
            	}
            }

            //ends with a footer
            if(page.getSectionFormatOptions().footer.hasData()) {
                out.println("<footer>");
                for(String l : toStrings(page.getSectionFormatOptions().footer)) out.println(l);
                out.println("</footer>");
            }

            out.println("<!-- HTML_FOOTER_INSERTS -->");

            out.println("</body>");
            out.println("</html>");
            out.flush();
        } finally {
            out.close();
        } 
	}
	
	/**
	 * Same head as encodeDefault but without the script; the body is left empty.
	 */
	public void encodeTOCIndex(TOCIndexPage page,
			String styleSheet1, String styleSheet2,
			File templateFile) throws Exception {
		SimpleHTMLTagPrinter tagPrinter = new SimpleHTMLTagPrinter();
        
        PrintWriter out = new PrintWriter(templateFile);
        try {
            //set up HTML file
            out.println("<!DOCTYPE html>");
            out.println("<!-- TOC TEMPLATE " + templateFile.getName() + " -->");
            out.println("<html>");
            out.println("<head>");

            // set the page title and CSS stylesheet
            tagPrinter.TITLE(out, page.getTitle());
            SimpleHTMLTagPrinter.printStylesheet(out,styleSheet1);
            SimpleHTMLTagPrinter.printStylesheet(out,styleSheet2);
            out.println("<!-- HTML_HEAD_INSERTS -->");
            out.println("</head>");
            //start <body>
            out.println("<body>");
            out.println("</body>");
            out.println("</html>");
            out.flush();
        } finally {
            out.close();
        } 
	}
	
    private List<String> toStrings(HeaderFooterTable t)
    {
        List<String> result = new ArrayList<>();
        toStrings(t,result);
        return result;
    }
    
    /**
     * Lays out a header or footer as a one-row, three-cell table of left, center and right text,
     * with percentage widths chosen by which parts are set.
     */
    private void toStrings(HeaderFooterTable t, List<String> result)
    {
        int[] widths = {33,34,33};
        // Default split is 33/34/33. When at least one part is set and allSet() is false: no
        // center gives 48/4/48; only a center gives 5/90/5; other mixes, such as left plus center,
        // keep the default.
        if((t.center != null || t.left != null || t.right != null) && !t.allSet())
        {
            if(t.center == null)
            {
                widths[0] = 48;
                widths[1] = 4;
                widths[2] = 48;
            }
            else if(t.center != null && t.left == null && t.right == null)
            {
                widths[0] = 5;
                widths[1] = 90;
                widths[2] = 5;
            }
        }
        result.add("<table style=\"width: 100%\">");
        result.add("<tr>");
        result.add("<td style=\"width: " + widths[0] + "%; text-align: left;\">");
        // Cell text is added as-is, so HTML markup in it is kept.
        if(t.left != null) result.add(t.left);
        result.add("</td>");
        result.add("<td style=\"width: " + widths[1] + "%; text-align: center;\">");
        if(t.center != null) result.add(t.center);
        result.add("</td>");
        result.add("<td style=\"width: " + widths[2] + "%; text-align: right;\">");
        if(t.right != null) result.add(t.right);
        result.add("</td>");
        result.add("</tr>");
        result.add("</table>");
    }
	
	/**
	 * Escapes and unescapes only <, > and double quotes; ampersands pass through unchanged, and
	 * null comes back as null.
	 */
	static class XMLCodec {
		
		public String encode(String line) {
			if(line == null) return line;
			return line.replace("<","&lt;").replace(">","&gt;").replace("\"","&quot;");
		}
		
		public String decode(String line) {
			if(line == null) return line;
			return line.replace("&lt;","<").replace("&gt;",">").replace("&quot;","\"");
		}
		
	}
	
}
