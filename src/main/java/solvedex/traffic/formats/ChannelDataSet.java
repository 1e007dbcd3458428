package solvedex.traffic.formats;

import java.util.ArrayList;

/** A group of channels. */
public class ChannelDataSet extends ArrayList<ChannelData> {
}
