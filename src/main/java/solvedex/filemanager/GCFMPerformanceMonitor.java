/*
 * Numbers actions with a running counter and, when print is true, writes start and end lines to
 * standard output with the id and the current millisecond time.
 */
package solvedex.filemanager;

public class GCFMPerformanceMonitor {
	private long PERF_ID;
	public boolean print = true;

	public long startAction(Object caller, String value) {
		PERF_ID++;
		if (print) System.out.println(PERF_ID+" "+System.currentTimeMillis()+" start "+caller+" "+value);
		return PERF_ID;
	}
	
	/**
	 * @param PERF_ID  id from 'startAction'.
	 */
	public void endAction(long PERF_ID) {
		if (print) System.out.println(PERF_ID+" "+System.currentTimeMillis()+" end");
	}
}
