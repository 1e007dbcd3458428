package solvedex.traffic.formats;

/** A type of road user made of several classes. */
public class MultiClassificationCounter extends SpecialClassificationCounter {
	private final int[] ids;

	public MultiClassificationCounter(WKTypeClass typeClass, int[] classIDs) {
		super(typeClass);
		this.ids = classIDs;
	}

	@Override public int[] getIDs() { return ids; }
}
