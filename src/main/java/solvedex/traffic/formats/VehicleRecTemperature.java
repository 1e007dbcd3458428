package solvedex.traffic.formats;

/** Air and road surface temperature measured with a vehicle or over a tally period. */
public class VehicleRecTemperature {

	/** One temperature in whole degrees Celsius; NOT_SET when not measured. */
	public static class TemperatureReading {
		public static final short NOT_SET = Short.MIN_VALUE;
		public short C = NOT_SET;

		public boolean isSet() { return C != NOT_SET; }

		public void set(double celsius) { C = (short) Math.round(celsius); }
	}

	public final TemperatureReading air = new TemperatureReading();
	public final TemperatureReading surface = new TemperatureReading();
}
