/*
 * Applies the same two-direction ratio test as the two-way comparison, split into low-volume and
 * high-volume variants with their own tolerances. isQualified picks the variant that applies by
 * comparing the smaller direction's total with params.DirectionalDailyTotal. evaluate then runs
 * compute on the chosen count with that constant's tolerance. isQualified is final, so constants
 * cannot change it, and callers check it before calling evaluate.
 */
package solvedex.traffic.onlineqc.ncdot;

import solvedex.traffic.onlineqc.OnlineQCCheckResult;

public enum DirectionalDailyTotalComparison {
    
    
    /**
     * Low-volume variant; its default tolerance ddt1 is wider than ddt2, the tolerance of the
     * matching high-volume variant.
     */
    ddt1("Directional Volume LV", true) {
        
        
        @Override
        public OnlineQCCheckResult evaluate(SchemeFSuperClasses d1, SchemeFSuperClasses d2, NCDOT_Parameters params) {
            return compute(d1.total, d2.total, params.ddt1);
        }
        
    },
    
    
    ddt2("Directional Volume HV", false) {
        
        @Override
        public OnlineQCCheckResult evaluate(SchemeFSuperClasses d1, SchemeFSuperClasses d2, NCDOT_Parameters params) {
            return compute(d1.total, d2.total, params.ddt2);
        }
        
    },
    
    
    
    
    ddt3("Passenger Vehicles LV", true) {
        
        
        @Override
        public OnlineQCCheckResult evaluate(SchemeFSuperClasses d1, SchemeFSuperClasses d2, NCDOT_Parameters params) {
            return compute(d1.PV, d2.PV, params.ddt3);
        }
        
    },
    
    
    
    
    ddt4("Passenger Vehicles HV", false) {
        
        
        @Override
        public OnlineQCCheckResult evaluate(SchemeFSuperClasses d1, SchemeFSuperClasses d2, NCDOT_Parameters params) {
            return compute(d1.PV, d2.PV, params.ddt4);
        }
        
    },
    
    
    
    
    
    
    ddt5("Single Unit Trucks LV", true) {
        
        @Override
        public OnlineQCCheckResult evaluate(SchemeFSuperClasses d1, SchemeFSuperClasses d2, NCDOT_Parameters params) {
            return compute(d1.SU, d2.SU, params.ddt5);
        }
        
    },
    
    
    
    
    ddt6("Single Unit Trucks HV", false) {
        
        @Override
        public OnlineQCCheckResult evaluate(SchemeFSuperClasses d1, SchemeFSuperClasses d2, NCDOT_Parameters params) {
            return compute(d1.SU, d2.SU, params.ddt6);
        }
        
    },
    
    
    
    
    
    
    ddt7("Multi Unit Trucks LV", true) {
        
        @Override
        public OnlineQCCheckResult evaluate(SchemeFSuperClasses d1, SchemeFSuperClasses d2, NCDOT_Parameters params) {
            return compute(d1.MU, d2.MU, params.ddt7);
        }
        
    },
    
    
    
    
    ddt8("Multi Unit Trucks HV", false) {
        
        @Override
        public OnlineQCCheckResult evaluate(SchemeFSuperClasses d1, SchemeFSuperClasses d2, NCDOT_Parameters params) {
            return compute(d1.MU, d2.MU, params.ddt8);
        }
        
    },
    
    
    
    
    ;
    
    
    
    
    
    
    /**
     * Chooses which comparison against the threshold isQualified uses.
     */
    private final boolean lv_or_hv; //true for LV, false for HV
    
    public final String description;

    
    DirectionalDailyTotalComparison(String desc, boolean lv_or_hv) {
        this.description = desc;
        this.lv_or_hv = lv_or_hv;
    }

    
    
    /**
     * Uses the smaller of the two direction totals. LV variants qualify below the threshold and HV
     * variants above it, so with the default 3000 a smaller total of exactly 3000 qualifies for
     * neither.
     */
    public final boolean isQualified(SchemeFSuperClasses d1, SchemeFSuperClasses d2, NCDOT_Parameters params) {
        int lowestDirVolume = (d1.total < d2.total) ? d1.total : d2.total;
        return lv_or_hv ? (lowestDirVolume < params.DirectionalDailyTotal) 
                       : (lowestDirVolume > params.DirectionalDailyTotal);
    }
    
    
    
    /**
     * The ratio of larger to smaller must stay under 1 + compare. For example, with ddt2 at 0.15,
     * totals of 5700 and 5000 give 1.14 and pass. Two zero counts pass and a single zero fails.
     */
    protected OnlineQCCheckResult compute(double t1, double t2, double compare) {
        
        if (t1 == 0 && t2 == 0) {
            return OnlineQCCheckResult.pass; // Not the best, but avoids inf when both totals are zero.
        } else if (t1 == 0 || t2 == 0) {
            return OnlineQCCheckResult.fail;
        }              
        
        double ratio = t1 > t2 ? t1/t2 : t2/t1;        
        return ratio < (1+compare) ? OnlineQCCheckResult.pass : OnlineQCCheckResult.fail;
    }
    
    
    
    /**
     * Returns pass or fail from the ratio alone, without checking qualification.
     */
    public abstract OnlineQCCheckResult evaluate(SchemeFSuperClasses d1, SchemeFSuperClasses d2, NCDOT_Parameters params);
        
    
    

}
