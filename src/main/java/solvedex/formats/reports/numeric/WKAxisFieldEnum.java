/*
 * Each constant pairs a display title with a measurement scale; the axis builders in this package
 * (AxisFactory, TimeStampedAxisInformation, SingleTFReport) read both when they create axes and
 * series.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.DimensionScale;

/**
 * Well-known report dimensions: the parts of a report name, with a title and measurement scale.
 */
public enum WKAxisFieldEnum {
	count("Count", DimensionScale.Ratio),
	motorized("Motorized Vehicles", DimensionScale.Ratio),
	peds("Pedestrians", DimensionScale.Ratio),
	aadt("AADT", DimensionScale.Ratio),
	sadt("SADT", DimensionScale.Ratio),
	factor("Factor", DimensionScale.Ratio),
	pct("Percent", DimensionScale.Ratio),
	/**
	 * TimeStampedAxisInformation.createAxis picks time for tally durations shorter than a day, and
	 * date for a day or longer.
	 */
	time("Time", DimensionScale.Interval),
	date("Date", DimensionScale.Interval),
	hour("Hour", DimensionScale.Interval),
	hod("Hour of Day", DimensionScale.Interval),
	dow("Day of Week", DimensionScale.Ordinal),
	month("Month", DimensionScale.Ordinal),
	speed("Speed", DimensionScale.Ratio),
	wbase("Wheelbase", DimensionScale.Ratio),
	length("Length", DimensionScale.Ratio),
	axles("Axles", DimensionScale.Ratio),
	mass("Mass", DimensionScale.Ratio),
	steermass("Steer Axle Mass", DimensionScale.Ratio),
	temperature("Temperature", DimensionScale.Interval),
	vclass("Vehicle Class", DimensionScale.Nominal),
	cartruck("Car/Truck", DimensionScale.Nominal),
	channel("Channel", DimensionScale.Nominal),
	dirto("Direction", DimensionScale.Nominal),
	detector("Detector", DimensionScale.Nominal),
	values("Values", DimensionScale.Nominal);

	/**
	 * createSpeedAxis appends the unit label in parentheses to this title.
	 */
	public final String title;
	public final DimensionScale scale;

	WKAxisFieldEnum(String title, DimensionScale scale) {
		this.title = title;
		this.scale = scale;
	}

	public String getTitle() {
		return title;
	}

	/** The dimension of that name, or null. */
	public static WKAxisFieldEnum find(String name) {
		// Matches the exact, case-sensitive constant name, not the title, so "vclass" finds vclass
		// but "Vehicle Class" returns null.
		for (WKAxisFieldEnum e : values())
			if (e.name().equals(name))
				return e;
		return null;
	}
}
