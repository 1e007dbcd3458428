/*
 * Hourly classification checks for one lane, each judging from an hour's superclass counts whether
 * that hour looks plausible. Callers first ask isQualified, which looks at the hour of day, the
 * hour's volume, or both, through NCDOT_Parameters. Only then do they call evaluate, which is
 * protected and so reachable only within the package and the enum. Most checks fail when a group
 * count exceeds its hcl fraction of the hourly total. hcl1 instead only needs some traffic, and
 * hcl4 compares two classes.
 */
package solvedex.traffic.onlineqc.ncdot;

import solvedex.traffic.onlineqc.OnlineQCCheckResult;

public enum HourlyCountByLaneCheck {
    
    
    hcl1("Total Volume") {
                
        
        @Override 
        public boolean isQualified(int hour, SchemeFSuperClasses hourly, NCDOT_Parameters params) {
            // Only daytime hours, 7 through 19, are checked for zero volume; night hours with no
            // traffic are not judged.
            return params.duringDaytimeHours(hour);
        }
        
        
        
        @Override 
        protected OnlineQCCheckResult evaluate(int hour, SchemeFSuperClasses hourly, NCDOT_Parameters params) {
            return hourly.total > 0 ? OnlineQCCheckResult.pass : OnlineQCCheckResult.fail;
        }
    },
    
    
    
    
    hcl2("Class 14") {
        
        @Override 
        public boolean isQualified(int hour, SchemeFSuperClasses hourly, NCDOT_Parameters params) {
            // Applies only when the hour's total exceeds the hourly volume floor, 200 by default.
            return params.highEnoughHourlyVolume(hourly.total);
        }
        
        
        @Override 
        protected OnlineQCCheckResult evaluate(int hour, SchemeFSuperClasses hourly, NCDOT_Parameters params) {
            // With total 300 and hcl2 at 0.1, more than 30 class 14 vehicles fail the hour.
            return hourly.ERR14 > hourly.total*params.hcl2 ? OnlineQCCheckResult.fail : OnlineQCCheckResult.pass;
        }
        
    },
    
    
    
    
    hcl3("Class 15") {
        
        @Override 
        public boolean isQualified(int hour, SchemeFSuperClasses hourly, NCDOT_Parameters params) {
            return params.highEnoughHourlyVolume(hourly.total);
        }
        
        
        @Override 
        protected OnlineQCCheckResult evaluate(int hour, SchemeFSuperClasses hourly, NCDOT_Parameters params) {
            return hourly.ERR15 > hourly.total*params.hcl3 ? OnlineQCCheckResult.fail : OnlineQCCheckResult.pass;
        }

    },
    
    
    
    
    hcl4("Cars vs. 2A4T") {
        
        
        @Override 
        public boolean isQualified(int hour, SchemeFSuperClasses hourly, NCDOT_Parameters params) {
            return params.highEnoughHourlyVolume(hourly.total);
        }
        
        
        @Override 
        protected OnlineQCCheckResult evaluate(int hour, SchemeFSuperClasses hourly, NCDOT_Parameters params) {
            // Fails when 2A4T vehicles outnumber cars; ties pass.
            return hourly._2A4T > hourly.CAR ? OnlineQCCheckResult.fail : OnlineQCCheckResult.pass;
        }
        
    },

    
    
    
    hcl5("MC") {
        
        
        
        @Override 
        public boolean isQualified(int hour, SchemeFSuperClasses hourly, NCDOT_Parameters params) {
            // Needs both enough volume and a daytime hour, so an hour with 500 vehicles at hour 22
            // is skipped.
            return params.highEnoughHourlyVolume(hourly.total) && params.duringDaytimeHours(hour);
        }
        
        
        @Override 
        protected OnlineQCCheckResult evaluate(int hour, SchemeFSuperClasses hourly, NCDOT_Parameters params) {
            // With total 400 and hcl5 at 0.10, more than 40 motorcycles fail the hour.
            return hourly.MC > params.hcl5*hourly.total ? OnlineQCCheckResult.fail : OnlineQCCheckResult.pass;
        }
        
        
    },    
    
    
    
    
    hcl6("Bus") {
        
        
        @Override 
        public boolean isQualified(int hour, SchemeFSuperClasses hourly, NCDOT_Parameters params) {
            return params.highEnoughHourlyVolume(hourly.total) && params.duringDaytimeHours(hour);
        }
        
        
        @Override 
        protected OnlineQCCheckResult evaluate(int hour, SchemeFSuperClasses hourly, NCDOT_Parameters params) {
            return hourly.BUS > params.hcl6*hourly.total ? OnlineQCCheckResult.fail : OnlineQCCheckResult.pass;
        }
        
        
    },
    
    
    
    
    hcl7("SU") {
        
        
        @Override 
        public boolean isQualified(int hour, SchemeFSuperClasses hourly, NCDOT_Parameters params) {
            return params.highEnoughHourlyVolume(hourly.total) && params.duringDaytimeHours(hour);
        }
        
        
        @Override 
        protected OnlineQCCheckResult evaluate(int hour, SchemeFSuperClasses hourly, NCDOT_Parameters params) {
            return hourly.SU > params.hcl7*hourly.total ? OnlineQCCheckResult.fail : OnlineQCCheckResult.pass;
        }
        
        
    },
    
    
    
    
    hcl8("MU") {
        
        @Override 
        public boolean isQualified(int hour, SchemeFSuperClasses hourly, NCDOT_Parameters params) {
            return params.highEnoughHourlyVolume(hourly.total) && params.duringDaytimeHours(hour);
        }
        
        
        @Override 
        protected OnlineQCCheckResult evaluate(int hour, SchemeFSuperClasses hourly, NCDOT_Parameters params) {
            // The default hcl8 of 0.33 is the loosest of the hourly shares.
            return hourly.MU > params.hcl8*hourly.total ? OnlineQCCheckResult.fail : OnlineQCCheckResult.pass;
        }
        
        
    },
            
    
    
    
    ;
    
    
    
    
    
    
    public final String description;
    

    
    
    
    HourlyCountByLaneCheck(String desc) {
        this.description = desc;
    }
    
    
    
    
    
    
    
    /**
     * Tells whether the check applies to this hour at all; hour goes to duringDaytimeHours, which
     * treats 7 up to but not including 20 as daytime.
     */
    public abstract boolean isQualified(int hour, SchemeFSuperClasses hourly, NCDOT_Parameters params);
    
    
    
    
    
    /**
     * Returns pass or fail from the counts alone, ignoring isQualified.
     */
    protected abstract OnlineQCCheckResult evaluate(int hour, SchemeFSuperClasses hourly, NCDOT_Parameters params);
    
}
