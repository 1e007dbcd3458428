package solvedex.traffic.formats;

/** How the traffic of a station is split into channels. */
public enum ChannelAggregationEnum implements IdDesc {
	/** One channel for all the traffic (both ways, or no direction). */
	station("All traffic in one channel"),
	/** One channel for each direction. */
	direction("One channel per direction"),
	/** Several lanes in a direction, one channel each. */
	lane("One channel per lane"),
	/** Turning movements, from one direction to another. */
	movement("One channel per movement");

	private final String description;

	ChannelAggregationEnum(String description) {
		this.description = description;
	}

	@Override
	public String getId() {
		return name();
	}

	@Override
	public String getDescription() {
		return description;
	}

	/** The aggregation of the station's channels; null when it has none. */
	public static ChannelAggregationEnum compute(RawTrafficDataStation S) {
		if (S.getNumberOfChannels() == 0) return null;
		ChannelData first = S.getFirstChannel();
		if (S.getNumberOfChannels() == 1 && (!first.to1.isDefined() || first.toIsBidirectional())) return station;
		for (ChannelData cd : S.getAllChannels()) {
			if (cd.from.isDefined() && cd.to1.isDefined() && cd.from.getDir() != cd.to1.getDir().getOppositeDir()) return movement;
		}
		for (ChannelDirEnum d : S.getToDirections()) {
			if (S.getChannelsInToDirection(d).getNumberOfChannels() > 1) return lane;
		}
		return direction;
	}
}
