package solvedex.traffic.formats;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * The S records of a header: the station's ID (SI), serial numbers of the counters (SN), survey type
 * (ST), job or account (SA), user (SU), status (SS), position (SG), recording period (SR), time zone
 * (SZ), labels (SL), equipment (SE) and channels (SC).
 */
public class RawTrafficDataStation {
	private final ChannelDataSet channels = new ChannelDataSet();
	public final StationID SI = new StationID();
	public final SerialNumbers SN = new SerialNumbers();
	public String ST, SA, SU, SS;
	public final StationGPS SG = new StationGPS();
	public final StationStartStop SR = new StationStartStop();
	public final StationTimeZone SZ = new StationTimeZone();
	public final StationLabels SL = new StationLabels();
	public final Equipment SE = new Equipment();

	/** The SN record: serial numbers of the counters used, separated by commas. */
	public static class SerialNumbers implements Iterable<String> {
		private final List<String> values = new ArrayList<>();

		public void add(String serial) {
			if (serial != null && !serial.trim().isEmpty()) values.add(serial.trim());
		}

		public String getValue(int index) {
			return index < values.size() ? values.get(index) : null;
		}

		public boolean hasValues() {
			return !values.isEmpty();
		}

		public void clear() {
			values.clear();
		}

		public void copyFrom(SerialNumbers src) {
			values.clear();
			values.addAll(src.values);
		}

		@Override
		public Iterator<String> iterator() {
			return values.iterator();
		}

		/** The serial numbers separated by commas. */
		@Override
		public String toString() {
			return String.join(",", values);
		}

		public void read(String text) {
			for (String s : RawFmtUtils.split(text, ',')) add(s);
		}
	}

	/** The SZ record: the time zone of the recording and how the record times relate to it. Written as {@code SZ <zone>,<meaning>}. */
	public static class StationTimeZone {
		public String zone;
		public TimeZoneMeaning meaning = TimeZoneMeaning.local;

		public boolean isSet() {
			return zone != null;
		}

		@Override
		public String toString() {
			return zone + "," + meaning.name();
		}

		public void read(String text) {
			String[] p = RawFmtUtils.split(text, ',');
			zone = p[0].trim();
			meaning = p.length > 1 ? TimeZoneMeaning.valueOf(p[1].trim()) : TimeZoneMeaning.local;
		}
	}

	/** The directions channels lead to, in compass order. */
	public static class ToDirections extends TreeSet<ChannelDirEnum> {
		private static final long serialVersionUID = 1L;

		/** The first direction heading north or east, else the first direction; undefined if none. */
		public ChannelDirEnum getPrimary() {
			for (ChannelDirEnum d : this) {
				if (d.isNorthOrEast()) return d;
			}
			return isEmpty() ? ChannelDirEnum.undefined : first();
		}
	}

	public List<ChannelData> getAllChannels() {
		return channels;
	}

	/** The channel with this ID, or null. */
	public ChannelData getChannel(int channelID) {
		return channels.getChannel(channelID);
	}

	public boolean hasChannel(int channelID) {
		return channels.hasChannel(channelID);
	}

	public ChannelData getChannelFromIndex(int index) {
		return channels.get(index);
	}

	/** The first channel, or null if there are none. */
	public ChannelData getFirstChannel() {
		return channels.getFirstChannel();
	}

	public int getNumberOfChannels() {
		return channels.size();
	}

	/** Adds a channel with this ID (replacing one with the same ID) and no directions. */
	public ChannelData addChannel(int channelID) {
		removeChannel(channelID);
		ChannelData cd = new ChannelData(this, channelID);
		channels.add(cd);
		return cd;
	}

	/** Adds a channel leading to a direction (code) in a lane (code). */
	public ChannelData addChannel(int channelID, int toDirCode, int laneCode) {
		ChannelData cd = addChannel(channelID);
		cd.setTo(toDirCode, laneCode, false);
		return cd;
	}

	/** Adds a channel read from the text of an SC record; a repeated ID is kept, for validation to report. */
	public ChannelData addChannel(String text) {
		ChannelData cd = new ChannelData(this, 0);
		cd.read(text);
		channels.add(cd);
		return cd;
	}

	public boolean removeChannel(int channelID) {
		return channels.removeIf(cd -> cd.getChannelID() == channelID);
	}

	/** The channel from a direction to a direction in a lane, or null. */
	public ChannelData getChannel(ChannelDirEnum from, ChannelDirEnum to, ChannelLaneData toLane) {
		for (ChannelData cd : channels) {
			if (cd.from.getDir() == from && cd.to1.getDir() == to && cd.to1.lane == toLane) return cd;
		}
		return null;
	}

	public ChannelDataSet getChannelsInToDirection(ChannelDirEnum dir) {
		ChannelDataSet result = new ChannelDataSet();
		for (ChannelData cd : channels) {
			if (cd.to1.getDir() == dir || (cd.to2.isDefined() && cd.to2.getDir() == dir)) result.add(cd);
		}
		return result;
	}

	/** The (defined) directions the channels lead to. */
	public ToDirections getToDirections() {
		ToDirections result = new ToDirections();
		for (ChannelData cd : channels) {
			if (cd.to1.isDefined()) result.add(cd.to1.getDir());
			if (cd.to2.isDefined()) result.add(cd.to2.getDir());
		}
		return result;
	}

	public int getNumberOfToDirections() {
		return getToDirections().size();
	}

	/** The position of the station. */
	public LatLongCoordinate getCoordinate() {
		return SG.point;
	}

	/** The centre of the channels' geometry; the station position if the channels have none. */
	public LatLongCoordinate getCentroidOfChannels() {
		List<LatLongCoordinate> points = new ArrayList<>();
		for (ChannelData cd : channels) points.addAll(cd.getGeometry().points);
		if (points.isEmpty()) {
			LatLongCoordinate result = new LatLongCoordinate();
			result.setFrom(SG.point);
			return result;
		}
		return StationShape.getCentroid(points);
	}

	/** Replaces the channels with copies of those of the source. */
	public void setChannelsFrom(RawTrafficDataStation src) {
		channels.clear();
		for (ChannelData cd : src.channels) {
			ChannelData copy = new ChannelData(this, 0);
			copy.read(cd.write());
			copy.getGeometry().copyFrom(cd.getGeometry());
			channels.add(copy);
		}
	}

	/** Replaces all records with copies of those of the source. */
	public void copyFrom(RawTrafficDataStation src) {
		SI.copyFrom(src.SI);
		SN.copyFrom(src.SN);
		ST = src.ST;
		SA = src.SA;
		SU = src.SU;
		SS = src.SS;
		SG.copyFrom(src.SG);
		SR.copyFrom(src.SR);
		SZ.zone = src.SZ.zone;
		SZ.meaning = src.SZ.meaning;
		SL.copyFrom(src.SL);
		SE.copyFrom(src.SE);
		setChannelsFrom(src);
	}
}
