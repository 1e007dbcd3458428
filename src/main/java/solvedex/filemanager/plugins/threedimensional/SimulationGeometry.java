/*
 * Keeps one ThreeDTrajectory per channel id, so adding a channel again replaces its trajectory,
 * and looking up an unknown channel yields null. The endpoint overloads derive the rotation from
 * the travel direction, with the flat form setting z to 0. The last overload takes the second
 * vector and the rotation as given.
 */
package solvedex.filemanager.plugins.threedimensional;

import java.util.HashMap;

public class SimulationGeometry {
  private final HashMap<Integer, ThreeDTrajectory> trajectoryForChannelID = new HashMap<Integer, ThreeDTrajectory>();


  public void addTrajectory(int channelID, double start_x, double start_y, double end_x, double end_y) {
    addTrajectory(channelID, start_x, start_y, 0.0, end_x, end_y, 0.0);
  }
    
  public void addTrajectory(int channelID, double start_x, double start_y, double start_z, double end_x, double end_y, double end_z) {
    ThreeDVector direction = new ThreeDVector(end_x - start_x, end_y - start_y, end_z - start_z);
    direction.normalize();

    // The angleY value of the normalized direction becomes the x component of the rotation; y and
    // z stay 0.
    double angle = direction.angleY();
    ThreeDTrajectory trajectory = new ThreeDTrajectory(channelID,
      new ThreeDVector(start_x, start_y, start_z),
      new ThreeDVector(end_x, end_y, end_z),
      new ThreeDVector(angle, 0.0, 0.0));
    
    trajectoryForChannelID.put(channelID, trajectory);
  }

  public void addTrajectory(int channelID, double start_x, double start_y, double start_z, double direct_x, double direct_y, double direct_z, double rotate_x, double rotate_y, double rotate_z) {
    // The second vector goes in the slot the endpoint overload fills with the end point.
    ThreeDTrajectory trajectory = new ThreeDTrajectory(channelID,
      new ThreeDVector(start_x, start_y, start_z),
      new ThreeDVector(direct_x, direct_y, direct_z),
      new ThreeDVector(rotate_x, rotate_y, rotate_z));
    
    trajectoryForChannelID.put(channelID, trajectory);
  }
    
  protected ThreeDTrajectory getTrajectory(Integer channelID) {
    return trajectoryForChannelID.get(channelID);
  }


}
