package solvedex.filemanager;

/**
 * Base controller for plugins
 */
public abstract class GCFileManagerPluginController extends GCFileManagerAbstractController {

	/**
	 * No-op unless plugin extends it
	 */
	public ProgressUpdater newProgressUpdater() {
		// Subclasses override this to report real progress; the default object ignores every call.
		return new ProgressUpdater();
	}
	
	/**
	 * No-op ProgressUpdater
	 */
	public class ProgressUpdater implements AutoCloseable {
		public void close() {
		}
		public void setCount(int size) {
		}
		public void inc() {
		}
	}
}
