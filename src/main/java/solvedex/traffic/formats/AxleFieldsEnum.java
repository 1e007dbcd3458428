package solvedex.traffic.formats;

/** The axle fields of the GC format (VA header). */
public enum AxleFieldsEnum implements IdDesc {
	aspace("Axle spacing (m)") {
		@Override public double getNumber(AxleRec a) { return a.aspaceMeters; }
		@Override void setNumber(AxleRec a, double x) { a.aspaceMeters = x; }
	},
	amass("Axle mass (kg)") {
		@Override public double getNumber(AxleRec a) { return a.amassKg; }
		@Override void setNumber(AxleRec a, double x) { a.amassKg = x; }
	};

	private final String description;

	AxleFieldsEnum(String description) {
		this.description = description;
	}

	@Override public String getId() { return name(); }
	@Override public String getDescription() { return description; }

	/** The value in metric units. */
	public abstract double getNumber(AxleRec axle);

	abstract void setNumber(AxleRec axle, double value);

	/** The value as written in a file (axle values are metric). */
	public String get(AxleRec axle, UnitsUsed units) {
		return VehicleFieldsEnum.format(getNumber(axle), false);
	}

	public void set(String value, UnitsUsed units, AxleRec axle) {
		if (value != null && !value.isEmpty()) setNumber(axle, Double.parseDouble(value.trim()));
	}
}
