/*
 * Collects axle-spacing limits and vehicle-conversion switches, with one of two default unit sets
 * chosen at construction. Each setting carries a string ID that serves as its key when values are
 * exported to a map or read from computation options, a JSON object or a name/value pair. The
 * setFrom overloads change current values only, never bounds, so the bounds stay those set by the
 * constructor or by setAsBikeSite. Each overload reads only the settings it names; any other
 * setting keeps its current value.
 */
package com.wellalin.trafficsensors2;

import com.vaultagemedia.io.json.JSONObjectFacade;

import solvedex.formats.reports.FragmentComputationOptions;

import java.util.Map;

public class QCSpacingParameters
{
    public double MAX_DIST_M1 = 13; // so that's 13 meters max between the first axle and the last axle
    /**
     * Reads maxaxlespacing on every call, so later setFrom calls show here, unlike the plain
     * fields beside it.
     */
    public double MAX_DIST_M2() { return maxaxlespacing.getAsDouble(); }
    
    /**
     * Plain field: setTo and the setFrom overloads neither write nor read it.
     */
    public double MAX_FIRST_GROUP_AXLE_SPACING = 2.5;
    
    
    public final QCSpacingParameterValue minaxlespacing;
    public final QCSpacingParameterValue maxaxlespacing;
    
    public final QCSpacingParameterValue max2axlewheelbase; // primarily for low speed measurements
    
    /**
     * Common test for whether a conversion switch is active; each implementation below decides
     * what counts as set.
     */
    public static interface DetectionToVehicleAlgorithmConversionOption
    {
    	boolean isSet();
    }
    
    public static class BooleanClassAdjustmentOption implements DetectionToVehicleAlgorithmConversionOption
    {
        public final String ID;
        
    	/**
    	 * 0 means off; isSet is true only for positive values, so a negative value also reads as
    	 * off.
    	 */
    	private int value = 0;
    	
    	/**
    	 * Private, so instances are created only by QCSpacingParameters itself.
    	 */
    	private BooleanClassAdjustmentOption(String id) { this.ID = id; }
    	
    	public int getAsInt() { return this.value; }
    	
    	public void setValue(int zero_equals_false) { value = zero_equals_false; }
    	/**
    	 * true is stored as 1 and false as 0.
    	 */
    	public void setValue(boolean value) { setValue(value?1:0); }

        @Override public boolean isSet()
        {
            return value>0;
        }
        
        @Override public String toString()
        {
            return Integer.toString(value);
        }
    }
    
    public final BooleanClassAdjustmentOption converterrortocar;
    public final BooleanClassAdjustmentOption converttruckstocar;
    
    public static class Adjust2AxleTruckToCarOption extends QCSpacingParameterValue implements DetectionToVehicleAlgorithmConversionOption
    {
    	/**
    	 * The value starts at 0.0, below any positive minimum, so the option is off until set
    	 * above minimum; with metric bounds 3.2 to 4.2 it needs a value over 3.2.
    	 */
    	public Adjust2AxleTruckToCarOption(String ID, double min, double max) { super(ID, min, 0.0, max); }
    	
    	@Override public boolean isSet() { return getAsDouble()>minimum; }
    }
    public final Adjust2AxleTruckToCarOption adjust2axletrucktocar;
    
    public static class Adjust5OrMoreAxleVehicleWithShortSpacingsOption extends QCSpacingParameterValue implements DetectionToVehicleAlgorithmConversionOption
    {
    	/**
    	 * Fixed bounds 0.1 to 1.0 with value 0.0, so the option is off until a value above 0.1 is
    	 * set.
    	 */
    	public Adjust5OrMoreAxleVehicleWithShortSpacingsOption(String ID) { super(ID, 0.1, 0.0, 1.0); }
    	
    	@Override public boolean isSet() { return getAsDouble()>minimum; }
    }
    
    public final Adjust5OrMoreAxleVehicleWithShortSpacingsOption adjust5ormoreaxlevehiclewithshortaxles;
    
    /**
     * Remembers which default unit set was chosen; setAsBikeSite reads it.
     */
    private final boolean metricOrUSCustomary;
    
    public QCSpacingParameters()
    {
        this(true);
    }
    
    public QCSpacingParameters(boolean metricOrUSCustomary)
    {
        if (metricOrUSCustomary)
        {
            this.minaxlespacing = new QCSpacingParameterValue("minaxlespacing",0.1,0.5,2.0); // smallest distance between axles on one group
            this.maxaxlespacing = new QCSpacingParameterValue("maxaxlespacing",1.0,10.0,15.0); // largest distance between axles
            this.max2axlewheelbase = new QCSpacingParameterValue("max2axlewheelbase",2.0,10.0,15.0); // largest wheelbase of a 2-axle vehicle
            
            this.adjust2axletrucktocar = new Adjust2AxleTruckToCarOption("adjust2axletrucktocar",3.2,4.2); // the max cab to body distance
        }
        else
        {
            // Alternate unit set: each metric figure is multiplied by a fixed factor, e.g. the min
            // axle spacing default is 0.5*36, giving 18.
            this.minaxlespacing = new QCSpacingParameterValue("minaxlespacing",0.1*60,0.5*36,2*36); // smallest distance between axles on one group
            this.maxaxlespacing = new QCSpacingParameterValue("maxaxlespacing",1.0*36,10.0*40,15.0*40); // largest distance between axles
            this.max2axlewheelbase = new QCSpacingParameterValue("max2axlewheelbase",2.0*36,10.0*40,15.0*40); // largest wheelbase of a 2-axle vehicle
            
            this.adjust2axletrucktocar = new Adjust2AxleTruckToCarOption("adjust2axletrucktocar",3*40,5*40); // the max cab to body distance
        }
        
        this.converterrortocar = new BooleanClassAdjustmentOption("converterrortocar");
        this.converttruckstocar  = new BooleanClassAdjustmentOption("converttruckstocar");
        
        this.adjust5ormoreaxlevehiclewithshortaxles = new Adjust5OrMoreAxleVehicleWithShortSpacingsOption("adjust5ormoreaxlevehiclewithshortaxles");
        
        this.metricOrUSCustomary = metricOrUSCustomary;
    }
       
    /**
     * Replaces bounds and values with smaller limits only for the metric set; with the other set
     * the call changes nothing. adjust2axletrucktocar gets value 0.0 below its new minimum 1.0, so
     * it reads as off.
     */
    public void setAsBikeSite()
    {
         if (this.metricOrUSCustomary) {
             this.minaxlespacing.setFrom(0.1, 0.2, 1.0);
             this.maxaxlespacing.setFrom(1, 1.8, 3);
             this.max2axlewheelbase.setFrom(1.0, 1.5, 2.5);
             this.adjust2axletrucktocar.setFrom(1.0, 0.0, 2.0);
         }
    }
    
    /**
     * Writes current values only, keyed by ID: doubles for the spacing settings, ints for the two
     * switches. Map.put replaces any entry already under the same key.
     */
    public void setTo(Map<String,Object> target)
    {
        target.put(minaxlespacing.ID, minaxlespacing.getAsDouble());
        target.put(maxaxlespacing.ID, maxaxlespacing.getAsDouble());
        target.put(max2axlewheelbase.ID, max2axlewheelbase.getAsDouble());
        target.put(adjust2axletrucktocar.ID, adjust2axletrucktocar.getAsDouble());
        target.put(converterrortocar.ID, converterrortocar.getAsInt());
        target.put(converttruckstocar.ID, converttruckstocar.getAsInt());
        target.put(adjust5ormoreaxlevehiclewithshortaxles.ID, adjust5ormoreaxlevehiclewithshortaxles.getAsDouble());
    }
    
    /**
     * Copies values but not bounds; a value from a parameter set built with the other unit set
     * arrives unconverted.
     */
    public void setFrom(QCSpacingParameters other)
    {
        minaxlespacing.setValue(other.minaxlespacing.getAsDouble());
        maxaxlespacing.setValue(other.maxaxlespacing.getAsDouble());
        max2axlewheelbase.setValue(other.max2axlewheelbase.getAsDouble());
        adjust2axletrucktocar.setValue(other.adjust2axletrucktocar.getAsDouble());
        converterrortocar.setValue(other.converterrortocar.getAsInt());
        converttruckstocar.setValue(other.converttruckstocar.getAsInt());
        adjust5ormoreaxlevehiclewithshortaxles.setValue(other.adjust5ormoreaxlevehiclewithshortaxles.getAsDouble());
    }
    
    public void setFrom(FragmentComputationOptions computationOptions)
    {
        // Each lookup passes the setting's current value as the default argument to asDouble or
        // asInt.
        minaxlespacing.setValue(computationOptions.getFragmentProperty(minaxlespacing.ID).asDouble(minaxlespacing.getAsDouble()));
        maxaxlespacing.setValue(computationOptions.getFragmentProperty(maxaxlespacing.ID).asDouble(maxaxlespacing.getAsDouble()));
        max2axlewheelbase.setValue(computationOptions.getFragmentProperty(max2axlewheelbase.ID).asDouble(max2axlewheelbase.getAsDouble()));
        adjust2axletrucktocar.setValue(computationOptions.getFragmentProperty(adjust2axletrucktocar.ID).asDouble(adjust2axletrucktocar.getAsDouble()));
        converterrortocar.setValue(computationOptions.getFragmentProperty(converterrortocar.ID).asInt(converterrortocar.getAsInt()));
        converttruckstocar.setValue(computationOptions.getFragmentProperty(converttruckstocar.ID).asInt(converttruckstocar.getAsInt()));   
        adjust5ormoreaxlevehiclewithshortaxles.setValue(computationOptions.getFragmentProperty(adjust5ormoreaxlevehiclewithshortaxles.ID).asDouble(adjust5ormoreaxlevehiclewithshortaxles.getAsDouble()));
    }
    
    public void setFrom(JSONObjectFacade params)
    {
        // Six settings are read here, each with its current value as the default;
        // adjust5ormoreaxlevehiclewithshortaxles is not read.
        minaxlespacing.setValue(params.getDouble(minaxlespacing.ID, minaxlespacing.getAsDouble()));
        maxaxlespacing.setValue(params.getDouble(maxaxlespacing.ID, maxaxlespacing.getAsDouble()));
        max2axlewheelbase.setValue(params.getDouble(max2axlewheelbase.ID, max2axlewheelbase.getAsDouble()));
        adjust2axletrucktocar.setValue(params.getDouble(adjust2axletrucktocar.ID, adjust2axletrucktocar.getAsDouble()));
        converterrortocar.setValue(params.getInt(converterrortocar.ID, converterrortocar.getAsInt()));
        converttruckstocar.setValue(params.getInt(converttruckstocar.ID, converttruckstocar.getAsInt()));
    }
    
    /**
     * Compares name with each ID and parses value; the switches parse as double and are truncated,
     * so "1.9" gives 1. An unknown name changes nothing, and Double.parseDouble throws
     * NumberFormatException on non-numeric text.
     */
    public void setFrom(final String name, final String value)
    {   
        if (name.equals(minaxlespacing.ID)) // kludge
        	minaxlespacing.setValue(Double.parseDouble(value));
        
        if (name.equals(maxaxlespacing.ID))
            maxaxlespacing.setValue(Double.parseDouble(value));
        else if (name.equals(max2axlewheelbase.ID)) // kludge
        	max2axlewheelbase.setValue(Double.parseDouble(value));
        else if (name.equals(adjust2axletrucktocar.ID)) // kludge
        	adjust2axletrucktocar.setValue(Double.parseDouble(value));
        else if (name.equals(converterrortocar.ID))
            converterrortocar.setValue((int)Double.parseDouble(value));
        else if (name.equals(converttruckstocar.ID))
            converttruckstocar.setValue((int)Double.parseDouble(value));
    }
    
    /**
     * Builds an unnamed parameter with a null ID, so it has no key for setTo or the setFrom
     * lookups; unlike the protected constructor, this factory is public.
     */
    public static QCSpacingParameterValue createSimple(double minimum,double value, double maximum)
    {
    	return new QCSpacingParameterValue(null,minimum, value, maximum);
    }
}
