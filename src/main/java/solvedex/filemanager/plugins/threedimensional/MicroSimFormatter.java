/*
 * Writes the frames of a SpotSimulation as an XML document: a Simulations root holding one
 * Simulation with its length and units, then one Frame per ThreeDFrame. Each frame lists its
 * vehicles as MovingElmt elements, and each of those has a begin and an end state made of a
 * position P and a rotation D. output owns the PrintStream it opens on the file and closes it even
 * when printing fails.
 */
package solvedex.filemanager.plugins.threedimensional;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

public class MicroSimFormatter {

  
  public static void output(SpotSimulation sim, File file) throws IOException {
    PrintStream fos = new PrintStream(file);    
    try {
      print(sim.frames, fos);
    }
    finally {
      fos.close();
    }
  }

  public static void print(ThreeDFrames frames, PrintStream ps) {
    // frames.timeMSecs is the offset of the last frame started, so adding one interval gives the
    // span the output covers.
    double sim_lengthSecs = (frames.timeMSecs + frames.intervalMSecs)/1000;

    String TimeUnit = "Second"; // TODO - handle other time units in output (ie milliseconds)
    ps.println("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
    ps.println("<Simulations>");
    ps.println("  <Simulation Name=\"SOLVEDEX Simulation\" Length=\"" + sim_lengthSecs + "\">");
    ps.println("    <Units AngularUnit=\"Radian\" LengthUnit=\"Meter\" TimeUnit=\"" + TimeUnit + "\" />");
    ps.println("    <Frames>");
    for (ThreeDFrame frame:frames) {
      ps.println(toXML(frame));
      ps.flush();
    }
    ps.println("    </Frames>");
    ps.println("  </Simulation>");
    ps.println("</Simulations>");
    ps.flush();
  }

  public static String toXML(ThreeDFrame frame) {
    StringBuilder result = new StringBuilder("<Frame Time=\"");
    result.append(frame.timeSeconds());
    result.append("\" Length=\"");
    result.append(frame.lengthSeconds());
    result.append("\">");
    for (MovingElmtVehicle vehicle:frame.vehicles) {
      result.append(toXML(vehicle));
    }
    result.append("</Frame>");    
    return result.toString();
  }

  private static String toXML(ThreeDVector v, String tag) {
    // Formats with the default locale and six decimals, so a vector (1, 2, 0) tagged P gives
    // <P>1.000000 2.000000 0.000000</P>.
    return String.format("<%s>%f %f %f</%s>", tag, v.x, v.y, v.z, tag);
  }

  public static String toXML(ThreeDState state) {
    String PXML=  toXML(state.position, "P");
    String DXML =  toXML(state.rotation, "D");
    return String.format("<St T=\"%f\">%s %s</St>", state.timeSeconds(), PXML, DXML);
  }

  public static String toXML(MovingElmtVehicle vehicle) {
    String beginXML = toXML(vehicle.begin);
    String endXML = toXML(vehicle.end);
    return String.format("<MovingElmt ID=\"%d\" Type=\"%s\">%s %s</MovingElmt>", vehicle.id, vehicle.type, beginXML, endXML);
  }


}
