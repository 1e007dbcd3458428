package solvedex.traffic.formats;

public class VehicleRecTemperature {
	public static class TemperatureReading {}
}
