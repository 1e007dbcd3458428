/*
 * Checks that the element's source file exists and then builds an SVG rectangle helper from the
 * element's layout position and size. Both paths return false, and nothing is written to the
 * output.
 */
package solvedex.filemanager.countbooks.export.html;

import solvedex.filemanager.countbooks.ReportElement;
import solvedex.gcfreader.exports.multi.SVGWriterHelper;

import java.io.PrintWriter;

public class ProjectImageLayoutPrinter extends TOCElementPrinter {

  @Override
  protected UseOfDIV printDIV() {
    return UseOfDIV.none;
  }

  @Override
  public boolean doPrint(String divID, ReportElement reportElement, PrintWriter out) throws Exception {
    if (!reportElement.srcFileExists())
      return false;

    SVGWriterHelper helper = new SVGWriterHelper();
    helper.addRectangle(reportElement.ruleBase.layout.getLeft(), reportElement.ruleBase.layout.getTop(), reportElement.ruleBase.layout.widthPx, reportElement.ruleBase.layout.heightPx, null, null);
    
    return false;
  }

}
