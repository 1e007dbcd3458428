package solvedex.traffic.formats;

import java.util.ArrayList;
import java.util.List;

/** The vehicles of a file split into consecutive periods (e.g. hours) that hold vehicles. */
public class VehicleRecFileIndex {

	/** The vehicles of one period, in the order given. */
	public static class VehicleRecFilePeriod implements TimedObject {
		private final long time;
		private final List<VehicleRec> vehicles = new ArrayList<>();

		VehicleRecFilePeriod(long time) {
			this.time = time;
		}

		@Override public long getTime() { return time; }

		public int getNumberOfVehicles() { return vehicles.size(); }

		public VehicleRec get(int index) { return vehicles.get(index); }
	}

	private final List<VehicleRecFilePeriod> periods = new ArrayList<>();

	/** Indexes time-sorted vehicles by periods of the given duration. */
	public VehicleRecFileIndex(List<VehicleRec> vehicles, TallyDurationEnum duration) {
		VehicleRecFilePeriod current = null;
		for (VehicleRec v : vehicles) {
			long start = duration.trim(v.getTime()).getTimeInMillis();
			if (current == null || current.time != start) {
				current = new VehicleRecFilePeriod(start);
				periods.add(current);
			}
			current.vehicles.add(v);
		}
	}

	public int size() { return periods.size(); }

	/** The period at the index, null when out of range. */
	public VehicleRecFilePeriod getPeriod(int index) {
		return index >= 0 && index < periods.size() ? periods.get(index) : null;
	}

	/** The period starting at the time, null when it holds no vehicles. */
	public VehicleRecFilePeriod getPeriodForTime(long time) {
		for (VehicleRecFilePeriod p : periods) {
			if (p.time == time) return p;
		}
		return null;
	}
}
