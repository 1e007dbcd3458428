/*
 * Holds the left, center and right text of a header or footer; add picks the slot by index 0, 1 or
 * 2 and ignores any other index.
 */
package solvedex.filemanager.countbooks;

public class HeaderFooterTable {
    
  public String left, center, right;
  
  public void add(int lcr, String value) {
    switch(lcr) {
    case 0: left = value; break;
    case 1: center = value; break;
    case 2: right = value; break;
    }
  }
  
  public boolean hasData() {
    return left != null || center != null || right != null;
  }
  
  public void clear() {
    left = null; center = null; right = null;
  }
  
  public boolean allSet() {
    return left != null && center != null && right != null;
  }
  
}
