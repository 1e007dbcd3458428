package solvedex.traffic.formats;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * A station seen as an intersection. Movement channels name the leg they come from (from) and the
 * leg they go to (to1); crossing channels name their leg in to1, with the lane type crossing and
 * lane 1 for the clockwise crossing, lane 2 for the anticlockwise one, any other lane for both.
 */
public class Intersection {
	/** The way people cross a leg, going round the intersection. */
	public enum CrossingDirectionEnum {
		CW, CCW, COMBINED
	}

	private final RawTrafficDataStation S;
	private final Map<ChannelDirEnum, IntersectionLeg> legs = new EnumMap<>(ChannelDirEnum.class);

	public Intersection(RawTrafficDataStation S) {
		this.S = S;
		for (ChannelData cd : S.getAllChannels()) {
			CrossingInfo crossing = CrossingUtils.getCrossing(cd);
			if (crossing != null) {
				IntersectionLeg leg = getOrAddLeg(crossing.getLegDir());
				if (leg != null) leg.crossing.add(crossing.getDirection(), cd);
			} else if (cd.from.getDir() != ChannelDirEnum.undefined) {
				getOrAddLeg(cd.from.getDir());
				getOrAddLeg(cd.to1.getDir());
			}
		}
	}

	private IntersectionLeg getOrAddLeg(ChannelDirEnum dir) {
		if (dir == ChannelDirEnum.undefined) return null;
		return legs.computeIfAbsent(dir, IntersectionLeg::new);
	}

	/**
	 * @return true when the channels make turning movements at three or more legs, or include a
	 *         movement that is not straight through
	 */
	public static boolean isIntersection(RawTrafficDataStation S) {
		Intersection i = new Intersection(S);
		if (i.legs.size() >= 3) return true;
		for (ChannelData cd : S.getAllChannels()) {
			ChannelDirEnum from = cd.from.getDir();
			if (from != ChannelDirEnum.undefined && CrossingUtils.getCrossing(cd) == null
					&& cd.to1.getDir() != ChannelDirEnum.undefined && cd.to1.getDir() != from.getOppositeDir()) {
				return true;
			}
		}
		return false;
	}

	public boolean isValid() {
		return isIntersection(S);
	}

	public String getID() {
		return S.SI.getValue();
	}

	public void setID(String value) {
		S.SI.set(value);
	}

	/** @return a new header holding a copy of this station */
	public RawTrafficDataHeader toHeader() {
		RawTrafficDataHeader result = new RawTrafficDataHeader();
		result.S.copyFrom(S);
		return result;
	}

	public Map<ChannelDirEnum, IntersectionLeg> getLegs() {
		return legs;
	}

	/** @return the legs clockwise from north */
	public Collection<IntersectionLeg> legs() {
		return legs.values();
	}

	/** @return the legs going round from the given direction, clockwise or anticlockwise */
	public List<IntersectionLeg> legs(ChannelDirEnum startDir, boolean clockwise) {
		List<IntersectionLeg> result = new ArrayList<>();
		int start = Math.max(0, startDir.getCode() - 1);
		for (int i = 0; i < 8; i++) {
			int step = clockwise ? i : 8 - i;
			IntersectionLeg leg = legs.get(ChannelDirEnum.fromCode((start + step) % 8 + 1));
			if (leg != null) result.add(leg);
		}
		return result;
	}

	public int numberOfLegs() {
		return legs.size();
	}

	public List<IntersectionLeg> getLegsWithCrossings() {
		List<IntersectionLeg> result = new ArrayList<>();
		for (IntersectionLeg leg : legs.values()) {
			if (leg.hasCrossing()) result.add(leg);
		}
		return result;
	}

	public boolean hasCrossings() {
		return !getLegsWithCrossings().isEmpty();
	}

	/** @return how many movement channels come back to the leg they came from */
	public int numberOfUTurns() {
		int result = 0;
		for (ChannelData cd : S.getAllChannels()) {
			if (cd.from.getDir() != ChannelDirEnum.undefined && cd.from.getDir() == cd.to1.getDir() && CrossingUtils.getCrossing(cd) == null) {
				result++;
			}
		}
		return result;
	}

	/**
	 * @param heading the direction of travel into the intersection, so the approach leg is its
	 *                opposite
	 * @return the movement channels from that approach making the turn
	 */
	public ChannelDataSet getTurn(ChannelDirEnum heading, ChannelTurnEnum turn) {
		ChannelDataSet result = new ChannelDataSet();
		ChannelDirEnum approach = heading.getOppositeDir();
		for (ChannelData cd : S.getAllChannels()) {
			if (cd.from.getDir() == approach && approach != ChannelDirEnum.undefined && CrossingUtils.getCrossing(cd) == null
					&& ChannelTurnEnum.compute(cd.from.getDir(), cd.to1.getDir()) == turn) {
				result.add(cd);
			}
		}
		return result;
	}

	/** @return the crossing that counts on the channel, or null if it is not a crossing channel */
	public IntersectionCrossing getCrossing(int channelID) {
		for (IntersectionLeg leg : legs.values()) {
			for (ChannelData cd : leg.crossing.COMBINED) {
				if (cd.getChannelID() == channelID) return leg.crossing;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return getID() + " " + legs.keySet();
	}

	/** One leg (approach road) of the intersection, with its crossing. */
	public class IntersectionLeg {
		public final ChannelDirEnum dir;
		public final IntersectionCrossing crossing = new IntersectionCrossing(this);

		IntersectionLeg(ChannelDirEnum dir) {
			this.dir = dir;
		}

		public boolean hasCrossing() {
			return !crossing.COMBINED.isEmpty();
		}

		/** @return the road name of the leg, or null */
		public String getLabel() {
			return S.SL.getDirectionLabel(dir, StationLabelElementField.pathname);
		}

		@Override
		public String toString() {
			return dir.name();
		}
	}

	/** The crossing channels of a leg; COMBINED holds all of them, CW and CCW each direction. */
	public static class IntersectionCrossing {
		public final IntersectionLeg leg;
		public final IntersectionCrossingChannels CW = new IntersectionCrossingChannels();
		public final IntersectionCrossingChannels CCW = new IntersectionCrossingChannels();
		public final IntersectionCrossingChannels COMBINED = new IntersectionCrossingChannels();

		IntersectionCrossing(IntersectionLeg leg) {
			this.leg = leg;
		}

		void add(CrossingDirectionEnum direction, ChannelData cd) {
			if (direction == CrossingDirectionEnum.CW) CW.add(cd);
			if (direction == CrossingDirectionEnum.CCW) CCW.add(cd);
			COMBINED.add(cd);
		}
	}

	public static class IntersectionCrossingChannels extends ChannelDataSet {
		private static final long serialVersionUID = 1L;

		public List<ChannelData> getAllChannels() {
			return this;
		}
	}

	/** Where a crossing channel is: its leg and the way it crosses. */
	public static class CrossingInfo {
		private final ChannelDirEnum legDir;
		private final CrossingDirectionEnum direction;

		public CrossingInfo(ChannelDirEnum legDir, CrossingDirectionEnum direction) {
			this.legDir = legDir;
			this.direction = direction;
		}

		public ChannelDirEnum getLegDir() {
			return legDir;
		}

		public CrossingDirectionEnum getDirection() {
			return direction;
		}
	}
}
