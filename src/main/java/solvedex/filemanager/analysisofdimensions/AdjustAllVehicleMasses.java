/*
 * Scales a vehicle's total mass and each axle mass in place by one factor. For example, a factor
 * of 1.1 turns 10000 kg into 11000 kg.
 */
package solvedex.filemanager.analysisofdimensions;

import solvedex.traffic.formats.AxleRec;
import solvedex.traffic.formats.VehicleRec;

import java.util.function.Consumer;

public class AdjustAllVehicleMasses implements Consumer<VehicleRec> {
    
    public final double MassFactor;
    
    public AdjustAllVehicleMasses( double massFactor ) {
        this.MassFactor = massFactor;
    }
    
    public void accept( VehicleRec vehicle ) {
        vehicle.massKg *= MassFactor;
        
        for ( AxleRec axle : vehicle.axles )
            axle.amassKg *= MassFactor;
    }
}
