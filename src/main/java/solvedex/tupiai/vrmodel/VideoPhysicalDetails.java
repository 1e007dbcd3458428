package solvedex.tupiai.vrmodel;

import solvedex.traffic.formats.TimedObject;
import solvedex.traffic.formats.XYPoint;

public class VideoPhysicalDetails extends XYPoint  implements TimedObject{

	
	/***
	 * Time when the video started in Epoch milliseconds
	 */
	public long startTime=0;
	
	/***
	 * Number of minutes in the video
	 */
	public int durationMinutes=30;

	/**
	 * For example a video of 30 frames per second is about 33 milliseconds per frame
	 */
	public int milliSecondsPerFrame=100;
	
	/**
	 * Width and height are stored as the inherited x and y.
	 */
	public VideoPhysicalDetails(int width, int height) {
		super(width, height);
		
	}

	@Override
	public long getTime() {
		// This returns the video start time, not the time of any single frame.
		return startTime;
	}
	
	

	
}
