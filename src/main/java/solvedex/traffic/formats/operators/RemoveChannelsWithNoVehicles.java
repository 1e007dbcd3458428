/*
 * Finds each channel in the station header that no vehicle record uses, then removes each of those
 * channels through RemoveChannel.remove.
 */
package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.VehicleRec;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Deletes the channels that hold no vehicles, with their tallies.
 */
public class RemoveChannelsWithNoVehicles implements RawTrafficDataOperator {

	@Override
	public void operate(RawTrafficData data) throws Exception {
		Set<Integer> used = new HashSet<>();
		for (VehicleRec v : data.observations()) used.add(v.channelID);
		// Channel IDs are collected first and removed in a second pass, so the loop over
		// getAllChannels never runs alongside removal.
		List<Integer> empty = new ArrayList<>();
		for (ChannelData cd : data.header.S.getAllChannels()) {
			if (!used.contains(cd.getChannelID())) empty.add(cd.getChannelID());
		}
		for (int channelID : empty) RemoveChannel.remove(data, channelID);
	}
}
