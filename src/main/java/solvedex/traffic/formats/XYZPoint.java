package solvedex.traffic.formats;

public class XYZPoint extends XYPoint {
	public double z;

	public XYZPoint() {
	}

	/** @param xyz x, y and z */
	public XYZPoint(double[] xyz) {
		super(xyz[0], xyz[1]);
		z = xyz[2];
	}

	@Override
	public String toString() {
		return x + "," + y + "," + z;
	}
}
