/*
 * Maps filter names to factories that build Predicate<DetectionCluster> objects from an optional
 * text parameter, so a caller can pick a cluster filter by name and pass its threshold as a
 * string. Each constant overrides create to parse the parameter as a double, an int or a comma
 * pair. It then returns a nested predicate class that tests a cluster's perfect flag, speed,
 * wheelbase, axle count, first spacing or ID. The pattern constants ignore the parameter. Most
 * predicates hold no state, but the one built by firstvehicles counts its calls, so one instance
 * covers one pass.
 */
package com.wellalin.trafficsensors2;

import solvedex.traffic.formats.RawFmtUtils;

import java.util.function.Predicate;

/**
 *
 * A list of Predicates on clusters.
 *
 */
public enum TypicalDetectionClusterFilterEnum {
    
    /**
     * Returns null instead of a predicate, so callers receive null and need to handle it before
     * calling test.
     */
    none {
        public Predicate<DetectionCluster> create(String value) {
            return null;
        }
    },
    /**
     * perfect and suspect share PerfectCluster: true keeps perfect clusters, false keeps only the
     * ones that are not perfect.
     */
    perfect {
        public Predicate<DetectionCluster> create(String value) {
            return new PerfectCluster(true);
        }
    },
    suspect {
        public Predicate<DetectionCluster> create(String value) {
            return new PerfectCluster(false);
        }
    },
    nocars {
        public Predicate<DetectionCluster> create(String value) {
            return new PatternSimpleCar(false);
        }
    },
    cartowing2axletrailer {
        public Predicate<DetectionCluster> create(String value) {
            return new PatternCarTowingPigTrailer();
        }
    },
    carscrossing {
        public Predicate<DetectionCluster> create(String value) {
            return new Pattern2CarsCrossing();
        }
    },
    cars3crossing {
        public Predicate<DetectionCluster> create(String value) {
            return new Pattern3CarsCrossing();
        }
    },
    /**
     * The threshold is in km/h and is compared strictly against speedKph; parsing throws on null
     * or non-numeric text, as the other numeric constants here do, except firstvehicles.
     */
    speedabove {
        public Predicate<DetectionCluster> create(String value) {
            return new SpeedAbove(Double.parseDouble(value));
        }
    },
    speedbelow {
        public Predicate<DetectionCluster> create(String value) {
            return new SpeedBelow(Double.parseDouble(value));
        }
    },
    /**
     * The parameter is in metres; WBaseBelow converts it to millimetres.
     */
    wbasebelow {
        public Predicate<DetectionCluster> create(String value) {
            return new WBaseBelow(Double.parseDouble(value));
        }
    },
    threeaxlefirstbelow {
        public Predicate<DetectionCluster> create(String value) {
            return new ThreeAxleFirstAxleBelow(Double.parseDouble(value));
        }
    },
    twoaxlewbaseabove {
        public Predicate<DetectionCluster> create(String value) {
            return new WBaseAbove(2,Double.parseDouble(value));
        }
    },
    /**
     * The parameter is "min,max" in metres, with element 0 as the minimum; the test also requires
     * exactly two axles, because WBaseBetween builds its lower bound with WBaseAbove(2, min).
     */
    twoaxlewbasebetween {
        public Predicate<DetectionCluster> create(String value) {
            double[] minmax = RawFmtUtils.splitDouble(value, ',');
            return new WBaseBetween(minmax[0],minmax[1]);
        }
    },
    sixaxlewbasebelow {
        public Predicate<DetectionCluster> create(String value) {
            return new NAxleWBaseBelow(6, Double.parseDouble(value));
        }
    },
    axlesabove {
        public Predicate<DetectionCluster> create(String value) {
            return new AxlesAbove(Integer.parseInt(value));
        }
    },
    axlesequal {
        public Predicate<DetectionCluster> create(String value) {
            return new AxlesEqual(Integer.parseInt(value));
        }
    },
    /**
     * With no parameter the limit defaults to 100 clusters.
     */
    firstvehicles {
        public Predicate<DetectionCluster> create(String value) {
            return new UseFirstVehicles(value != null?Integer.parseInt(value):100);
        }
    },
    onevehicle {
        public Predicate<DetectionCluster> create(String value) {
            return new UseOneVehicleID(Integer.parseInt(value));
        }
    },
    twoaxlemissedhose {
        public Predicate<DetectionCluster> create(String value) {
            return new Pattern2AxleMissedHose();
        }
    };
    
    
    static class PerfectCluster implements Predicate<DetectionCluster>{
        private final boolean resultIfMatch;
        PerfectCluster(boolean u) {
            this.resultIfMatch = u;
        }

        @Override
        public boolean test(DetectionCluster t) {
            // Passes when isPerfect equals the flag, so false selects the clusters that are not
            // perfect.
            return t.isPerfect() == resultIfMatch;
        }
        
        public String toString() {
            return "Perfect "+resultIfMatch;
        }
    }
    
    /**
     * Passes the first value clusters tested and rejects all later ones regardless of content;
     * with value 3, calls 1 to 3 return true and call 4 returns false.
     */
    static class UseFirstVehicles implements Predicate<DetectionCluster>{
        public final int value;
        /**
         * Counts the test calls on this instance and is never reset, so reusing the instance in a
         * second pass keeps rejecting.
         */
        private int count;
        public UseFirstVehicles(int v) { value=v; }

        @Override
        public boolean test(DetectionCluster t) {
            count++;
            return count<=value;
        }
        
        public String toString() {
            return "Use first "+value+" vehicles";
        }
    }
    
    static class UseOneVehicleID implements Predicate<DetectionCluster>{
        public final int value;
        public UseOneVehicleID(int v) { value=v; }

        @Override
        public boolean test(DetectionCluster t) {
            // Exact match on the cluster's ID field.
            return t.ID == value;
        }
        
        public String toString() {
            return "Find #"+value;
        }
    }
    
    static class SpeedAbove implements Predicate<DetectionCluster>{
        public final double value;
        public SpeedAbove(double v) { value=v; }

        @Override
        public boolean test(DetectionCluster t) {
            return t.speedKph() > value;
        }
        
        public String toString() {
            return "Speeds above "+value;
        }
    }
    
    static class SpeedBelow implements Predicate<DetectionCluster>{
        public final double value;
        public SpeedBelow(double v) { value=v; }

        @Override
        public boolean test(DetectionCluster t) {
            return t.speedKph() < value;
        }
        
        public String toString() {
            return "Speeds below "+value;
        }
    }

    static class WBaseBelow implements Predicate<DetectionCluster>{
        public final int valueMM;
        /**
         * The conversion truncates toward zero, so 1.2345 m becomes 1234 mm; the comparison is
         * strict.
         */
        public WBaseBelow(double vMeters) { valueMM=((int) (vMeters*1000)); }

        @Override
        public boolean test(DetectionCluster t) {
            return t.wbaseMM() < valueMM;
        }
        
        public String toString() {
            // Prints the limit in millimetres.
            return "Wheelbase below "+valueMM;
        }
    }
    
    static class NAxleWBaseBelow extends WBaseBelow {
        public final int naxles;
        public NAxleWBaseBelow(int naxl, double vMeters) {
            super(vMeters);
            naxles=naxl;
        }
        @Override
        public boolean test(DetectionCluster t) {
            // Clusters with any other axle count fail before the wheelbase is checked.
            if(t.naxles() == naxles)
                return super.test(t);
            return false;
        }
        
        public String toString(){
            return (naxles + "-axle, "+super.toString());
        }
    }
    
    static class WBaseAbove implements Predicate<DetectionCluster>{
        public final int naxles;
        public final int valueMM;
        public WBaseAbove(int naxl, double vMeters) {
            naxles = naxl;
            valueMM=((int) (vMeters*1000));
        }

        @Override
        public boolean test(DetectionCluster t) {
            // Both the axle count and a strictly greater wheelbase in millimetres must hold.
            return t.naxles()==naxles && t.wbaseMM() > valueMM;
        }
        
        public String toString() {
            return naxles+"-axle Wheelbase above "+valueMM;
        }
    }
    
    static class WBaseBetween implements Predicate<DetectionCluster>{
        final WBaseBelow below;
        final WBaseAbove above;
        
        WBaseBetween(double min, double max) {
            this.above = new WBaseAbove(2, min);
            this.below = new WBaseBelow(max);
        }

        @Override
        public boolean test(DetectionCluster t) {
            // Both bounds are exclusive: with "2.0,3.5" a two-axle cluster passes only for a
            // wheelbase strictly between 2000 and 3500 mm.
            return above.test(t) && below.test(t);
        }
        
        public String toString() {
            return above.toString()+" & "+below.toString();
        }
    }
    
    static class AxlesAbove implements Predicate<DetectionCluster>{
        public final int value;
        public AxlesAbove(int v) { value=v; }

        @Override
        public boolean test(DetectionCluster t) {
            return t.naxles() > value;
        }
        
        public String toString() {
            return "Axle above "+value;
        }
    }
    
    static class AxlesEqual implements Predicate<DetectionCluster>{
        public final int value;
        public AxlesEqual(int v) { value=v; }

        @Override
        public boolean test(DetectionCluster t) {
            return t.naxles() == value;
        }
        
        public String toString() {
            return "Axle equal "+value;
        }
    }
    
    static class ThreeAxleFirstAxleBelow implements Predicate<DetectionCluster> {
        /**
         * The limit is in metres and is compared to spacingM of pairs entry 1, the same index at
         * which the spacingstring formatter starts.
         */
        public final double firstSpaceBelow;
        public ThreeAxleFirstAxleBelow(double v) { firstSpaceBelow=v; }

        @Override
        public boolean test(DetectionCluster t) {
            try{
                return (t.naxles() == 3) && ( t.pairs.get(1).spacingM() < firstSpaceBelow );
            }catch(Exception e){
                return false;
            }
        }
        
        public String toString() {
            return "3-axle, D1 below "+firstSpaceBelow;
        }
    }
    
    /**
     * Builds the predicate for this constant from the text parameter, which some constants ignore
     * and others parse; the result may be null, as it is for none.
     */
    public abstract Predicate<DetectionCluster> create(String param);
    
}
