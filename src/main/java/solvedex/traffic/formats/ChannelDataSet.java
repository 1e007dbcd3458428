package solvedex.traffic.formats;

import java.util.ArrayList;
import java.util.List;

/** A list of channels, such as those of a station or those of one movement. */
public class ChannelDataSet extends ArrayList<ChannelData> {
	private static final long serialVersionUID = 1L;

	public List<ChannelData> getAllChannels() {
		return this;
	}

	/** The channel with this ID, or null. */
	public ChannelData getChannel(int channelID) {
		for (ChannelData cd : this) {
			if (cd.getChannelID() == channelID) return cd;
		}
		return null;
	}

	public boolean hasChannel(int channelID) {
		return getChannel(channelID) != null;
	}

	public ChannelData getChannelFromIndex(int index) {
		return get(index);
	}

	/** The first channel, or null if there are none. */
	public ChannelData getFirstChannel() {
		return isEmpty() ? null : get(0);
	}

	public int getNumberOfChannels() {
		return size();
	}
}
