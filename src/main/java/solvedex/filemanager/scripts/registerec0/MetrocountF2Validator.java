/*
 * Filters a traffic data set down to the vehicles whose axle spacings do not fit their class.
 * operate counts each vehicle and hands it to checkError, which picks a spacing profile by the
 * vehicle's class value and axle count. The profile compares each measured spacing, in meters,
 * with its foot range converted to meters. On the first mismatch it appends a record to the one
 * ValidatorResult that every profile shares. After the walk, the data's observations are replaced
 * by the vehicles held in that result.
 */
package solvedex.filemanager.scripts.registerec0;

import solvedex.formats.reports.algorithms.MinMaxDouble;
import solvedex.traffic.formats.AxleRec;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.operators.RawTrafficDataOperator;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks the axle spacings (given in feet) of each classified vehicle against the expected ranges
 * for its class and number of axles, and keeps only the vehicles that fall outside them.
 */
public class MetrocountF2Validator implements RawTrafficDataOperator {
	
	/**
	 * Shared by every profile built below and never reset, so counts and errors build up over all
	 * calls to operate on this instance.
	 */
	public final ValidatorResult result;
	private final Class1_1axle class1_1axle;
	private final Class2_2axle class2_2axle;
	private final Class2_3axle class2_3axle;
	private final Class2_4axle class2_4axle;
	private final Class3_2axle class3_2axle;
	private final Class3_3axle class3_3axle;
	private final Class3_4axle class3_4axle;
	private final Class4_2axle class4_2axle;
	private final Class4_3axle class4_3axle;
	private final Class5_2axle class5_2axle;
	private final Class6_3axle class6_3axle;
	private final Class7_4axle class7_4axle;
	private final Class7_5axle class7_5axle;
	private final Class7_6axle class7_6axle;
	private final Class8_3axle class8_3axle;
	private final Class8_4axle1 class8_4axle1;
	private final Class8_4axle2 class8_4axle2;
	private final Class9_5axle1 class9_5axle1;
	private final Class9_5axle2 class9_5axle2;
	private final Class10_6axle class10_6axle;
	private final Class10_7axle class10_7axle;
	private final Class11_5axle class11_5axle;
	private final Class12_6axle class12_6axle;
	private final Class13_7axle class13_7axle;
	private final Class13_8axle class13_8axle;
	private final Class13_9axle class13_9axle;
	
	/**
	 * The result must exist before any profile is built, because each profile keeps a reference to
	 * it and writes its errors there.
	 */
	public MetrocountF2Validator() {
		result = new ValidatorResult();
		class1_1axle = new Class1_1axle(result);
		class2_2axle = new Class2_2axle(result);
		class2_3axle = new Class2_3axle(result);
		class2_4axle = new Class2_4axle(result);
		class3_2axle = new Class3_2axle(result);
		class3_3axle = new Class3_3axle(result);
		class3_4axle = new Class3_4axle(result);
		class4_2axle = new Class4_2axle(result);
		class4_3axle = new Class4_3axle(result);
		class5_2axle = new Class5_2axle(result);
		class6_3axle = new Class6_3axle(result);
		class7_4axle = new Class7_4axle(result);
		class7_5axle = new Class7_5axle(result);
		class7_6axle = new Class7_6axle(result);
		class8_3axle = new Class8_3axle(result);
		class8_4axle1 = new Class8_4axle1(result);
		class8_4axle2 = new Class8_4axle2(result);
		class9_5axle1 = new Class9_5axle1(result);
		class9_5axle2 = new Class9_5axle2(result);
		class10_6axle = new Class10_6axle(result);
		class10_7axle = new Class10_7axle(result);
		class11_5axle = new Class11_5axle(result);
		class12_6axle = new Class12_6axle(result);
		class13_7axle = new Class13_7axle(result);
		class13_8axle = new Class13_8axle(result);
		class13_9axle = new Class13_9axle(result);
	}
	
	/**
	 * Keep only the error obs and drop the ok, also count the vehicles processed
	 */
	@Override
	public void operate(RawTrafficData data) throws Exception {
		// vehiclesProcessed is bumped before the check, so addError stamps each error with this
		// vehicle's 1-based position; the first vehicle gets 1.
		for (VehicleRec vehicle : data.observations()) {
			result.vehiclesProcessed++;
			checkError(vehicle);
		}
		// returns only error obs and not the ok
		data.clearObservations();
		// The refill runs only after the loop has finished reading the observations. It uses the
		// whole error list, so vehicles flagged by earlier calls are added again.
		for (ValidatorResult.VehicleErrors err : result.errors)	data.addObservation(err.vehicle);
	}
	
	/**
	 * Returns true when the chosen profile finds a spacing out of range. A class value with no
	 * case, or an axle count with no matching branch (for example class 2 with 5 axles), falls
	 * through to false, so that vehicle is never flagged. Cases 1, 5, 6, 11 and 12 pick their
	 * profile without looking at the axle count.
	 */
	private boolean checkError(VehicleRec vehicle) {
		int numAxles = vehicle.axles.size();
		boolean hasMoreConfigWithThisNumAxles;
		switch (vehicle.getTCValue()) {
			case 1:
				return class1_1axle.hasClassificationError(vehicle);
			case 2:
				if (numAxles == 2) return class2_2axle.hasClassificationError(vehicle);
				if (numAxles == 3) return class2_3axle.hasClassificationError(vehicle);
				if (numAxles == 4) return class2_4axle.hasClassificationError(vehicle);
				break;
			case 3:
				if (numAxles == 2) return class3_2axle.hasClassificationError(vehicle);
				if (numAxles == 3) return class3_3axle.hasClassificationError(vehicle);
				if (numAxles == 4) return class3_4axle.hasClassificationError(vehicle);
				break;
			case 4:
				if (numAxles == 2) return class4_2axle.hasClassificationError(vehicle);
				if (numAxles == 3) return class4_3axle.hasClassificationError(vehicle);
				break;
			case 5:
				return class5_2axle.hasClassificationError(vehicle);
			case 6:
				return class6_3axle.hasClassificationError(vehicle);
			case 7:
				if (numAxles == 4) return class7_4axle.hasClassificationError(vehicle);
				if (numAxles == 5) return class7_5axle.hasClassificationError(vehicle);
				if (numAxles == 6) return class7_6axle.hasClassificationError(vehicle);
				break;
			case 8:
				if (numAxles == 3) return class8_3axle.hasClassificationError(vehicle);
				// Two profiles exist for this class and axle count. The first is tried silently,
				// with the flag set to true so nothing is recorded. Only if it fails is the second
				// tried, and that one records the error. A vehicle that fits the first profile
				// passes, and any error kept points at a range in the second profile.
				if (numAxles == 4) {
					hasMoreConfigWithThisNumAxles = class8_4axle1.hasClassificationError(vehicle, true);
					if (hasMoreConfigWithThisNumAxles) return class8_4axle2.hasClassificationError(vehicle);
				}
				break;
			case 9:
				if (numAxles == 5) {
					// Same two-step test as class 8 with 4 axles. A vehicle is flagged only when
					// it fails both the Class9_5axle1 and the Class9_5axle2 ranges.
					hasMoreConfigWithThisNumAxles = class9_5axle1.hasClassificationError(vehicle, true);
					if (hasMoreConfigWithThisNumAxles) return class9_5axle2.hasClassificationError(vehicle);
				}
				break;
			case 10:
				if (numAxles == 6) return class10_6axle.hasClassificationError(vehicle);
				if (numAxles == 7) return class10_7axle.hasClassificationError(vehicle);
				break;
			case 11:
				return class11_5axle.hasClassificationError(vehicle);
			case 12:
				return class12_6axle.hasClassificationError(vehicle);
			case 13:
				if (numAxles == 7) return class13_7axle.hasClassificationError(vehicle);
				if (numAxles == 8) return class13_8axle.hasClassificationError(vehicle);
				if (numAxles == 9) return class13_9axle.hasClassificationError(vehicle);
				break;
		}
		return false;
	}
	
	/**
	 * Non-static inner class, so it can only be created through a validator. Errors stay in the
	 * order the vehicles were checked.
	 */
	public class ValidatorResult {
		
		public int vehiclesProcessed = 0;
		public final List<VehicleErrors> errors;
		
		public ValidatorResult() {
			errors = new ArrayList<VehicleErrors>();
		}
		
		public int numErrors() {
			return errors.size();
		}
		
		public VehicleErrors addError(VehicleRec v) {
			VehicleErrors e = new VehicleErrors(v);
			// Taken from the live counter, so this is right only while the vehicle being recorded
			// is the one just counted in operate.
			e.vehicleNumber = vehiclesProcessed;
			errors.add(e);
			return e;
		}
		
		/**
		 * The constructor is private, so records are made only by addError. hasClassificationError
		 * fills in the class, axle count, failing index and expected range right after creation.
		 */
		public class VehicleErrors {
			
			public int vehicleNumber;
			
			public final VehicleRec vehicle;
			
			public long getTime() {
				return vehicle.getTime();
			}
			
			public int vehClass;
			public int numAxles;
			/**
			 * Zero-based index into the profile's range list. The spacing it names was read from
			 * vehicle.axles at index axleError + 1.
			 */
			public int axleError;
			/**
			 * Range bounds are in feet; use getMinMeters and getMaxMeters to compare with measured
			 * spacings.
			 */
			public AxleSpaceMinMax expectedLen;
			
			private VehicleErrors(VehicleRec v) {
				vehicle = v;
			}
		}
	}
	
	/**
	 * One spacing profile: an ordered list of foot ranges, one for each spacing between
	 * consecutive axles, checked against a vehicle's measured spacings.
	 */
	private abstract class VehicleClass {
		
		protected final List<AxleSpaceMinMax> axleSpaces;
		
		private final ValidatorResult result;
		
		private VehicleClass(ValidatorResult r) {
			result = r;
			axleSpaces = new ArrayList<AxleSpaceMinMax>();
			// Called from the superclass constructor after axleSpaces exists. Overrides must only
			// add to that list and must not rely on fields of the subclass, which are not yet set.
			initAxleSpaces();
		}
		
		protected abstract void initAxleSpaces();
		
		private int numAxlesSpaces() {
			return axleSpaces.size();
		}
		
		/**
		 * With hasMoreConfigWithThisNumAxles true this only tests; with false it also records.
		 * Each range widens by the tolerance on both sides. For example, 6 to 10.2 ft becomes
		 * 1.8288 to 3.1090 m, then 1.8034 to 3.1344 m, so a 3.2 m spacing fails at index 0.
		 * Checking stops at the first failure, so at most one error is recorded per call.
		 */
		protected final boolean hasClassificationError(VehicleRec vehicle, boolean hasMoreConfigWithThisNumAxles) {
			double tolerance = 0.0254;// about 1 inch
			double axleSpaceMeters;
			AxleSpaceMinMax axleSpace;
			int vehClass = vehicle.getTCValue();
			int numAxles = vehicle.axles.size();
			// Only as many spacings as the profile has ranges are checked, so a vehicle with extra
			// axles has its later spacings ignored. The vehicle must hold at least
			// numAxlesSpaces() + 1 axle records, or the get below throws.
			for (int axleID = 0; axleID < numAxlesSpaces(); axleID++) {
				// aspace is 1 based
				axleSpaceMeters = ((AxleRec) vehicle.axles.get(axleID + 1)).aspaceMeters;
				axleSpace = axleSpaces.get(axleID);
				// Short and long failures record the same fields. Neither saves the measured
				// value, only which range it broke.
				if (axleSpaceMeters < axleSpace.getMinMeters() - tolerance) {
					if (!hasMoreConfigWithThisNumAxles) {
						ValidatorResult.VehicleErrors e = result.addError(vehicle);
						e.vehClass = vehClass;
						e.numAxles = numAxles;
						e.axleError = axleID;
						e.expectedLen = axleSpace;
					}
					return true;
				}
				if (axleSpaceMeters > axleSpace.getMaxMeters() + tolerance) {
					if (!hasMoreConfigWithThisNumAxles) {
						ValidatorResult.VehicleErrors e = result.addError(vehicle);
						e.vehClass = vehClass;
						e.numAxles = numAxles;
						e.axleError = axleID;
						e.expectedLen = axleSpace;
					}
					return true;
				}
			}
			// Every checked spacing lay within its widened range.
			return false;
		}
		
		protected final boolean hasClassificationError(VehicleRec vehicle) {
			return hasClassificationError(vehicle, false);
		}
	}
	
	private class Class1_1axle extends VehicleClass {
		
		public Class1_1axle(ValidatorResult r) {
			super(r);
		}
		
		@Override
		protected void initAxleSpaces() {
			axleSpaces.add(new AxleSpaceMinMax(1, 6));
		}
	}
	
	private class Class2_2axle extends VehicleClass {
		
		public Class2_2axle(ValidatorResult r) {
			super(r);
		}
		
		@Override
		protected void initAxleSpaces() {
			axleSpaces.add(new AxleSpaceMinMax(6, 10.2));
		}
	}
	
	private class Class2_3axle extends VehicleClass {
		
		public Class2_3axle(ValidatorResult r) {
			super(r);
		}
		
		@Override
		protected void initAxleSpaces() {
			axleSpaces.add(new AxleSpaceMinMax(6, 10.2));
			axleSpaces.add(new AxleSpaceMinMax(6, 18));
		}
	}
	
	private class Class2_4axle extends VehicleClass {
		
		public Class2_4axle(ValidatorResult r) {
			super(r);
		}
		
		@Override
		protected void initAxleSpaces() {
			axleSpaces.add(new AxleSpaceMinMax(6, 10.2));
			axleSpaces.add(new AxleSpaceMinMax(6, 18));
			axleSpaces.add(new AxleSpaceMinMax(0, 6));
		}
	}
	
	private class Class3_2axle extends VehicleClass {
		
		public Class3_2axle(ValidatorResult r) {
			super(r);
		}
		
		@Override
		protected void initAxleSpaces() {
			axleSpaces.add(new AxleSpaceMinMax(10.2, 13));
		}
	}
	
	private class Class3_3axle extends VehicleClass {
		
		public Class3_3axle(ValidatorResult r) {
			super(r);
		}
		
		@Override
		protected void initAxleSpaces() {
			axleSpaces.add(new AxleSpaceMinMax(10.2, 13));
			axleSpaces.add(new AxleSpaceMinMax(6, 18));
		}
	}
	
	private class Class3_4axle extends VehicleClass {
		
		public Class3_4axle(ValidatorResult r) {
			super(r);
		}
		
		@Override
		protected void initAxleSpaces() {
			axleSpaces.add(new AxleSpaceMinMax(10.2, 13));
			axleSpaces.add(new AxleSpaceMinMax(6, 18));
			axleSpaces.add(new AxleSpaceMinMax(0, 6));
		}
	}
	
	private class Class4_2axle extends VehicleClass {
		
		public Class4_2axle(ValidatorResult r) {
			super(r);
		}
		
		@Override
		protected void initAxleSpaces() {
			axleSpaces.add(new AxleSpaceMinMax(20, 40));
		}
	}
	
	private class Class4_3axle extends VehicleClass {
		
		public Class4_3axle(ValidatorResult r) {
			super(r);
		}
		
		@Override
		protected void initAxleSpaces() {
			axleSpaces.add(new AxleSpaceMinMax(20, 40));
			axleSpaces.add(new AxleSpaceMinMax(0, 6));
		}
	}
	
	private class Class5_2axle extends VehicleClass {
		
		public Class5_2axle(ValidatorResult r) {
			super(r);
		}
		
		@Override
		protected void initAxleSpaces() {
			axleSpaces.add(new AxleSpaceMinMax(13, 20));
		}
	}
	
	private class Class6_3axle extends VehicleClass {
		
		public Class6_3axle(ValidatorResult r) {
			super(r);
		}
		
		@Override
		protected void initAxleSpaces() {
			axleSpaces.add(new AxleSpaceMinMax(6, 23));
			axleSpaces.add(new AxleSpaceMinMax(0, 6));
		}
	}
	
	private class Class7_4axle extends VehicleClass {
		
		public Class7_4axle(ValidatorResult r) {
			super(r);
		}
		
		@Override
		protected void initAxleSpaces() {
			axleSpaces.add(new AxleSpaceMinMax(6, 23));
			axleSpaces.add(new AxleSpaceMinMax(0, 9));
			axleSpaces.add(new AxleSpaceMinMax(0, 9));
		}
	}
	
	private class Class7_5axle extends VehicleClass {
		
		public Class7_5axle(ValidatorResult r) {
			super(r);
		}
		
		@Override
		protected void initAxleSpaces() {
			axleSpaces.add(new AxleSpaceMinMax(6, 17));
			axleSpaces.add(new AxleSpaceMinMax(0, 6));
			axleSpaces.add(new AxleSpaceMinMax(0, 6));
			axleSpaces.add(new AxleSpaceMinMax(0, 6));
		}
	}
	
	private class Class7_6axle extends VehicleClass {
		
		public Class7_6axle(ValidatorResult r) {
			super(r);
		}
		
		@Override
		protected void initAxleSpaces() {
			axleSpaces.add(new AxleSpaceMinMax(6, 17));
			axleSpaces.add(new AxleSpaceMinMax(0, 6));
			axleSpaces.add(new AxleSpaceMinMax(0, 6));
			axleSpaces.add(new AxleSpaceMinMax(0, 6));
			axleSpaces.add(new AxleSpaceMinMax(0, 6));
		}
	}
	
	private class Class8_3axle extends VehicleClass {
		
		public Class8_3axle(ValidatorResult r) {
			super(r);
		}
		
		@Override
		protected void initAxleSpaces() {
			axleSpaces.add(new AxleSpaceMinMax(6, 17));
			axleSpaces.add(new AxleSpaceMinMax(14, 40));
		}
	}
	
	/**
	 * First of two profiles for class 8 with 4 axles, tried only as a silent test. See checkError.
	 */
	private class Class8_4axle1 extends VehicleClass {
		
		public Class8_4axle1(ValidatorResult r) {
			super(r);
		}
		
		@Override
		protected void initAxleSpaces() {
			axleSpaces.add(new AxleSpaceMinMax(6, 20));
			axleSpaces.add(new AxleSpaceMinMax(0, 6));
			axleSpaces.add(new AxleSpaceMinMax(6, 40));
		}
	}
	
	/**
	 * Fallback profile for class 8 with 4 axles. It is consulted only after Class8_4axle1 fails,
	 * and its ranges are the ones reported on error.
	 */
	private class Class8_4axle2 extends VehicleClass {
		
		public Class8_4axle2(ValidatorResult r) {
			super(r);
		}
		
		@Override
		protected void initAxleSpaces() {
			axleSpaces.add(new AxleSpaceMinMax(6.1, 17));
			axleSpaces.add(new AxleSpaceMinMax(14, 40));
			axleSpaces.add(new AxleSpaceMinMax(0, 6.1));
		}
	}
	
	/**
	 * First of two profiles for class 9 with 5 axles, tried only as a silent test.
	 */
	private class Class9_5axle1 extends VehicleClass {
		
		public Class9_5axle1(ValidatorResult r) {
			super(r);
		}
		
		@Override
		protected void initAxleSpaces() {
			axleSpaces.add(new AxleSpaceMinMax(6, 22));
			axleSpaces.add(new AxleSpaceMinMax(0, 6));
			axleSpaces.add(new AxleSpaceMinMax(6, 40));
			axleSpaces.add(new AxleSpaceMinMax(0, 12.5));
		}
	}
	
	/**
	 * Fallback profile for class 9 with 5 axles. An error is recorded against these ranges only.
	 */
	private class Class9_5axle2 extends VehicleClass {
		
		public Class9_5axle2(ValidatorResult r) {
			super(r);
		}
		
		@Override
		protected void initAxleSpaces() {
			axleSpaces.add(new AxleSpaceMinMax(6, 22));
			axleSpaces.add(new AxleSpaceMinMax(0, 6));
			axleSpaces.add(new AxleSpaceMinMax(6, 23));
			axleSpaces.add(new AxleSpaceMinMax(1.1, 23));
		}
	}
	
	private class Class10_6axle extends VehicleClass {
		
		public Class10_6axle(ValidatorResult r) {
			super(r);
		}
		
		@Override
		protected void initAxleSpaces() {
			axleSpaces.add(new AxleSpaceMinMax(6, 22));
			axleSpaces.add(new AxleSpaceMinMax(0, 6));
			axleSpaces.add(new AxleSpaceMinMax(0, 40));
			axleSpaces.add(new AxleSpaceMinMax(0, 11));
			axleSpaces.add(new AxleSpaceMinMax(0, 11));
		}
	}
	
	private class Class10_7axle extends VehicleClass {
		
		public Class10_7axle(ValidatorResult r) {
			super(r);
		}
		
		@Override
		protected void initAxleSpaces() {
			axleSpaces.add(new AxleSpaceMinMax(6, 22));
			axleSpaces.add(new AxleSpaceMinMax(0, 6));
			axleSpaces.add(new AxleSpaceMinMax(0, 40));
			axleSpaces.add(new AxleSpaceMinMax(0, 13));
			axleSpaces.add(new AxleSpaceMinMax(0, 13));
			axleSpaces.add(new AxleSpaceMinMax(0, 13));
		}
	}
	
	private class Class11_5axle extends VehicleClass {
		
		public Class11_5axle(ValidatorResult r) {
			super(r);
		}
		
		@Override
		protected void initAxleSpaces() {
			axleSpaces.add(new AxleSpaceMinMax(6, 17));
			axleSpaces.add(new AxleSpaceMinMax(11, 25));
			axleSpaces.add(new AxleSpaceMinMax(6, 18));
			axleSpaces.add(new AxleSpaceMinMax(11, 25));
		}
	}
	
	private class Class12_6axle extends VehicleClass {
		
		public Class12_6axle(ValidatorResult r) {
			super(r);
		}
		
		@Override
		protected void initAxleSpaces() {
			axleSpaces.add(new AxleSpaceMinMax(6, 22));
			axleSpaces.add(new AxleSpaceMinMax(0, 6));
			axleSpaces.add(new AxleSpaceMinMax(1, 25));
			axleSpaces.add(new AxleSpaceMinMax(6, 18));
			axleSpaces.add(new AxleSpaceMinMax(11, 25));
		}
	}
	
	private class Class13_7axle extends VehicleClass {
		
		public Class13_7axle(ValidatorResult r) {
			super(r);
		}
		
		@Override
		protected void initAxleSpaces() {
			axleSpaces.add(new AxleSpaceMinMax(0, 40));
			axleSpaces.add(new AxleSpaceMinMax(0, 40));
			axleSpaces.add(new AxleSpaceMinMax(0, 40));
			axleSpaces.add(new AxleSpaceMinMax(0, 40));
			axleSpaces.add(new AxleSpaceMinMax(0, 40));
			axleSpaces.add(new AxleSpaceMinMax(0, 40));
		}
	}
	
	private class Class13_8axle extends VehicleClass {
		
		public Class13_8axle(ValidatorResult r) {
			super(r);
		}
		
		@Override
		protected void initAxleSpaces() {
			axleSpaces.add(new AxleSpaceMinMax(0, 40));
			axleSpaces.add(new AxleSpaceMinMax(0, 40));
			axleSpaces.add(new AxleSpaceMinMax(0, 40));
			axleSpaces.add(new AxleSpaceMinMax(0, 40));
			axleSpaces.add(new AxleSpaceMinMax(0, 40));
			axleSpaces.add(new AxleSpaceMinMax(0, 40));
			axleSpaces.add(new AxleSpaceMinMax(0, 40));
		}
	}
	
	private class Class13_9axle extends VehicleClass {
		
		public Class13_9axle(ValidatorResult r) {
			super(r);
		}
		
		@Override
		protected void initAxleSpaces() {
			axleSpaces.add(new AxleSpaceMinMax(0, 40));
			axleSpaces.add(new AxleSpaceMinMax(0, 40));
			axleSpaces.add(new AxleSpaceMinMax(0, 40));
			axleSpaces.add(new AxleSpaceMinMax(0, 40));
			axleSpaces.add(new AxleSpaceMinMax(0, 40));
			axleSpaces.add(new AxleSpaceMinMax(0, 40));
			axleSpaces.add(new AxleSpaceMinMax(0, 40));
			axleSpaces.add(new AxleSpaceMinMax(0, 40));
		}
	}
	
	/**
	 * min and max, inherited from MinMaxDouble, are held in feet as given to the constructor. Only
	 * the getters convert.
	 */
	public final class AxleSpaceMinMax extends MinMaxDouble {
		
		private AxleSpaceMinMax(double axleSpaceFeetMin, double axleSpaceFeetMax) {
			super(axleSpaceFeetMin, axleSpaceFeetMax);
		}
		
		public double getMinMeters() {
			// Feet times 12 gives inches; dividing by 39.3701 inches per meter gives meters. For
			// example, 6 ft is 72 in, which is 1.8288 m.
			return min * 12 / 39.3701;
		}
		
		public double getMaxMeters() {
			return max * 12 / 39.3701;
		}
	}
}
