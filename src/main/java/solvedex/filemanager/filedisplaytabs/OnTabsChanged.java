package solvedex.filemanager.filedisplaytabs;

/**
 * notifies changes to the collection of open tabs
 *
 */
public interface OnTabsChanged {
	/**
	 * called after all tabs cleared
	 */
	public void cleared();
	
	/**
	 * called after a new tab added
	 */
	public void added(String s);
}
