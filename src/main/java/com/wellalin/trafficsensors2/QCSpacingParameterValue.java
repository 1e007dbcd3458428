/*
 * One named numeric setting with a lower and an upper bound, read as a DoubleSupplier; setValue
 * and setFrom store the numbers as given.
 */
package com.wellalin.trafficsensors2;

import java.util.function.DoubleSupplier;

public class QCSpacingParameterValue implements DoubleSupplier
{
    public final String ID;
    public double minimum; 
    public double maximum;
    private double value; // current setting
    
    protected QCSpacingParameterValue(String id, double min, double val, double max)
    {
        ID = id;
        this.minimum = min;
        this.value = val;
        this.maximum = max;    	
    }
    
    /**
     * Copies bounds and value but keeps this object's ID.
     */
    public void setFrom(QCSpacingParameterValue other)
    {
        setFrom(other.minimum,other.value,other.maximum);
    }

    public void setFrom(double min, double val, double max)
    {
        this.minimum = min;
        this.value = val;
        this.maximum = max;
    }
    
    @Override
    public String toString()
    {
        return Double.toString(value);
    }

    @Override public double getAsDouble()
    {
        return value;
    }
    
    public int getAsInt()
    {
        // Math.rint rounds halves to the even neighbour: 2.5 gives 2, 3.5 gives 4.
        return (int)Math.rint(getAsDouble());
    }

    public void setValue(double v)
    {
        this.value = v;
    }
}
