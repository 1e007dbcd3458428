package solvedex.tupiai.opencv;

import solvedex.filemanager.scripts.videotools.VideoImportFile;
import solvedex.filemanager.scripts.videotools.VideoImportFileUtils;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.tupiai.vrmodel.VideoPhysicalDetails;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.function.LongUnaryOperator;

/**
 * Use the name of a video capture file to set the correct time
 * for a frame.
 * 
 *
 */
public class ConvertFrameToTime implements LongUnaryOperator {

	/**
	 * Setters write startTime into this caller-supplied object.
	 */
	private VideoPhysicalDetails details;

	public ConvertFrameToTime(VideoPhysicalDetails details) { this.details = details; }

	/** Find the capture file name and update startTime to match
	 * 
	 * @param input
	 * @return true if a non-zero start time was found
	 */
	public boolean setFromName(File input) {
		VideoImportFile importFile = VideoImportFileUtils.getVideoFilename(input);
		if (importFile == null) return false;
		details.startTime = importFile.getStartTime();
		// A name yielding time 0 still overwrites startTime.
		return (details.startTime != 0);
	}
	
	public void setVideoStartTime(int year, int monJanEq1, int date, int hr, int min, int sec) {
		// Calendar months are zero-based, and monJanEq1 is 1 for January.
		GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(year,monJanEq1 - 1, date, hr);
		gc.set(Calendar.MINUTE, min);
		gc.set(Calendar.SECOND, sec);
		details.startTime = gc.getTimeInMillis();
	}
	
	@Override
	public long applyAsLong(long frameID) {
		// With startTime 0 and 40 ms per frame, frame 25 gives 1000 ms.
		return details.startTime + (details.milliSecondsPerFrame * frameID);
	}

}
