package solvedex.traffic.formats;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** One vehicle (or other road user) observation: the V records of a traffic data file. */
public class VehicleRec extends ObservationRec implements CoordinateObject, Comparable<VehicleRec> {

	public static class VehicleLicensePlate {
		public String region;
		public String value;

		public VehicleLicensePlate(String region, String value) {
			this.region = region;
			this.value = value;
		}

		@Override public String toString() { return value; }
	}

	/** What the road user wears; helmet: -1 unknown, 0 none, 1 helmet, 2 white helmet. */
	public static class Wearing {
		public int helmet = -1;
	}

	/** Classifications besides the main one: vclassType[0] is the TC class, vclassType[1] the second class. */
	public static class OtherClassifications {
		public final int[] vclassType = new int[2];
		/** Class by length (TL). */
		public int vclassLength;
		/** Quality/confidence, 0 when not given. */
		public int qc;
	}

	/** The axles in order from the front, with first(), second() and last(); clearing also clears naxles. */
	public class AxleList extends ArrayList<AxleRec> {
		@Override public void clear() {
			super.clear();
			naxles = 0;
		}

		public AxleRec first() { return get(0); }
		public AxleRec second() { return get(1); }
		public AxleRec last() { return get(size() - 1); }
	}

	public long id;
	public double speedKph;
	public double lengthMeters;
	public double wheelbaseMeters;
	public double widthMeters;
	public double heightMeters;
	public double massKg;
	public double massTareKg;
	public double massLegalKg;
	public double esal;
	public double headwaySec;
	/** Number of axles when no axle records are held. */
	public int naxles;
	/** Number of axle groups when no group records are held. */
	public int ngroups;
	public int delaySec;
	public int age = -1;
	public long mac;
	public String chassiscode;
	public String color;
	/** Picture of the vehicle, base 64 encoded. */
	public String img;
	public final AxleList axles = new AxleList();
	/** Null until groups are added. */
	public List<AxleGroupRec> axleGroups;
	public final OtherClassifications otherClassifications = new OtherClassifications();
	public final Map<String, Object> userdefined = new LinkedHashMap<>();

	private VehicleLicensePlate licensePlate;
	private VehicleRecTemperature temperature;
	private Wearing wearing;
	private LatLongCoordinate coordinate;

	/** A record at the given time, taken as it is (no time zone adjustment). */
	public static VehicleRec createNoTZ(int channelID, long time) {
		VehicleRec result = new VehicleRec();
		result.channelID = channelID;
		result.time = time;
		return result;
	}

	public double getSpeedKph() { return speedKph; }

	public int getTCValue() { return otherClassifications.vclassType[0]; }

	public void setTCValue(int value) { otherClassifications.vclassType[0] = value; }

	public int naxles() { return Math.max(naxles, axles.size()); }

	public int ngroups() { return axleGroups != null ? axleGroups.size() : ngroups; }

	public AxleRec addAxle() {
		AxleRec result = new AxleRec();
		axles.add(result);
		return result;
	}

	public void addAxles(int n) {
		for (int i = 0; i < n; i++) addAxle();
	}

	/** Adds a group of the axles fromAxle to toAxle (0-based, inclusive). */
	public AxleGroupRec addGroup(int fromAxle, int toAxle) throws Exception {
		if (fromAxle < 0 || toAxle < fromAxle || toAxle >= axles.size())
			throw new GCTrafficFormatException("Invalid axle group " + fromAxle + "-" + toAxle + " for " + axles.size() + " axles");
		if (axleGroups == null) axleGroups = new ArrayList<>();
		int n = toAxle - fromAxle + 1;
		AxleGroupRec result = new AxleGroupRec(new ArrayList<>(axles.subList(fromAxle, toAxle + 1)),
				AxleGroupRec.AGRecType.from(axleGroups.size(), n));
		axleGroups.add(result);
		return result;
	}

	/** Sum of the axle spacings. */
	public double getAxleSpacingSum() {
		double result = 0;
		for (int a = 1; a < axles.size(); a++) result += axles.get(a).aspaceMeters;
		return result;
	}

	/** Sum of the axle masses. */
	public double getAxleMassSum() {
		double result = 0;
		for (AxleRec a : axles) result += a.amassKg;
		return result;
	}

	/** Time the last axle passed, from the wheelbase and speed; the record time when either is unknown. */
	public long getLastAxleTime() {
		double wbase = wheelbaseMeters > 0 ? wheelbaseMeters : getAxleSpacingSum();
		if (speedKph <= 0 || wbase <= 0) return time;
		return time + Math.round(wbase / (speedKph / 3.6) * 1000.);
	}

	/**
	 * Cuts the vehicle in front of the given axle: the axles from axleID on move to a new vehicle
	 * that follows at the same speed, which is returned (null when axleID does not split).
	 */
	public VehicleRec splitRear(int axleID) {
		if (axleID < 1 || axleID >= axles.size()) return null;
		double frontToSplit = 0;
		for (int a = 1; a <= axleID; a++) frontToSplit += axles.get(a).aspaceMeters;
		long dt = speedKph > 0 ? Math.round(frontToSplit / (speedKph / 3.6) * 1000.) : 0;
		VehicleRec rear = createNoTZ(channelID, time + dt);
		rear.speedKph = speedKph;
		List<AxleRec> moved = axles.subList(axleID, axles.size());
		rear.axles.addAll(moved);
		moved.clear();
		rear.axles.first().aspaceMeters = 0;
		rear.naxles = rear.axles.size();
		naxles = axles.size();
		rear.wheelbaseMeters = rear.getAxleSpacingSum();
		wheelbaseMeters = getAxleSpacingSum();
		if (lengthMeters > 0) {
			rear.lengthMeters = Math.max(0, lengthMeters - frontToSplit);
			lengthMeters -= rear.lengthMeters;
		}
		if (massKg > 0) {
			rear.massKg = rear.getAxleMassSum();
			massKg = getAxleMassSum();
		}
		axleGroups = null;
		ngroups = 0;
		return rear;
	}

	public boolean hasTemperature() { return temperature != null; }

	public VehicleRecTemperature getTemperature() {
		if (temperature == null) temperature = new VehicleRecTemperature();
		return temperature;
	}

	public boolean hasLicensePlate() { return licensePlate != null && licensePlate.value != null; }

	public VehicleLicensePlate getLicensePlate() { return licensePlate; }

	public String getLicensePlateValue() { return licensePlate != null ? licensePlate.value : null; }

	public void setLicensePlate(String region, String value) {
		licensePlate = value != null ? new VehicleLicensePlate(region, value) : null;
	}

	public Wearing getWearing() {
		if (wearing == null) wearing = new Wearing();
		return wearing;
	}

	@Override
	public LatLongCoordinate getCoordinate() {
		if (coordinate == null) coordinate = new LatLongCoordinate();
		return coordinate;
	}

	/** Orders by time, then channel, then vehicle id. */
	@Override
	public int compareTo(VehicleRec o) {
		int c = Long.compare(time, o.time);
		if (c == 0) c = Integer.compare(channelID, o.channelID);
		if (c == 0) c = Long.compare(id, o.id);
		return c;
	}
}
