/*
 * Renders one report page from an HTML template named after its section and page IDs. TaggedFile
 * replaces each "<section ... />" tag with HTML printed by GCFPageItemDecoder, and the result is
 * split into trimmed lines. The project's tag library decoder then processes those lines. Finally,
 * the two marker comments are replaced by chart script headers and footers. While the elements
 * print, the decoder's shared context records which charts they register, so the markers are
 * expanded only after template parsing has finished.
 */
package solvedex.filemanager.countbooks.export.html;

import solvedex.filemanager.countbooks.ReportElement;
import solvedex.filemanager.countbooks.ReportPage;
import solvedex.filemanager.countbooks.TOCElement;
import solvedex.filemanager.htmltemplates.HTMLTagLibraryDecoder;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class PageParserAndPrinter implements PagePrinterInterface
{
    /**
     * Directory holding the page templates, which is htmlPageTemplateDir when built by
     * HTMLSiteBuilder.
     */
    private final File tempDir;
    /**
     * Local JavaScript include directory; when it is null or lacks polyfill.js, the Plotly scripts
     * come from public CDN addresses instead.
     */
    private final File cbJsIncludesDir;
    private HTMLTagLibraryDecoder tagDecoder;
    private final HTMLSiteBuilder siteBuilder;

    /**
     * A marker is matched with equals on a trimmed line, so it must stand alone on its line.
     */
    public static final String HEADER_META_INSERTS = "<!-- HTML_HEAD_INSERTS -->";
    public static final String FOOTER_META_INSERTS = "<!-- HTML_FOOTER_INSERTS -->";

    protected PageParserAndPrinter(final File tempDirForTemplateFiles, final File cbJsIncludesDir, final HTMLTagLibraryDecoder decoder, final HTMLSiteBuilder builder)
    {
        this.tempDir = tempDirForTemplateFiles;
        this.cbJsIncludesDir = cbJsIncludesDir;
        this.tagDecoder = decoder;
        this.siteBuilder =  builder;
    }

    @Override
    public void print(final HTMLSiteBuilder.ReportPageWithFile rpwf, final PrintWriter out) throws Exception
    {
        // For example, section ID 2 and page ID 5 give 2_5.html in the template directory.
        final File templateFile = new File(tempDir, rpwf.page.tocPage.getParent().getID() + "_" + rpwf.page.tocPage.getID() + ".html");

        final GCFPageItemDecoder parser = new GCFPageItemDecoder(rpwf.page, siteBuilder);

        final List<String> lines0 = TaggedFile.parseTemplate(templateFile, parser);
        final List<String> lines1 = new ArrayList<String>();
        for (final String line : lines0)
        {
            // Splitting multi-line chunks lets each line, including a marker, be compared on its
            // own below.
            final String[] lines = RawFmtUtils.split(line, '\n');
            for (final String l : lines)
                lines1.add(l.trim());
        }
        final List<String> lines2 = tagDecoder.parseLines(rpwf.page.getRawTrafficDataPlusFilename(), rpwf.page, lines1);
        final List<String> lines3 = new ArrayList<String>();
        for (final String line : lines2)
        {
            if (line.equals(HEADER_META_INSERTS))
            {
                // Any exception while getting the raw data is ignored; the page just lacks the
                // source-file comment.
                try
                {
                    final RawTrafficDataPlusFilename rtd = rpwf.page.getRawTrafficDataPlusFilename();
                    if (rtd != null)
                        lines3.add("<!-- GCF " + rtd.fileName.toString() + " -->");
                }
                catch(Exception e)
                {
                    // no filename available
                }
                if (parser.context.googleCharts.hasGoogleCharts())
                {
                    PagePrinter.addGoogleHeaders(parser.context.googleCharts, lines3);
                }
                if (parser.context.plotlyCharts.hasPlotlyCharts())
                {
                    addPlotlyHeaders(cbJsIncludesDir, lines3);
                }
                lines3.add("  <script type=\"text/javascript\">");
                lines3.add("  var chartsPrinted = 0;");
                // MAX_CHARTS equals the callback count, and each callback increments
                // chartsPrinted. With 2 callbacks, the second one to run sets window.status.
                lines3.add("  var MAX_CHARTS = " + parser.context.plotlyCharts.numberOfCallbackFunctions() + ";");
                for (final String f : parser.context.plotlyCharts.callbackFunctions())
                {
                    lines3.add("  function " + f + " {");
                    lines3.add("    chartsPrinted++;");
                    if (siteBuilder.options.useWindowStatus != null)
                    {
                        lines3.add("    if (chartsPrinted == MAX_CHARTS)");
                        lines3.add("      window.status = '" + siteBuilder.options.useWindowStatus + "';");
                    }
                    lines3.add("  }");
                }
                lines3.add("  </script>");
            }
            else
            if (line.equals(FOOTER_META_INSERTS))
            {
                lines3.add("  <script type=\"text/javascript\">");

                if (parser.context.plotlyCharts.hasPlotlyCharts())
                    for (final String f : parser.context.plotlyCharts.initFunctions())
                        lines3.add("  " + f + ";");

                // With no callbacks, nothing else would set window.status, so the footer sets it
                // immediately.
                if (siteBuilder.options.useWindowStatus != null &&
                    parser.context.plotlyCharts.numberOfCallbackFunctions() == 0)
                        lines3.add("   window.status = '" + siteBuilder.options.useWindowStatus + "';");

                lines3.add("  </script>");
            }
            else
                lines3.add(line);
        }

        for (final String l : lines3)
            out.println(l);
        // Flushes, but does not close, the caller's writer; export closes it.
        out.flush();
    }

    public static void printPlotlyHeaders(final File plotlyDir, final PrintWriter out) throws IOException
    {
        final ArrayList<String> lines3 = new ArrayList<String>();
        addPlotlyHeaders(plotlyDir, lines3);
        for (final String s : lines3)
            out.println(s);
    }

    /**
     * When polyfill.js exists in plotlyDir, adds three script tags with file URLs; otherwise it
     * uses the CDN. Only polyfill.js is checked. Because plotlyDir then exists as a directory,
     * toURI ends in "/" and the file names append directly.
     */
    public static void addPlotlyHeaders(final File plotlyDir, final List<String> lines3)
        throws IOException
    {

        if (plotlyDir != null)
        {
            final File polyfill = new File(plotlyDir, "polyfill.js");
            if (polyfill.exists())
            {
                final String url = plotlyDir.toURI().toURL().toString();
                lines3.add("  <script src=\"" + url + "polyfill.js\"></script>");
                lines3.add("  <script src=\"" + url + "typedarray.js\"></script>");
                lines3.add("  <script src=\"" + url + "plotly-cartesian-latest.min.js\"></script>");
                return; // successful return
            }
        }
        lines3.add("  <script src=\"https://cdn.rawgit.com/inexorabletash/polyfill/v0.1.42/polyfill.js\"></script>");
        lines3.add("  <script src=\"https://cdn.rawgit.com/inexorabletash/polyfill/v0.1.42/typedarray.js\"></script>");
        lines3.add("  <script src=\"https://cdn.plot.ly/plotly-cartesian-latest.min.js\"></script>");
    }

    /**
     * Listener that TaggedFile calls for each "<section" tag ending in "/>"; the string it returns
     * takes the tag's place in the template output.
     */
    static class GCFPageItemDecoder implements TaggedFile.TagListener
    {
        private final ReportPage page;
        private final HTMLSiteBuilder builder;
        /**
         * Shared by every tag on one page, so chart registrations add up and print can read them
         * after parsing.
         */
        private final TOCElementPrinter.TOCElementContext context;

        public GCFPageItemDecoder(final ReportPage p, final HTMLSiteBuilder builder)
        {
            this.page = p;
            this.builder = builder;
            this.context = new TOCElementPrinter.TOCElementContext(builder.options.cbIncludesDir);
        }

        @Override
        public String getOpenTag()          {   return "<section"; }

        @Override
        public String getCloseTag()         {   return "/>"; }

        @Override
        public char getSplitChar()          {  return 0;    }

        @Override
        public Object onTag(final TaggedFile.TagData tagData) throws Exception
        {
            // The element is decoded from the tag's attributes relative to this page's TOC page,
            // and its type selects the printer.
            final TOCElement e = GCFPageLevelTemplateDecoder.decodeTOCElement(tagData, page.tocPage);
            final TOCElementPrinter printer = builder.createElementPrinter(e.elementType);

            final StringWriter sw = new StringWriter();
            final PrintWriter out = new PrintWriter(sw);
            try
            {
                // The element's index picks the ReportElement holding its data; init runs before
                // print so the printer can prepare from that element.
                final ReportElement re = page.getReportElement(e.getIndex());
                printer.init(re, context);
                printer.print(page.tocPage.getSectionFormatOptions(), re, out);
                out.flush();
                return sw.toString();
            }
            finally
            {
                out.close();
            }
        }

        @Override
        public Function<TaggedFile.TagData, String> getFormatNull() { return null; }

    }
}
