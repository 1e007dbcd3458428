package solvedex.traffic.formats;

public class VehicleRecText {
	public static final VehicleRecText instance = new VehicleRecText();
}
