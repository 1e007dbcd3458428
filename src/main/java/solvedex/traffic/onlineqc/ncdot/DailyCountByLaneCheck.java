/*
 * Daily classification checks for one lane, each comparing a day's vehicle superclass counts
 * against thresholds from NCDOT_Parameters. isQualified tells whether a check applies to that day.
 * It is true by default, but dcl8 and dcl9 split days at params.lowVolume so that only one of the
 * two applies. evaluate gives pass or fail without looking at qualification, so callers must ask
 * isQualified first.
 */
package solvedex.traffic.onlineqc.ncdot;

import solvedex.traffic.onlineqc.OnlineQCCheckResult;

public enum DailyCountByLaneCheck {
    
    
    dcl1("Total Volume") {
        @Override 
        public OnlineQCCheckResult evaluate(SchemeFSuperClasses daily, NCDOT_Parameters params) {
            // A day passes only when its total is above zero.
            return daily.total > 0 ? OnlineQCCheckResult.pass : OnlineQCCheckResult.fail;
        }
    },
    
    
    
    dcl2("Class 14") {
        @Override 
        public OnlineQCCheckResult evaluate(SchemeFSuperClasses daily, NCDOT_Parameters params) {
            // Fails when the class 14 count exceeds the dcl2 fraction of the total; with total
            // 1000 and dcl2 0.1, any count above 100 fails.
            return daily.ERR14 > (daily.total * params.dcl2) ? OnlineQCCheckResult.fail : OnlineQCCheckResult.pass;
        }
    },
    
    
    
    
    
    dcl3("Class 15") {
        @Override 
        public OnlineQCCheckResult evaluate(SchemeFSuperClasses daily, NCDOT_Parameters params) {
            if (daily.ERR15 > (daily.total * params.dcl3)) {
                return OnlineQCCheckResult.fail;
            }
            return OnlineQCCheckResult.pass;
        }
        
    },
    
    
    dcl4("Cars vs. 2A4T") {
        
        @Override 
        public OnlineQCCheckResult evaluate(SchemeFSuperClasses daily, NCDOT_Parameters params) {
            // Fails when 2A4T vehicles outnumber cars; equal counts pass.
            if (daily._2A4T > daily.CAR) {
                return OnlineQCCheckResult.fail;
            }
            return OnlineQCCheckResult.pass;
        }
        
    },
    
    
    
    
    dcl5("MC") {
        @Override 
        public OnlineQCCheckResult evaluate(SchemeFSuperClasses daily, NCDOT_Parameters params) {
            if (daily.total == 0) {
                return OnlineQCCheckResult.pass; //will capture in other check. dcl1.
            }
            // Fails when motorcycles exceed the dcl5 share of the total; with total 1000 and the
            // default 0.04, any count above 40 fails.
            return (daily.MC/daily.total) > params.dcl5 ? OnlineQCCheckResult.fail : OnlineQCCheckResult.pass;
        }
    },
    
    
    
    
    dcl6("Bus") {
        
        @Override 
        public OnlineQCCheckResult evaluate(SchemeFSuperClasses daily, NCDOT_Parameters params) {
            if (daily.total == 0) {
                return OnlineQCCheckResult.pass; //will capture in other check. dcl1.
            }
            return (daily.BUS/daily.total) > params.dcl6 ? OnlineQCCheckResult.fail : OnlineQCCheckResult.pass;
        }
        
    },
    
    
    
    
    dcl7("SU") {
        
        @Override 
        public OnlineQCCheckResult evaluate(SchemeFSuperClasses daily, NCDOT_Parameters params) {
            if (daily.total == 0) {
                return OnlineQCCheckResult.pass; //will capture in other check. dcl1.
            }        
            return (daily.SU/daily.total) > params.dcl7 ? OnlineQCCheckResult.fail : OnlineQCCheckResult.pass;
        }
        
    },
    
    
    
    
    dcl8("MU") {
        
        
        @Override
        public boolean isQualified(SchemeFSuperClasses daily, NCDOT_Parameters params) {
            // Applies only to days whose total is at least lowVolume; dcl9 covers the rest, so for
            // any day exactly one of the two qualifies.
            return (daily.total >= params.lowVolume);
        }
        
        
        @Override 
        public OnlineQCCheckResult evaluate(SchemeFSuperClasses daily, NCDOT_Parameters params) {
            if (daily.total == 0) {
                return OnlineQCCheckResult.pass; //will capture in other check. dcl1.
            }        
            return (daily.MU/daily.total) > params.dcl8 ? OnlineQCCheckResult.fail : OnlineQCCheckResult.pass;
        }
    },
    
    
    
    
    dcl9("MU Low Volume" ) {
        
        @Override
        public boolean isQualified(SchemeFSuperClasses daily, NCDOT_Parameters params) {
            return (daily.total < params.lowVolume);
        }
        
        @Override 
        public OnlineQCCheckResult evaluate(SchemeFSuperClasses daily, NCDOT_Parameters params) {
            if (daily.total == 0) {
                return OnlineQCCheckResult.pass; //will capture in other check. dcl1.
            }        
            // Same ratio as dcl8 but against the looser dcl9 share; with total 1500 and the
            // default 0.35, an MU count above 525 fails.
            return (daily.MU/daily.total) > params.dcl9 ? OnlineQCCheckResult.fail : OnlineQCCheckResult.pass;
        }
    },
    
    
    
    
    ;
    
    
    
    /**
     * Text describing the check to users.
     */
    public final String description;
    
    
    
    DailyCountByLaneCheck(String desc) {
        this.description = desc;
    }
    
    
    
    /**
     * By default a check applies to every day; only dcl8 and dcl9 override this.
     */
    public boolean isQualified(SchemeFSuperClasses daily, NCDOT_Parameters params) {
        return true;
    }
    
    
    
    /**
     * 
     * @param daily channel superclasses for the whole day
     * @param params
     * @return Pass or fail based on the rule, ignoring qualifications.
     */
    public abstract OnlineQCCheckResult evaluate(SchemeFSuperClasses daily, NCDOT_Parameters params);
    
        
}
