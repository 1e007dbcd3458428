/*
 * Builds a five-class vehicle scheme (car, car towing, truck, motorcycle, bicycle) by borrowing
 * rules and thresholds from a private Austroads94Classifier instance. The constructor registers
 * classes 1 to 5 in order in the inherited vehicleClasses, using that instance's regrouping
 * operator and rule builder. Class 3 uses the nested TruckRule, which calls a vehicle a truck when
 * its wheelbase is above the same car maximum wheelbase that class 1 is built from. Each class
 * also gets default axles per vehicle and truck percentage values.
 */
package solvedex.domod;

import solvedex.traffic.classification.VCRule;
import solvedex.traffic.classification.VehicleClassification;
import solvedex.traffic.classification.VehicleClassificationBuilder;
import solvedex.traffic.classification.VehicleSeparationDistances;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.operators.ObservationClassifier;
import solvedex.traffic.formats.operators.aus.Austroads94Classifier;

public class CarTrailerTruckClassifier extends ObservationClassifier {

    protected final VehicleClassification vcCar;
    protected final Austroads94Classifier.Class2 c2Rule;
    protected final TruckRule vcTruckRule;
    protected final VehicleClassification vc14;
    protected final Austroads94Classifier.Class15 c15Rule;
    
    /**
     * Serves only as a source of the car wheelbase limit, the regrouping operator, the rule
     * builder and the Class2 and Class15 rules.
     */
    protected final Austroads94Classifier ar94_dummy = new Austroads94Classifier();
    
    public CarTrailerTruckClassifier() {
        this("cartrailertruck");
    }
    
    public CarTrailerTruckClassifier(String ID) {
        super(0,ID,"Car Trailer Truck Cycle");

        // The regrouping operator is taken from the Austroads94 instance rather than defined here.
        vehicleClasses.setRegrouper(ar94_dummy.vehicleClasses.reGrouping.getOperator());
        
        VehicleClassificationBuilder builder =
             ar94_dummy.vehicleClasses.newBuilder();
        vcCar = Austroads94Classifier.addClass1(super.vehicleClasses,1,builder,ar94_dummy.getCarMaxWheelbaseM());
        vcCar.setDescription("Car");
        // Every rule that addClass1 attached to class 1 is relabelled "Car".
        for (VCRule r : vcCar) { r.label = "Car"; }
        
        c2Rule = new Austroads94Classifier.Class2(ar94_dummy);
        VehicleClassification vc2 = vehicleClasses.addVehicleClass(2,c2Rule.code,"CarTowing");
        vc2.addRule(c2Rule);
        vc2.defaultValues.axlesPerVehicle = 3.0;
        vc2.defaultValues.truckPct = 0.0;
        
        // TruckRule reads its limit from the same instance that gave class 1 its car maximum
        // wheelbase, so changing that value moves the car and truck boundary together.
        vcTruckRule = new TruckRule(ar94_dummy,3,"Truck");
        VehicleClassification vcTruck = vehicleClasses.addVehicleClass(3,vcTruckRule.code,"Truck");
        vcTruck.addRule(vcTruckRule);
        vcTruck.defaultValues.axlesPerVehicle = 3.2;
        vcTruck.defaultValues.truckPct = 100.0;
        
        vc14 = super.vehicleClasses.addVehicleClass(4,"MC","Motorcycle");
        vc14.defaultValues.axlesPerVehicle = 2.0;
        vc14.defaultValues.truckPct = 0.0;
        // Motorcycle has no rule object of its own; its axle spacing rules, in meters from 1.1 to
        // about 1.701, come from the builder call ended by commit().
        builder.buildAxleSpacingsRulesMeters(vc14,1.1,1.7009999999999998).commit();   
        
        c15Rule = new Austroads94Classifier.Class15(ar94_dummy);
        VehicleClassification vcBicycle = vehicleClasses.addVehicleClass(5,c15Rule.code,"Bicycle");
        vcBicycle.addRule(c15Rule);
        vcBicycle.defaultValues.axlesPerVehicle = 2.0;
        vcBicycle.defaultValues.truckPct = 0.0;        
    }    
        
    /**
     * Matches on wheelbase alone and reads the limit from parent on every test, so a change to
     * parent's car limit applies at once.
     */
    static class TruckRule extends VCRule {

        private final VehicleSeparationDistances parent;

        TruckRule(VehicleSeparationDistances parent, int vc, String label) {
            this.parent = parent;
            super.label = label;
            super.code = "TRK";
            // Builds its own VehicleClassification with code "TRK", a separate object from the one
            // addVehicleClass returns in the constructor.
            super.setVehicleClass(new VehicleClassification(vc,super.code,label));
        }
        
        @Override
        public boolean test(VehicleRec vehicle) {
            // The comparison is strict: with a 3.2 m limit, a 3.2 m wheelbase is not a truck and
            // 3.21 m is.
            if (VehicleFieldsEnum.wbase.getNumber(vehicle).doubleValue() > parent.getCarMaxWheelbaseM() ) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Only vehicles with three or more axles can match, so a two-axle vehicle is never a truck
         * here.
         */
        public boolean canMatchNumberOfAxles(int naxles) {
            return naxles > 2;
        }

        public boolean usesMass() {
            return false;
        }

        @Override
        public boolean isSuspect() {
            return false;
        }
        
        @Override
        public String toString() {
            return "TruckRule";
        }
        
    }
    
}
