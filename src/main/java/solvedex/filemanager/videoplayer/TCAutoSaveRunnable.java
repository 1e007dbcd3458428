/*
 * Periodically writes the controller's current counts to a temporary text file while running on
 * its own thread. run records a start time and, until stop clears it or the thread is interrupted,
 * calls execSaveToTemp every ten seconds. Each save first rebuilds gcFile's data from the vehicle
 * table through setupSaveData and then encodes it, and a failed save pauses the controller and
 * reports the error.
 */
package solvedex.filemanager.videoplayer;

import solvedex.filemanager.GCFMCallbackFactory;
import solvedex.formats.io.RawTrafficDataFileTXTEncoder;
import solvedex.traffic.formats.MonitoringEventRec;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

import java.io.File;

public class TCAutoSaveRunnable extends TouchCounterLiteController.ParentedByTouchCounterLiteController implements Runnable, GCFMCallbackFactory.Stoppable{
	
	/** current file with which to identify current copy of all parameters */
	protected RawTrafficDataPlusFilename gcFile;

	/** get data in the RawTrafficData format */
	protected RawTrafficData data(){
		return gcFile.data;
	}

	protected TCAutoSaveRunnable(TouchCounterLiteController controller) {
		super(controller);
	}
	
	private long lastSavedAt = 0l;
	private long userStartTime = 0l;
	
	@Override
	public boolean isRunning() {
		return userStartTime > 0l;
	}

	@Override
	public long runtime() {
		if(userStartTime == 0l)return 0l;
		return System.currentTimeMillis() - userStartTime;
	}
	
	@Override
	public void stop(){
		// The loop in run sees this only after its current ten-second sleep ends, unless the
		// thread is also interrupted.
		this.userStartTime = 0l;
	}

	@Override
	public void run(){
		userStartTime = System.currentTimeMillis();
		while(isRunning()){
			execSaveToTemp();
			try {
				Thread.sleep(10000l);
			} catch (InterruptedException ex) {
				stop();
			}
		}
	}

	public void execSaveToTemp(){
		// Every save targets the same path: gcFile's file name inside a touchcounter_saved folder
		// of the project's temp directory.
		File tempFile = new File(
			parent.getCurrentProject().getTempDir().getFile("touchcounter_saved"),
			gcFile.fileName.toString()
		);
		tempFile.getParentFile().mkdirs();
		try{
			
			setupSaveData();
			RawTrafficDataFileTXTEncoder.writeData(tempFile,gcFile.data);
		}catch(Exception e){
			parent.execPause(false);
			parent.userFeedback.showError(e);
			return;
		}
		wasSaved(tempFile);
		
	}
	
	protected void wasSaved(File tempFile){
		this.lastSavedAt = System.currentTimeMillis();
		String to = tempFile != null ? tempFile.getAbsolutePath() : "IMPORT" ;
		parent.userFeedback.showDebug(
			"Saved to "+to +" "+to.length()
		);
	}	
	
	public void setupSaveData(){

		parent.touchCounterLiteEngine.assignHeader(data().header);
		parent.countingMode.setupHeader(data().header);

		// Observations and events are cleared and rebuilt from the table rows on each save, so
		// rows removed from the table also leave the saved data.
		data().clearObservations();

		data().clearMonitoringEvents();
			
		for(VehicleRecWrapper w:parent.tbVehicles.getItems()){
			data().addObservation(w.getObs());
		}
		data().sortObservations();
		data().setStationStartStopFromObservations();
		long st = parent.vi.getStartTimeAsLong();
		if(st != 0l){
			data().header.S.SR.setStartTime(st);
		}
		// Integer division gives whole seconds: 125,400 ms since analysis started is written as
		// Completed in 125 seconds.
		long completedTime = System.currentTimeMillis() - parent.timeAnalysisStarted;
		MonitoringEventRec m = data().header.newMonitoringEventRec(
			data().header.S.SR.getEndTime()
		);
		m.text = "Completed in "+(completedTime/1000)
			+" seconds.";
		data().addMonitoringEvent(m);
		
	}	
	
}
