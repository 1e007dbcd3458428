package solvedex;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Options of a conversion. Native options are named settings of the particular converter.
 */
public class SolveDexRawFileConverterOptions {
	private final Map<String, String> nativeOptions = new LinkedHashMap<>();

	public void setNative(String name, String value) {
		nativeOptions.put(name, value);
	}

	public String getNative(String name) {
		return nativeOptions.get(name);
	}

	public Map<String, String> getNativeOptions() {
		return nativeOptions;
	}
}
