package solvedex.traffic.formats;

/** The axle group fields of the GC format (VG header). */
public enum AxleGroupFieldsEnum implements IdDesc {
	gmass("Group mass (kg)"),
	/** Axles in the group; the group itself is built from the vehicle's axles, so this is only read. */
	gnaxles("Axles in group"),
	gtypeid("Group type");

	private final String description;

	AxleGroupFieldsEnum(String description) {
		this.description = description;
	}

	@Override public String getId() { return name(); }
	@Override public String getDescription() { return description; }

	public String get(AxleGroupRec group, UnitsUsed units) {
		switch (this) {
		case gmass: return VehicleFieldsEnum.format(group.massKg(), false);
		case gnaxles: return Integer.toString(group.naxles());
		default: return Integer.toString(group.groupTypeID());
		}
	}

	public void set(String value, UnitsUsed units, AxleGroupRec group) {
		if (value == null || value.isEmpty()) return;
		if (this == gmass) group.gmassKg = Double.parseDouble(value.trim());
		if (this == gtypeid) group.setAxleGroupType(AxleGroupRec.AGRecType.fromID(Integer.parseInt(value.trim())));
	}
}
