/*
 * Fetches the photo links for the selected row's station from the CRM relay, writes a small HTML
 * page of those images and opens it in an external browser. The action is enabled only while the
 * user is signed in; any exception during that check disables it. exec downloads the items for the
 * project ID and the upper-case station ID and parses each one into a ContentDataFile. It writes
 * the page into a folder named after the action under the project temp directory, then hands the
 * page's file URI to the browser.
 */
package solvedex.filemanager.uiactions;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.filemanager.FilesTableRowWrapper_File;
import solvedex.relayapi.ContentDataFile;
import solvedex.relayapi.receiving.TrackRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class crmimages extends AbstractUIAction {

    public crmimages() {
        super("Get Images from CRM", null, null);
    }

    @Override
    public boolean isDisabled(FilesTableRowWrapper_File f, UIActionContext context) {
        try {
            // Signed in means enabled, so this returns false.
            if (context.getEngine().user.getIsSignedIn()) return false;
            return true;
        } catch (Exception ignored) {
            // A failure while reading the sign-in state disables the action instead of propagating
            // out of isDisabled.
            return true;
        }
    }

    @Override
    public void exec(FilesTableRowWrapper_File f, UIActionContext context) throws Exception {
        final long projectID = context.getCurrentProject().getID();

        // get data from CRM's relay
        final List items = context.getEngine().crm.downloadOneStationPhotoLinkAll(
                projectID,
                f.getStationIDUpperCase()
        );

        // return in case there are no items...
        if (items.size() == 0) {
            // An empty download writes no page and opens no browser.
            return;
        }

        // a list of images for the selected station 
        final List<ContentDataFile> files = new ArrayList<>();

        for (final Object o : items) {
            // Each item is cast to Map before parsing; an item of another type throws
            // ClassCastException and ends exec.
            final ContentDataFile cdf = TrackRequest.parseContentDataFile_SimpleJson((Map) o);
            files.add(cdf);
        }

        // Generate a web page showing the images
        final File toHTML = new File(
                new File(
                        context.getCurrentProject().getTempDir().get(),
                        name()
                ),
                f.getStationIDUpperCase() + ".html"
        );
        // mkdir creates only the last folder and its result is ignored; an already existing folder
        // is simply reused.
        toHTML.getParentFile().mkdir();

        printWebpage(
                f.getStationIDUpperCase(),
                context.getEngine().config.getRelayService().postUrl(),
                files,
                toHTML
        );

        // Display the page using an external browser
        context.getGCFileManager().showExternalBrowser(toHTML.toURI().toString());

    }

    /**
     * Builds the page as a list of lines: a style block, a heading with the station ID, and for
     * each file a date heading followed by an image. The image source is the relay URL, a slash
     * and the file's gcpath. Every interpolated value passes through escapeHtml before the lines
     * are stored to toHTML.
     */
    private void printWebpage(String stationID, String RELAY_URL, List<ContentDataFile> files, File toHTML) throws IOException {
        final List<String> lines = new ArrayList<>();
        lines.add("<html>");
        lines.add("<head>");
        lines.add("<style>");
        lines.add("  .myimg {");
        lines.add("    max-width: 400px;");
        lines.add("    border: thin silver solid;");
        lines.add("    border-radius: 5px;");
        lines.add("  }");
        lines.add("</style>");
        lines.add("</head>");
        lines.add("<body>");
        lines.add("<h1>" + escapeHtml(stationID) + "</h1>");

        for (ContentDataFile cdf : files) {
            lines.add("<h5>" + escapeHtml(String.valueOf(cdf.file_date)) + "</h5>");
            // The whole joined URL is escaped, so an ampersand in a path is written as &amp;,
            // which the browser decodes back inside the attribute.
            lines.add("<img class=\"myimg\" src=\"" + escapeHtml(RELAY_URL + "/" + cdf.gcpath) + "\" /><br />");
        }

        lines.add("</body>");
        lines.add("</html>");
        CopyUtils.storeStrings(lines, toHTML);
    }

    /**
     * Replaces the five HTML-special characters one at a time and copies everything else. Example:
     * a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. A null input yields the text null, matching
     * String.valueOf.
     */
    private static String escapeHtml(String s) {
        if (s == null) return "null";
        final StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            final char c = s.charAt(i);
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

}
