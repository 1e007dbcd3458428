package solvedex.domod;

/**
 * A tag set on a file: its number, when it was set, and an optional note.
 */
public class TagValue {
	public final int ID;
	public long time;
	public String note;

	public TagValue(int ID, long time) {
		this.ID = ID;
		this.time = time;
	}

	@Override
	public String toString() {
		return note != null ? ID + ":" + note : Integer.toString(ID);
	}
}
