package solvedex.traffic.network;

import java.util.ArrayList;

public class GCNetworkSegmentList extends ArrayList<GCNetworkSegment> {
	private static final long serialVersionUID = 1L;

	public GCNetworkSegment getSegment(long ID) {
		for (GCNetworkSegment s : this) {
			if (s.getAsLong() == ID) return s;
		}
		return null;
	}
}
