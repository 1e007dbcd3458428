/*
 * A vehicle has a fixed id, a type label, begin and end states created with the object, and a list
 * of further states that starts null.
 */
package solvedex.filemanager.plugins.threedimensional;

import java.util.ArrayList;

/** Holds information about moving vehicles.
 */
public class MovingElmtVehicle {

  public final long id;
  public String type;
  
  public MovingElmtVehicle(long id) {
    this.id = id;
  }

  public final ThreeDState begin = new ThreeDState();
  public final ThreeDState end = new ThreeDState();
  public ArrayList<ThreeDState> states;

  @Override
  public String toString() {
    return "id=" + id + ", type:"  + type;
  }

}
