/*
 * Decides which sections and pages go into an export: -1 lets everything through, and
 * setFirstSectionOnly keeps only the section whose index is 0.
 */
package solvedex.filemanager.countbooks;

public class ExportPageLimits {
  
  private int sectionID;
  public ExportPageLimits() {
    this.sectionID = -1;
  }
  public void setFirstSectionOnly() {
    this.sectionID = 0;
  }
  public boolean shouldPrintAll() {
    if (this.sectionID > -1) return false;
    return true;
  }
  public boolean shouldPrintSection(TOCSection s) {
    if (this.sectionID > -1) {
      int thisSectionID = s.getIndex();
      return thisSectionID == this.sectionID;
    }
    return true;
  }
  /**
   * Every TOC page is accepted; only report pages are filtered, by their section.
   */
  public boolean shouldPrintPage(TOCPage p) {
    return true;
  }
  public boolean shouldPrintPage(ReportPage p) {
    if (!shouldPrintSection(p.tocPage.getParent())) return false;
    return true;
  }
}
