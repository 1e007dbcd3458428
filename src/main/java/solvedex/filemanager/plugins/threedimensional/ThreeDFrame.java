package solvedex.filemanager.plugins.threedimensional;

import java.util.ArrayList;

/**
 * One frame of the scene: a start time, a length and the vehicles in it.
 */
public class ThreeDFrame extends ThreeDTimedObject {
 
  /**
   * This is the duration of the first vehicle in the frame, not the frame interval.
   */
  public final long lengthMSecs; 
  public final ArrayList<MovingElmtVehicle> vehicles = new ArrayList<MovingElmtVehicle>();

  public ThreeDFrame(long timeMSecs, long lengthMSecs) {
    this.timeMSecs = timeMSecs;
    this.lengthMSecs = lengthMSecs;
  }

  public double lengthSeconds() {
    return lengthMSecs / 1000.0;
  }

}
