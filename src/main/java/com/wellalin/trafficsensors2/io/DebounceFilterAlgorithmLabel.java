/*
 * Describes a debounce time as the axle spacing covered at a given speed, where spacing = speed ×
 * debounce seconds; 50 ms at 20 m/s gives "At 72.0 kph, cutoff axle spacing below 1.00 m", since
 * Math.rint returns a double.
 */
package com.wellalin.trafficsensors2.io;

public class DebounceFilterAlgorithmLabel {
    public long debounceMSecs;
    
    public String toMetric(double speedMetresPerSecond) {
        // Widened to double before dividing, so values such as 50 ms keep their fraction.
        double seconds = debounceMSecs;
        seconds = seconds/1000d;
        double speedKph = speedMetresPerSecond * 3.6d;
        double axleSpacingM = speedMetresPerSecond * seconds;
        return toMetric(speedKph,axleSpacingM);
    }
    
    public String toUSC(double speedMetresPerSecond) {
        double seconds = debounceMSecs;
        seconds = seconds/1000d;
        // At 20 m/s this gives 44.74 mph, printed as 45.0, and 65.62 ft/s times 0.05 s gives 3.28
        // ft.
        double speedMph = speedMetresPerSecond * 2.23694;
        // now in feet per second
        speedMetresPerSecond /= 0.3048;
        double axleSpacingFt = speedMetresPerSecond * seconds;
        return toUSC(speedMph,axleSpacingFt);
    }
    
    private String toMetric(double speedKph, double axleSpacingM) {
        java.text.DecimalFormat df2 = new java.text.DecimalFormat("0.00");
        return "At "+ Math.rint(speedKph) +" kph, cutoff axle spacing below "+ df2.format(axleSpacingM) +" m";
    }
    
    private String toUSC(double speedMph, double axleSpacingFt) {
        java.text.DecimalFormat df2 = new java.text.DecimalFormat("0.00");
        return "At "+ Math.rint(speedMph) +" mph, cutoff axle spacing below "+ df2.format(axleSpacingFt) +" ft";
    }
}
