/*
 * Contract for writing one report page as HTML to a writer.
 */
package solvedex.filemanager.countbooks.export.html;

import java.io.PrintWriter;

public interface PagePrinterInterface {

  public void print(HTMLSiteBuilder.ReportPageWithFile rpwf, PrintWriter out) throws Exception;

}
