package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.Intersection;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataStation;
import solvedex.traffic.formats.VehicleFieldsEnum;

/**
 * Describes what a count station is: its device type, what it measures and its flow directions.
 * Device and measurement types are kept as other-system station labels holding the ordinal.
 */
public class GeoObjectNarrative {
	public static final String TSDEVTYPE = "tsdevtype";
	public static final String TSMEASTYPE = "tsmeastype";
	/** Counts of at least this many days are continuous. */
	public static final long CONTINUOUS_MIN_DAYS = 28;

	private static <E extends Enum<E>> E fromLabel(RawTrafficDataHeader header, String label, E[] values, E undefined) {
		int ord = header.S.SL.getOtherSystemStationLabel(label, -1);
		return ord >= 0 && ord < values.length ? values[ord] : undefined;
	}

	public enum DevType {
		undefined, short_term, continuous;

		/** The labelled type, else continuous for long counts and short term for others. */
		public static DevType get(RawTrafficDataHeader header) {
			DevType result = getFromTSStationLabel(header);
			if (result != undefined) return result;
			long start = header.S.SR.getStartTime(), end = header.S.SR.getEndTime();
			if (start <= 0 || end <= start) return undefined;
			return (end - start) >= CONTINUOUS_MIN_DAYS * 86400000L ? continuous : short_term;
		}

		public static DevType getFromTSStationLabel(RawTrafficDataHeader header) {
			return fromLabel(header, TSDEVTYPE, values(), undefined);
		}

		public void setFromTSStationLabel(RawTrafficDataHeader header) {
			header.S.SL.addOtherSystemStationLabel(TSDEVTYPE, Integer.toString(ordinal()));
		}
	}

	public enum MeasType {
		undefined, volume, speed, classification, weight;

		/** The labelled type, else the most detailed measure the header records. */
		public static MeasType get(RawTrafficDataHeader header) {
			MeasType result = fromLabel(header, TSMEASTYPE, values(), undefined);
			if (result != undefined) return result;
			if (header.VV.isRecording()) {
				if (header.VV.contains(VehicleFieldsEnum.mass)) return weight;
				if (header.VV.contains(VehicleFieldsEnum.vclass)) return classification;
				if (header.VV.contains(VehicleFieldsEnum.speed)) return speed;
				return volume;
			}
			if (header.T.isRecording()) return header.T.TC.isRecording() ? classification : volume;
			return undefined;
		}

		public void setFromTSStationLabel(RawTrafficDataHeader header) {
			header.S.SL.addOtherSystemStationLabel(TSMEASTYPE, Integer.toString(ordinal()));
		}
	}

	public enum DirnType {
		undefined, one_way, two_way, intersection, roundabout;

		/**
		 * Intersections where every leg has a U-turn are roundabouts; other stations are one way
		 * when all channels head the same way.
		 */
		public static DirnType get(RawTrafficDataStation S) {
			if (Intersection.isIntersection(S)) {
				Intersection i = new Intersection(S);
				if (i.numberOfLegs() > 2 && i.numberOfUTurns() >= i.numberOfLegs()) return roundabout;
				return intersection;
			}
			ChannelDirEnum first = null;
			for (ChannelData cd : S.getAllChannels()) {
				ChannelDirEnum d = cd.to1.getDir();
				if (d == ChannelDirEnum.undefined) continue;
				if (first == null) first = d;
				else if (first != d) return two_way;
			}
			return first == null ? undefined : one_way;
		}
	}
}
