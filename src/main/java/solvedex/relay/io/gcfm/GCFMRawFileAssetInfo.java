/*
 * Keeps per-counter-type tallies for one asset ID, creating an entry only when asked to, and
 * orders assets by plain string comparison of their IDs.
 */
package solvedex.relay.io.gcfm;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class GCFMRawFileAssetInfo implements Comparable<GCFMRawFileAssetInfo> {

	public final String ID;

	public GCFMRawFileAssetInfo(String id) {
		this.ID = id;
	}

	@Override
	public String toString() {
		return ID;
	}

	@Override
	public int compareTo(GCFMRawFileAssetInfo o) {
		return ID.compareTo(o.ID);
	}
	private Map<String, GCFMCounterTypeInfo> counterTypes = new HashMap<>();

	/**
	 * Never creates an entry; returns null for an unknown ID.
	 */
	public GCFMCounterTypeInfo getCounterTypeInfo(String ctid) {
		return getCounterTypeInfo(ctid, false);
	}

	public GCFMCounterTypeInfo getCounterTypeInfo(String ctid, boolean addIfMissing) {
		GCFMCounterTypeInfo result = counterTypes.get(ctid);
		if (result == null && addIfMissing) {
			result = new GCFMCounterTypeInfo(ctid);
			counterTypes.put(ctid, result);
		}
		return result;
	}

	/**
	 * A live view of the map's keys in no set order; entries added later appear in it.
	 */
	public Collection<String> getCounterTypeIDs() {
		return counterTypes.keySet();
	}
}
