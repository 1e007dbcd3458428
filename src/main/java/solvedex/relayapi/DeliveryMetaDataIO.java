/*
 * Turns a delivery description into a Java properties file and back, and can also build one from
 * the files in a directory. store numbers the entries from 0 in iteration order and writes each
 * field under a "file.n." prefix, leaving out null values. load recovers the entry numbers from
 * the ".name" keys, sorts them and rebuilds each entry from its prefix, so gaps in the numbering
 * do no harm. Dates pass through formatDate and parseDate as yyyy-MM-dd, where a year of 0 means
 * no date.
 */
package solvedex.relayapi;

import java.io.File;
import java.io.FileFilter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Properties;
import java.util.TreeMap;
import java.util.function.UnaryOperator;

/**
 * Reads and writes META.PROPERTIES: "refid", "refid.description" and "title", then for file n
 * "file.n.name", ".geo", ".geotype", ".lat", ".lng", ".date" (yyyy-MM-dd), ".length" and ".path".
 */
public class DeliveryMetaDataIO {
	public static final String FILENAME = "META.PROPERTIES";

	public static void store(DeliveryMetaData meta, File f) throws Exception {
		Properties p = new Properties();
		// refID.toString() is null when no ID is set, so put leaves the "refid" key out.
		put(p, "refid", meta.refID.toString());
		put(p, "refid.description", meta.refID.description);
		put(p, "title", meta.title);
		int n = 0;
		for (DeliveryMetaData.DeliveryMetaDataEntry e : meta) {
			// The index only counts entries as they are written, so storing the same metadata
			// twice gives the same keys.
			String k = "file." + n++ + ".";
			put(p, k + "name", e.originalFileName);
			put(p, k + "geo", e.geo.getValue());
			put(p, k + "geotype", e.geoType);
			// Latitude and longitude are written only as a pair, which is the pair load requires
			// before it sets a position.
			if (e.latlng.isSet()) {
				put(p, k + "lat", Double.toString(e.latlng.getLatitude()));
				put(p, k + "lng", Double.toString(e.latlng.getLongitude()));
			}
			// formatDate gives null for a year of 0, so undated entries get no date key.
			put(p, k + "date", formatDate(e.ymdJanEq1));
			put(p, k + "length", e.getFileLength() != null ? e.getFileLength().toString() : null);
			put(p, k + "path", e.path);
		}
		try (Writer w = Files.newBufferedWriter(f.toPath(), StandardCharsets.UTF_8)) {
			p.store(w, meta.title);
		}
	}

	/**
	 * Properties cannot hold a null value, so null fields are skipped here and read back as null
	 * by load.
	 */
	private static void put(Properties p, String key, String value) {
		if (value != null) p.setProperty(key, value);
	}

	public static DeliveryMetaData load(File f) throws Exception {
		Properties p = new Properties();
		try (Reader r = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
			p.load(r);
		}
		DeliveryMetaData result = new DeliveryMetaData();
		result.refID.set(p.getProperty("refid"));
		result.refID.description = p.getProperty("refid.description");
		result.title = p.getProperty("title");
		// The TreeMap sorts by the numeric index, so file.10 comes after file.9 and not after
		// file.1 as string order would put it.
		TreeMap<Integer, String> prefixes = new TreeMap<>();
		for (String key : p.stringPropertyNames()) {
			if (key.startsWith("file.") && key.endsWith(".name")) {
				try {
					// For "file.12.name", substring(5, length - 5) is "12" and substring(0, length
					// - 4) is "file.12.", with the trailing dot that the other keys are appended
					// to. A non-numeric middle such as "file.x.name" is skipped.
					prefixes.put(Integer.parseInt(key.substring(5, key.length() - 5)), key.substring(0, key.length() - 4));
				} catch (NumberFormatException e) {
					// not an entry key
				}
			}
		}
		for (String k : prefixes.values()) {
			DeliveryMetaData.DeliveryMetaDataEntry e = new DeliveryMetaData.DeliveryMetaDataEntry(p.getProperty(k + "name"));
			e.geo.set(p.getProperty(k + "geo"));
			e.geoType = p.getProperty(k + "geotype");
			if (p.getProperty(k + "lat") != null && p.getProperty(k + "lng") != null) {
				// A lat or lng value that is not a number makes load throw.
				e.latlng.setLatLng(Double.parseDouble(p.getProperty(k + "lat")), Double.parseDouble(p.getProperty(k + "lng")));
			}
			parseDate(p.getProperty(k + "date"), e.ymdJanEq1);
			if (p.getProperty(k + "length") != null) e.setFileLength(Long.parseLong(p.getProperty(k + "length")));
			e.path = p.getProperty(k + "path");
			// addEntry replaces an entry with the same name, so if two indexes carry one name, the
			// higher index is the one kept.
			result.addEntry(e);
		}
		return result;
	}

	public static DeliveryMetaData loadFromDir(File dir, String refID, UnaryOperator<String> getStationID) {
		return buildFromDir(dir, refID, getStationID, null);
	}

	/**
	 * One entry per file in the directory (not its sub directories), leaving out META.PROPERTIES.
	 * The date is the day the file was last changed.
	 * 
	 * @param getStationID reads the station ID from a file name; null leaves it unset
	 * @param filter the files to take; null for all
	 */
	public static DeliveryMetaData buildFromDir(File dir, String refID, UnaryOperator<String> getStationID, FileFilter filter) {
		DeliveryMetaData result = new DeliveryMetaData();
		result.refID.set(refID);
		// listFiles returns null when dir is not a readable directory, and the result then holds
		// only the reference ID.
		File[] files = dir.listFiles();
		if (files == null) return result;
		// Sorting by pathname gives the entries, and the indexes store later assigns, a
		// predictable order.
		Arrays.sort(files);
		for (File f : files) {
			// Sub directories are skipped, and so is the description file itself, in any letter
			// case, so a rebuild never lists it as data.
			if (!f.isFile() || f.getName().equalsIgnoreCase(FILENAME)) continue;
			if (filter != null && !filter.accept(f)) continue;
			DeliveryMetaData.DeliveryMetaDataEntry e = result.addEntry(f);
			if (getStationID != null) e.geo.set(getStationID.apply(f.getName()));
			// The day is taken in the system time zone, so a file changed late in the evening UTC
			// can be dated to the next day locally.
			LocalDate d = LocalDate.ofInstant(java.time.Instant.ofEpochMilli(f.lastModified()), ZoneId.systemDefault());
			e.ymdJanEq1[0] = d.getYear();
			e.ymdJanEq1[1] = d.getMonthValue();
			e.ymdJanEq1[2] = d.getDayOfMonth();
		}
		return result;
	}

	/**
	 * @return yyyy-MM-dd, or null when the year is 0
	 */
	public static String formatDate(int[] ymdJanEq1) {
		if (ymdJanEq1 == null || ymdJanEq1[0] == 0) return null;
		return String.format("%04d-%02d-%02d", ymdJanEq1[0], ymdJanEq1[1], ymdJanEq1[2]);
	}

	/**
	 * Fills as many of the three fields as the string has parts. "2024-03" sets the year to 2024
	 * and the month to 3 and leaves the day as it was. A non-numeric part throws
	 * NumberFormatException out of load.
	 */
	private static void parseDate(String s, int[] ymd) {
		if (s == null) return;
		String[] parts = s.split("-");
		for (int i = 0; i < 3 && i < parts.length; i++) ymd[i] = Integer.parseInt(parts[i]);
	}
}
