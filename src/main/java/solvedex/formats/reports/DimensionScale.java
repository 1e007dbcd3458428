package solvedex.formats.reports;

/**
 * Level of measurement of an axis; scales from Interval upwards are continuous and drawn as lines.
 */
public enum DimensionScale {
	Nominal, Ordinal, Interval, Ratio;
}
