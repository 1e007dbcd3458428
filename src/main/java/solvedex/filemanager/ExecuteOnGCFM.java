package solvedex.filemanager;

/**
 * Callers are expected to run assertValid before execute.
 */
public interface ExecuteOnGCFM {

	/** 
	 * Should return null if everything OK, else any error message if missing data or otherwise, 
	 */
	public String assertValid(GCFileManager gcfm) throws Exception ;
	
	/** 
	 * Do the work. 
	 */
	public void execute(GCFileManager gcfm) throws Exception ;
}
