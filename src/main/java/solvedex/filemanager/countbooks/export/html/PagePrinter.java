/*
 * Writes one complete HTML page for a report page: a head with the title and any chart script
 * headers, a header block with page number, title and optional previous/next links, and then each
 * element rendered by a printer that the site builder picks by element type. The head is built
 * before the body, and building it needs a first pass over every element. In that pass each
 * element's printer is given its init call, and the calls record in a shared context which chart
 * libraries the page needs. The head and body passes each get their own printer from a separate
 * createElementPrinter call.
 */
package solvedex.filemanager.countbooks.export.html;

import solvedex.filemanager.SimpleHTMLTagPrinter;
import solvedex.filemanager.countbooks.ReportElement;
import solvedex.filemanager.countbooks.ReportPage;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

@Deprecated
public class PagePrinter implements PagePrinterInterface {

  private final SimpleHTMLTagPrinter tagPrinter = new SimpleHTMLTagPrinter();
  /**
   * Source of the element printers and of the options that give the includes directory used for
   * chart headers.
   */
  private HTMLSiteBuilder siteBuilder;

  public PagePrinter(HTMLSiteBuilder builder) {
    this.siteBuilder = builder;
  }

  /**
   * Uses the page's navigation numbering together with the page itself; the file part of the
   * argument is not read here.
   */
  public void print(HTMLSiteBuilder.ReportPageWithFile rpwf, PrintWriter out) throws Exception {
    printDefaultPage(rpwf.pageNum, rpwf.page, out);
  }

  /**
   * Previous and next links point to "<id>.html" and appear only for positive IDs. For example,
   * prevID 0 and nextID 4 give only a ">" link to 4.html. The closing div tag matches the startDIV
   * above.
   */
  private void printHeader(String divID, String pageNumberTitle, String pageTitle, PageNavNumbering navNumbering, PrintWriter out) {
    tagPrinter.startDIV(out, divID, 0, 0, 0, 0, "page_header");
    tagPrinter.DIV(out, pageNumberTitle, "page_number");
    if (pageTitle != null)
      tagPrinter.DIV(out, pageTitle, "page_title");
    if (navNumbering != null) {
      if (navNumbering.prevID() > 0)
        out.println("<a href=\"" + navNumbering.prevID() + ".html\">&lt;</a>");
      if (navNumbering.nextID() > 0)
        out.println("<a href=\"" + navNumbering.nextID() + ".html\">&gt;</a>");
    }
    out.println("</div>");
  }

  private void printDefaultPage(PageNavNumbering navNumbering, ReportPage page, PrintWriter out) throws Exception {
    out.println("<!DOCTYPE html>");
    out.println("<html>");
    out.println("<head>");
    tagPrinter.TITLE(out, page.getTitle());
    printHeaderSettings(page, siteBuilder, out);
    out.println("</head>");

    out.println("<body>");

    // Navigation is passed only when the section's format options ask for it; otherwise null, so
    // no links are written.
    printHeader(null, page.getPageNumber(), page.getTitle(), page.tocPage.getSectionFormatOptions().addNav ? navNumbering : null, out);

    for( ReportElement e : page ) {
      TOCElementPrinter printer = siteBuilder.createElementPrinter(e.ruleBase.elementType);
      printer.print(page.tocPage.getSectionFormatOptions(), e, out);
    }

    out.println("</body>");
    out.println("</html>");
  }

  /**
   * Runs init on a printer for each element so the context gathers chart needs, then writes the
   * matching script header lines. If no element asks for a chart library, nothing is written.
   */
  static protected void printHeaderSettings(ReportPage page, HTMLSiteBuilder siteBuilder, PrintWriter out) throws Exception {
    TOCElementPrinter.TOCElementContext settings = new TOCElementPrinter.TOCElementContext(siteBuilder.options.cbIncludesDir);

    for( ReportElement e : page ) {
      TOCElementPrinter printer = siteBuilder.createElementPrinter(e.ruleBase.elementType);
      printer.init(e, settings);
    }

    ArrayList<String> lines = new ArrayList<String>();

    if (settings.googleCharts.hasGoogleCharts())
      addGoogleHeaders(settings.googleCharts, lines);

    if (settings.plotlyCharts.hasPlotlyCharts())
      PageParserAndPrinter.addPlotlyHeaders(settings.cbJsIncludesDir, lines);

    for( String line : lines )
      out.println(line);
  }

  /**
   * The modules are joined as quoted, comma-separated items; modules corechart and table give
   * "corechart", "table". The loader.js branch loads the "current" release and sets an on-load
   * callback. The jsapi branch loads "visualization" with the callback given by name. Both
   * callbacks call every registered init function, with no arguments, in the order getInits
   * returns them.
   */
  public static final void addGoogleHeaders(TOCElementPrinter.GoogleChartsSettings googleCharts, List<String> lines) {
    StringBuilder packages = new StringBuilder();
    for( String pkg : googleCharts.getModules() ) {
      if (packages.length()>0)
        packages.append(", ");
      packages.append('"');
      packages.append(pkg);
      packages.append('"');
    }

    if (googleCharts.getIsNewOrOld()) {
      lines.add("  <script type=\"text/javascript\" src=\"https://www.gstatic.com/charts/loader.js\"></script>");
      lines.add("  <script type=\"text/javascript\">");
      lines.add("    google.charts.load(\"current\", {\"packages\": [" + packages + "] });");

      lines.add("    function initGoogleCharts() {");
      for( String initFunction : googleCharts.getInits() ) {
        lines.add("      " + initFunction + "();");
      }
      lines.add("    }");
      lines.add("    google.charts.setOnLoadCallback(initGoogleCharts);");
      lines.add("  </script>");
    }
    else {
      lines.add("  <script type=\"text/javascript\" src=\"https://www.google.com/jsapi\"></script>");
      lines.add("  <script type=\"text/javascript\">");
      lines.add("    function _initGoogleCharts() {");
      for( String initFunction : googleCharts.getInits() ) {
        lines.add("      " + initFunction + "();");
      }
      lines.add("    }");
      lines.add("  </script>");
      lines.add("  <script type=\"text/javascript\">google.load(\"visualization\", \"1.1\", {\"packages\": [" + packages + "], \"callback\": \"_initGoogleCharts\"});</script>");

    }

  }

}
