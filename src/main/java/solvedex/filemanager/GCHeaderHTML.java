package solvedex.filemanager;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.formats.io.RawTrafficDataFileTXTEncoder;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Convert a Count Data Header block into string form, so it can (a) print on the reports and (b) get checked.
 */
public class GCHeaderHTML {

    public final GCHeaderHTMLOptions options = new GCHeaderHTMLOptions();


    public String toHTML(
            RawTrafficDataHeader header,
            RawTrafficDataFilename fileName, long fileSize
    ) throws Exception {

        List<String> filenameStrs =new ArrayList<>();
        // File info is added only when enabled and a filename exists. The size line appears only
        // for a positive size, for example "[2048 bytes]".
        if (fileName != null && this.options.addFileInfo) {
            StringBuilder name= new StringBuilder("<p>");
            // The filename is inserted without escaping, unlike the header lines.
            name.append(fileName.toString());
            name.append("</p>");
            filenameStrs.add(name.toString());
            if (fileSize > 0){ StringBuilder size = new StringBuilder("<p>");
                size.append('[');
                size.append(fileSize);
                size.append(" bytes");
                size.append(']');
                size.append("</p>");
                filenameStrs.add(size.toString());
            }
        }

        List<String> headerStrs = null;
        // A null header still produces a full page, with only the filename block in it.
        if (header != null) headerStrs = RawTrafficDataFileTXTEncoder.toFileHeaderStrings(header);
        else headerStrs = new ArrayList<>();

        return this.toHTML(headerStrs, filenameStrs);
    }

    /**
     * This does the work, escaping the header strings.
     * @param headerStrs
     * @param filenameStrs
     * @return 
     * @throws java.lang.Exception 
     */
    public String toHTML(List<String> headerStrs, List<String> filenameStrs) throws Exception {

        StringBuilder result = new StringBuilder("<html>");

        result.append("<head>");
        appendStyles(result);
        result.append("</head>");

        result.append("<body>");

        if (filenameStrs.size() > 0) {
            result.append("<div class=\"filenames\">");
            for (String s : filenameStrs) result.append(s);
            result.append("</div>");
        }

        for (String s : headerStrs) {
            // The Type makes the CSS class
            if (s != null) {
                // The first two characters set the CSS class and the link type, so any header
                // string shorter than 2 characters throws here. Null entries are skipped.
                String keyType = s.substring(0, 2);
                result.append("<p class=\"").append(escapeHTML(keyType)).append("\">").append(escapeHTML(s));
                if (this.options.addLinks) {
                    // Add a "Validate" Link
                    if (keyType.equalsIgnoreCase("GK")) {
                        result.append(' ').append(this.addLinkToGK(s));
                    }

                    // Add a "View" Link for TCs
                    if (keyType.equalsIgnoreCase("TC")) {
                        result.append(' ').append(this.addLinkToTC(s));
                    }
                }

                result.append("</p>");
            }
        }

        result.append("</body></html>");

        return result.toString();
    }

    private void appendStyles(StringBuilder result) throws IOException {
        // Inline the CSS file
        result.append("<style>");
        // The stylesheet is copied inline, so the page needs no external files. A missing cssFile
        // makes the whole call fail.
        CopyUtils.copyAsText(this.options.cssFile, result);
        result.append("</style>");
    }

    /**
     * Generate a validation link to the web-site.
     * @param s - the original GK line from toHTML()
     * @return the generated link
     */
    private String addLinkToGK(String s) {
        // Force it to be https
        String href = "https://counts-portal.example/api/gk/" + s.substring(3).trim() + "?f=html";
        StringBuilder link =new StringBuilder("<a href=\"").append(escapeHTML(href)).append("\">Validate</a>");
        return link.toString();
    }

    /**
     * Generate a link to view the classification scheme of a TC line.
     * @param s - the original TC line from toHTML()
     * @return the generated link
     */
    private String addLinkToTC(String s) {
        // The class id runs from index 3 up to the first comma, or to the end of the line, so
        // "TC,5,x" gives "".
        int pos = s.indexOf(',');

        String clsid = null;
        if (pos > -1) {
            clsid = s.substring(3, pos);
        } else {
            clsid = s.substring(3);
        }

        // Force it to be https
        String href = "https://counts-portal.example/api/cls?&f=html&clsid=" + clsid;
        StringBuilder link = new StringBuilder("<a target=\"_blank\" href=\"").append(escapeHTML(href)).append("\">View</a>");
        return link.toString();
    }

    /**
     * Escape the characters with a special meaning in HTML text and attributes.
     */
    private static String escapeHTML(String s) {
        // Covers both text and quoted attributes: single quotes use a numeric entity, so values
        // inside ' or " stay safe.
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * This is an inner, non-static class, so it is created through its owning GCHeaderHTML; the
     * defaults add neither file info nor links.
     */
    public class GCHeaderHTMLOptions {
        public boolean addFileInfo = false; // optionally show File Info
        public boolean addLinks = false;    // add hyper-links to Validate and View
        public File cssFile;
    }
}
