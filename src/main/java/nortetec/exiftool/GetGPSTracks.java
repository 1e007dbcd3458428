/*
 * Runs exiftool on a video file to extract embedded data with short tag names, captures its output
 * lines and decodes them into one completed GPS track per TrackID. exec resets the shared EXIFTOOL
 * options before setting its own, so settings from an earlier run do not carry over.
 */
package nortetec.exiftool;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public class GetGPSTracks extends EXIFTOOLOperation {

    public Map<Integer, EmbeddedTagFileDecoder.LatLongCoordinateInTimePlusSpeedList> exec(File inputMP4, int hourTimeshift) throws Exception {
	exiftool().reset();
	exiftool().input.setFile(inputMP4);
	exiftool().ee.set(true);
	exiftool().S.set(true);
	exiftool().c.setLatLong6();
	exiftool().d.setISO8601();
	// A shift of zero leaves the time shift unset, since reset cleared it.
	if (hourTimeshift != 0) {
	    exiftool().globaltimeshift.setHours(hourTimeshift);
	}
	CaptureOutputCallback cb = new CaptureOutputCallback();
	super.setFeedback(cb);
	super.doExec(true);
	if (cb.lines.size() == 0) {
	    throw new Exception("No outputs");
	}
	// A single output line starting with "Could not" is rethrown as the exception message.
	if (cb.lines.size() == 1 && cb.lines.get(0).startsWith("Could not")) {
	    throw new Exception(cb.lines.get(0));
	}
	EmbeddedTagFileDecoder decoder = new EmbeddedTagFileDecoder();
	EmbeddedTagFileDecoder.EmbeddedTagFileTagList tags = decoder.load(cb.lines);
	Map<Integer, EmbeddedTagFileDecoder.LatLongCoordinateInTimePlusSpeedList> result = new HashMap<>();
	Set<Integer> trackIDs = tags.getTrackIDs();
	for (Integer trackID : trackIDs) {

	    EmbeddedTagFileDecoder.LatLongCoordinateInTimePlusSpeedList track = tags.toTrackCoordinates(trackID);
	    // Track IDs with no points are left out of the map.
	    if (track.size() > 0) {
		track.completeTrack(trackID, inputMP4.getName());
		result.put(trackID, track);
	    }
	}

	return result;
    }

    static class CaptureOutputCallback implements Predicate<Object> {

	final List<String> lines = new ArrayList<>();

	@Override
	public boolean test(Object t) {
	    // Lines are trimmed and blank ones dropped, so output made only of whitespace still counts
	    // as no outputs.
	    String s = t.toString().trim();
	    // hide blank lines
	    if (s.length() > 0) {
		lines.add(s);
	    }
	    return true;
	}

    }

}
