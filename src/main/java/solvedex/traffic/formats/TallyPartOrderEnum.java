package solvedex.traffic.formats;

/** The parts of a tally record: fields (TF), class counts (TC), speed bins (TS), length classes (TL). */
public enum TallyPartOrderEnum implements TallyPartOrder {
	TF("Tally fields"), TC("Class counts"), TS("Speed bin counts"), TL("Length class counts");

	private final String description;

	TallyPartOrderEnum(String description) {
		this.description = description;
	}

	@Override public String getId() { return name(); }
	@Override public String getDescription() { return description; }
}
