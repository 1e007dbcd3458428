package solvedex.traffic.formats;

/** A lane number of a channel; undefined when not known. */
public class ChannelLaneData {
	public static final ChannelLaneData undefined = new ChannelLaneData(0);
	private final int code;

	private ChannelLaneData(int code) {
		this.code = code;
	}

	public static ChannelLaneData fromCode(int code) {
		return code <= 0 ? undefined : new ChannelLaneData(code);
	}

	public int getCode() {
		return code;
	}
}
