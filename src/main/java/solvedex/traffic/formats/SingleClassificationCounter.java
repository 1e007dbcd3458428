package solvedex.traffic.formats;

/** A type of road user that is exactly one class. */
public class SingleClassificationCounter extends SpecialClassificationCounter {
	private final int[] ids;

	public SingleClassificationCounter(WKTypeClass typeClass, int classID) {
		super(typeClass);
		this.ids = new int[] { classID };
	}

	@Override public int[] getIDs() { return ids; }
}
