/*
 * Copies an element's source file verbatim into the page, with no surrounding div, and reports
 * false when that file is missing. init is overridden to do nothing, so no setup happens.
 */
package solvedex.filemanager.countbooks.export.html;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.filemanager.countbooks.ReportElement;

import java.io.PrintWriter;

public class LayoutPrinter extends TOCElementPrinter
{
    @Override
    protected UseOfDIV printDIV()
    {
        return UseOfDIV.none;
    }

    @Override
    public void init(final ReportElement reportElement, final TOCElementContext settings)
    {
    }

    @Override
    public boolean doPrint(String divID, ReportElement reportElement, PrintWriter out) throws Exception
    {
        if (! reportElement.srcFileExists())
            return false;

        CopyUtils.copyAsText(reportElement.srcFile, out);
        return true;
    }
}
