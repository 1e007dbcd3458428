package com.wellalin.trafficsensors2;

import java.util.function.DoubleSupplier;

/**
 * Holds the sensor spacing in metres, 1 by default, and converts between crossing time in
 * milliseconds and speed.
 */
public class DetectorSpacing implements DoubleSupplier {
    private double SENSOR_SPACING = 1;

    @Override
    public String toString() {
        return Double.toString(SENSOR_SPACING);
    }

    @Override
    public double getAsDouble() {
        return SENSOR_SPACING;
    }

    public void set(double M){
        SENSOR_SPACING = M;
    }

    public void copyFrom(DetectorSpacing other){
        SENSOR_SPACING = other.SENSOR_SPACING;
    }

    public double getSpeedMS(long timeToCrossMSecs){
        //a zero crossing time gives no usable speed
        if (timeToCrossMSecs == 0) return 0;
        // Example: 1 m crossed in 50 ms gives 20 m/s, which getSpeedKph truncates to 72 km/h.
        // getMSecs inverts this, and a zero speed gives an infinite quotient that casts to
        // Long.MAX_VALUE.
        return 1000.0 * SENSOR_SPACING / timeToCrossMSecs;
    }

    public int getSpeedKph(long msecs){
        return (int)(getSpeedMS(msecs) * 3.6);
    }

    public long getMSecs(double speedMS){
        return (long)(1000.0 * SENSOR_SPACING / speedMS);
    }

}
