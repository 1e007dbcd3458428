package solvedex.traffic.formats;

public class VehicleRecFileIndex {
	public static class VehicleRecFilePeriod {}
}
