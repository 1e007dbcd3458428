package solvedex.matchvehiclesets;

import solvedex.traffic.formats.TimedObject;
import solvedex.traffic.formats.VehicleRec;

/**
 * Wraps one record for matching; pair links it to its matched partner, or is null when it has
 * none.
 */
public class OneSideVehicle implements TimedObject {
        
    final VehicleRec vehicle;
    /**
     * Position within its bucket's side list, not a global record id.
     */
    final int  ID; // Used to keep track in debugging, what is the ID of the vehicle that just got rejected. 

    protected MatchVehiclePair pair;
    
    OneSideVehicle(int id, VehicleRec v) {
        ID = id;
        vehicle = v;
    }
    
    @Override
    public long getTime() { return vehicle.getTime(); }
    public int  getTCValue() { return vehicle.getTCValue(); }
    public double getSpeedKph() { return vehicle.getSpeedKph(); }

}
