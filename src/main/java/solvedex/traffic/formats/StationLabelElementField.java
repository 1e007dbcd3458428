package solvedex.traffic.formats;

/** The fields of station label (SL) records. */
public enum StationLabelElementField {
	description, pathname, pathid, pathclass, pathlrs, pathdist(true), pathlength(true), urbanareaname, regionname, zonename,
	groupname, speedlimit(true), price(true), from, to,
	/** Identifiers in other systems: each label holds a system name and the ID in that system. */
	othersystemid(false, true),
	/** Names of the classes of the TC, TS and TL records, one field per class. */
	TC(false, true), TS(false, true), TL(false, true);

	private final boolean numeric, multipleFields;
	/** True when files are listed in ascending order of this label. */
	public final boolean direction = true;

	StationLabelElementField() {
		this(false, false);
	}

	StationLabelElementField(boolean numeric) {
		this(numeric, false);
	}

	StationLabelElementField(boolean numeric, boolean multipleFields) {
		this.numeric = numeric;
		this.multipleFields = multipleFields;
	}

	public boolean isNumeric() {
		return numeric;
	}

	public boolean hasMultipleFields() {
		return multipleFields;
	}

	/** The fields of the station's label, e.g. the class names of TC; null if there is no such label. */
	public String[] getLabels(StationLabels SL) {
		return SL.getStationLabelFields(this);
	}

	public void setLabels(StationLabels SL, String[] labels) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < labels.length; i++) b.append(i > 0 ? "," : "").append(labels[i] == null ? "" : labels[i]);
		SL.addStationLabel(this, b.toString());
	}
}
