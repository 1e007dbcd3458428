package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;

import java.util.HashMap;
import java.util.Map;

/**
 * Merges the vehicles and tallies of several files of one station into one data set. The mode
 * decides which channels are the same: equal channel IDs (existing), none, so every file channel
 * gets a new ID (unique), or equal directions and lanes (directionlanes).
 */
public class CombineChannels implements MultipleRawTrafficDataOperator {
	public final CombineChannelsOptions options = new CombineChannelsOptions();

	public enum CombineChannelsMode {
		existing, unique, directionlanes;
	}

	public static class CombineChannelsOptions extends RawTrafficDataOperatorOptions {
		public CombineChannelsMode mode = CombineChannelsMode.existing;

		/** Sets the mode by its ordinal. */
		public void setMode(int ordinal) {
			mode = CombineChannelsMode.values()[ordinal];
		}
	}

	/** Merges the data sets; unique gives every channel of every input its own ID. */
	public static RawTrafficData operate(RawTrafficData[] inputs, boolean unique, String userID) throws Exception {
		CombineChannels cc = new CombineChannels();
		cc.options.mode = unique ? CombineChannelsMode.unique : CombineChannelsMode.existing;
		cc.options.userID = userID;
		RawTrafficData result = null;
		for (RawTrafficData d : inputs) result = cc.add(result, d);
		return cc.complete(result, inputs.length);
	}

	@Override
	public RawTrafficData operate(MultipleRawTrafficDataLoader loader) throws Exception {
		RawTrafficData result = null;
		int files = 0;
		for (RawTrafficDataPlusFilename f : loader.getIterator(true)) {
			result = add(result, f.data);
			files++;
		}
		return complete(result, files);
	}

	private RawTrafficData add(RawTrafficData result, RawTrafficData src) {
		if (result == null) {
			result = new RawTrafficData(src.header.copy());
			for (ChannelData cd : result.header.S.getAllChannels().toArray(new ChannelData[0])) {
				result.header.S.removeChannel(cd.getChannelID());
			}
		} else {
			result.header.mergeFrom(src.header);
			for (VehicleFieldsEnum f : src.header.VV) result.header.VV.addField(f);
		}
		if (src.header.S.SR.isCompletelySet()) {
			result.header.S.SR.update(src.header.S.SR.getStartTime());
			result.header.S.SR.update(src.header.S.SR.getEndTime());
		}
		Map<Integer, Integer> newIDs = new HashMap<>();
		for (ChannelData cd : src.header.S.getAllChannels()) newIDs.put(cd.getChannelID(), mapChannel(result, cd));
		for (VehicleRec v : src.observations()) {
			Integer id = newIDs.get(v.channelID);
			if (id != null) v.channelID = id;
			result.addObservation(v);
		}
		for (VehicleTallyRec t : src.tallies()) {
			Integer id = newIDs.get(t.channelID);
			if (id != null) t.channelID = id;
			result.addTally(t);
		}
		return result;
	}

	/** The ID the channel gets in the merged data, adding the channel when it is new. */
	private int mapChannel(RawTrafficData result, ChannelData cd) {
		ChannelData target = null;
		switch (options.mode) {
		case existing:
			target = result.header.S.getChannel(cd.getChannelID());
			break;
		case directionlanes:
			for (ChannelData c : result.header.S.getAllChannels()) {
				if (c.getChannelLayoutHash().equals(cd.getChannelLayoutHash())) target = c;
			}
			break;
		default:
			break;
		}
		if (target == null) {
			int id = options.mode == CombineChannelsMode.existing ? cd.getChannelID() : nextChannelID(result);
			target = result.header.S.addChannel(id);
			copyChannel(cd, target);
		}
		return target.getChannelID();
	}

	private static int nextChannelID(RawTrafficData result) {
		int max = 0;
		for (ChannelData c : result.header.S.getAllChannels()) max = Math.max(max, c.getChannelID());
		return max + 1;
	}

	private RawTrafficData complete(RawTrafficData result, int files) {
		if (result == null) return new RawTrafficData();
		result.sortObservations();
		result.sortTallies();
		options.addChange(result.header, "combinechannels", options.mode.name() + " " + files + " files");
		return result;
	}

	/** Copies the directions, lanes and geometry of a channel, keeping the target's ID. */
	public static void copyChannel(ChannelData src, ChannelData target) {
		target.from.copyFrom(src.from);
		target.to1.copyFrom(src.to1);
		target.to2.copyFrom(src.to2);
		target.to3.copyFrom(src.to3);
		target.getGeometry().copyFrom(src.getGeometry());
	}
}
