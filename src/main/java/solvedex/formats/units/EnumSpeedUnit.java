package solvedex.formats.units;

/**
 * Units of speed; metric speeds are in km/h.
 */
public enum EnumSpeedUnit {
	kph("km/h", 1.0), mph("mph", 1.609344);

	public final String label;
	/** km/h in one unit */
	private final double kphPerUnit;

	EnumSpeedUnit(String label, double kphPerUnit) {
		this.label = label;
		this.kphPerUnit = kphPerUnit;
	}

	/** A speed in km/h in this unit. */
	public double toNative(double kph) {
		return kph / kphPerUnit;
	}

	/** A speed in this unit in km/h. */
	public double toMetric(double value) {
		return value * kphPerUnit;
	}

	/** The unit by name or label, ignoring case: "kph", "mph", "km/h"; kph when unknown. */
	public static EnumSpeedUnit fromKey(String key) {
		for (EnumSpeedUnit e : values())
			if (e.name().equalsIgnoreCase(key.trim()) || e.label.equalsIgnoreCase(key.trim()))
				return e;
		return kph;
	}
}
