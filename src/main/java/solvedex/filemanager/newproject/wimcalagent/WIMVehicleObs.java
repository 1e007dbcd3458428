/*
 * Holds one WIM vehicle's class, gross mass, up to four axle-group masses, surface temperature,
 * speed and hour, and reads the first group's mass as its steer mass.
 */
package solvedex.filemanager.newproject.wimcalagent;

public class WIMVehicleObs {
    public final WIMVehicleSelectionEnum vclass;

    public long vehicleID;
    public double grossMass;
    final public double[] groupMass = new double[4];
    public Short temperatureC;
    public double speedKph;
    public int hour;
    public double getSteerMass() {
          return groupMass[0];
    }


    public WIMVehicleObs matchedCalibrationVehicle = null;

    protected WIMVehicleObs(WIMVehicleSelectionEnum e) {
        this.vclass = e;
    }

}
