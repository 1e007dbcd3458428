/*
 * Removes one channel's vehicles, tallies and header entry; the operator calls the static remove.
 */
package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.RawTrafficData;

/**
 * Deletes a channel from the header together with its vehicles and tallies.
 */
public class RemoveChannel implements RawTrafficDataOperator {
	public final int channelID;

	public RemoveChannel(int channelID) {
		this.channelID = channelID;
	}

	@Override
	public void operate(RawTrafficData data) throws Exception {
		remove(data, channelID);
	}

	/**
	 * Vehicles and tallies are matched on the channel ID only, and records with other IDs are
	 * kept.
	 */
	static void remove(RawTrafficData data, int channelID) {
		data.observations().removeIf(v -> v.channelID == channelID);
		data.tallies().removeIf(t -> t.channelID == channelID);
		data.header.S.removeChannel(channelID);
	}
}
