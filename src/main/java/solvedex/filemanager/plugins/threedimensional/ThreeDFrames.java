/*
 * Groups vehicles into frames in the order they are added. A vehicle joins the current frame
 * unless it begins more than one interval after that frame's start; in that case a new frame opens
 * at its begin time. All times are rebased so the first vehicle begins at 0.
 */
package solvedex.filemanager.plugins.threedimensional;

import java.util.ArrayList;
import java.util.Iterator;

public class ThreeDFrames extends ThreeDTimedObject implements Iterable<ThreeDFrame> {
  private final ArrayList<ThreeDFrame> data = new ArrayList<ThreeDFrame>();
  public long intervalMSecs = 1000; // TODO have this set across the whole project - not as a magic number here
  public long firstTimeMSecs = -1;
  public ThreeDFrame current = null;
  
  public void addVehicle(MovingElmtVehicle vehicle) {
    // Example: a first vehicle at 10000 ms and a current frame offset of 0 give 11000, so a
    // vehicle at 11000 joins and one at 11001 opens a frame at offset 1001.
    long lastTimeMSecs = this.firstTimeMSecs + this.timeMSecs + this.intervalMSecs; 
    if (this.data.size() == 0) {
      this.firstTimeMSecs = vehicle.begin.timeMSecs;
      // A frame's length is the travel time of the vehicle that opened it.
      this.current = new ThreeDFrame(this.timeMSecs, vehicle.end.timeMSecs - vehicle.begin.timeMSecs);
      this.data.add(current);
    }
    else {
      
      if (vehicle.begin.timeMSecs > lastTimeMSecs) {
        this.timeMSecs = vehicle.begin.timeMSecs - this.firstTimeMSecs;
        this.current = new ThreeDFrame(this.timeMSecs, vehicle.end.timeMSecs - vehicle.begin.timeMSecs);
        this.data.add(current);
      }
    }
    
    vehicle.begin.timeMSecs -= this.firstTimeMSecs;
    vehicle.end.timeMSecs -= this.firstTimeMSecs;

    this.current.vehicles.add(vehicle);
  }

  @Override
  public Iterator<ThreeDFrame> iterator() {
    return data.iterator();
  }

}
