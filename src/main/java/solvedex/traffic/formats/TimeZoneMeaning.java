package solvedex.traffic.formats;

/** How the times in a file relate to its time zone (SZ record). */
public enum TimeZoneMeaning {
	local, utc;
}
