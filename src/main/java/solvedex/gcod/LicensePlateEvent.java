/*
 * Pairs a vehicle record with the station it was seen at, and reads time, axle count and wheelbase
 * from that record.
 */
package solvedex.gcod;

import solvedex.traffic.formats.TimedObject;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;

public class LicensePlateEvent implements TimedObject {
    public final VehicleRec veh;
    public final String stationID;
    /**
     * Defaults to 0 until a caller sets it.
     */
    public double accuracy;  // set by caller if need be

    public LicensePlateEvent(String sid, VehicleRec v) {
        this.stationID = sid;
        this.veh = v;
    }

    @Override
    public long getTime() {
        return veh.getTime();
    }

    public double getWbase() {
        return VehicleFieldsEnum.wbase.getNumber(veh).doubleValue();
    }

    public int getNaxles() {
        return veh.naxles();
    }

    /**
     * Gives axles and station, such as "2:S1", with the plate and a space in front when the record
     * has one.
     */
    public String toString() {
        if (!veh.hasLicensePlate())
            return getNaxles() + ":" + stationID;
        else
            return veh.getLicensePlate().toString() + " " + getNaxles() + ":" + stationID;
    }
}
