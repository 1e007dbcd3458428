package solvedex.filemanager.scripts.registerec0;

/**
 * Registration state of a filename.
 */
public enum RegState {
	/**
	 * filename.state = filename is Unknown
	 */
	unknown,
	/**
	 * filename.state = filename Exists
	 */
	exists,
	/**
	 * filename.state = filename was Found
	 */
	found;
}
