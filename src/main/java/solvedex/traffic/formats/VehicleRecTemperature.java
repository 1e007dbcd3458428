package solvedex.traffic.formats;

/** Air and road surface temperature measured with a vehicle or over a tally period. */
public class VehicleRecTemperature {

	/** One temperature in degrees Celsius; NaN when not measured. */
	public static class TemperatureReading {
		public double C = Double.NaN;

		public boolean isSet() { return !Double.isNaN(C); }
	}

	public final TemperatureReading air = new TemperatureReading();
	public final TemperatureReading surface = new TemperatureReading();
}
