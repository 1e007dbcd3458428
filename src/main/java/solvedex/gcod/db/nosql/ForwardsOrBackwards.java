/*
 * Maps an ordered ID pair to channel 2 when from exceeds to, and to channel 1 otherwise, including
 * for equal IDs.
 */
package solvedex.gcod.db.nosql;

public class ForwardsOrBackwards {
	public final int channelID_Backwards = 2;
	public final int channelID_Forwards = 1;
	
	public int getChannelID(long fromID, long toID) {
		return (fromID > toID) ? channelID_Backwards : channelID_Forwards;
	}
}
