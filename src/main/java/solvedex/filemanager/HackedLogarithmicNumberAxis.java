/*
 * Places numbers on a chart axis by their base 10 logarithm, clamping every value below 1 to 1 so
 * the logarithm is never negative. autoRange rounds the data out to whole powers of ten, and
 * setRange keeps at least one decade. Major ticks fall on each power of ten, with minor ticks at 2
 * to 9 times each one.
 */
package solvedex.filemanager;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.chart.ValueAxis;

/**
 * A base 10 logarithmic number axis. Values below 1 are shown at 1. Auto ranging spans whole
 * decades around the data, at least one and at most the given number.
 */
public class HackedLogarithmicNumberAxis extends ValueAxis<Number> {
	private final int maxDecades;

	public HackedLogarithmicNumberAxis(int maxDecades) {
		super(1, Math.pow(10, maxDecades));
		this.maxDecades = maxDecades;
	}

	private static double log(double v) {
		return Math.log10(Math.max(v, 1));
	}

	@Override
	protected Object autoRange(double minValue, double maxValue, double length, double labelSize) {
		// For data from 3 to 4500, this gives bottom 0 and top 4; with maxDecades 3 the bottom
		// rises to 1, so the range is 10 to 10000 and the smallest values drop below it.
		double top = Math.ceil(log(maxValue));
		double bottom = Math.floor(log(minValue));
		// Equal rounded ends, as for data that is exactly 100, widen to one decade: 100 to 1000.
		if (top <= bottom) top = bottom + 1;
		bottom = Math.max(bottom, top - maxDecades);
		return new double[] { Math.pow(10, bottom), Math.pow(10, top) };
	}

	@Override
	protected void setRange(Object range, boolean animate) {
		double[] r = (double[]) range;
		setLowerBound(Math.max(r[0], 1));
		// Keeping at least one decade means hi minus lo in the position maths is never zero.
		setUpperBound(Math.max(r[1], getLowerBound() * 10));
	}

	@Override
	protected Object getRange() {
		return new double[] { getLowerBound(), getUpperBound() };
	}

	private boolean vertical() {
		return getSide() != null && getSide().isVertical();
	}

	@Override
	public double getDisplayPosition(Number value) {
		double length = vertical() ? getHeight() : getWidth();
		double lo = log(getLowerBound()), hi = log(getUpperBound());
		double pos = (log(value.doubleValue()) - lo) / (hi - lo) * length;
		return vertical() ? length - pos : pos;
	}

	@Override
	public Number getValueForDisplay(double displayPosition) {
		double length = vertical() ? getHeight() : getWidth();
		double pos = vertical() ? length - displayPosition : displayPosition;
		double lo = log(getLowerBound()), hi = log(getUpperBound());
		return Math.pow(10, lo + pos / length * (hi - lo));
	}

	@Override
	protected List<Number> calculateTickValues(double length, Object range) {
		double[] r = (double[]) range;
		List<Number> result = new ArrayList<>();
		for (double d = Math.floor(log(r[0])); d <= Math.ceil(log(r[1])); d++) result.add(Math.pow(10, d));
		return result;
	}

	@Override
	protected List<Number> calculateMinorTickMarks() {
		List<Number> result = new ArrayList<>();
		for (double d = Math.floor(log(getLowerBound())); d < Math.ceil(log(getUpperBound())); d++) {
			for (int i = 2; i < 10; i++) result.add(i * Math.pow(10, d));
		}
		return result;
	}

	@Override
	protected String getTickMarkLabel(Number value) {
		double v = value.doubleValue();
		// Values of a million or more print in scientific form, such as 1e+06; smaller values
		// print as whole numbers.
		return v >= 1000000 ? String.format("%.0e", v) : String.format("%.0f", v);
	}
}
