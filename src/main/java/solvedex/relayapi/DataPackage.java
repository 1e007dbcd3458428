package solvedex.relayapi;

import java.util.HashMap;
import java.util.Map;

/**
 * A delivery held by a relay: the files posted under one delivery reference.
 */
public class DataPackage {
	public final String ID;
	public int files;
	/** number of files claimed, by claim tag */
	public final Map<Integer, Integer> claimed = new HashMap<>();

	public DataPackage(String ID) {
		this.ID = ID;
	}

	public int getUnclaimed(int claimTag) {
		return files - claimed.getOrDefault(claimTag, 0);
	}

	@Override
	public String toString() {
		return ID;
	}
}
