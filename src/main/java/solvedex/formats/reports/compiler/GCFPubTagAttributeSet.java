package solvedex.formats.reports.compiler;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The display attributes of a report fragment, by name; unset attributes read as null.
 */
public class GCFPubTagAttributeSet {
	private final Map<String, String> values = new LinkedHashMap<>();

	public GCFPubTagAttributeSet() {
	}

	public GCFPubTagAttributeSet(GCFPubTagAttributeSet other) {
		if (other != null)
			values.putAll(other.values);
	}

	public void setProperty(String name, String value) {
		if (value == null)
			values.remove(name);
		else
			values.put(name, value);
	}

	public String getProperty(String name) {
		return values.get(name);
	}

	/** A null value removes the attribute. */
	public void setAttribute(AttributeEnum a, Object value) {
		setProperty(a.name(), value == null ? null : value.toString());
	}

	public String getAttribute(AttributeEnum a) {
		return values.get(a.name());
	}

	/** The attribute as a number, or the default when it is unset or not a number. */
	public Number getAttribute(AttributeEnum a, Number defaultValue) {
		String v = getAttribute(a);
		if (v == null || v.isBlank())
			return defaultValue;
		try {
			return Double.parseDouble(v.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public boolean getAttribute(AttributeEnum a, boolean defaultValue) {
		String v = getAttribute(a);
		return v == null || v.isBlank() ? defaultValue : Boolean.parseBoolean(v.trim());
	}

	/** The comma separated values of an attribute; empty when unset. */
	public String[] getList(AttributeEnum a) {
		String v = getAttribute(a);
		return v == null || v.isBlank() ? new String[0] : v.split(",", -1);
	}

	/** The "key=value" pairs of a comma separated attribute. */
	public Map<String, String> getPairs(AttributeEnum a) {
		Map<String, String> result = new LinkedHashMap<>();
		for (String item : getList(a)) {
			int i = item.indexOf('=');
			if (i > 0)
				result.put(item.substring(0, i).trim(), item.substring(i + 1));
		}
		return result;
	}

	private void setList(AttributeEnum a, String[] items) {
		setAttribute(a, items == null ? null : String.join(",", items));
	}

	/** True: one table row per X interval. Unset reads as true. */
	public Boolean getOrientation() {
		return getAttribute(AttributeEnum.table_orientation, true);
	}

	public void setOrientation(boolean value) {
		setAttribute(AttributeEnum.table_orientation, value);
	}

	public void setChartType(boolean lineOrColumn) {
		setAttribute(AttributeEnum.chart_type, lineOrColumn);
	}

	public void setTableXAxisOrder(boolean ascending) {
		setAttribute(AttributeEnum.table_xaxisorder, ascending);
	}

	/** Formats of the X labels and of the values; null leaves a format as it is. */
	public void setTableDataFormats(String xaxisFormat, String valueFormat) {
		if (xaxisFormat != null)
			setAttribute(AttributeEnum.table_xaxisformat, xaxisFormat);
		if (valueFormat != null)
			setAttribute(AttributeEnum.valueformat, valueFormat);
	}

	/** Adds class names to the cssclass attribute. */
	public void appendCSSClassname(String... names) {
		StringBuilder result = new StringBuilder();
		if (getAttribute(AttributeEnum.cssclass) != null)
			result.append(getAttribute(AttributeEnum.cssclass));
		for (String n : names) {
			if (result.length() > 0)
				result.append(' ');
			result.append(n);
		}
		setAttribute(AttributeEnum.cssclass, result.toString());
	}

	/**
	 * Series titles as "seriesKey=title", and the statistics shown under the series with their
	 * labels and number formats, lined up by index; null arrays leave that part as it is.
	 */
	public void setSeriesInfo(String[] seriesTitles, String[] stats, String[] statLabels, String[] statFormats) {
		if (seriesTitles != null)
			setList(AttributeEnum.series_titles, seriesTitles);
		if (stats != null)
			setList(AttributeEnum.series_stats, stats);
		if (statLabels != null)
			setList(AttributeEnum.series_statlabels, statLabels);
		if (statFormats != null)
			setList(AttributeEnum.series_statformats, statFormats);
	}

	/** The statistics shown beside each X interval, with their labels and number formats. */
	public void setFieldInfo(String[] stats, String[] statLabels, String[] statFormats) {
		if (stats != null)
			setList(AttributeEnum.field_stats, stats);
		if (statLabels != null)
			setList(AttributeEnum.field_statlabels, statLabels);
		if (statFormats != null)
			setList(AttributeEnum.field_statformats, statFormats);
	}

	public Map<String, Object> toMap() {
		return new LinkedHashMap<>(values);
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
