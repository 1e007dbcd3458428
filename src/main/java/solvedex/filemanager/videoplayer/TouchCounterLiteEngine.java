/*
 * Holds the set of touch buttons and the video source for a counting session and writes them into
 * a traffic data header. init supplies the video and a vehicle consumer; callers refill the
 * buttons through clearButtons and addButton, and subclasses look them up by id or hotkey.
 * assignHeader adds a channel for each button, derives start and end times from the video, then
 * hands the header to the classifier. init must run before getCurrentVideoStartTime or
 * assignHeader, as both read video.
 */
package solvedex.filemanager.videoplayer;

import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataHeader;

import java.util.ArrayList;
import java.util.function.Consumer;

public class TouchCounterLiteEngine {
	// ============  for the currently contemplated vehicle ======
	protected VehicleRecWrapper currentVehicle;
	protected VideoInterface video;
	protected Consumer<VehicleRecWrapper> receiveVehicle;
	protected final ArrayList<TouchButtonDef>  buttons = new ArrayList<>();
	
	public void init(VideoInterface newVideo,
			Consumer<VehicleRecWrapper>	newReceiveVehicle
			) {
		this.video = newVideo;
		this.receiveVehicle = newReceiveVehicle;
	}
	
	// ========= FUNCTIONS for this sub-Controller class 
	public final TCClassificationInterface vehicleClassifier = new TCClassificationInterface();
	
	public TouchCounterLiteEngine() {
	
	}
	
	public void clearCurrentVehicle() {
		this.currentVehicle = null;
	}
	
	public void clearButtons() {
		buttons.clear();
	}
	
	public void addButton(TouchButtonDef def) {
		buttons.add(def);
	}
	
	/**
	 * Linear search in insertion order; the first match wins and null means none.
	 */
	protected TouchButtonDef getTouchButton(long buttonID) {
		for (TouchButtonDef def :  buttons) {
			if (def.buttonID == buttonID) {
				return def;
			}
		}
		return null;
	}
	
	/**
	 * With duplicate hotkeys only the earliest added button is ever found.
	 */
	protected TouchButtonDef getTouchButtonFromChar(char c) {
		for (TouchButtonDef def :  buttons) {
			if (def.click_hotkey == c) {
				return def;
			}
		}
		return null;
	}

	public String getCurrentVehicleGroupPic() {
		return currentVehicle != null? currentVehicle.getPicture() : null;
	}
			
	
	public Long getCurrentVideoStartTime() {
		return video.getStartTime();
	}
		
	/**
	 * Buttons whose channel the header already has are skipped, so when several buttons share a
	 * channel only the first writes its settings.
	 */
	public void assignHeader(RawTrafficDataHeader target) {
    	TouchButtonDefIO io = new TouchButtonDefIO();

        for(TouchButtonDef btn: buttons) {
        	if (target.S.hasChannel(btn.channelID)) {
        		continue;
        	}
        	target.S.addChannel(btn.channelID);        	
        	io.setGC(btn, video.getCameraID(),target.S );
        }
        
		if (video.getStartTime()!= null) {
			target.S.SR.setStartTime( video.getStartTime());
		}
		
		Integer durationSec = video.getDurationSeconds();
		if (durationSec != null) {
			long durationMSecs = durationSec * 1000;
			// A duration within 2 s below an hour is rounded up, for example 3599 s gives
			// 3,599,000 ms, which becomes a full hour; 3598 s or less is kept as is.
			if ((durationMSecs >= (RawFmtUtils.MSEC_IN_HOUR - 2000)) && 
				(durationMSecs < (RawFmtUtils.MSEC_IN_HOUR) ) ) {
				durationMSecs = RawFmtUtils.MSEC_IN_HOUR;	// 1 hour rounding
			}
			// End time is measured from the header's start, which keeps its old value when the
			// video has no start time.
			target.S.SR.setEndTime( target.S.SR.getStartTime() + durationMSecs);
		}

		vehicleClassifier.setupHeader(target);

	}
	
	// ==================================================  INTERFACE for an external Video Manager 	
	public interface VideoInterface {
		public boolean isActive();
		public Long getStartTime();			// RawHeader.SectionSR.start_time 
		public Integer getDurationSeconds();
		public long getCurrentTime();
		public String getCameraID();
		public boolean isPlaying();
		public void pause(String reason);
		public void play();
		public void speedUp();
		public void slowDown();
	}
	 
}
