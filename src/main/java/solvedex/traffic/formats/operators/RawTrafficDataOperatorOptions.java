package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.RawTrafficDataHeader;

/**
 * Settings shared by the operators; the user ID signs the change record an operator adds.
 */
public class RawTrafficDataOperatorOptions {
	public String userID;

	/** Adds a change record when a user ID is set. */
	public void addChange(RawTrafficDataHeader header, String action, String details) {
		if (userID != null) header.F.FX.addChange(System.currentTimeMillis(), action, userID, details != null ? details : "");
	}
}
