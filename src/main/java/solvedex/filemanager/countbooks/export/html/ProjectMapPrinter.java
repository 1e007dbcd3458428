/*
 * Copies an element's source file, line by line, into a div with fixed padding and margins sized
 * from the element's layout. Lines that contain the removable marker are dropped. Returns false
 * without writing when the source file is missing.
 */
package solvedex.filemanager.countbooks.export.html;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.filemanager.countbooks.ReportElement;

import java.io.PrintWriter;
import java.util.List;

public class ProjectMapPrinter extends TOCElementPrinter {

  /**
   * Any line containing this text is left out of the report output.
   */
  public static final String REMOVEABLE_LINE = "CAN_REMOVE_FROM_REPORT";

  @Override
  protected UseOfDIV printDIV() {
    return UseOfDIV.none;
  }

  @Override
  public boolean doPrint(String divID, ReportElement reportElement, PrintWriter out) throws Exception {
    if (!reportElement.srcFileExists())
      return false;

    // The offsets are fixed: 100px top padding and 200px left margin. Height and width come from
    // the element's layout in pixels.
    int topPx = 100;
    int leftPx = 200;
    int height = reportElement.ruleBase.layout.heightPx;
    int width = reportElement.ruleBase.layout.widthPx;
    String div = "<div style=\"border: none; padding-top: " + topPx + "px; margin-left: " + leftPx + "px; height: " + height + "px; width: " + width + "px;\">";
    out.println(div);

    List<String> lines = CopyUtils.loadStrings(reportElement.srcFile);
    for( String line : lines ) {
      if (!line.contains(REMOVEABLE_LINE))
        out.println(line);
    }
    out.println("</div>");

    return true;
  }

}
