/*
 * Prints a listing-template element as a Plotly chart when it has numeric data, and otherwise as
 * its literal HTML lines. init makes that choice, so it must run before doPrint and printDIV.
 */
package solvedex.filemanager.countbooks.export.html;

import solvedex.filemanager.countbooks.ReportElement;
import solvedex.formats.reports.ReportDisplayOptions;
import solvedex.formats.reports.TextReportData;
import solvedex.formats.reports.TextReportDataHTMLTableEncoder;
import solvedex.formats.reports.compiler.GCFPubTagAttributeSet;

import java.io.PrintWriter;

public class ListingTemplatePrinter extends TOCElementPrinter
{
    /**
     * Null unless init found numeric data; whether it is set selects chart mode.
     */
    PlotlyChartPrinter chartPrinter;

    @Override
    public void init(final ReportElement reportElement, final TOCElementContext settings)
    {
        if (reportElement.numericData() != null)
        {
            chartPrinter = new PlotlyChartPrinter();
            chartPrinter.init(reportElement, settings);
            chartPrinter.displayXAxisTickmarks = true;
        }
    }

    public boolean printingChart()
    {
        return chartPrinter != null;
    }

    @Override
    public boolean doPrint(final String divID, final ReportElement element, final PrintWriter out) throws Exception
    {
        if (printingChart())
            return chartPrinter.doPrint(divID, element, out);
        else
        {
            for (final String html : element.htmlLiteral)
                out.println(html);
            // An empty htmlLiteral list prints nothing and returns false.
            return element.htmlLiteral.size() > 0;
        }
    }

    /**
     * Encodes each TextReportData as an HTML table, using display options built from an empty
     * attribute set; null textData prints a LISTING error and returns false.
     */
    private boolean encodeDefault(final ReportElement element, final PrintWriter out) throws Exception
    {
        final TextReportDataHTMLTableEncoder encoder = new TextReportDataHTMLTableEncoder();
        if (element.textData == null)
        {
            printError("LISTING", element, out);
            return false;
        }
        else
        {
            for (final TextReportData trd : element.textData)
            {
                final GCFPubTagAttributeSet attributes = new GCFPubTagAttributeSet();
                final ReportDisplayOptions opts = new ReportDisplayOptions(attributes);
                encoder.encode(trd, opts, out);
            }
            return true;
        }
    }

    @Override
    public UseOfDIV printDIV()
    {
        // Chart mode prints without the outer div; text mode keeps the default.
        return printingChart() ? UseOfDIV.none : super.printDIV();
    }
}
