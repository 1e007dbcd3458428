package solvedex.traffic.formats;

/** Picks out the classes of a classification system that belong to one type of road user (e.g. trucks). */
public abstract class SpecialClassificationCounter {
	public final WKTypeClass typeClass;

	protected SpecialClassificationCounter(WKTypeClass typeClass) {
		this.typeClass = typeClass;
	}

	/** The class IDs of the type. */
	public abstract int[] getIDs();

	public boolean isCounted(int classID) {
		for (int id : getIDs()) {
			if (id == classID) return true;
		}
		return false;
	}

	/** The tally's count of the type: the sum of its class counts (TC) for the type's classes. */
	public Number getCountFromTC(VehicleTallyRec tally) {
		double result = 0;
		for (int id : getIDs()) {
			if (id >= 0 && id < tally.countsVehType.length) result += tally.countsVehType.getDouble(id);
		}
		return result;
	}
}
