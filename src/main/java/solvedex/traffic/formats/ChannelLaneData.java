package solvedex.traffic.formats;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The lane of a channel: lane 1, 2... counted from the kerb, {@link #combined} for all lanes together, or
 * {@link #undefined}. There is one instance per code, so lanes may be compared with ==.
 */
public final class ChannelLaneData implements IdDesc {
	private static final ConcurrentHashMap<Integer, ChannelLaneData> LANES = new ConcurrentHashMap<>();
	public static final ChannelLaneData undefined = new ChannelLaneData(-1);
	public static final ChannelLaneData combined = new ChannelLaneData(0);

	private final int code;

	static {
		LANES.put(-1, undefined);
		LANES.put(0, combined);
	}

	private ChannelLaneData(int code) {
		this.code = code;
	}

	/** The lane with this code; codes below -1 give undefined. */
	public static ChannelLaneData fromCode(int code) {
		if (code < -1) return undefined;
		return LANES.computeIfAbsent(code, ChannelLaneData::new);
	}

	public int getCode() {
		return code;
	}

	@Override
	public String getId() {
		return code < 0 ? "" : Integer.toString(code);
	}

	@Override
	public String getDescription() {
		if (this == undefined) return "undefined";
		if (this == combined) return "combined";
		return "Lane " + code;
	}
}
