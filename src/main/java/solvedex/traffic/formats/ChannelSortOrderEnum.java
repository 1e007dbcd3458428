package solvedex.traffic.formats;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Orders in which the channels of a road segment are listed: across the road from the left kerb to
 * the right kerb, looking along the primary direction (north or east).
 */
public enum ChannelSortOrderEnum {
	/** Driving on the right: the opposite direction from its kerb lane inwards, then the primary direction from the centre out. */
	segment_driveright(false),
	/** Driving on the left: the primary direction from its kerb lane inwards, then the opposite direction from the centre out. */
	segment_driveleft(true);

	private final boolean primaryFirst;

	ChannelSortOrderEnum(boolean primaryFirst) {
		this.primaryFirst = primaryFirst;
	}

	public List<ChannelData> sort(RawTrafficDataStation S) {
		ChannelDirEnum primary = S.getToDirections().getPrimary();
		List<ChannelData> prim = new ArrayList<>(), opp = new ArrayList<>(), other = new ArrayList<>();
		for (ChannelData cd : S.getAllChannels()) {
			if (cd.to1.getDir() == primary) prim.add(cd);
			else if (cd.to1.getDir() == primary.getOppositeDir()) opp.add(cd);
			else other.add(cd);
		}
		Comparator<ChannelData> kerbFirst = Comparator.comparingInt(cd -> cd.to1.lane.getCode());
		List<ChannelData> first = primaryFirst ? prim : opp, second = primaryFirst ? opp : prim;
		first.sort(kerbFirst);
		second.sort(kerbFirst.reversed());
		List<ChannelData> result = new ArrayList<>(first);
		result.addAll(second);
		result.addAll(other);
		return result;
	}
}
