/*
 * Base class for a daemon worker thread named "ProcessFrame". It runs a subclass's doRun, records
 * when the run started, and passes any Exception thrown to the error consumer. Stopping is
 * cooperative: stopNow interrupts the thread and clears the flag that doRun checks through
 * shouldContinue().
 */
package solvedex.tupiai.opencv;

import solvedex.tupiai.trajectory.DetectedObjectPlusAnalysisList;

import java.util.List;
import java.util.function.Consumer;

public abstract class ProcessFrameThread extends Thread {
	protected final Consumer<DetectedObjectPlusAnalysisList> onDrawRects;
	private final Consumer<Throwable> handleError;
	
	public ProcessFrameThread(Consumer<DetectedObjectPlusAnalysisList> onDrawRect, Consumer<Throwable> handleError) {
		super("ProcessFrame");
		super.setDaemon(true);
		
		this.onDrawRects = onDrawRect;
		this.handleError = handleError;
	}

	public abstract long getCurrentFrame();
	public abstract long getTotalFrames();

	//--------------------------------------------------------------------------------------------
	private boolean shouldContinue = false;
	private long started;
	/**
	 * The result is meaningful only after run() has begun, because started is set there.
	 */
	public final long getDuration() {
		return System.currentTimeMillis()-started;
	}

	public void stopNow() {
		this.interrupt();
		shouldContinue = false;
	}
	public boolean shouldContinue() {return shouldContinue;}
	

	
	@Override
	public final void run() {
		started = System.currentTimeMillis();
		shouldContinue = true;
		
		try {
			doRun();
		} catch(Exception e) {
			handleError.accept(e);
		}
	}

	//----------------------------------------------------------------------------------------------
	/** MUST call shouldContinue() often, and kill the doRun() only when shouldContinue = false. */
	protected abstract void doRun() throws Exception;
	
	//----------------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------------
	protected static void reduceObjectsBasedOnOverlaps(List<DetectedObject> objects) {
		for(int i = 0 ; i < objects.size();i++) {
			for(int j = i+1; j < objects.size(); j++) {
				DetectedObject a = objects.get(i);
				DetectedObject b = objects.get(j);
				double area = a.getOverlappingArea(b);
				if(area > 0) {
					// Drop the smaller one.
					if(a.getArea().getSize() > b.getArea().getSize()) {
						b.show = false;
					} else {
						a.show = false;
					}
				}
			}
		}
	}
}
