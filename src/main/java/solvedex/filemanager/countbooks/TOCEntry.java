/*
 * Common contract for nodes of the table-of-contents tree, implemented here by pages, sections and
 * station selectors. Each node has an ID, an editable title, a delete operation, a parent link, a
 * test of which children it accepts, and its owning document.
 */
package solvedex.filemanager.countbooks;

public interface TOCEntry
	{
	public abstract String getID();
	public abstract void setTitle(String value);
	public abstract String getTitle();
	public abstract boolean delete();
	public boolean accept(TOCEntry child);
	public TOCEntry getParent();

	public abstract TOCDocument getDocument();
	}
