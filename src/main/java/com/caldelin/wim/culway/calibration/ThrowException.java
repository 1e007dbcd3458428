/*
 * Collects helpers that each build a descriptive message from their arguments and throw a plain
 * Exception. None of them returns normally, so a caller can use one as a one-line throw.
 */
package com.caldelin.wim.culway.calibration;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Static class to throw commonly generated exceptions.
 *
 */
public class ThrowException
{
    public static void recordNumbersDontMatch(int vehicles, int raw) throws Exception
    {
        throw new Exception("Number of vehicles [" + vehicles + "] does not match the number of strains [" + raw + "]");
    }

    public static void vehicleAxlesDontMatch(int id, long time, int knownaxles, int processedaxles) throws Exception
    {
        // The time is read as milliseconds since the epoch and formatted in the JVM's default time
        // zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String message = new StringBuilder("Vehicle # ").append(id).append(" at ").append(sdf.format(new Date(time)))
                .append(" has ").append(knownaxles).append(" axles but the raw vehicle record has ")
                .append(processedaxles).toString();
        throw new Exception(message);
    }

    public static void incorrectInput(String factor) throws Exception
    {
        throw new Exception("Incorrect " + factor + " factor input");
    }

    public static void strainInputError(Exception ex, int strainid, String strain) throws Exception
    {
        // Only the message of ex goes into the new exception's text, alongside the strain id and
        // the raw strain string.
        throw new Exception("Error in strain input '" + strainid + ": " + ex.getMessage() + "' Strain was " + strain);
    }

    public static void vehicleFileError(Exception ex, String vehfile) throws Exception
    {
        throw new Exception("Error in vehicle file '" + vehfile + "' : " + ex.getMessage());
    }
}
