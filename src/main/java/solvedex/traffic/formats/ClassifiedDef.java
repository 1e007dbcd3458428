package solvedex.traffic.formats;

/**
 * A binned classification header (TC, TS, TL): the name of the system and its range of bins.
 * It records when it has a name.
 */
public class ClassifiedDef {
	private String name;
	public int HighestClassID;
	public int LowestClassID;
	/** The well known system of that name, null when not well known. */
	public WKClassificationSystemName WKID;

	public String getName() { return name; }

	public void setName(String name) {
		this.name = name;
		this.WKID = findWK(name);
	}

	/** Sets the name and the bin range, given by its two ends in either order (bins start at 0 or above). */
	public void setAll(String name, int bin1, int bin2) {
		setName(name);
		HighestClassID = Math.max(bin1, bin2);
		LowestClassID = Math.max(0, Math.min(bin1, bin2));
	}

	public boolean isRecording() { return name != null && !name.isEmpty(); }

	public int getMaximumBin() { return HighestClassID; }

	public int getMinimumBin() { return LowestClassID; }

	public int getNumberOfBinsInRecord() { return HighestClassID - LowestClassID + 1; }

	/** The ID of the well known system, 0 when not well known. */
	public long getID() { return WKID != null ? WKID.WKID : 0; }

	public void clear() {
		name = null;
		WKID = null;
		HighestClassID = 0;
		LowestClassID = 0;
	}

	public void copyFrom(ClassifiedDef src) {
		name = src.name;
		WKID = src.WKID;
		HighestClassID = src.HighestClassID;
		LowestClassID = src.LowestClassID;
	}

	/** Reads "name,highest[,lowest]", the fields after the record tag. */
	public void fromLine(String line) {
		String[] f = RawFmtUtils.split(line, ',');
		int high = f.length > 1 && !f[1].isEmpty() ? Integer.parseInt(f[1].trim()) : 0;
		int low = f.length > 2 && !f[2].isEmpty() ? Integer.parseInt(f[2].trim()) : 0;
		setAll(f[0].trim(), high, low);
	}

	/** The fields fromLine reads: name, highest and lowest bin. */
	public String[] write() {
		return new String[] { name, Integer.toString(HighestClassID), Integer.toString(LowestClassID) };
	}

	@Override
	public String toString() { return name; }

	private static WKClassificationSystemName findWK(String name) {
		if (name == null || name.isEmpty()) return null;
		try {
			return WKClassificationSystemName.fromName(name);
		} catch (Exception e) {
			return null;
		}
	}
}
