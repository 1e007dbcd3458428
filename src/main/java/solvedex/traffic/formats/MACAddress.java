package solvedex.traffic.formats;

/** MAC addresses held as numbers. */
public class MACAddress {

	/** The number of a MAC address in hex, with or without ':' or '-' separators (e.g. "00:1A:2B:3C:4D:5E"). */
	public static long toLong(String hex) {
		return Long.parseLong(hex.replaceAll("[:\\-\\s]", ""), 16);
	}
}
