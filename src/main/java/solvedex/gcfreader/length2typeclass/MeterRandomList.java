/*
 * Hands out class IDs for the vehicles in one length bin. After clear, add counts the vehicles and
 * assignToClass adds about proportion×count entries per class, each with a random key. randomize
 * sorts by that key to shuffle them, and nextVClass walks the list, then falls back to the class
 * with the largest proportion. clear must run first because it sets the cursor to -1.
 */
package solvedex.gcfreader.length2typeclass;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MeterRandomList {
	private int nextID;
	public int count;
	public final int meter;
	private int preferredClass;
	private double preferredClassProportion;
	public final EquipmentResolutionTable.EquipmentResolutionTableCell[] resolutionCells;
	protected final List<MeterRandomValue> randomAssignments = new ArrayList<MeterRandomValue>();
	
	protected MeterRandomList(int m, int numClasses) {
		meter =m;
		resolutionCells = new EquipmentResolutionTable.EquipmentResolutionTableCell[numClasses];
	}
	
	public int nextVClass() {
		// The cursor is incremented before it is read, so starting from -1 the first call reads
		// index 0.
		this.nextID++;
		if(nextID >= randomAssignments.size()) return preferredClass;
		return randomAssignments.get(nextID).vclass;
	}
	
	// MAYBE NEED TO CONSIDER monotonic regression to class
	public void randomize() {
		Collections.sort(randomAssignments);
	}
	
	public void assignToClass(int classID, double proportion) {
		if(proportion==0) return;
		// Example: count 7 and proportion 0.5 give rint(3.5)=4 entries; after rounding the list
		// can be shorter than count, and the preferred class covers the shortfall.
		int number = (int)Math.rint(proportion * count);
		for(int i=0;i < number;i++)
			randomAssignments.add(new MeterRandomValue(classID,Math.random()));
		// Strictly greater, so on a tie the earlier class stays preferred.
		if(proportion > preferredClassProportion) {
			preferredClass = classID;
			preferredClassProportion = proportion;
		}
	}
	
	public double sumResolutionFraction() {
		double result = 0.0;
		// Includes the cell for class 0.
		for(EquipmentResolutionTable.EquipmentResolutionTableCell c : resolutionCells) {
			result += c.fraction;
		}
		return result;
	}

	public void add() {
		count++;
	}

	public void clear() {
		count=0;
		nextID=-1;
		preferredClass = 0;
		preferredClassProportion = 0.0;
		randomAssignments.clear();
	}
	
	static class MeterRandomValue implements Comparable<MeterRandomValue> {
		int vclass;
		double order;
		private MeterRandomValue(int vc, double r) {
			vclass = vc;
			order = r;
		}
		@Override
		public int compareTo(MeterRandomValue o) {
			return Double.compare(this.order, o.order);
		}
	}
}
