package solvedex.traffic.formats;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The current version of the traffic data file format, and other names of the classification systems. */
public class FORMAT_VERSION {
	public static final int CURRENT = 25;

	private static final Map<String, WKClassificationSystemName> SYNONYMS = new ConcurrentHashMap<>();

	/** Makes another name (for example a local one) stand for a well-known classification system. */
	public static void addWKClassificationSystemNameSynonym(String synonym, WKClassificationSystemName name) {
		SYNONYMS.put(synonym.toLowerCase(), name);
	}

	/** The well-known system a synonym stands for, or null. */
	static WKClassificationSystemName getWKClassificationSystemNameSynonym(String synonym) {
		return synonym == null ? null : SYNONYMS.get(synonym.toLowerCase());
	}
}
