/*
 * Selects one vehicle class column. apply reads the count at classIndex from a tally record's
 * per-type counts, the three flags mark truck, bike and pedestrian classes, and isUsed lets the
 * column be dropped.
 */
package solvedex.gcfreader.exports.single.gcintersection;

import solvedex.traffic.formats.VehicleTallyRec;

import java.util.function.Function;

public class ClassSelector  implements Function<VehicleTallyRec,Number> {
	public final int classIndex;
	public final String fieldName;
	/**
	 * Starts true; ClassSelectorOrder clears it for error classes and filtered classes.
	 */
	public boolean isUsed = true;
	public final boolean isTruck, isBike, isPed;

	public String cellReference;


	public final int order;


	public ClassSelector(int order, int classIndex, boolean isTruck, boolean isBike, boolean isPed, String fieldName) {
		this.order = order;
		this.classIndex = classIndex;
		this.isTruck = isTruck;
		this.isBike = isBike;
		this.isPed = isPed;
		this.fieldName = fieldName;
	}

	public String toString() {return classIndex + "=" + fieldName;}

	@Override public Number apply(VehicleTallyRec r) {return r.countsVehType.getInt(classIndex);}
}
