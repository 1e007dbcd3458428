package solvedex.traffic.formats;

import java.util.ArrayList;
import java.util.List;

/**
 * One channel of a station (SC record): its ID, the direction and lane traffic comes from, and the
 * direction(s) and lane(s) it goes to (to2 and to3 for channels that lead to more than one
 * direction). Written as {@code SC <id>,<to1>,<from>[,<to2>[,<to3>]]}, where each part is
 * {@code <direction code>,<lane code>,<lane type>}.
 */
public class ChannelData {
	public final ChannelLaneDir from = new ChannelLaneDir(), to1 = new ChannelLaneDir(), to2 = new ChannelLaneDir(), to3 = new ChannelLaneDir();
	private int channelID;
	private final RawTrafficDataStation station;
	private final ChannelGeometry geometry = new ChannelGeometry();

	/** A direction, lane and lane use: one end of a channel. */
	public static class ChannelLaneDir {
		private ChannelDirEnum dir = ChannelDirEnum.undefined;
		public ChannelLaneData lane = ChannelLaneData.undefined;
		public ChannelLaneUsageType laneType = ChannelLaneUsageType.undefined;

		public ChannelDirEnum getDir() {
			return dir;
		}

		public void setDir(ChannelDirEnum dir) {
			this.dir = dir == null ? ChannelDirEnum.undefined : dir;
		}

		public boolean isDefined() {
			return dir != ChannelDirEnum.undefined;
		}

		public void copyFrom(ChannelLaneDir src) {
			dir = src.dir;
			lane = src.lane;
			laneType = src.laneType;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof ChannelLaneDir)) return false;
			ChannelLaneDir d = (ChannelLaneDir) o;
			return dir == d.dir && lane == d.lane && laneType == d.laneType;
		}

		@Override
		public int hashCode() {
			return dir.hashCode() * 31 + lane.getCode();
		}

		String write() {
			return dir.getCode() + "," + lane.getCode() + "," + laneType.name();
		}

		void read(String[] p, int pos) {
			dir = ChannelDirEnum.fromCode(Integer.parseInt(p[pos].trim()));
			lane = p.length > pos + 1 ? ChannelLaneData.fromCode(Integer.parseInt(p[pos + 1].trim())) : ChannelLaneData.undefined;
			laneType = p.length > pos + 2 ? ChannelLaneUsageType.valueOf(p[pos + 2].trim()) : ChannelLaneUsageType.undefined;
		}
	}

	/** The path of the channel on the ground. */
	public static class ChannelGeometry {
		public final List<LatLongCoordinate> points = new ArrayList<>();

		public void copyFrom(ChannelGeometry src) {
			points.clear();
			for (LatLongCoordinate c : src.points) {
				LatLongCoordinate p = new LatLongCoordinate();
				p.setFrom(c);
				points.add(p);
			}
		}
	}

	/** A channel of no station, such as a template to copy into a station's channel. */
	public ChannelData() {
		this((RawTrafficDataStation) null, 0);
	}

	public ChannelData(RawTrafficDataStation station, int channelID) {
		this.station = station;
		this.channelID = channelID;
	}

	/** A channel of no station, read from the text of an SC record when one is given. */
	protected ChannelData(String text, int channelID) {
		this((RawTrafficDataStation) null, channelID);
		if (text != null) read(text);
	}

	public int getChannelID() {
		return channelID;
	}

	/** The station the channel belongs to (null for a channel of no station). */
	public RawTrafficDataStation getHeader() {
		return station;
	}

	/** The labels of this channel, or null for a channel of no station. */
	public StationLabels.LabelSetForElement getLabels() {
		return station == null ? null : station.SL.getChannelLabels(channelID);
	}

	public ChannelGeometry getGeometry() {
		return geometry;
	}

	/**
	 * Sets where the channel leads to.
	 * @param fromOpposite true to also set the channel to come from the opposite direction
	 */
	public void setTo(int dirCode, int laneCode, boolean fromOpposite) {
		to1.setDir(ChannelDirEnum.fromCode(dirCode));
		to1.lane = ChannelLaneData.fromCode(laneCode);
		if (fromOpposite) from.setDir(to1.getDir().getOppositeDir());
	}

	/**
	 * The direction(s) the channel leads to as one number: the code of to1, or for a channel that leads
	 * two ways the code of to1 followed by that of to2 (15 is north and south); -1 when undefined.
	 */
	public int getToDirID() {
		if (!to1.isDefined()) return -1;
		return to2.isDefined() ? to1.getDir().getCode() * 10 + to2.getDir().getCode() : to1.getDir().getCode();
	}

	/** Sets the direction(s) the channel leads to from a number as given by {@link #getToDirID()}. */
	public void setToDir(int toDirID) {
		if (toDirID >= 10) {
			to1.setDir(ChannelDirEnum.fromCode(toDirID / 10));
			to2.setDir(ChannelDirEnum.fromCode(toDirID % 10));
		} else {
			to1.setDir(ChannelDirEnum.fromCode(toDirID));
			to2.setDir(ChannelDirEnum.undefined);
		}
	}

	/** True when the channel leads two ways. */
	public boolean toIsBidirectional() {
		return to1.isDefined() && to2.isDefined();
	}

	/** Takes the directions, lanes and geometry of the source; the ID stays. */
	public void copyFrom(ChannelData src) {
		from.copyFrom(src.from);
		to1.copyFrom(src.to1);
		to2.copyFrom(src.to2);
		to3.copyFrom(src.to3);
		geometry.copyFrom(src.geometry);
	}

	/** The channel's directions and lanes without its ID: equal for channels laid out alike. */
	public String getChannelLayoutHash() {
		String w = write();
		return w.substring(w.indexOf(',') + 1);
	}

	/** The text of the SC record. */
	public String write() {
		StringBuilder b = new StringBuilder().append(channelID).append(',').append(to1.write()).append(',').append(from.write());
		if (to2.isDefined() || to3.isDefined()) b.append(',').append(to2.write());
		if (to3.isDefined()) b.append(',').append(to3.write());
		return b.toString();
	}

	/** Reads the text of an SC record. */
	public void read(String text) {
		String[] p = RawFmtUtils.split(text, ',');
		channelID = Integer.parseInt(p[0].trim());
		ChannelLaneDir[] parts = { to1, from, to2, to3 };
		for (int i = 0; i < parts.length; i++) {
			if (p.length > 1 + i * 3) parts[i].read(p, 1 + i * 3);
			else parts[i].copyFrom(new ChannelLaneDir());
		}
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder("Ch ").append(channelID);
		if (from.isDefined()) b.append(' ').append(from.getDir().shortLabel).append(" to");
		if (to1.isDefined()) b.append(' ').append(to1.getDir().shortLabel);
		if (to2.isDefined()) b.append('/').append(to2.getDir().shortLabel);
		if (to1.lane.getCode() > 0) b.append(" L").append(to1.lane.getCode());
		return b.toString();
	}
}
