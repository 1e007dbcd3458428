package solvedex.formats.reports.numeric;

import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.ChannelLaneData;

import java.util.function.Function;

/**
 * Default label of a channel: its ID and, when known, its direction of travel and lane.
 */
public class ChannelLabeler implements Function<ChannelData, String> {
	@Override
	public String apply(ChannelData cd) {
		StringBuilder result = new StringBuilder("Ch ").append(cd.getChannelID());
		if (cd.to1.getDir() != ChannelDirEnum.undefined)
			result.append(' ').append(cd.to1.getDir().shortLabel);
		if (cd.to1.lane != ChannelLaneData.undefined)
			result.append(" lane ").append(cd.to1.lane.getId());
		return result.toString();
	}
}
