package solvedex.formats.io;

import solvedex.traffic.formats.EnumRecordType;

/** How many records of each type a decoder read, and the time span of the body records. */
public class RawTrafficDataRecordSummary {
	private final int[] counts = new int[EnumRecordType.values().length];
	public long firstBodyTime = Long.MAX_VALUE;
	public long lastBodyTime = Long.MIN_VALUE;

	public int count(EnumRecordType type) {
		return counts[type.ordinal()];
	}

	void add(EnumRecordType type, long time) {
		counts[type.ordinal()]++;
		if (type.isBody) {
			firstBodyTime = Math.min(firstBodyTime, time);
			lastBodyTime = Math.max(lastBodyTime, time);
		}
	}

	void add(EnumRecordType type) {
		counts[type.ordinal()]++;
	}
}
