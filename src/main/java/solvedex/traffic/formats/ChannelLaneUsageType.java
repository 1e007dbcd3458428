package solvedex.traffic.formats;

/** What the lane of a channel is used for. */
public enum ChannelLaneUsageType {
	undefined("Undefined"), road("Road"), bikelane("Bike lane"), crossing("Crossing"), lightrail("Light rail"), sidewalk("Sidewalk"), none("None");

	private final String description;

	ChannelLaneUsageType(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
}
