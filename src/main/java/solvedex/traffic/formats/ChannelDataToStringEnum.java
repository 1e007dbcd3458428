package solvedex.traffic.formats;

import java.util.function.Function;

/** Ways to name a channel as text. */
public enum ChannelDataToStringEnum implements Function<ChannelData, String> {
	DirTo_label_code, DirTo_label_lane, description_dir_lane;

	@Override
	public String apply(ChannelData cd) {
		return null;
	}
}
