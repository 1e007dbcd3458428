package solvedex.filemanager.countbooks.export.html;

import solvedex.filemanager.SimpleHTMLTagPrinter;
import solvedex.filemanager.countbooks.ReportElement;
import solvedex.filemanager.countbooks.ReportPage;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a report page with its charts drawn by Google Charts, without a page template. The window
 * status is set once every chart has been drawn, so a PDF converter knows when to print.
 */
@Deprecated
public class PageParserAndPrinterGoogleChart implements PagePrinterInterface {

	private static final String READY_FUNCTION = "googleChartsReady";

	private final SimpleHTMLTagPrinter tagPrinter = new SimpleHTMLTagPrinter();
	private final HTMLSiteBuilder siteBuilder = new HTMLSiteBuilder();

	public PageParserAndPrinterGoogleChart() {
		siteBuilder.options.setPageTemplateParser(true);
	}

	@Override
	public void print(HTMLSiteBuilder.ReportPageWithFile rpwf, PrintWriter out) throws Exception {
		ReportPage page = rpwf.page;
		// The same printer inits and prints each element, so the chart functions named in the
		// head are the ones its body defines.
		TOCElementPrinter.TOCElementContext context = new TOCElementPrinter.TOCElementContext(siteBuilder.options.cbIncludesDir);
		List<TOCElementPrinter> printers = new ArrayList<>();
		for (ReportElement e : page) {
			TOCElementPrinter printer = siteBuilder.createElementPrinter(e.ruleBase.elementType);
			printer.init(e, context);
			printers.add(printer);
		}
		String status = siteBuilder.options.useWindowStatus;
		boolean charts = context.googleCharts.hasGoogleCharts();
		if (charts)
			context.googleCharts.addInit(READY_FUNCTION);

		out.println("<!DOCTYPE html>");
		out.println("<html>");
		out.println("<head>");
		tagPrinter.TITLE(out, page.getTitle());
		out.println("  <script type=\"text/javascript\">function " + READY_FUNCTION + "() { window.status = '" + status + "'; }</script>");
		if (charts) {
			List<String> lines = new ArrayList<>();
			PagePrinter.addGoogleHeaders(context.googleCharts, lines);
			for (String line : lines)
				out.println(line);
		}
		out.println("</head>");
		out.println("<body>");

		tagPrinter.startDIV(out, null, 0, 0, 0, 0, "page_header");
		tagPrinter.DIV(out, page.getPageNumber(), "page_number");
		if (page.getTitle() != null)
			tagPrinter.DIV(out, page.getTitle(), "page_title");
		if (page.tocPage.getSectionFormatOptions().addNav) {
			if (rpwf.pageNum.prevID() > 0)
				out.println("<a href=\"" + rpwf.pageNum.prevID() + ".html\">&lt;</a>");
			if (rpwf.pageNum.nextID() > 0)
				out.println("<a href=\"" + rpwf.pageNum.nextID() + ".html\">&gt;</a>");
		}
		out.println("</div>");

		int i = 0;
		for (ReportElement e : page)
			printers.get(i++).print(page.tocPage.getSectionFormatOptions(), e, out);

		// Without charts nothing is left to wait for.
		if (!charts)
			out.println("  <script type=\"text/javascript\">" + READY_FUNCTION + "();</script>");
		out.println("</body>");
		out.println("</html>");
		out.flush();
	}
}
