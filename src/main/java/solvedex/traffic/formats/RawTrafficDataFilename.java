package solvedex.traffic.formats;

/** The name of a traffic data file: station ID, start date and time, file ID. */
public class RawTrafficDataFilename {
	public long fileID;
	public final int[] startDateTime = new int[6];
	public boolean errorInfoAfterDate, errorMissingFileID;

	public RawTrafficDataFilename() {
	}

	public RawTrafficDataFilename(String name) {
		fromString(name);
	}

	public boolean fromString(String name) {
		return false;
	}
}
