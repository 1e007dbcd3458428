/*
 * Holds a tag's string attributes in a java.util.Properties and adds readers for ints and
 * space-separated int lists.
 */
package solvedex.gcfreader.reports.microstats;

import solvedex.traffic.formats.RawFmtUtils;

import java.util.Properties;
import java.util.Set;

public class MicroStatTagProperties {

	private final Properties properties = new Properties();
	MicroStatTagProperties() {
	}
	
	/**
	 * A missing name passes null to Integer.parseInt, which throws NumberFormatException.
	 */
	protected int getInt(String name) {
		String value = properties.getProperty(name);
		return Integer.parseInt(value);
	}
	
	/**
	 * Any failure, whether missing or non-numeric, yields the default; "abc" with default 5 gives
	 * 5.
	 */
	protected int getInt(String name, int defaultValue) {
		try {
			return getInt(name);
		} catch(Exception e) {
			return defaultValue;
		}
	}
	/**
	 * Returns null when the attribute is absent, not an empty array, so callers must check.
	 */
	public int[] getIntArray(String name) {
		String value = properties.getProperty(name);
		if (value==null) {
			return null;
		}
		return RawFmtUtils.splitInt(value, ' ');
	}
	public String getProperty(String name) {
		return properties.getProperty(name);
	}
	
	public String getProperty(String name, String ifNull) {
		return properties.getProperty(name, ifNull);
	}

	public Set<Object> keySet() {
		return properties.keySet();
	}

	public void setProperty(String name, String value) {
		properties.setProperty(name, value);
	}

	public Object remove(String name) {
		return properties.remove(name);
	}
}
