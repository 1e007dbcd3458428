package solvedex.traffic.formats;

/**
 * The SI record: the station identifier, and the kind of place it identifies. The ID is part of file
 * names, so it is trimmed and characters that cannot be in a file name part (white space, _ / \ , ; :)
 * become '-'. Written as {@code SI <id>[,<geoType>]}, the type only when it is not station.
 */
public class StationID {
	private String value;
	public GeoType geoType = GeoType.station;

	public String getValue() {
		return value;
	}

	/** Sets the ID, normalised; null or blank clears it. */
	public void set(String v) {
		if (v == null || v.trim().isEmpty()) {
			value = null;
			return;
		}
		value = v.trim().replaceAll("[\\s_/\\\\,;:]", "-");
	}

	public boolean isSet() {
		return value != null;
	}

	public void copyFrom(StationID src) {
		value = src.value;
		geoType = src.geoType;
	}

	@Override
	public String toString() {
		return value;
	}

	public String write() {
		return geoType == GeoType.station ? value : value + "," + geoType.name();
	}

	public void read(String text) {
		String[] p = RawFmtUtils.split(text, ',');
		set(p[0]);
		geoType = p.length > 1 && !p[1].trim().isEmpty() ? GeoType.valueOf(p[1].trim()) : GeoType.station;
	}
}
