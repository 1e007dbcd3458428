/*
 * Common view of report nodes: a title and the enclosing entry, which is null at the root.
 */
package solvedex.filemanager.countbooks;

public interface ReportEntry {
  String getTitle();
  ReportEntry getParent();
}
