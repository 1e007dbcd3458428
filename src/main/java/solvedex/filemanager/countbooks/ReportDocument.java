/*
 * Root of a report tree: it keeps its pages in order, and each page keeps its elements. addPage
 * numbers pages from 1 by the current count, so removing a page leaves the later pages with their
 * old numbers.
 */
package solvedex.filemanager.countbooks;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/*
A ReportDocument is the root ReportEntry; it holds
the pages built from its TOCDocument
*/
public class ReportDocument implements ReportEntry, Iterable<ReportPage> {
  
  public ReportDocument(TOCDocument doc) {
    this.tocDocument = doc;
  }
  public TOCDocument getTOC() { return this.tocDocument; }
  @Override public String getTitle() { return this.tocDocument.getTitle(); }
  @Override public ReportEntry getParent() { return null; }
  
  public ReportPage addPage(TOCElementPage p, int pageNumberInSection) {
    // The number is size + 1 at insertion: the third page added gets 3.
    ReportPage result = new ReportPage(this, pages.size() + 1, pageNumberInSection, p);
    this.pages.add(result);
    return result;
  }
  
  protected void removePage(ReportPage reportPage) {
    this.pages.remove(reportPage);
  }
  
  /**
   * Flattens the elements page by page into a new list, keeping page order.
   */
  public List<ReportElement> elements() {
    ArrayList<ReportElement> result = new ArrayList<>();
    for (ReportPage page : pages) {
      for (ReportElement e : page) {
        result.add(e);
      }
    }
    return result;
  }
  
  @Override
  public Iterator<ReportPage> iterator() {
    return this.pages.iterator();
  }
  
  public int numberOfPages() { return pages.size(); }
  private final List<ReportPage> pages = new ArrayList<>();
  private final TOCDocument tocDocument;
}
