/*
 * Merges lane channels into one channel per direction: the first channel met in each direction
 * keeps its ID and every other channel of that direction is folded into it, after which vehicles
 * and tallies are relabelled to the kept IDs.
 */
package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.ChannelLaneData;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Joins the lanes of each direction: every direction gets one channel for all its lanes, and the
 * tallies of the joined lanes are added up.
 */
public class ConvertByLaneToByDir implements RawTrafficDataOperator {

	@Override
	public void operate(RawTrafficData data) throws Exception {
		// The loops walk a copy because the second loop removes channels from the station while
		// going through them.
		List<ChannelData> old = new ArrayList<>(data.header.S.getAllChannels());
		Map<ChannelDirEnum, Integer> byDir = new HashMap<>();
		Map<Integer, Integer> newIDs = new HashMap<>();
		for (ChannelData cd : old) {
			ChannelDirEnum dir = cd.to1.getDir();
			Integer id = byDir.get(dir);
			// The first channel seen for a direction becomes its kept channel; for example, north
			// lanes as channels 1 and 2 and south as channel 3 give the map 1→1, 2→1, 3→3.
			if (id == null) {
				id = cd.getChannelID();
				byDir.put(dir, id);
			}
			newIDs.put(cd.getChannelID(), id);
		}
		for (ChannelData cd : old) {
			int id = newIDs.get(cd.getChannelID());
			if (id != cd.getChannelID()) data.header.S.removeChannel(cd.getChannelID());
			else cd.to1.lane = ChannelLaneData.combined;
		}
		// A channel ID that is not in the map keeps its value.
		for (VehicleRec v : data.observations()) v.channelID = newIDs.getOrDefault(v.channelID, v.channelID);
		for (VehicleTallyRec t : data.tallies()) t.channelID = newIDs.getOrDefault(t.channelID, t.channelID);
		if (data.header.T.isRecording()) CombineTallies.combine(data, data.header.T.TD);
	}
}
