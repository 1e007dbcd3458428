/*
 * Reassigns each vehicle's type class from its length using a resolution table.
 * reComputeResolutionTable learns the table from data whose classes are known: per class, the
 * share of vehicles in each one-metre length bin, plus the overall class mix. operate counts
 * vehicles per bin and turns each bin's class fractions into a shuffled list of class IDs. Each
 * vehicle gets the next ID from its bin, stored in vclassType[0], and the TC header is updated.
 */
package solvedex.gcfreader.length2typeclass;

import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.operators.RawTrafficDataOperator;

import java.util.function.ToDoubleFunction;

public class TypeClassRecomputeOperator implements RawTrafficDataOperator {
	public final EquipmentResolutionFactors factors;
	
	public TypeClassRecomputeOperator(int meters, int max_vclass) {
		this(new EquipmentResolutionFactors(meters,max_vclass));
	}
	
	public TypeClassRecomputeOperator(EquipmentResolutionFactors f) {
		factors = f;
	}
	
	public void reComputeResolutionTable(RawTrafficData rtd, ToDoubleFunction<VehicleRec> computeLength) {
		EquipmentResolutionTable table = factors.getTable(0);
		int[] totalClassifiedVehicles = new int[table.classMix.length];
		// Vehicles whose length bin or class falls outside the table are counted here and skipped.
		int count_aioobe = 0;
		for(VehicleRec v : rtd.observations()) {
			double totalLengthM = computeLength.applyAsDouble(v);
			if(totalLengthM > 0) {
				// Example: a length of 7.8 m falls in bin 7.
				int lengthIndex = (int) Math.floor(totalLengthM);
				int classIndex = v.getTCValue();
				try {
				table.cells[lengthIndex][classIndex].tempIntValue++;
				totalClassifiedVehicles[classIndex]++;
				} catch(ArrayIndexOutOfBoundsException aioobe) {
					count_aioobe++;
				}
			}
		}
		// Normalises each class column so its bins sum to 1, and a class with no vehicles keeps
		// its old fractions. Example: class 3 with 2 vehicles in bin 4 and 6 in bin 5 gets 0.25
		// and 0.75.
		for(int classID = 0; classID < table.cells[0].length; classID++) {
			int total = 0;
			for(int l = 0;l < table.cells.length;l++) {
				total += table.cells[l][classID].tempIntValue;
			}
			if(total > 0) {
				for(int l = 0;l < table.cells.length;l++) {
					double fraction = (double)table.cells[l][classID].tempIntValue / total;
					table.cells[l][classID].fraction =fraction;
				}
			}
		}
		double totalVehicles = 0;
		for(int v : totalClassifiedVehicles) totalVehicles += v;
		// With no classified vehicles, the old mix is left in place.
		if(totalVehicles > 0)
		for(int classID = 0; classID < table.classMix.length; classID++) {
			table.classMix[classID] = totalClassifiedVehicles[classID] / totalVehicles;
		}
	}
	
	@Override
	public void operate(RawTrafficData data)
			throws Exception {
		int totalObservations = data.numberOfObservations();
		if(totalObservations==0) throw new Exception("No VV records found");
		if(!data.header.VV.contains(VehicleFieldsEnum.length)) {
			throw new Exception("No VV length field found");
		}
		EquipmentResolutionTable table = factors.getTable(0);
		// computedCount is the expected number of vehicles of the class in bin m, and class 0 is
		// skipped. Example: 1000 observations, mix 0.2 and fraction 0.1 give 20.
		for(int m=0;m < table.cells.length;m++) {
			for(int classID=1; classID<=table.maxVehClass();classID++) {
				double numberExpectedMeasuredOfClass = totalObservations * table.classMix[classID];
				table.cells[m][classID].computedCount = 
						table.cells[m][classID].fraction * numberExpectedMeasuredOfClass;
			}
		}
		
		// Resets each bin's count, cursor and assignments before recounting.
		for(MeterRandomList m : table.meters) m.clear();
		for(VehicleRec r : data.observations()) {
			int m = (int) Math.floor(r.lengthMeters);
			// Vehicles longer than the table are pooled into the last bin.
			if( m >= table.meters.length) m = table.meters.length-1;
			table.meters[m].add();
		}
		for(int m=0;m < table.meters.length;m++) {
			if(table.meters[m].count > 0) {
				double sum = table.meters[m].sumResolutionFraction();
				for(int classID=1;classID <= table.maxVehClass();classID++) {
					// Fractions are divided by the bin's sum over all classes, class 0 included,
					// while only classes 1 and up are assigned. If the whole row is zero, the
					// proportions are NaN, no entries are added and the check below throws.
					double proportion = table.cells[m][classID].fraction / sum;
					table.meters[m].assignToClass(classID, proportion);
				}
				table.meters[m].randomize();
			}
			if(table.meters[m].count > 0 && table.meters[m].randomAssignments.size()==0) {
				throw new EquipmentResolutionTableMissingValuesException(m, table.meters[m].count);
			}
		}
		
		// This pass bins vehicles the same way as the counting pass, so each bin's cursor advances
		// once per vehicle in that bin.
		for(VehicleRec r : data.observations()) {
			int m = (int) Math.floor(r.lengthMeters);
			if( m >= table.meters.length) m = table.meters.length-1;
			int vclass = table.meters[m].nextVClass();
			r.otherClassifications.vclassType[0] = vclass;
		}
		// Tallies built from the old classes are cleared, and the TC header takes the factors'
		// system name and max class.
		data.clearTallies();
		data.header.T.TC.setAll(factors.classSystemName, factors.maxVehClass(), 0);
	}

}
