/*
 * Exports a report document as a folder of HTML pages plus an optional index page. export clears a
 * "pages" directory beside the output file and writes the TOC's CSS text to the page stylesheet.
 * It then wraps each report page in a ReportPageWithFile that shares one PageNavNumbering counter,
 * and renders it with the page printer chosen by options.useChartType. Finally it copies the
 * template images and, when printIndex is set, writes the index into the output file. init must
 * run first, because it creates the tag decoder that is handed to each page printer.
 */
package solvedex.filemanager.countbooks.export.html;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.domod.FileDeleter;
import solvedex.filemanager.GCFileManager;
import solvedex.filemanager.countbooks.PageFormatOptions;
import solvedex.filemanager.countbooks.ReportDocument;
import solvedex.filemanager.countbooks.ReportPage;
import solvedex.filemanager.countbooks.TOCElementEnum;
import solvedex.filemanager.countbooks.export.ReportDocumentExporter;
import solvedex.filemanager.htmltemplates.HTMLTagLibraryDecoder;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;

public class HTMLSiteBuilder implements ReportDocumentExporter
{
    /**
     * Null until init runs; export passes it to every page printer it creates.
     */
    private HTMLTagLibraryDecoder tagDecoder;

    /**
     * Callers set directories, stylesheet names and the chart type here before export;
     * createElementPrinter also reads useChartType.
     */
    public final HTMLSiteBuilderOptions options = new HTMLSiteBuilderOptions();

    @Override
    public void init(final GCFileManager fileManager, final Object extra) throws Exception
    {
        tagDecoder = fileManager.getCurrentProject().createHTMLTagLibraryDecoder();
    }

    /**
     * Static, so other code can find the same folder: for example, output /out/report.html gives
     * /out/pages.
     */
    public static File getPagesDir(final File outputHTML)
    {
        return new File(outputHTML.getParentFile(), "pages");
    }

    @Override
    public void export(final ReportDocument report, final File outputHTML) throws Exception
    {
        final File outputPagesDir = getPagesDir(outputHTML);
        // mkdirs creates the folder on the first export; clearDir then removes pages from an
        // earlier export so they do not remain beside the new ones.
        outputPagesDir.mkdirs();
        FileDeleter.clearDir(outputPagesDir);

        // pageStylesheet defaults to null, and new File(parent, null) throws NullPointerException,
        // so the name must be set before export.
        final File pageStyle = new File(outputPagesDir, options.pageStylesheet);
        final String csstext = report.getTOC().getCSSText();
        // A null CSS text still writes an empty stylesheet, so the file named in pageStylesheet
        // exists.
        CopyUtils.copyStringToFile(csstext != null ? csstext : "", pageStyle);

        final ArrayList<ReportPageWithFile> index = new ArrayList<ReportPageWithFile>();

        // The counter starts at 1 and is given the page count as its last ID, so nextID returns -1
        // on the final page.
        final PageNavNumbering pageNum = new PageNavNumbering(report.numberOfPages());
        for (final ReportPage page : report)
        {
            final ReportPageWithFile rpwf = new ReportPageWithFile(page, pageNum);
            // The file name is fixed here, before pageNum.inc(), so the first page is written to
            // 1.html and getFilename stays correct after the counter moves on.
            rpwf.file = new File(outputPagesDir, rpwf.getPageID() + ".html");
            final PrintWriter pageOut = new PrintWriter(rpwf.file);
            try
            {
                // A new printer is made for each page; with the default usePlotly it is a
                // PageParserAndPrinter reading templates from htmlPageTemplateDir.
                final PagePrinterInterface pp = options.useChartType.create(options.htmlPageTemplateDir, options.cbIncludesDir, tagDecoder, this);
                pp.print(rpwf, pageOut);
            }
            finally
            {
                // Closing in finally releases the file even when printing throws.
                pageOut.close();
            }
            // The counter advances only after printing, so the page printer sees this page's own
            // number.
            pageNum.inc();
            index.add(rpwf);
        }

        final File pageImgDir = new File(outputPagesDir, "img");
        pageImgDir.mkdir();
        // htmlPageTemplateDir must hold an img directory: listFiles returns null otherwise, and
        // this loop would then throw NullPointerException.
        for (final File img : options.getImgDir().listFiles())
        {
            final File output = new File(pageImgDir, img.getName());
            CopyUtils.copy(img, output);
        }

        if (options.printIndex)
        {
            final PrintWriter out = new PrintWriter(outputHTML);
            try
            {
                final HTMLIndexPrinter pp = new HTMLIndexPrinter();
                // The stylesheet path is relative to outputHTML, which sits next to the pages
                // folder.
                pp.print(report.getTOC().toString(), "./pages/" + options.indexStylesheet(), index, out);
            }
            finally
            {
                out.close();
            }
        }
    }

    /**
     * Fragment charts take their printer from the chart type; any other element type that is not
     * listed gets a DebugElementPrinter.
     */
    public TOCElementPrinter createElementPrinter(final TOCElementEnum elementType)
    {
        switch(elementType)
        {
        case image:
            return new ImagePrinter();
        case textarea:
            return new TextAreaPrinter();
        case scene:
            return new ScenePrinter();
        case layout:
            return new LayoutPrinter();
        case listing:
            return new StationListingPrinter();
        case fragmentchart:
            return options.useChartType.createTOCElementPrinter();
        case fragmenttable:
            return new FragmentTablePrinter();
        case listingtemplate:
            return new ListingTemplatePrinter();
        case timeframes:
            return new TimeframeTablePrinter();
        case summarymap:
            return new ProjectMapPrinter();
        case summaryimages:
            return new ProjectImageLayoutPrinter();
        default:
            return new DebugElementPrinter();
        }
    }

    /**
     * Non-static inner class, so each instance is tied to an HTMLSiteBuilder; it pairs a page with
     * its output file and the shared navigation counter.
     */
    public class ReportPageWithFile
    {
        public final PageNavNumbering pageNum;
        public final ReportPage page;
        /**
         * Set by export right after construction; getFilename throws NullPointerException before
         * that.
         */
        private File file;

        public final PageFormatOptions options()
        {
            return page.tocPage.getSectionFormatOptions();
        }

        public ReportPageWithFile(final ReportPage p, final PageNavNumbering pageNum)
        {
            page = p;
            this.pageNum = pageNum;
        }

        public int getPageID()
        {
            return pageNum.getID();
        }

        public String getFilename()
        {
            return file.getName();
        }

        /**
         * Uses the parent TOC section's title, and falls back to its nominal title when that title
         * is null.
         */
        public String getSectionTitle()
        {
            final String result = page.tocPage.getParent().getTitle();
            return result != null ? result : page.tocPage.getParent().getNominalTitle();
        }

        /**
         * Comparison ignores case, so "Summary" matches "SUMMARY".
         */
        public boolean matchesSection(final String currentSection)
        {
            return getSectionTitle().equalsIgnoreCase(currentSection);
        }
    }

    public static class HTMLSiteBuilderOptions
    {
        /**
         * Package-private, so only code in this package can switch the index page off.
         */
        boolean printIndex = true;

        public String pageDefaultStylesheet = null;
        public String pageStylesheet = null;
        public String pageDefaultJS = null;

        /**
         * Text that generated pages assign to window.status once their charts are drawn; null
         * stops pages from setting it.
         */
        public String useWindowStatus = "ready_to_print";

        /**
         * The index page reuses the page stylesheet.
         */
        public String indexStylesheet()
        {
            return pageStylesheet;
        }

        public File cbIncludesDir = null;
        public File htmlPageTemplateDir = null;

        public File getImgDir() { return new File(htmlPageTemplateDir, "img"); }

        public UseChartType useChartType = UseChartType.usePlotly;

        /**
         * Only true changes the setting; false leaves the current chart type as it is.
         */
        public void setPageTemplateParser(boolean useGoogle)
        {
            if (useGoogle)
                useChartType = UseChartType.useGoogle;
        }
    }

    /**
     * Each constant pairs a page printer with the printer used for fragment-chart elements.
     */
    enum UseChartType
    {
        notemplateparser
        {
            @Override
            public PagePrinterInterface create(File templateDir, File xsltdir, HTMLTagLibraryDecoder decoder, HTMLSiteBuilder builder)
            {
                return new PagePrinter(builder);
            }
            @Override
            public TOCElementPrinter createTOCElementPrinter()
            {
                return new FragmentChartPrinter();
            }
        },
        usePlotly
        {
            @Override
            public PagePrinterInterface create(File templateDir, File xsltdir, HTMLTagLibraryDecoder decoder, HTMLSiteBuilder builder)
            {
                return new PageParserAndPrinter(templateDir, xsltdir, decoder, builder);
            }

            @Override
            public TOCElementPrinter createTOCElementPrinter()
            {
                return new PlotlyChartPrinter();
            }
        },
        @Deprecated
        useGoogle
        {
            @SuppressWarnings("deprecation")
            @Override
            public PagePrinterInterface create(File templateDir, File xsltdir, HTMLTagLibraryDecoder decoder, HTMLSiteBuilder builder) throws Exception
            {
                // Loads the class by name through reflection and ignores all four arguments; the
                // class needs a public no-argument constructor and must implement
                // PagePrinterInterface.
                return (PagePrinterInterface) Class.forName("solvedex.filemanager.countbooks.export.html.PageParserAndPrinterGoogleChart").newInstance();
            }

            @Override
            public TOCElementPrinter createTOCElementPrinter()
            {
                boolean useNewOrOld = false;
                return new GoogleBarChartPrinter(useNewOrOld);
            }

        } ;

        public abstract PagePrinterInterface create(File templateDir, File xsltdir, HTMLTagLibraryDecoder decoder, HTMLSiteBuilder builder) throws Exception;

        public abstract TOCElementPrinter createTOCElementPrinter();

    }
}
