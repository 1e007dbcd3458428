package solvedex.traffic.formats;

import java.util.ArrayList;
import java.util.List;

/** A traffic data file in memory: the header plus its records. */
public class RawTrafficData {
	public RawTrafficDataHeader header;
	public final List<VehicleRec> vehicles = new ArrayList<>();
	public final List<VehicleTallyRec> tallies = new ArrayList<>();

	public RawTrafficData() {
		this(new RawTrafficDataHeader());
	}

	public RawTrafficData(RawTrafficDataHeader header) {
		this.header = header;
	}
}
