/*
 * Maps detector class indexes to school-crossing classes, and hands out counters for well-known
 * vehicle types. A trajectory takes its most common detector class, and a single detection takes
 * its given class. Road vehicles become Buses, MediumHeavyVehicle or Car, pedestrians become
 * SecondaryChildren, and anything else becomes Unknown. The resulting class number is the enum
 * ordinal from getTC, which is the same index the school-crossing count arrays use.
 */
package solvedex.gcfreader.extensions.vicroads.schoolcrossings;

import solvedex.traffic.formats.ClassifiedVehTypeDef;
import solvedex.traffic.formats.MultiClassificationCounter;
import solvedex.traffic.formats.SingleClassificationCounter;
import solvedex.traffic.formats.SpecialClassificationCounter;
import solvedex.traffic.formats.WKTypeClass;
import solvedex.tupiai.opencv.CocoClassificationEnum;
import solvedex.tupiai.trajectory.ObjectTrajectory;
import solvedex.tupiai.vrmodel.VREngineClassifier;

public class ObjectTrajectoryClassifier implements VREngineClassifier {
    @Override
    public String getId() {
        // VicDOTPSchoolCrossingClassification.assignTo writes this same id into the type
        // definition, so the two strings must stay equal.
        return "vtps01";
    }

    @Override
    public String getDescription() {
        return "Vic DTP";
    }

    @Override
    public String toString() {
        return getDescription()+" ["+getId()+"]";
    }


    @Override
    public void assignTo(ClassifiedVehTypeDef TC) {
        VicDOTPSchoolCrossingClassification.assignTo(TC);
    }

    @Override
    public int getObjectClass(ObjectTrajectory traj) {
        // The whole trajectory is classed by the detector class it was given most often.
        return getSchoolCrossingClassification(traj).getTC();
    }

    @Override
    public int getObjectClassFromCoco(int cocoClassIndex) {
        // Uses the same mapping as getSchoolCrossingClassification, applied to one detection's
        // class index instead of a trajectory.
        var className=CocoClassificationEnum.get(cocoClassIndex);
        if (className.isRoadVehicle()){
            return getRoadVehicle(className).getTC();
        }else if (className.isPedestrian()){
            return getPedestrian(className).getTC();
        }else{
            return VicDOTPSchoolCrossingClassification.Unknown.getTC();
        }
    }

    private VicDOTPSchoolCrossingClassification getSchoolCrossingClassification(ObjectTrajectory traj) {
        var classIndex=traj.getMostCommonClassification();
        var className=CocoClassificationEnum.get(classIndex);
        if (className.isRoadVehicle()){
            return getRoadVehicle(className);
        }else if (className.isPedestrian()){
            return getPedestrian(className);
        }else{
            return VicDOTPSchoolCrossingClassification.Unknown;
        }
    }

    /**
     * Only Bus and Truck are told apart here. Every other road vehicle, motorbikes included,
     * counts as Car.
     */
    private VicDOTPSchoolCrossingClassification getRoadVehicle(CocoClassificationEnum classIndex) {
        if (classIndex==CocoClassificationEnum.Bus){
            return VicDOTPSchoolCrossingClassification.Buses;
        }else if (classIndex==CocoClassificationEnum.Truck){
            return VicDOTPSchoolCrossingClassification.MediumHeavyVehicle;
        }else{
            return VicDOTPSchoolCrossingClassification.Car;
        }
    }

    /**
     * Every pedestrian class maps to SecondaryChildren. That class is flagged as a student, so
     * these detections add to student totals and to the choice of peak half-hour.
     */
    private VicDOTPSchoolCrossingClassification getPedestrian(CocoClassificationEnum classIndex) {
        return VicDOTPSchoolCrossingClassification.SecondaryChildren;
    }

    @Override
    public SpecialClassificationCounter getWKTypeClassifier(WKTypeClass typeClass) {
        // These counters are keyed on detector class numbers, not on school-crossing ordinals. The
        // truck counter counts buses as well as trucks. The motorized counter counts cars,
        // motorbikes, buses and trucks. Bicycle and any other type get no counter and return null.
        return switch (typeClass) {
            case bus -> new SingleClassificationCounter(typeClass, CocoClassificationEnum.Bus.getTC());
            case truck -> new MultiClassificationCounter(typeClass,new int[]{CocoClassificationEnum.Bus.getTC(),CocoClassificationEnum.Truck.getTC()});
            case pedestrian -> new SingleClassificationCounter(typeClass,CocoClassificationEnum.Person.getTC());
            case motorized -> new MultiClassificationCounter(typeClass,new int[]{
                    CocoClassificationEnum.Car.getTC(),CocoClassificationEnum.MBike.getTC(),
                    CocoClassificationEnum.Bus.getTC(),CocoClassificationEnum.Truck.getTC()});
            case motorcycle -> new SingleClassificationCounter(typeClass, CocoClassificationEnum.MBike.getTC());
            case error -> new SingleClassificationCounter(typeClass, 80);
            case bicycle -> null;
            default -> null;
        };
    }
}
