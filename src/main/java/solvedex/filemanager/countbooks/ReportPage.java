/*
 * One page of a ReportDocument, built from a TOC page. It owns an ordered list of elements, added
 * either as station elements or as summary elements, and keeps its position both in the whole
 * document and in its section. Its title starts as the TOC page's title and can be replaced.
 */
package solvedex.filemanager.countbooks;

import solvedex.traffic.formats.RawTrafficDataPlusFilename;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ReportPage implements ReportEntry, Iterable<ReportElement> {
  
  private final int pageNumberInDoc;
  private final int pageNumberInSection;
  public final TOCElementPage tocPage;
  private final ReportDocument parent;
  
  public RawTrafficDataPlusFilename getRawTrafficDataPlusFilename() {
    // Only pages under a per-station section carry a source file, taken from the first element;
    // other pages and empty pages give null.
    if (tocPage.getParent() instanceof TOCEachStationSection
     && elements.size() > 0) {
      RawTrafficDataPlusFilename result = 
        this.elements.get(0).originalCountDataFile();
      return result;
    }
    return null;
  }
  
  protected ReportPage(ReportDocument parent, int pageNumberInDoc, int pageNumberInSection, TOCElementPage page) {
    this.parent = parent;
    this.pageNumberInDoc = pageNumberInDoc;
    this.pageNumberInSection = pageNumberInSection;
    this.tocPage = page;
    this.title = page.getTitle();
  }
  private String title;
  
  private final List<ReportElement> elements = new ArrayList<>();
  public ReportElement addStationReportElement(long uniqueID, TOCElement sl, RawTrafficDataPlusFilename dataFile) {
    ReportElement result = new ReportElement(this, uniqueID, sl);
    // The station ID comes from the data file, so dataFile must not be null.
    result.stationID = dataFile.getStationID();
    result.setOriginalCountDataFile(dataFile);
    elements.add(result);
    return result;
  }
  public ReportElement addSummaryElement(long uniqueID, TOCElement sl) {
    // No station or source file is set, so the element's ID is the rule's ID alone.
    ReportElement result = new ReportElement(this, uniqueID, sl);
    elements.add(result);
    return result;
  }
  
  @Override
  public Iterator<ReportElement> iterator() {
    return elements.iterator();
  }
  public String getID() {
    return this.tocPage.getID();
  }
  public String getTitle() { return this.title; }
  public void setTitle(String value) { this.title = value; }
  @Override
  public ReportEntry getParent() { return this.parent; }
  public ReportElement getReportElement(int index) {
    return this.elements.get(index);
  }
  public ReportElement getFirstElement() {
    return this.elements.size() > 0 ? this.elements.get(0) : null;
  }
  private String pageNumberStr = null;
  public String getPageNumber() {
    if (pageNumberStr != null) return pageNumberStr;
    // E.g. the fourth page of the document gives "Page 4".
    return "Page " + pageNumberInDoc; // default behavior (to override use setPageNumberStr)
  }
  public void setPageNumberStr(String value) {
    this.pageNumberStr = value;
  }
  public int getPageNumberInDoc() { return this.pageNumberInDoc; }
  public int getPageNumberInSection() { return this.pageNumberInSection; }
  public int numberOfPages() { return this.parent.numberOfPages(); }
  public void delete() {
    // Removes the page from its document's list; the other pages keep their numbers.
    this.parent.removePage(this);
  }
  
  @Override
  public String toString() {
    return Integer.toString(this.pageNumberInDoc);
  }
  
}
