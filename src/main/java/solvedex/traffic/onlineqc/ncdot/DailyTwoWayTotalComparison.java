/*
 * Compares the daily counts of the two directions of a road, overall and per vehicle group,
 * checking that the larger is not too far above the smaller. Each constant picks one count from
 * both SchemeFSuperClasses, takes its tolerance from NCDOT_Parameters, and hands them to compute.
 */
package solvedex.traffic.onlineqc.ncdot;

import solvedex.traffic.onlineqc.OnlineQCCheckResult;

public enum DailyTwoWayTotalComparison {
    
    d2t1("Directional Volume") {
        
        @Override 
        public OnlineQCCheckResult evaluate(SchemeFSuperClasses d1, SchemeFSuperClasses d2, NCDOT_Parameters params) {
            return compute(d1.total, d2.total, params.d2t1);
        }
    },
    
    
    
    d2t2("Passenger Vehicles") {
        @Override 
        public OnlineQCCheckResult evaluate(SchemeFSuperClasses d1, SchemeFSuperClasses d2, NCDOT_Parameters params) {
            return compute(d1.PV, d2.PV, params.d2t2);
        }
    },
    
    
    
    d2t3("Single Unit Trucks") {
        @Override 
        public OnlineQCCheckResult evaluate(SchemeFSuperClasses d1, SchemeFSuperClasses d2, NCDOT_Parameters params) {
            return compute(d1.SU, d2.SU, params.d2t3);
        }    
    },
    
    
    
    d2t4("Multi Unit Trucks") {
        @Override 
        public OnlineQCCheckResult evaluate(SchemeFSuperClasses d1, SchemeFSuperClasses d2, NCDOT_Parameters params) {
            return compute(d1.MU, d2.MU, params.d2t4);
        }
    },
    
    
    
    ;
    
    
    public final String description;
    
    
    
    DailyTwoWayTotalComparison(String desc) {
        this.description = desc;
    }
    
    
    
    /**
     * Divides the larger count by the smaller, so the ratio is at least 1, and passes only when
     * that ratio is below 1 + compare. With d2t1 at 0.2, totals 1100 and 1000 give 1.1 and pass,
     * while 1200 and 1000 give exactly 1.2 and fail. A single zero count fails outright.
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
    
    
    
    public abstract OnlineQCCheckResult evaluate(SchemeFSuperClasses d1, SchemeFSuperClasses d2, NCDOT_Parameters params);    
    
    
}
