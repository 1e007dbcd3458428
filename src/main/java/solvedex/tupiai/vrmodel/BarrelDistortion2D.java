package solvedex.tupiai.vrmodel;

import solvedex.traffic.formats.XYPoint;

import java.util.function.Consumer;

public class BarrelDistortion2D  implements Consumer<XYPoint>{

  public double power =1.0;
  private final XYPoint dimensions;
  public BarrelDistortion2D(XYPoint dimensions) {
	this.dimensions = dimensions;
  }

  /**
   * Computes a simple radial barrel distortion around the centre of the image,
   * raising the distance from the centre to the given power.
   * @param p the pixel, changed in place
   */
  @Override
  public void accept(XYPoint p) {
	//nothing to do
	if (this.power == 1.0) return;

	// Work relative to the image centre, e.g. 640x480 puts (320,240) at the origin.
	XYPoint pD = new XYPoint(p.x - dimensions.x/2d, p.y - dimensions.y/2d);

	double theta = Math.atan2(pD.y, pD.x); // range (-PI, PI]
    double radius = pD.getHypotenuse();   // range [0, inf)
    // Only the radius is raised to the power, so the angle from the centre is kept; a radius of 4
    // with power 1.5 becomes 8.
    radius = Math.pow(radius, power); // range [0, inf)

    pD.x = radius * Math.cos(theta); // range [-inf, inf]
    pD.y = radius * Math.sin(theta); // range [-inf, inf]

	// Shift back to image coordinates; the point is changed in place.
	p.x = pD.x + dimensions.x/2d;
	p.y = pD.y + dimensions.y/2d;
  }

}
