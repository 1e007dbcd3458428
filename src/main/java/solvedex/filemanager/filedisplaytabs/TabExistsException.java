package solvedex.filemanager.filedisplaytabs;

/**
 * a tab with this name already exists
 *
 */
public class TabExistsException extends Exception {
	private static final long serialVersionUID = 1L;
	/**
	 * The tab already open under the requested name.
	 */
	public final NumericChartTabData tab;
	
	public TabExistsException(NumericChartTabData existing) {
		tab = existing;
	}
}
