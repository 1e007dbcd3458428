/*
 * Builds small HTML fragments and whole pages, returning them as strings or writing them to a
 * PrintWriter or Appendable. Element openers go through startTAG, which adds id and class
 * attributes and an inline style only for positive position and size values; toTag wraps content
 * in a matching open and close tag. printSingleLineMessage writes a fixed styled page with a
 * heading and optional body divs, and the file, toSingleLineMessage and toErrorMessage variants
 * all produce their pages through it.
 */
package solvedex.filemanager;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

public class SimpleHTMLTagPrinter {

    private StringBuilder startTABLE(String ID, int posLeft, int posTop, int width, int height, String className) {
        return startTAG("table", ID, posLeft, posTop, width, height, className);
    }

    private StringBuilder startDIV(String ID, int posLeft, int posTop, int width, int height, String className) {
        return startTAG("div", ID, posLeft, posTop, width, height, className);
    }

    /**
     * Position style is added only when posLeft is above 0, and then posTop is used as given. For
     * example, posLeft 10, posTop 5, width 0 and height 20 give style="position: absolute; top:
     * 5px; left: 10px; height: 20px;". If all values are 0 or less, no style attribute is written.
     */
    private StringBuilder startTAG(String tag, String ID, 
            int posLeft, int posTop, int width, int height, String className) {
        StringBuilder result = new StringBuilder();
        result.append('<');
        result.append(tag);

        if (ID != null) {
            result.append(" id=\"");
            result.append(ID);
            result.append('"');
        }
        if (className != null) {
            result.append(" class=\"");
            result.append(className);
            result.append('"');
        }
        StringBuilder style = new StringBuilder();
        if (posLeft > 0) {
            style.append(
                    "position: absolute; top: " + posTop + "px; left: "
                    + posLeft + "px;");
        }
        if (width > 0) {
            style.append(" width: " + width + "px;");
        }
        if (height > 0) {
            style.append(" height: " + height + "px;");
        }
        if (style.length() > 0) {
            result.append(" style=\"");
            result.append(style);
            result.append('"');
        }

        result.append('>');
        return result;
    }

    public void startDIV(PrintWriter out, String id, int posLeft, int posTop, int width, int height, String className) {
        out.println(startDIV(id, posLeft, posTop, width, height, className).toString());
    }

    /**
     * Passing -1 and 0 keeps position and size out, so only the class can appear; a null value
     * gives an empty div.
     */
    public void DIV(PrintWriter out, String value, String className) {
        out.print(startDIV(null, -1, -1, 0, 0, className));
        if (value != null) {
            out.print(value);
        }
        out.println("</div>");
    }

    /**
     * A non-null value is put in one row with a single cell; a null value gives an empty table.
     */
    public void TABLE(PrintWriter out, String value, String className) {
        out.print(startTABLE(null, -1, -1, 0, 0, className));
        if (value != null) {
            out.print("<tr>");
            out.print(SimpleHTMLTagPrinter.toTag("td", value));
            out.print("</tr>");
        }
        out.println("</table>");
    }

    public void TITLE(PrintWriter out, String title) {
        if (title != null) {
            out.println("<title>" + title + "</title>");
        }
    }

    public static void printStylesheet(PrintWriter out, String styleSheet) {
        if (styleSheet != null) {
            out.println("<link rel=\"stylesheet\" type=\"text/css\" href=\"" + styleSheet + "\" />");
        }
    }

    /**
     * The file is turned into a file URL; if that fails, an HTML comment holding the message is
     * returned instead of throwing.
     */
    public static String SCRIPT(File jsFile) {
        try {
            return SCRIPT(jsFile.toURI().toURL().toString());
        } catch (Exception ex) {
            return "<!-- " + ex.getMessage() + " -->";
        }
    }

    public static String SCRIPT(String jsFile) {
        return "<script type=\"text/javascript\" src=\"" + jsFile + "\"></script>";
    }

    public void H(PrintWriter out, int level, String title) {
        out.println(SimpleHTMLTagPrinter.this.H(level, title));
    }

    /**
     * The level is not checked, so 2 gives an h2 element and any other int is inserted the same
     * way.
     */
    public String H(int level, String title) {
        return toTag("h" + level, title);
    }

    public void TH(PrintWriter out, Object value) {
        out.println(toTag("th", value));
    }

    public void TD(PrintWriter out, Object value) {
        out.println(toTag("td", value));
    }

    /**
     * A null innerHTML yields an empty element, so toTag("td", null) gives "<td></td>"; other
     * objects are inserted through toString.
     */
    public static String toTag(String name, Object innerHTML) {
        StringBuilder result = new StringBuilder();
        result.append('<');
        result.append(name);
        result.append('>');
        if (innerHTML != null) {
            result.append(innerHTML.toString());
        }
        result.append("</");
        result.append(name);
        result.append('>');
        return result.toString();
    }

    /**
     * The PrintWriter replaces the file's content. Flush and close run in finally, so the file is
     * closed even if writing fails. The page has no heading color and no body lines.
     */
    public static void printSingleLineMessage(String message, File resultHTML) throws Exception {
        PrintWriter out = new PrintWriter(resultHTML);
        try {
            printSingleLineMessage(null, out, message, new String[]{});
        } finally {
            out.flush();
            out.close();
        }
    }

    /**
     * A null title gives an empty h1, null body entries are skipped, and a null fontColor leaves
     * the h1 rule empty. All parts are appended without line breaks.
     */
    public static void printSingleLineMessage(String fontColor, Appendable out, String title, String[] body) throws IOException {

        out.append("<!DOCTYPE html>");
        out.append("<html>");
        out.append("<head>");
        out.append("<style>");
        out.append("  h1 {");
        if (fontColor != null) {
            out.append("    color: " + fontColor + ";");
        }
        out.append("  }");
        out.append("  divbody {");
        out.append("    color: black;");
        out.append("    font-size: 16px;");
        out.append("  }");
        out.append("  body {");
        out.append("    background-color: #E0E0E0;");
        out.append("    font-family: Verdana;");
        out.append("    text-align: center;");
        out.append("    margin-top: 50px;");
        out.append("  }");
        out.append("</style>");
        out.append("</head>");
        out.append("<body>");
        out.append("<h1>" + (title != null ? title : "") + "</h1>");
        for (String s : body) {
            if (s != null) {
                out.append("<div class=\"divbody;\">");
                out.append(s);
                out.append("</div>");
            }

        }
        out.append("</body>");
        out.append("</html>");

    }

    public static String toSingleLineMessage(String message, String fontColor) {
        StringBuilder result = new StringBuilder();
        try {
            // Any exception is appended as text after the partial page instead of being thrown.
            printSingleLineMessage(fontColor, result, message, new String[]{});
        } catch (Exception e) {
            result.append(e.toString());
        }
        return result.toString();
    }

    public static String toErrorMessage(String... message) {
        // A null array gives a red "Unknown error" page. Otherwise the first argument is the
        // heading and the rest are body lines, so ("Failed", "a", "b") gives the heading Failed
        // with the body lines a and b; an empty array gives an empty heading and no body.
        if (message == null) {
            return toSingleLineMessage("Unknown error", "red");
        }

        String title = message.length > 0 ? message[0] : null;
        String[] body = new String[message.length > 1 ? message.length - 1 : 0];
        if (body.length > 0) {
            System.arraycopy(message, 1, body, 0, body.length);
        }

        StringBuilder result = new StringBuilder();
        try {
            printSingleLineMessage("red", result, title, body);
        } catch (Exception e) {
            result.append(e.toString());
        }

        return result.toString();
    }

    /**
     * Returns a fixed, empty page with a silver background.
     */
    public static String clearedFile() {
        return "<!DOCTYPE html><html><body style=\"background-color: silver;\"></body></html>";
    }
}
