/*
 * Holds the report IDs offered for each kind of report, numeric or text. Each constant keeps a
 * released list and an unreleased list, and both getters hand out copies of them.
 */
package solvedex.formats.reports;

/**
 * The report fragments offered to users, by kind.
 */
public enum ReportFragmentIDRegistry {
	/**
	 * The first array is the released IDs and the second the unreleased ones, matching the
	 * constructor's parameter order.
	 */
	numeric(new String[] {
			"aadt_time", "motorized_time", "peds_time", "channel_motorized_time", "dirto_motorized_time",
			"motorized_date", "motorized_hour", "dirto_motorized_hod", "dow_motorized_hod", "channel_motorized_dow",
			"dirto_motorized_date", "dirto_trucks_date", "channel_count_date",
			"channel_count_time", "channel_count_speed", "cartruck_count_speed", "channel_count_vclass",
			"vclass_count_speed", "dow_count_vclass", "channel_avg2axlemass_date", "channel_avg2axlemass_temperature",
			"channel_count6axle_mass", "sadt_time", "sadt_month", "sadtfactor_month", "dow_aadtdf_month" },
			new String[] { "channel_steermass5count_date", "channel_steermass6count_date",
					"channel_count5axleforsteertrend_mass", "channel_count6axleforsteertrend_mass" }),
	/** no station listing reports are built in */
	text(new String[0], new String[0]);

	/**
	 * Neither array is ever changed after construction, so every caller sees the same IDs.
	 */
	private final String[] released, unreleased;

	ReportFragmentIDRegistry(String[] released, String[] unreleased) {
		this.released = released;
		this.unreleased = unreleased;
	}

	public String[] get() {
		// A clone lets callers sort or change the result without altering the registry; for text
		// it is a new empty array.
		return released.clone();
	}

	public String[] getUnreleasedID() {
		return unreleased.clone();
	}
}
