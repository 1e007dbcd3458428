/*
 * Holds road segments in the order they are added.
 */
package solvedex.traffic.network;

import java.util.ArrayList;

public class GCNetworkSegmentList extends ArrayList<GCNetworkSegment> {
	private static final long serialVersionUID = 1L;
}
