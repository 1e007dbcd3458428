package solvedex.traffic.formats;

/** The SI record: the station identifier. */
public class StationID {
	private String value;

	public String getValue() {
		return value;
	}

	public void set(String v) {
		value = v;
	}
}
