package solvedex.traffic.formats;

public class VehicleRec extends ObservationRec {
	public static class VehicleLicensePlate {}
	public enum Wearing {}

	public static VehicleRec createNoTZ(int channelID, long time) { VehicleRec r = new VehicleRec(); r.channelID = channelID; r.time = time; return r; }
}
