/*
 * Holds a vehicle mass multiplier read from a text field, with a default of 1.0. The factor is
 * used in two ways. It can scale table rows directly, one way or the inverse. It can also produce
 * a VehicleRec consumer that adjusts masses. isActive treats 1.0 and non-positive values as "no
 * scaling".
 */
package solvedex.filemanager;

import solvedex.filemanager.analysisofdimensions.AdjustAllVehicleMasses;
import solvedex.traffic.formats.VehicleRec;

import java.util.function.Consumer;

import javafx.scene.control.TextInputControl;

public class MassScaleFactor
{
    private double value = 1.0;

    public double getValue()
    {
        return value;
    }

    public boolean isActive()
    {
        // Example: 1.0 and 0 are inactive, while 0.9 is active.
        return (value > 0.0 && value != 1.0);
    }

    public void apply(VehicleTableRow row)
    {
        row.scaleMasses(value);
    }

    public void applyInverse(VehicleTableRow row)
    {
        row.scaleMasses(1.0 / value);
    }

    /**
     * Text that does not parse leaves the previous value unchanged.
     */
    public void setFrom(TextInputControl text)
    {
        try
        {
            value = Double.parseDouble(text.getText());
        } catch (Exception e)
        {
        }
    }

    public Consumer<VehicleRec> newConsumer()
    {
        return new AdjustAllVehicleMasses(getValue());
    }

    /**
     * Returns null when inactive, so callers must check before using the consumer.
     */
    public Consumer<VehicleRec> newConsumerIfActive()
    {
        return isActive() ? newConsumer() : null;
    }

}
