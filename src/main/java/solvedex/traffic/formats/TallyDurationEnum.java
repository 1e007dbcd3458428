package solvedex.traffic.formats;

public enum TallyDurationEnum {
	off, m1, m15, hr, day, month, year;
}
