package solvedex.formats.reports;

import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.formats.reports.numeric.WKAxisFieldEnum;
import solvedex.formats.reports.numeric.channel_tf_time;

/**
 * The name of a numeric report, read as series_y_x (or y_x): "channel_count_speed" counts by speed
 * with one series per channel. The report class of the same name in solvedex.formats.reports.numeric
 * computes it.
 */
public class NumericReportID {
	public static final String PACKAGE = "solvedex.formats.reports.numeric";

	private final String name;
	private final Dimension x, y, series;

	/** One part of a report name. */
	public static class Dimension {
		public final String ID;

		public Dimension(String ID) {
			this.ID = ID;
		}

		public String getTitle() {
			WKAxisFieldEnum wk = WKAxisFieldEnum.find(ID);
			if (wk != null)
				return wk.title;
			return ID.isEmpty() ? ID : Character.toUpperCase(ID.charAt(0)) + ID.substring(1);
		}

		@Override
		public String toString() {
			return ID;
		}
	}

	public NumericReportID(String name) {
		this.name = name;
		String[] parts = name.split("_", 3);
		if (parts.length >= 3) {
			series = new Dimension(parts[0]);
			y = new Dimension(parts[1]);
			x = new Dimension(parts[2]);
		} else {
			series = null;
			y = new Dimension(parts[0]);
			x = new Dimension(parts[parts.length - 1]);
		}
	}

	public String name() {
		return name;
	}

	public Dimension getXAxis() {
		return x;
	}

	public Dimension getYAxis() {
		return y;
	}

	public Dimension getSeries() {
		return series;
	}

	public boolean hasSeries() {
		return series != null;
	}

	/** For example "Count by Speed per Channel". */
	public String getTitle() {
		if (x.ID.equals(y.ID))
			return y.getTitle();
		String result = y.getTitle() + " by " + x.getTitle();
		return hasSeries() ? result + " per " + series.getTitle() : result;
	}

	/**
	 * A new instance of the report class of this name, or null when there is none.
	 */
	public NumericReportFragment create() {
		if (channel_tf_time.matches(name))
			return channel_tf_time.create(name);
		try {
			Object result = Class.forName(PACKAGE + "." + name).getConstructor().newInstance();
			return result instanceof NumericReportFragment ? (NumericReportFragment) result : null;
		} catch (ReflectiveOperationException | LinkageError e) {
			return null;
		}
	}

	/**
	 * Builds this report from loaded data; null when there is no such report or the data cannot
	 * give it. Null options use the report's defaults.
	 */
	public NumericReportData create(RawTrafficDataPlusFilename countData, FragmentComputationOptions opts) throws Exception {
		NumericReportFragment report = create();
		if (report == null)
			return null;
		if (opts == null)
			opts = report.createComputationOptions();
		return report.doInit(countData.fileName, countData.data, opts) ? report.doCreate(countData.fileName, countData.data) : null;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof NumericReportID && ((NumericReportID) o).name.equals(name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
