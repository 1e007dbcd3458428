package solvedex.traffic.formats;

/** One axle of a vehicle: its spacing from the axle in front (0 for the first axle) and its mass. */
public class AxleRec {
	public double aspaceMeters;
	public double amassKg;
}
