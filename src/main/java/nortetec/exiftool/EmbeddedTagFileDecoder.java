/*
 * Turns exiftool text output made of "Name: value" lines into tags, then splits those tags into
 * GPS tracks keyed by TrackID. load parses the lines into an EmbeddedTagFileTagList, and
 * getTrackIDs collects the IDs. toTrackCoordinates finds a track's TrackID tag, and readTrack
 * gathers timed points until the next TrackID or a backward time step. completeTrack then fills
 * the point list with distances, speeds and bearings, and the list can be split by time gaps,
 * filtered by segment or summed for distance.
 */
package nortetec.exiftool;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.traffic.formats.CoordinateObjectComputation;
import solvedex.traffic.formats.LatLongCoordinateInTime;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.TimedObject;
import solvedex.traffic.formats.TimedObjectComparator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EmbeddedTagFileDecoder {

    public static enum EmbeddedTagFileDecoderTagNameEnum {
	GarminModel, TrackID, GPSDateTime, GPSLatitude, GPSLongitude, GPSSpeed, GPSSpeedRef
    }

    public static class EmbeddedTagFileTag {

	public String name;
	public String value;

	/**
	 * Tag names that are not in the enum yield null, and callers then skip those tags.
	 */
	public EmbeddedTagFileDecoderTagNameEnum asTag() {
	    try {
		return EmbeddedTagFileDecoderTagNameEnum.valueOf(name);
	    } catch (Exception e) {
		return null;
	    }
	}

	@Override
	public String toString() {
	    return name + "=" + value;
	}

    }

    public EmbeddedTagFileTagList load(File f) throws IOException {
	List<String> lines = CopyUtils.loadStrings(f);
	return load(lines);
    }

    public EmbeddedTagFileTagList load(List<String> lines) {
	EmbeddedTagFileTagList result = new EmbeddedTagFileTagList();
	for (String line : lines) {
	    // lines are "Name: value"
	    int pos = line.indexOf(':');
	    // Lines without a colon are dropped.
	    if (pos > -1) {

		EmbeddedTagFileTag tag = new EmbeddedTagFileTag();
		tag.name = line.substring(0, pos);
		// Skips the colon and the one character after it. For example, "GPSSpeed: 12.5" gives the
		// name "GPSSpeed" and the value "12.5"; the name keeps any spaces before the colon.
		tag.value = line.substring(pos + 2);
		result.add(tag);
	    }
	}
	return result;
    }

    public static class EmbeddedTagFileTagList extends ArrayList<EmbeddedTagFileTag> {

	private static final long serialVersionUID = 1L;

	public Set<Integer> getTrackIDs() {
	    HashSet<Integer> result = new HashSet<>();
	    for (EmbeddedTagFileTag t : this) {
		EmbeddedTagFileDecoderTagNameEnum nt = t.asTag();
		if (nt == EmbeddedTagFileDecoderTagNameEnum.TrackID) {
		    // A non-numeric TrackID value makes parseInt throw NumberFormatException, and
		    // duplicate IDs collapse into one entry in the set.
		    int trackID = Integer.parseInt(t.value);
		    result.add(trackID);
		}
	    }
	    return result;
	}

	/**
	 * The first TrackID tag whose value equals the decimal text of trackID wins. An ID that is
	 * absent gives an empty list, and the trackID field of the result is not set here.
	 */
	public LatLongCoordinateInTimePlusSpeedList toTrackCoordinates(int trackID) throws Exception {
	    // iterate until we find the track ID specified
	    for (int currentLine = 0; currentLine < size(); currentLine++) {
		EmbeddedTagFileTag t = get(currentLine);
		EmbeddedTagFileDecoderTagNameEnum nt = t.asTag();
		if (nt == EmbeddedTagFileDecoderTagNameEnum.TrackID && t.value.equals(Integer.toString(trackID))) {
		    // we have found the track ID so now iterate until we either:
		    //  1. find another track ID, or
		    //  2. we see GPSDateTime following another GPSDateTime with an earlier time stamp
		    currentLine++;
		    // Reading starts at the tag after the TrackID.
		    return readTrack(currentLine);
		}
	    }
	    return new LatLongCoordinateInTimePlusSpeedList();
	}

	private LatLongCoordinateInTimePlusSpeedList readTrack(int currentLine) throws Exception {
	    LatLongCoordinateInTimePlusSpeedList result = new LatLongCoordinateInTimePlusSpeedList();
	    // current holds the point being built. It is added to result only when the next
	    // GPSDateTime arrives or the scan ends, so its latitude, longitude and speed tags can
	    // follow its time tag.
	    LatLongCoordinateInTimePlusSpeed current = null;
	    while (currentLine < size()) {
		EmbeddedTagFileTag t = get(currentLine);
		EmbeddedTagFileDecoderTagNameEnum nt = t.asTag();
		if (nt == EmbeddedTagFileDecoderTagNameEnum.TrackID) {
		    break; // we've already picked up the correct track ID and now we have the next one
		}
		if (nt == EmbeddedTagFileDecoderTagNameEnum.GPSDateTime) {
		    // lastTime stays 0 for the first point, so the first time never counts as going
		    // backwards.
		    long lastTime = 0;
		    if (current != null) {
			result.add(current);
			lastTime = current.getTime();
		    }
		    current = new LatLongCoordinateInTimePlusSpeed();
		    current.dateTime = RawFmtUtils.parseUniversalDateTime23(t.value);
		    // Example: with times 10:00:01, 10:00:02 and then 09:59:00, the second point is added,
		    // while the third is built but dropped when the list is returned.
		    if (current.getTime() < lastTime) {
			// time has gone backwards so break - the next time tag will be the next track
			return result;
		    }
		} else if (nt == EmbeddedTagFileDecoderTagNameEnum.GPSLatitude) {
		    // in case the GPS time is set to null but not lat/long
		    if (current != null) {
			current.latitude = Double.parseDouble(t.value);
		    }
		} else if (nt == EmbeddedTagFileDecoderTagNameEnum.GPSLongitude) {
		    if (current != null) {
			current.setLongitude(Double.parseDouble(t.value));
		    }
		} else if (nt == EmbeddedTagFileDecoderTagNameEnum.GPSSpeed) {
		    if (current != null) {
			// GPSSpeedRef, GarminModel and unknown tags are ignored.
			current.speedOriginal = Double.parseDouble(t.value);
		    }
		}
		currentLine++;
	    }
	    // Adds the last point, which no later GPSDateTime flushed.
	    if (current != null) {
		result.add(current);
	    }
	    return result;
	}

    }

    /**
     * completeTrack fills speedMS and distanceM relative to the previous point, while
     * speedOriginal keeps the GPSSpeed value as parsed.
     */
    public static class LatLongCoordinateInTimePlusSpeed extends LatLongCoordinateInTime {

	private static final long serialVersionUID = 1L;

	public double speedMS; // computed
	private double speedOriginal; // 'as given'
	public double distanceM;
	public String fileName;
	public long segmentID;

	public int speedKph() {
	    // Truncates the result: 15 m/s gives 54, and 4.9 m/s gives 17.64, returned as 17.
	    return (int) (speedMS * 3.6);
	}
    }

    public static class LatLongCoordinateInTimePlusSpeedList extends ArrayList<LatLongCoordinateInTimePlusSpeed> implements TimedObject {

	private static final long serialVersionUID = 1L;
	public int trackID;

	public void sortByTime() {
	    TimedObjectComparator.sort(this, true);
	}

	public Set<Long> getSegmentIDs() {
	    HashSet<Long> result = new HashSet<>();
	    for (LatLongCoordinateInTimePlusSpeed l:this) {
		result.add(l.segmentID);
	    }
	    return result;
	}

	/**
	 * Example with maxSeparationMSecs 5000 and times 0, 1000 and 8000 ms: the 7000 ms gap starts a
	 * new list, giving [0, 1000] and [8000]. Each gap is measured to the previous point after
	 * sortByTime, and an empty list gives no tracks.
	 */
	public List<LatLongCoordinateInTimePlusSpeedList> getTracks(long maxSeparationMSecs) {
	    List<LatLongCoordinateInTimePlusSpeedList> result = new ArrayList<>();
	    if (size() == 0) {
		return result;
	    }
	    sortByTime();
	    LatLongCoordinateInTimePlusSpeedList currentSet = new LatLongCoordinateInTimePlusSpeedList();
	    currentSet.add((LatLongCoordinateInTimePlusSpeed) get(0));
	    result.add(currentSet);

	    for (int i = 1; i < size(); i++) {
		long diffMSecs = get(i).getTime() - get(i - 1).getTime();
		if (diffMSecs > maxSeparationMSecs) {
		    currentSet = new LatLongCoordinateInTimePlusSpeedList();
		    result.add(currentSet);
		}
		currentSet.add((LatLongCoordinateInTimePlusSpeed) get(i));
	    }
	    return result;
	}
	
	public LatLongCoordinateInTimePlusSpeedList getForSegment(long segmentID) {
	    LatLongCoordinateInTimePlusSpeedList result = new LatLongCoordinateInTimePlusSpeedList();
	    for (LatLongCoordinateInTimePlusSpeed l:this) {
		if (l.segmentID == segmentID) {
		    result.add(l);
		}
	    }
	    return result;
	}

	public double getDistanceM() {
	    double result = 0;
	    // Starts at 1 because the distanceM of point i is its distance from point i-1, so the
	    // first point carries none.
	    for (int i = 1; i < size(); i++) {
		double add = get(i).distanceM;
		/**
		 * skip outliers due to fuzzy GPS
		 */
		if (add < 1000) {
		    // Steps of 1000 m or more are left out of the total.
		    result += add;
		}
	    }
	    return result;
	}

	public double getDistanceKm() {
	    return getDistanceM() / 1000.;
	}

	public List<double[]> toLatLngArray() {
	    List<double[]> result = new ArrayList<>();
	    for (LatLongCoordinateInTimePlusSpeed llc : this) {
		// Points for which isSet is false are skipped.
		if (llc.isSet()) {
		    result.add(llc.toLatLngHeight());
		}
	    }
	    return result;
	}

	public void completeTrack(int trackID, String name) {
	    this.trackID = trackID;
	    for (LatLongCoordinateInTimePlusSpeed s : this) {
		s.fileName = name;
	    }
	    // For each point from the second on, the distance from the previous point is stored, then
	    // the speed is worked out as that distance over the elapsed time.
	    for (int i = 1; i < size(); i++) {
		get(i).distanceM = CoordinateObjectComputation.getGreatCircleDistance(get(i), get(i - 1));
		long timeMSecs = get(i).getTime() - get(i - 1).getTime();
		double speedMS = 0;
		// Equal or backward timestamps leave the local speed at 0, so the point's stored speedMS
		// is untouched and no bearing is set. For example, 30 m in 2000 ms gives 15 m/s.
		if (timeMSecs > 0) {
		    speedMS = get(i).distanceM / (timeMSecs / 1000.);
		    this.get(i).speedMS = speedMS;
		}
		/**
		 * Must have moved faster than walking speed to have a bearing
		 */
		if (speedMS > 1.5) {
		    // The bearing from point i-1 to point i is stored on point i-1, so the last point
		    // never gets one from this loop.
		    this.get(i - 1).direction = CoordinateObjectComputation.getAngle(get(i - 1), get(i)).getRadians();
		}
	    }
	}

	@Override
	public long getTime() {
	    if (size() == 0) {
		return 0;
	    }
	    // Takes the first element's time, so the duration spans the track only when the list is in
	    // time order.
	    return get(0).getTime();
	}

	public long getLastTime() {
	    if (size() == 0) {
		return 0;
	    }
	    return get(size() - 1).getTime();
	}

	public long getDurationMSecs() {
	    // Gives zero for an empty list.
	    return getLastTime() - getTime();
	}

	public long getDurationSeconds() {
	    return getDurationMSecs() / 1000;
	}

    }
}
