/*
 * Prints an image element as an optional level-1 title heading followed by an img tag. When the
 * rule is not a TOCElementImage or has no local path, only the heading is printed and false is
 * returned.
 */
package solvedex.filemanager.countbooks.export.html;

import solvedex.filemanager.countbooks.ReportElement;
import solvedex.filemanager.countbooks.TOCElementImage;
import solvedex.filemanager.countbooks.TOCElementLayout;

import java.io.PrintWriter;

public class ImagePrinter extends TOCElementPrinter
{
    @Override
    public boolean doPrint(final String divID, final ReportElement reportElement, final PrintWriter out) throws Exception
    {
        if (reportElement.ruleBase.getTitle() != null)
            tagPrinter.H(out, 1, reportElement.ruleBase.getTitle());

        // getPath returns null for rules that are not images, so those take the false branch.
        final String filepath = getPath(reportElement);
        if (filepath != null)
        {
            out.println(toImgTag(filepath, reportElement.ruleBase.layout));
            return true;
        }
        else
            return false;
    }

    /**
     * Builds an img tag; paths that are neither http nor relative become file:/// URLs.
     */
    protected static String toImgTag(final String filepath, final TOCElementLayout layout)
    {
        final StringBuilder s = new StringBuilder("<img ");
        if (filepath.startsWith("http") || filepath.startsWith("."))
            s.append("src=\"" + filepath + "\"");
        else
        {
            final String src = "file:///" + filepath;
            s.append("src=\"" + src + "\"");
        }

        // for scaled images, we'll use CSS values to force the image to appear on-screen
        if (layout != null && layout.hasWidthOrHeight())
        {
            // Absolute layouts use width and height attributes; other layouts use CSS max sizes,
            // so the image can shrink but is not enlarged. For example, widthPx 200 with heightPx
            // 0 gives style="max-width: 200px;".
            if (layout.dimensions == TOCElementLayout.TOCElementLayoutInterpretDimensions.absolute)
            {
                if (layout.widthPx > 0)
                    s.append(" width=\"" + layout.widthPx + "\"");
                if (layout.heightPx > 0)
                    s.append(" height=\"" + layout.heightPx + "\"");
            }
            else
            {
                final StringBuilder style = new StringBuilder();
                if (layout.widthPx > 0)
                    style.append("max-width: " + layout.widthPx + "px;");
                if (layout.heightPx > 0)
                    style.append(" max-height: " + layout.heightPx + "px;");
                if (style.length() > 0)
                    s.append(" style=\"" + style.toString().trim() + "\"");
            }
        }
        s.append(" />");
        return s.toString();
    }

    protected String getPath(final ReportElement reportElement)
    {
        if (! (reportElement.ruleBase instanceof TOCElementImage))
            return null;

        return reportElement.imageLocalPath;
    }
}
