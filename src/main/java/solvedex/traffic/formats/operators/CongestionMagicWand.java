/*
 * Corrects vehicle records in raw traffic data. Each record whose QC value lies inside the
 * filter's range is tested against the correction operators in enum declaration order, and the
 * first one that matches is applied. count only tallies which operator would fire for each record.
 * operate applies the operators, reruns the configured reclassifier on each corrected record,
 * appends any vehicles split off during the pass and re-sorts the events. The options object is
 * shared by every call and is updated by setWKClass whenever a file is loaded.
 */
package solvedex.traffic.formats.operators;

import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.traffic.formats.AxleRec;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.SpecialClassificationCounter;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.WKClassificationSystemName;
import solvedex.traffic.formats.WKTypeClass;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.BiPredicate;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * apply the first matching correction operator to each vehicle record that passes the QC filter
 */
public class CongestionMagicWand implements RawTrafficDataOperator {
    public final CongestionMagicWandOptions options = new CongestionMagicWandOptions();
    
    public static class CongestionMagicWandOptions extends RawTrafficDataOperatorOptions {
        public final VehicleRecQCPredicate qcFilter = new VehicleRecQCPredicate();
        /**
         * Thresholds are in metres; the wheelbase limit is also the basis for the spacing written
         * by both "shorten" operators.
         */
        public double Convert3AxleTo2Axle_maxWheelbaseM = 3.2d;
        public double ShortenLong2AxleSpacing_maxAxleSpacingM = 6d;
        public double SplitLongAxleSpacing_maxAxleSpacingM = 8d;
        private ObservationClassifier vc;
        private SpecialClassificationCounter errorClass;
        private SpecialClassificationCounter truckClass;
        private int carClassID;
        
        /**
         * A null classification system returns early and keeps whatever settings an earlier call
         * made; the rule class is created by reflection, so it needs a public no-arg constructor,
         * and reflection errors propagate to the caller.
         */
        public void setWKClass(WKClassificationSystemName wk) throws Exception {
            if (wk == null)
                return;
            errorClass = wk.getWKTypeClassifier(WKTypeClass.error);
            truckClass = wk.getWKTypeClassifier(WKTypeClass.truck);
            carClassID = wk.getMostCommon();
            vc = (ObservationClassifier) Class.forName(wk.getRuleClassname()).newInstance();
        }
        
    }
    
    /**
     * Each exec run gets its own context, so split vehicles from one pass are not mixed with
     * another's.
     */
    public static class CongestionMagicWandContext {
        public final CongestionMagicWandOptions options;
        CongestionMagicWandContext(CongestionMagicWandOptions o) {
            this.options = o;
        }

        /**
         * Vehicles collected here during the pass are added to the data only after it ends, in
         * operate.
         */
        private final List<VehicleRec> additionalVehicles = new ArrayList<>();
        /**
         * add this vehicle record to the master list. This is for split vehicles,
         * etc.
         */
        public void addVehicle(VehicleRec v) {
            additionalVehicles.add(v);
        }
        
        /**
         * Returns false when no error class is configured; isTruckClass behaves the same way.
         */
        public boolean isErrorClass(VehicleRec veh) {
            if (options.errorClass != null)
                return options.errorClass.isCounted(veh.getTCValue());
            return false;
        }
        
        public boolean isTruckClass(VehicleRec veh) {
            if (options.truckClass != null)
                return options.truckClass.isCounted(veh.getTCValue());
            return false;
        }
        
        public int getCarClass() {
            return options.carClassID;
        }
    }
    
    public static class CongestionMagicWandExec implements Predicate<VehicleRec>, Consumer<VehicleRec> {
        private final CongestionMagicWandContext context;
        public final CongestionMagicWandCounts metrics;
        
        /**
         * The context holds a reference to the options rather than a snapshot, so settings changed
         * after construction are still seen.
         */
        CongestionMagicWandExec(CongestionMagicWandOptions opts) {
            this.context = new CongestionMagicWandContext(opts);
            this.metrics = new CongestionMagicWandCounts();
        }
        
        @Override
        public boolean test(VehicleRec v) {
            // Counts every record tested, including those the QC filter excludes.
            metrics.total++;
            MagicOperatorEnum op = MagicOperatorEnum.getMagicOperator(v,context);
            if (op != null) {
                metrics.inc(op);
                return true;
            } else
                return false;
        }

        @Override
        public void accept(VehicleRec v) {
            // The operator is looked up again here instead of reusing the result from test.
            MagicOperatorEnum operator = MagicOperatorEnum.getMagicOperator(v, context);
            if (operator != null) {
                operator.accept(v, context);
                
                // The reclassifier runs only after a correction has been applied.
                if (context.options.vc != null)
                    context.options.vc.apply(v);
            }
            
        }
        
    }
    
    /**
     * Declaration order sets precedence, because getMagicOperator returns the first constant whose
     * test passes; ordinals also index the metrics counts array.
     */
    public static enum MagicOperatorEnum implements BiPredicate<VehicleRec,CongestionMagicWandContext>, BiConsumer<VehicleRec,CongestionMagicWandContext> {
        Convert3AxleTo2Axle("Convert short 3 axle vehicles to 2 axle vehicles") {

            @Override
            public boolean test(VehicleRec veh, CongestionMagicWandContext context) {
                // For example, 3 axles with a 2.8 m wheelbase (below 3.2) qualify, and accept
                // removes the middle axle at index 1.
                if (veh.axles.size() == 3 && veh.wheelbaseMeters < context.options.Convert3AxleTo2Axle_maxWheelbaseM)
                    return true;
                else
                    return false;
            }

            @Override
            public void accept(VehicleRec veh, CongestionMagicWandContext context) {
                AxleRec a = veh.axles.remove(1);
            }
            
        },
        ShortenLong2AxleSpacing("Shorten long 2-axle") {

            @Override
            public boolean test(VehicleRec veh, CongestionMagicWandContext context) {
                if (veh.axles.size() != 2)
                    return false;
                // For example, a second-axle spacing of 7.0 m exceeds 6 m, so the vehicle
                // qualifies.
                return veh.axles.get(1).aspaceMeters > context.options.ShortenLong2AxleSpacing_maxAxleSpacingM;
            }

            @Override
            public void accept(VehicleRec veh, CongestionMagicWandContext context) {
                // The new spacing comes from the 3-axle wheelbase limit, not the 2-axle spacing
                // limit: 3.2 - 0.01 = 3.19 m by default.
                veh.axles.get(1).aspaceMeters = context.options.Convert3AxleTo2Axle_maxWheelbaseM-0.01d;
            }
            
        },
        /**
         * Catches 2-axle truck-class records that the previous operator did not match and gives
         * them the same 3.19 m spacing.
         */
        Shorten2AxleTruckInvalidQC("Shorten invalid 2-axle trucks") {

            @Override
            public boolean test(VehicleRec veh, CongestionMagicWandContext context) {
                if (veh.axles.size() != 2)
                    return false;
                if (!context.isTruckClass(veh))
                    return false;
                return true;
            }

            @Override
            public void accept(VehicleRec veh, CongestionMagicWandContext context) {
                veh.axles.get(1).aspaceMeters = context.options.Convert3AxleTo2Axle_maxWheelbaseM-0.01d;
            }
            
        }, 
        SplitLongAxleSpacings("Split long multi-axle vehicle spacings") {

            @Override
            public boolean test(VehicleRec veh, CongestionMagicWandContext context) {
                if (veh.axles.size() < 3)
                    return false;
                int a = getAxleID(veh, context.options);
                return a > -1;
            }

            // Returns the first axle from index 1 whose spacing exceeds the limit; with spacings
            // 1.3, 9.5 and 1.2 on axles 1 to 3 and the default 8 m limit, it returns 2.
            private int getAxleID(VehicleRec veh, CongestionMagicWandOptions options) {
                for (int i = 1; i < veh.axles.size(); i++) {
                    if (veh.axles.get(i).aspaceMeters > options.SplitLongAxleSpacing_maxAxleSpacingM)
                        return i;
                }
                return -1;
            }

            @Override
            public void accept(VehicleRec veh, CongestionMagicWandContext context) {
                int axleID = getAxleID(veh, context.options);
                // getAxleID never returns 0, so this rejects only the -1 case, which arises when
                // accept is called without a matching test.
                if (axleID < 1)
                    return;
                VehicleRec splitVeh = veh.splitRear(axleID);
                // splitRear may return null, in which case nothing is added.
                if (splitVeh != null)
                    context.addVehicle(splitVeh);
            }
            
        },
        /**
         * Placed last, so it converts only error-class records that no earlier operator matched.
         */
        ConvertErrorClass("Convert the Error Class to Cars") {

            @Override
            public boolean test(VehicleRec veh, CongestionMagicWandContext context) {
                return context.isErrorClass(veh);
            }

            @Override
            public void accept(VehicleRec veh, CongestionMagicWandContext context) {
                if (!context.isErrorClass(veh))
                    return;
                // A car class of 0 or below leaves the classification unchanged.
                if (context.getCarClass() > 0)
                    veh.setTCValue(context.getCarClass());
            }
            
        };
        
        private final String title;
        MagicOperatorEnum(String t) {
            this.title = t;
        }
        
        public String getTitle() {
            return title;
        }

        private static MagicOperatorEnum getMagicOperator(VehicleRec v,CongestionMagicWandContext context) {
            // The QC predicate returns true for out-of-range records, which therefore get no
            // operator.
            if (context.options.qcFilter.test(v))
                return null;
            for (MagicOperatorEnum mo: MagicOperatorEnum.values()) {
                if (mo.test(v, context))
                    return mo;
            }
            return null;
        }

    }

    public static class CongestionMagicWandCounts {

        /**
         * Sized 10 while the enum has 5 constants, so the extra slots stay zero.
         */
        public final int[] counts = new int[10];
        public int total;

        public void inc(MagicOperatorEnum o) {
            counts[o.ordinal()]++;
        }
    }
    
    public CongestionMagicWandCounts count(File src) throws Exception {
        RawTrafficData data = RawTrafficDataFileTXTDecoder.loadFromFile(src, true);
        CongestionMagicWandExec exec = new CongestionMagicWandExec(options);
        // The exec is built before the classes are set, but it reads the options through the
        // context, so it still sees them.
        options.setWKClass(data.header.T.TC.WKID);
        data.observations(exec, exec);
        return exec.metrics;
    }

    public RawTrafficData operate(File src) throws Exception {
        RawTrafficData data = RawTrafficDataFileTXTDecoder.loadFromFile(src, true);
        options.setWKClass(data.header.T.TC.WKID);
        operate(data);
        return data;
    }
    
    /**
     * Does not call setWKClass, so it uses whatever classes an earlier call configured.
     */
    @Override
    public void operate(RawTrafficData data) throws Exception {
        CongestionMagicWandExec exec = new CongestionMagicWandExec(options);
        data.observations(exec, exec);
        data.addObservations(exec.context.additionalVehicles);
        // Re-sorts because the split vehicles were appended after the existing observations.
        data.sortMonitoringEvents();
        
    }
    
}
