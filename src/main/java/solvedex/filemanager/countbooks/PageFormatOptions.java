/*
 * Defaults to A4 portrait, no navigation and a zero body margin.
 */
package solvedex.filemanager.countbooks;

/*
Options for how to print pages, including page sizes and orientation
*/
public class PageFormatOptions {
  public enum PageSize { A4, US }
  public enum PageOrientation { portrait, landscape }
  
  public final TOCElementLayoutPosition bodyMargin = new TOCElementLayoutPosition(0,0);
  public boolean addNav = false;
  public PageOrientation orientation = PageOrientation.portrait;
  public PageSize pageSize = PageSize.A4;
  public HeaderFooterTable header = new HeaderFooterTable(), footer = new HeaderFooterTable();
  
  /**
   * The header starts with page-id and page-title tags left and right; the footer starts empty.
   */
  public PageFormatOptions() {
    header.left = "Page <gcfdoc:pageid />";
    header.right = "<gcfdoc:pagetitle />";
  }
  
}
