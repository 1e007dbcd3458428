package solvedex.gcfuri.drivers.adaptiverecognition.vidar;

/**
 * An entry of the camera's event database; the ID fetches the full record.
 */
public class DBEventRec {
	public final long ID;
	public final long time;

	public DBEventRec(long ID, long time) {
		this.ID = ID;
		this.time = time;
	}

	@Override
	public String toString() {
		return Long.toString(ID);
	}
}
