/*
 * Maps Coco detection class indices to WK classifications through CocoClassificationEnum, and
 * passes the indices through unchanged, since they are already Coco indices. getObjectClass takes
 * a trajectory's most common detection index and keeps it only when the enum knows it.
 * getWKTypeClassifier builds counters that count one index or a set of indices for each WK type
 * class. A detection can fall into more than one class: a bus counts as bus, truck and motorized.
 */
package solvedex.tupiai.opencv;

import solvedex.traffic.formats.ClassifiedVehTypeDef;
import solvedex.traffic.formats.MultiClassificationCounter;
import solvedex.traffic.formats.SingleClassificationCounter;
import solvedex.traffic.formats.SpecialClassificationCounter;
import solvedex.traffic.formats.WKTypeClass;
import solvedex.tupiai.trajectory.ObjectTrajectory;
import solvedex.tupiai.vrmodel.VREngineClassifier;

/**
 * Represent WK Classification for the 80 classes used by MS Coco Object Classification
 * 
 * 
 */
public class CocoObjectClassifier implements VREngineClassifier {
	@Override
	public String getId() { return "coco80"; }
	@Override
	public String getDescription() { return "Coco"; }
	@Override
	public String toString() { return getDescription()+" ["+getId()+"]"; }
	
	@Override
	public void assignTo(ClassifiedVehTypeDef typeDef) {
		// The numeric arguments are 0 and Truck's index 7, which is the largest index the enum
		// defines.
		typeDef.setAll(getId(), 0, CocoClassificationEnum.Truck.getTC());
	}
	
	@Override
	public int getObjectClass(ObjectTrajectory traj) {
		CocoClassificationEnum c = CocoClassificationEnum.get(traj.getMostCommonClassification());
		// Any index the enum does not list, such as 15, becomes 0. That is also Person's index, so
		// an unknown object reads the same as a pedestrian.
		return c != null ? c.getTC():0;
	}
	
	@Override
	public int getObjectClassFromCoco(int cocoClassIndex) { return cocoClassIndex; }
	
	/*
	 * Coco specific WK type classification
	 */
	
	@Override
	public SpecialClassificationCounter getWKTypeClassifier(WKTypeClass typeClass) {
		switch (typeClass) {
		case bicycle:
			return new SingleClassificationCounter(typeClass, CocoClassificationEnum.Bike.getTC());
		case bus:
			return new SingleClassificationCounter(typeClass, CocoClassificationEnum.Bus.getTC());
		case error:
			return new SingleClassificationCounter(typeClass, 80);
		case motorcycle:
			return new SingleClassificationCounter(typeClass, CocoClassificationEnum.MBike.getTC());
		case motorized:
			return new MultiClassificationCounter(typeClass, new int[] {CocoClassificationEnum.Car.getTC(),CocoClassificationEnum.MBike.getTC(),CocoClassificationEnum.Bus.getTC(),CocoClassificationEnum.Truck.getTC()});
		case pedestrian:
			return new SingleClassificationCounter(typeClass, CocoClassificationEnum.Person.getTC());
		case truck:
			// Bus is included here as well as in the bus case, so one bus detection adds to both
			// the truck and the bus counters.
			return new MultiClassificationCounter( typeClass, new int[] {CocoClassificationEnum.Bus.getTC(),CocoClassificationEnum.Truck.getTC()});
		default:
			// Any other WK type class gets no counter, so callers must handle null.
			return null;
		}
	}

}
