/*
 * Wraps the Properties holding one fragment's computation settings and gives typed reads through
 * FragmentComputationProperty, whose as... methods fall back to a default. Writes go straight into
 * the wrapped Properties, which getAllProperties hands back as the same object, so changes show on
 * both sides.
 */
package solvedex.formats.reports;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The computation properties of one report fragment, read and written through the Properties it
 * was built on.
 */
public class FragmentComputationOptions {
	private final String fragmentID;
	private final Properties props;

	public FragmentComputationOptions(String fragmentID) {
		this(fragmentID, new Properties());
	}

	public FragmentComputationOptions(String fragmentID, Properties props) {
		this.fragmentID = fragmentID;
		// A null Properties is replaced by a fresh empty one, so props is never null.
		this.props = props != null ? props : new Properties();
	}

	public String getFragmentID() {
		return fragmentID;
	}

	/** Copies every property in; null copies nothing. */
	public void setAll(Properties values) {
		if (values != null)
			for (String name : values.stringPropertyNames())
				props.setProperty(name, values.getProperty(name));
	}

	public FragmentComputationProperty getFragmentProperty(String name) {
		return new FragmentComputationProperty(name, props.getProperty(name));
	}

	/** A null value removes the property. */
	public void setFragmentProperty(String name, Object value) {
		if (value == null)
			props.remove(name);
		else
			props.setProperty(name, value.toString());
	}

	public List<FragmentComputationProperty> getAll() {
		List<FragmentComputationProperty> result = new ArrayList<>();
		// stringPropertyNames also takes names from the Properties' defaults, and its order is not
		// fixed.
		for (String name : props.stringPropertyNames())
			result.add(getFragmentProperty(name));
		return result;
	}

	public Properties getAllProperties() {
		return props;
	}

	/**
	 * One named property; the as... methods give the default when it is missing or unreadable.
	 */
	public static class FragmentComputationProperty {
		public final String name;
		public final String value;

		public FragmentComputationProperty(String name, String value) {
			this.name = name;
			this.value = value;
		}

		public boolean isSet() {
			// Blank values count as unset, so a value of spaces gives the default.
			return value != null && !value.isBlank();
		}

		public String asString(String defaultValue) {
			return isSet() ? value.trim() : defaultValue;
		}

		public double asDouble(double defaultValue) {
			try {
				return isSet() ? Double.parseDouble(value.trim()) : defaultValue;
			} catch (NumberFormatException e) {
				return defaultValue;
			}
		}

		public int asInt(int defaultValue) {
			try {
				// Parsed as a double, then truncated, so "2.7" gives 2 and "-2.7" gives -2; values
				// beyond int range clamp to Integer.MAX_VALUE or MIN_VALUE.
				return isSet() ? (int) Double.parseDouble(value.trim()) : defaultValue;
			} catch (NumberFormatException e) {
				return defaultValue;
			}
		}

		public boolean asBoolean(boolean defaultValue) {
			if (!isSet())
				return defaultValue;
			String v = value.trim();
			// Only true, yes (any case) or 1 give true; any other set value gives false whatever
			// the default, so "on" reads as false.
			return v.equalsIgnoreCase("true") || v.equals("1") || v.equalsIgnoreCase("yes");
		}

		@Override
		public String toString() {
			return name + "=" + value;
		}
	}
}
