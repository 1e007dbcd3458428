/*
 * Holds the default thresholds used by the NCDOT check enums: time and volume gates plus tolerance
 * fields named after the checks that read them. The fields are public and mutable, so a caller can
 * change limits on an instance before running checks.
 */
package solvedex.traffic.onlineqc.ncdot;

import solvedex.traffic.onlineqc.OnlineQCCheckParameters;

public class NCDOT_Parameters implements OnlineQCCheckParameters {

    
    public boolean duringDaytimeHours(int hour) {
        // Hours 7 through 19 count as daytime; hour 20 is excluded.
        return (hour >= 7) && (hour < 20);
    }
    
    
    public boolean highEnoughHourlyVolume(double hourlyCount) {
        // The count must be strictly more than 200; exactly 200 is not enough.
        return hourlyCount > 200;
    }
    
    
    
    /**
     * Split point between the LV and HV directional comparisons, applied to the smaller
     * direction's total.
     */
    public int DirectionalDailyTotal = 3000;
    
    
    
    /**
     * Classification Errors as fraction.
     */
    public double dcl2 = 0.1;
    public double dcl3 = 0.1;
    
    
    
    public double dcl5 = 0.04;
    public double dcl6 = 0.04;
    public double dcl7 = 0.15;
    public double dcl8 = 0.15;
    
    public double dcl9 = 0.35; //low volume. exclusive of dcl8.
    /**
     * Days at or above this total use dcl8, and days below it use dcl9.
     */
    public int lowVolume = 2000; //used for exclusive.
    
    
    
    
    
    
    
    
    public double hcl2 = 0.1;
    public double hcl3 = 0.1;
    
    public double hcl5 = 0.10;
    public double hcl6 = 0.10;
    public double hcl7 = 0.20;
    public double hcl8 = 0.33;
    
    
    
    
    
    
    public double tvd1 = 0.50;
    public double tvd2 = 0.03;
    public double tvd3 = 0.03;
    public double tvd4 = 0.1;
    public double tvd5 = 0.16;
    public double tvd6 = 0.02;
    
    
    
    
    /**
     * Each value is the fraction by which the larger direction may exceed the smaller: 0.35 lets
     * the ratio rise up to, but not including, 1.35.
     */
    public double ddt1 = 0.35;
    public double ddt2 = 0.15;
    public double ddt3 = 0.35;
    public double ddt4 = 0.15;
    public double ddt5 = 0.65;
    public double ddt6 = 0.25;
    public double ddt7 = 0.65;
    public double ddt8 = 0.25;

    
    
    
    
    public double d2t1 = 0.2;
    public double d2t2 = 0.2;
    public double d2t3 = 0.35;
    public double d2t4 = 0.35;

    
    
    
    
    
    
}
