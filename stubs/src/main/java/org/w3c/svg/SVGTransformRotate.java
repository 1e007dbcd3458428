// Stand-in for the outside org.w3c.svg object model (not Batik): a rotate(angle,cx,cy) transform.
package org.w3c.svg;

public class SVGTransformRotate {
	/** Fraction of a full turn; 0.25 is 90 degrees. */
	public double rotation;
	public final double[] center = new double[2];

	@Override
	public String toString() {
		return "rotate(" + SVGPrinter.num(rotation * 360) + "," + SVGPrinter.num(center[0]) + "," + SVGPrinter.num(center[1]) + ")";
	}
}
