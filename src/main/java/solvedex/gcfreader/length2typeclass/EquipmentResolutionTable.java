/*
 * One resolution table: a grid of cells indexed by length bin and class ID, a class-mix vector,
 * and one MeterRandomList per bin. Class IDs run from 0 to max_vclass inclusive, so each class
 * dimension has 1+max_vclass slots. Each cell registers itself with its bin's list, which lets the
 * list sum fractions across classes.
 */
package solvedex.gcfreader.length2typeclass;

public class EquipmentResolutionTable {
	public final EquipmentResolutionTableCell[][] cells;
	public final double[] classMix;
	protected final MeterRandomList[] meters;
	public final int index;
	
	public EquipmentResolutionTable(int index, int meters, int max_vclass) {
		this.index = index;
		this.meters = new MeterRandomList[meters];
		for(int m=0;m < this.meters.length;m++) {
			this.meters[m] = new MeterRandomList(m,(1+max_vclass));
		}
		cells = new EquipmentResolutionTableCell[meters][(1+max_vclass)];
		for(int m=0;m < cells.length;m++) {
			for(int classID=0; classID < cells[0].length;classID++) {
				cells[m][classID] = new EquipmentResolutionTableCell(this.meters[m],classID);
			}
		}
		classMix = new double[(1+max_vclass)];
	}
	
	/**
	 * Resets only the tally counters; fractions, computed counts and the class mix stay as they
	 * are.
	 */
	public void clear() {
		for(int l=0;l < cells.length;l++) {
			for(int classID=0; classID < cells[0].length;classID++) {
				cells[l][classID].tempIntValue = 0;
			}
		}
	}
	
	public int maxVehClass() { return classMix.length-1; }
	
	public int numberOfMeters() { return meters.length; }
	
	public static class EquipmentResolutionTableCell {
		public final int classID;
		public final MeterRandomList meter;
		/**
		 * Per-cell tally used while rebuilding fractions from observed data.
		 */
		protected int tempIntValue;
		public double fraction;
		public double computedCount;
		
		protected EquipmentResolutionTableCell(MeterRandomList m, int c) {
			classID = c;
			meter = m;
			meter.resolutionCells[classID] = this;
		}
	}
}
