/*
 * Places dates on a JavaFX chart axis by their milliseconds, linearly between a lower and an upper
 * bound. The chart passes its data to invalidateRange, which records the data's span. While auto
 * ranging is on, autoRange offers that span and setRange stores it; init instead fixes the bounds
 * and turns auto ranging off. Ticks come from the increment when it returns a list, otherwise from
 * stepping a calendar by the interval. Labels follow the same choice.
 */
package solvedex.filemanager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javafx.scene.chart.Axis;

/**
 * A chart axis of dates. With an increment the ticks and their labels come from it; otherwise
 * they step by the interval. Auto ranging (without init) spans the data.
 */
public class HackedDateAxis extends Axis<Date> {

	/** The step between ticks when no increment makes them */
	public enum Interval {
		MINUTE_15(Calendar.MINUTE, 15, "HH:mm"), HOUR(Calendar.HOUR_OF_DAY, 1, "HH:mm"), HOUR_6(Calendar.HOUR_OF_DAY, 6, "EEE HH:mm"),
		DAY(Calendar.DATE, 1, "EEE d MMM"), MONTH(Calendar.MONTH, 1, "MMM yyyy"), YEAR(Calendar.YEAR, 1, "yyyy");

		final int field, amount;
		final String format;

		Interval(int field, int amount, String format) {
			this.field = field;
			this.amount = amount;
			this.format = format;
		}
	}

	private HackedDateAxis_Increment increment;
	private Interval interval = Interval.DAY;
	private final HackedDateAxis_FormatOptions formatOptions = new HackedDateAxis_FormatOptions();
	/**
	 * Bounds are in epoch milliseconds. Upper starts one above lower, so the span used as a
	 * divisor is never zero. dataMin and dataMax stay 0 until non-empty data arrives.
	 */
	private long lower, upper = 1, dataMin, dataMax;

	public HackedDateAxis() {
	}

	public HackedDateAxis(HackedDateAxis_Increment increment, Interval interval, Date lower, Date upper) {
		init(increment, interval, lower, upper);
	}

	/**
	 * Fixes the range and the ticks; auto ranging is turned off.
	 */
	public void init(HackedDateAxis_Increment increment, Interval interval, Date lower, Date upper) {
		this.increment = increment;
		this.interval = interval;
		this.lower = lower.getTime();
		// Keeps upper at least one millisecond above lower, so display positions never divide by
		// zero; for example, equal dates of 1000 and 1000 give a range of 1000 to 1001.
		this.upper = Math.max(upper.getTime(), this.lower + 1);
		setAutoRanging(false);
		requestAxisLayout();
	}

	@Override
	public void invalidateRange(List<Date> data) {
		// Empty data keeps the last recorded span instead of resetting it.
		if (!data.isEmpty()) {
			dataMin = Long.MAX_VALUE;
			dataMax = Long.MIN_VALUE;
			for (Date d : data) {
				dataMin = Math.min(dataMin, d.getTime());
				dataMax = Math.max(dataMax, d.getTime());
			}
		}
		super.invalidateRange(data);
	}

	@Override
	protected Object autoRange(double length) {
		// No data or a single date leaves dataMax equal to dataMin, so the current range is kept.
		if (isAutoRanging() && dataMax > dataMin) return new long[] { dataMin, dataMax };
		return getRange();
	}

	@Override
	protected void setRange(Object range, boolean animate) {
		long[] r = (long[]) range;
		lower = r[0];
		upper = Math.max(r[1], r[0] + 1);
	}

	@Override
	protected Object getRange() {
		return new long[] { lower, upper };
	}

	@Override
	public double getZeroPosition() {
		return 0;
	}

	private double length() {
		return getSide() != null && getSide().isVertical() ? getHeight() : getWidth();
	}

	@Override
	public double getDisplayPosition(Date value) {
		// Linear in milliseconds: with lower 0, upper 1000 and a width of 500, the time 250 sits
		// at 125. On a vertical axis the position is flipped to count from the bottom.
		double pos = (value.getTime() - lower) * length() / (upper - lower);
		return getSide() != null && getSide().isVertical() ? length() - pos : pos;
	}

	@Override
	public Date getValueForDisplay(double displayPosition) {
		double pos = getSide() != null && getSide().isVertical() ? length() - displayPosition : displayPosition;
		return new Date(lower + Math.round(pos * (upper - lower) / length()));
	}

	@Override
	public boolean isValueOnAxis(Date value) {
		return value.getTime() >= lower && value.getTime() <= upper;
	}

	@Override
	public double toNumericValue(Date value) {
		return value.getTime();
	}

	@Override
	public Date toRealValue(double value) {
		return new Date((long) value);
	}

	@Override
	protected List<Date> calculateTickValues(double length, Object range) {
		long[] r = (long[]) range;
		if (increment != null) {
			List<Date> result = increment.calculateTickValues(length, new Date(r[0]), new Date(r[1]));
			if (result != null) return result;
		}
		List<Date> result = new ArrayList<>();
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTimeInMillis(r[0]);
		// Ticks start at the lower bound itself, not a rounded calendar boundary. The cap of 1000
		// stops a 15 minute interval over a year, about 35000 steps, from growing the list without
		// limit.
		while (gc.getTimeInMillis() <= r[1] && result.size() < 1000) {
			result.add(gc.getTime());
			gc.add(interval.field, interval.amount);
		}
		return result;
	}

	@Override
	protected String getTickMarkLabel(Date value) {
		if (increment != null && increment.getTickMarkLabel(formatOptions) != null) return increment.getTickMarkLabel(formatOptions).apply(value);
		return new SimpleDateFormat(interval.format).format(value);
	}
}
