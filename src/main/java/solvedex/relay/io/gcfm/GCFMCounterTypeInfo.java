/*
 * Holds one counter type's ID with two separate file tallies, claimed and unclaimed, each starting
 * at zero.
 */
package solvedex.relay.io.gcfm;

public class GCFMCounterTypeInfo {

	public final String ID;
	public final DirectoryFileStates claimed, unclaimed;

	GCFMCounterTypeInfo(String id) {
		this.ID = id;
		this.claimed = new DirectoryFileStates();
		this.unclaimed = new DirectoryFileStates();
	}

	@Override
	public String toString() {
		return ID;
	}
}
