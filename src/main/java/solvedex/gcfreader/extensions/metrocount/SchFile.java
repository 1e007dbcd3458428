/*
 * Holds a parsed classification scheme: numbered partitions, each with a list of rules, and named
 * aggregates that group partitions. apply and getPartition(VehicleRec) classify a vehicle record
 * by trying partitions in list order and returning the ID of the first one with any matching rule,
 * falling back to UnknownPartition. toObservationClassifier turns the same partitions and rules
 * into a VehicleClassificationSystem through its builder. Partitions are looked up by list
 * position, so they must be added with newPartition in ID order starting at 0.
 */
package solvedex.gcfreader.extensions.metrocount;

import solvedex.traffic.classification.VehicleClassification;
import solvedex.traffic.classification.VehicleClassificationBuilder;
import solvedex.traffic.classification.VehicleClassificationSystem;
import solvedex.traffic.formats.AxleRec;
import solvedex.traffic.formats.VehicleRec;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class SchFile implements Function<VehicleRec, Integer> {
    public String ID;
    public String SchemeHelpText;
    /**
     * Of Tandem, Species and Metric, only Metric is read in this class, where it chooses meter or
     * inch spacing rules.
     */
    public double Tandem;
    public int Species;
    public boolean Metric;
    /**
     * CarPartition and UnknownPartition are partition IDs, which are also indices into Partitions.
     */
    public int CarPartition;
    public int UnknownPartition;
    
    

    public Partition getCarPartition(){
        // Guards the index lookup, so an ID past the parsed partitions gives null instead of an
        // exception.
        if(CarPartition >= Partitions.size()){
            return null;
        }
        return getPartition(CarPartition);
    }
    public Partition getUnknownPartition(){
        if(UnknownPartition >= Partitions.size()){
            return null;
        }
        return getPartition(UnknownPartition);
    }
            
    @Override
    public Integer apply(VehicleRec rec) {
        return getPartition(rec);
    }
    
    /**
     * Partitions are checked in list order, and rules within each partition in their own order, so
     * when rules of several partitions overlap, the earliest partition wins. Returns
     * UnknownPartition's ID even when no such partition exists.
     */
    public int getPartition(VehicleRec rec) {
        for(Partition p : Partitions){
            Rule r = p.matchFirstRule(rec);
            if(r != null){
                return p.ID;
            }
        }
        return UnknownPartition;
    }
    
    public final List<Partition> Partitions = new ArrayList<>();
    
    /**
     * Relies on list position being equal to partition ID.
     */
    public Partition getPartition(int pID) {
        if(pID >= Partitions.size()){
            return null;
        }
        return Partitions.get(pID);
    }
  
    
    public Partition newPartition(int pID){
        Partition result = new Partition();
        result.ID = pID;
        Partitions.add(result);
        return result;
    }
    
    public Aggregate newAggregate(int id, String name){
        Aggregate result = new Aggregate();
        result.ID = id;
        result.Name = name;
        Aggregates.add(result);
        return result;
    }
    
    /**
     * Updates both ends, so the aggregate lists the partition and the partition points back to it.
     * A partition linked twice appears in each aggregate but keeps only the last back-reference.
     * Returns false and changes nothing if either ID is unknown.
     */
    public boolean addPartitionToAggregate(int pID, int agID){
        Partition p = getPartition(pID);
        if(p == null){
            return false;
        }
        Aggregate a = getAggregateByID(agID);
        if(a == null){
            return false;
        }
        a.Partitions.add(p);
        p.Aggregate = a;
        return true;
    }
    
    public final List<Aggregate> Aggregates = new ArrayList<>();
    
    /**
     * Uses a linear search by ID because aggregate IDs may have gaps.
     */
    public Aggregate getAggregateByID(int agID){
        for(Aggregate a : Aggregates){
            if(a.ID == agID){
                return a;
            }
        }
        return null;
    }
    
    public class Aggregate {
        public int ID;
        public String Name;
        public final List<Partition> Partitions = new ArrayList<>();
    }
    
    public class Partition {
        public int ID;
        public String Name;
        public Aggregate Aggregate;
        public final List<Rule> rules = new ArrayList<>();

        public Rule addRule(int rID){
            Rule result = new Rule();
            result.ID = rID;
            rules.add(result);
            return result;
        }
        
        public Rule matchFirstRule(VehicleRec rec) {
            for(Rule r : rules){
                if(r.match(rec)){
                    return r;
                }
            }
            return null;
        }
    }
    
    public class Rule {
        public int ID;
        private Partition partition;

        public Partition getPartition() {
            return partition;
        }
        /**
         * Each pair is [min, max], and an all-zero pair means the criterion is not set.
         */
        public final int[] nAxle = new int[2];
        public final int[] nGroup = new int[2];
        public final double[] WheelBase = new double[2];
        public final double[] Span = new double[2];        
        /**
         * Holds the highest index with a nonzero spacing bound, or -1 when there is none.
         */
        public int maxAxleIDWithRule = -1;
        /**
         * SP[k] bounds the spacing between record axle k and axle k+1, and indices must stay below
         * 40.
         */
        public final double[][] SP = new double[40][2];
        
        public boolean hasAxleSPRule(){
            return maxAxleIDWithRule > -1;
        }
        public boolean hasNumGroupsRule(){
            return (nGroup[0] > 0) || (nGroup[1] > 0);
        }
        public boolean hasNumAxlesRule(){
            return (nAxle[0] > 0) || (nAxle[1] > 0);
        }
        public boolean hasWheelBaseRule(){
            // Only the upper bound decides whether the criterion applies, so a zero minimum with a
            // positive maximum still counts.
            return WheelBase[1] > 0d;
        }
        public boolean hasSpanRule(){
            return Span[1] > 0d;
        }
        public void addSp(int axleID, double min, double max){
            // A (0, 0) pair leaves the slot unset and does not raise maxAxleIDWithRule.
            if((min == 0) && (max == 0)) {
                return;
            } 
            SP[axleID][0] = min;
            SP[axleID][1] = max;
            if(axleID > maxAxleIDWithRule){
                maxAxleIDWithRule = axleID;
            }
        }
        public double[] getMinMax(int axleID){
            return hasSP(axleID) ? SP[axleID] : null;
        }
        public boolean hasSP(int axleID){
            // A slot counts only when its maximum is positive.
            return (SP[axleID][1] > 0d);
        }
        
        /**
         * Every criterion the rule sets must hold, and unset ones are skipped, so a rule with none
         * matches every vehicle.
         */
        public boolean match(VehicleRec rec) {
            
            if(hasNumAxlesRule()){
                int naxles = rec.naxles;
                // A zero axle count on the record falls back to the number of axle entries.
                if(naxles == 0){
                    naxles = rec.axles.size();
                }
                if(naxles < nAxle[0] ||naxles > nAxle[1]){
                    return false;
                }                
            }
            
            if(hasNumGroupsRule()){
                int ngroups = rec.axleGroups.size();
                if(ngroups < nGroup[0] ||ngroups > nGroup[1]){
                    return false;
                }                
            }
            
            if(hasWheelBaseRule()){
                double wbase = rec.wheelbaseMeters;
                // With no recorded wheelbase, the wheelbase is the sum of spacings from axle 1 on,
                // since each axle's aspaceMeters is its distance from the previous axle: spacings
                // 3.0 and 1.2 give 4.2.
                if(wbase == 0d){
                    for(int axleID = 1; axleID < rec.axles.size(); axleID++){
                        wbase += ((AxleRec) rec.axles.get(axleID)).aspaceMeters;
                    }
                }
                if((wbase < WheelBase[0]) || (wbase > WheelBase[1])){
                    return false;
                }
            }
            
            if(hasSpanRule()){
                if((rec.lengthMeters < Span[0]) || (rec.lengthMeters > Span[1])){
                    return false;
                }
            }  
            
            if(hasAxleSPRule()){
                // Record axle i carries spacing i-1, so it is checked against SP[i-1]. Indices
                // without a bound are skipped, and a record with fewer axles than the rule
                // describes is not rejected for that.
                for(int axleID = 1; axleID < rec.axles.size(); axleID++){
                    if(hasSP(axleID-1)) {
                        double spM = ((AxleRec) rec.axles.get(axleID)).aspaceMeters;
                        double[] MINMAX = SP[(axleID-1)];
                        if((spM < MINMAX[0]) || (spM > MINMAX[1])){
                            return false;
                        }
                    }
                }
            } 
            
            return true;
        }
                
    }

    public VehicleClassificationSystem toObservationClassifier() {
        VehicleClassificationSystem result = new VehicleClassificationSystem(ID, SchemeHelpText, UnknownPartition);
        VehicleClassificationBuilder builder = result.newBuilder();
        
        
        for(Partition p : Partitions){
            // Each partition becomes a class keyed by its ID, with the ID as its code.
            VehicleClassification vc = result.addVehicleClass(p.ID, Integer.toString(p.ID), p.Name);
            for(Rule r : p.rules){
                // Each criterion a rule sets becomes its own builder rule, with the rule ID as its
                // code.
                if(r.hasNumAxlesRule()){
                    builder.addSimpleNumberOfAxles(vc, r.nAxle[0], r.nAxle[1]).code = Integer.toString(r.ID);
                }
                
                if(r.hasNumGroupsRule()){
                    builder.addSimpleNumberOfGroups(vc, r.nGroup[0], r.nGroup[1]).code = Integer.toString(r.ID);
                }
                
                if(r.hasSpanRule()){
                    builder.addSimpleLengthRule(vc, r.Span[0], r.Span[1]).code = Integer.toString(r.ID);
                }
                
                // The spacing chain starts from index 0, pushes each later index up to
                // maxAxleIDWithRule in order, and then commits; Metric picks meters or inches for
                // the bounds.
                if(r.hasAxleSPRule()){
                    double[] minMax = r.getMinMax(0);
                    VehicleClassificationBuilder.AxleSpacingsRules spacingsRules = Metric ?
                        builder.buildAxleSpacingsRulesMeters(vc, minMax[0], minMax[1]) :
                        builder.buildAxleSpacingsRulesInches(vc, minMax[0], minMax[1]);
                    
                    for(int axleID = 1; axleID <= r.maxAxleIDWithRule; axleID++){
                        minMax = r.getMinMax(axleID);
                        spacingsRules = spacingsRules.push(minMax[0], minMax[1]);
                    }                    
                    spacingsRules.commit();                    
                }
            }
        }
        
        return result;        
    }
    
    
}
