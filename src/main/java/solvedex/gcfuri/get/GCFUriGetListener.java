package solvedex.gcfuri.get;

/**
 * Follows the fetching of a gcf:// address.
 */
public interface GCFUriGetListener {
	/** @param levels the number of steps the fetch takes */
	void onStart(int levels);

	/**
	 * @param levelID the step
	 * @param fraction how much of the step is done, 0 to 1
	 * @return false to stop the fetch
	 */
	boolean onProgress(int levelID, double fraction);
}
