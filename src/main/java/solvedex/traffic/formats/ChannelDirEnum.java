package solvedex.traffic.formats;

/** Compass directions of channels; the codes are 1 (north) to 8 (northwest) clockwise, 0 when undefined. */
public enum ChannelDirEnum {
	undefined(0, -1, "-", "Undefined"),
	n(1, 0, "N", "North"),
	ne(2, 45, "NE", "Northeast"),
	e(3, 90, "E", "East"),
	se(4, 135, "SE", "Southeast"),
	s(5, 180, "S", "South"),
	sw(6, 225, "SW", "Southwest"),
	w(7, 270, "W", "West"),
	nw(8, 315, "NW", "Northwest");

	private final int code, degrees;
	public final String shortLabel;
	private final String description;

	ChannelDirEnum(int code, int degrees, String shortLabel, String description) {
		this.code = code;
		this.degrees = degrees;
		this.shortLabel = shortLabel;
		this.description = description;
	}

	public int getCode() {
		return code;
	}

	/** Compass bearing, 0 for north; -1 when undefined. */
	public int getDegrees() {
		return degrees;
	}

	public String getDescription() {
		return description;
	}

	public ChannelDirEnum getOppositeDir() {
		return this == undefined ? undefined : fromCode((code + 3) % 8 + 1);
	}

	/** True for the direction of each opposite pair that heads north or east (n, ne, e, nw). */
	public boolean isNorthOrEast() {
		return this == n || this == ne || this == e || this == nw;
	}

	public boolean isNorthSouthOrEastWest() {
		return this == n || this == s || this == e || this == w;
	}

	/** The four main directions, clockwise from north. */
	public static ChannelDirEnum[] getNtoW() {
		return new ChannelDirEnum[] { n, e, s, w };
	}

	public static ChannelDirEnum fromCode(int code) {
		for (ChannelDirEnum d : values()) {
			if (d.code == code) return d;
		}
		return undefined;
	}

	/** The direction nearest to a compass bearing. */
	public static ChannelDirEnum fromDegrees(int degrees) {
		int d = ((degrees % 360) + 360) % 360;
		return fromCode((int) Math.round(d / 45.0) % 8 + 1);
	}

	/** Reads a name, short label or description ("n", "N", "North"), ignoring case; undefined if none matches. */
	public static ChannelDirEnum fromLabel(String label) {
		if (label != null) {
			String l = label.trim();
			for (ChannelDirEnum d : values()) {
				if (d.name().equalsIgnoreCase(l) || d.shortLabel.equalsIgnoreCase(l) || d.description.equalsIgnoreCase(l)) return d;
			}
		}
		return undefined;
	}
}
