/*
 * A page titled "Contents" on creation that only a summary section can own; it refuses every child
 * entry.
 */
package solvedex.filemanager.countbooks;

public class TOCIndexPage extends TOCPage
	{
	public TOCIndexPage(TOCSummarySection p, int id)
		{
		super(p, id);
		this.setTitle("Contents");
		}
	@Override
	public boolean accept(TOCEntry entry)
		{
		return false;
		}
	
	
	}
