/*
 * Counts detected objects per class index, grouped into time bins keyed by the millisecond value
 * that TallyDurationEnum.m1.trim gives for each object's time. accept sends each object to its bin
 * and creates the bin on first use. getTotal and getSummary add up across all bins. The type
 * queries sum the class indexes that the classifier groups under each WKTypeClass.
 */
package solvedex.filemanager;

import solvedex.traffic.formats.SpecialClassificationCounter;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.WKTypeClass;
import solvedex.tupiai.trajectory.DetectedObjectPlusAnalysis;
import solvedex.tupiai.vrmodel.VREngineClassifier;

import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

public class ObjectCounts implements Consumer<DetectedObjectPlusAnalysis> {
	private final MinMaxLong timeSpan = new MinMaxLong();
	final Map<Long, CountForTimeBin> countByTime = new HashMap<>();
	public String ID;
	private final VREngineClassifier classifier;
	public ObjectCounts(String ID, VREngineClassifier classifier) {
		this.ID = ID;
		this.classifier = classifier;
	}
	
	@Override
	public void accept(DetectedObjectPlusAnalysis obj) {
		CountForTimeBin bins = getBins(obj.getTime());
		bins.add(obj.source.classIndex);
	}

	public int getTotal() {
		int result = 0;
		for(CountForTimeBin bin:countByTime.values())
			result += bin.getTotal();
			
		return result;
	}
	private CountForTimeBin getBins(long t) {
		timeSpan.accept(t);
		GregorianCalendar gc  = TallyDurationEnum.m1.trim(t);
		CountForTimeBin bins = countByTime.get(gc.getTimeInMillis());
		if(bins == null) {
			bins = new CountForTimeBin(classifier);
			countByTime.put(gc.getTimeInMillis(), bins);
		}
		return bins;
	}
	public CountForTimeBin getSummary() {
		CountForTimeBin result = new CountForTimeBin(classifier);
		for(CountForTimeBin bin:countByTime.values())
			result.add(bin);
		return result;
	}
	public static class CountForTimeBin {
		public final int[] ped_car_truck = new int[10];
		private VREngineClassifier classifier;
		CountForTimeBin(VREngineClassifier classifier) {
			this.classifier = classifier;
		}
		public void add(int classIndex) {
			// An index outside 0 to 9 throws and the exception is swallowed, so that object is not
			// counted anywhere.
			try {
				ped_car_truck[classIndex]++;
			}catch(Exception e) {}
			
		}
		private int get(WKTypeClass type) {
			SpecialClassificationCounter sp = classifier.getWKTypeClassifier(type);
			if(sp == null)
				return 0;
			int result = 0;
			// IDs beyond the array are skipped the same way, and a type with no classifier entry
			// counts as zero.
			for(int i : sp.getIDs()) {
				try {
					result += ped_car_truck[i];
				}catch(Exception e) {}
			}
			return result;
		}
		public int getPedestrians() {
			return get(WKTypeClass.pedestrian) +
					get(WKTypeClass.bicycle);
		}
		public int getCars() {
			// Motorized includes buses and trucks, and truck includes buses. For example,
			// motorized 20, truck 7 and bus 2 give 5 trucks and 20-2-5 = 13 cars.
			return get(WKTypeClass.motorized)-
					getBuses() - getTrucks();
		}
		public int getBuses() {
			return get(WKTypeClass.bus);
		}
		public int getTrucks() {
			return get(WKTypeClass.truck) -getBuses();
		}
		public void add(CountForTimeBin other) {
			// Both arrays always have length 10, so the element-wise sum stays in bounds.
			for(int i = 0; i < ped_car_truck.length; i++)
				ped_car_truck[i] +=other.ped_car_truck[i];
		}
		public int getTotal() {
			int result = 0;
			for(int v :ped_car_truck )
				result += v;
			return result;
		}
		
	}
}
