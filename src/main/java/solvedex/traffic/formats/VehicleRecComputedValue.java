package solvedex.traffic.formats;

import java.util.function.Function;

/** A value computed from each vehicle, exported as an extra field named ID. */
public abstract class VehicleRecComputedValue implements Function<VehicleRec, Object> {
	public final String ID;
	public final boolean isNumeric;
	/** Width of the field, e.g. for a database column. */
	public final int width;

	protected VehicleRecComputedValue(String ID, boolean isNumeric, int width) {
		this.ID = ID;
		this.isNumeric = isNumeric;
		this.width = width;
	}

	@Override
	public abstract Object apply(VehicleRec veh);
}
