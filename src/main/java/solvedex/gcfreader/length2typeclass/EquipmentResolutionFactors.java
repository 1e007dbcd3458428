/*
 * Holds the length-to-class resolution tables, a 7 by 24 grid that picks a table for each day of
 * week and hour of day, and an optional class-system name. The constructor always builds a single
 * table at index 0. createFromEdges fills that table from class counts and per-class length
 * distributions.
 */
package solvedex.gcfreader.length2typeclass;

public class EquipmentResolutionFactors {
	private final EquipmentResolutionTable[] tables;
	public final int[][] tableUsedPerDOW_HOD = new int[7][24];
	public String classSystemName;
	
	/**
	 * countOfVehicles[vc] is the count for class vc, and metersPerVClass[vc][m] is that class's
	 * fraction in length bin m. Example: counts {0,30,70} give classMix {0,0.3,0.7}. An all-zero
	 * total gives NaN mixes.
	 */
	public static EquipmentResolutionFactors createFromEdges(double[] countOfVehicles, double[][] metersPerVClass) {
		int numberOfClasses = countOfVehicles.length;
		if(numberOfClasses != metersPerVClass.length) throw new RuntimeException("Numbers of classes dont match "
				+numberOfClasses+" <> "+metersPerVClass.length);
		double totalVehicles = 0;
		for(int vc=0;vc < numberOfClasses;vc++) {
			totalVehicles += countOfVehicles[vc];
		}
		EquipmentResolutionFactors result = new EquipmentResolutionFactors(
				metersPerVClass[0].length, metersPerVClass.length-1);
		for(int vc=0;vc < numberOfClasses;vc++) {
			result.getTable(0).classMix[vc] = countOfVehicles[vc] / totalVehicles;
		}
		for(int vc=0;vc <= result.maxVehClass();vc++) for(int m=0;m < result.numberOfMeters();m++) {
			result.getTable(0).cells[m][vc].fraction = metersPerVClass[vc][m];
		}
		return result;
	}
	
	public EquipmentResolutionFactors(int meters, int max_vclass) {
		tables = new EquipmentResolutionTable[1];
		tables[0] = new EquipmentResolutionTable(0,meters,max_vclass);
	}
	
	public int maxVehClass() { return tables[0].maxVehClass(); }
	
	public int numberOfMeters() { return tables[0].numberOfMeters(); }

	public EquipmentResolutionTable getTable(int index) {
		return tables[index];
	}

	public int numberOfTables() {
		return tables.length;
	}
}
