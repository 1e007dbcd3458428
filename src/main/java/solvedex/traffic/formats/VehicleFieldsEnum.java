/*
 * Binds each vehicle field of the format to a getter and an optional setter on VehicleRec, so one
 * constant both reads a field for output and fills it from text on input. get formats what
 * getValue gives, with speed in the file's units; set parses text and turns speed back into km/h.
 * Several getters derive a value when the stored field is empty, and canCompute tells whether a
 * header supplies a field or what it is derived from. Text fields override getValue and set
 * instead of using the lambdas.
 */
package solvedex.traffic.formats;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

/** The vehicle fields of the GC format (VV header), each bound to its place in VehicleRec. */
public enum VehicleFieldsEnum implements ObservationField, Function<VehicleRec, Number> {
	/**
	 * Each constant gives a getter and a setter taking a double; a null setter makes set ignore
	 * input for that field, and isInteger fields are parsed and formatted as whole numbers.
	 */
	vehicleid("Vehicle ID", true, v -> v.id, (v, x) -> v.id = (long) x),
	channelid("Channel", true, v -> v.channelID, (v, x) -> v.channelID = (int) x),
	hod("Hour of day", true, v -> RawFmtUtils.getHour(v.getTime()), null),
	speed("Speed", false, v -> v.speedKph, (v, x) -> v.speedKph = x),
	vclass("Class", true, v -> v.getTCValue(), (v, x) -> v.setTCValue((int) x)),
	vclass1("Second class", true, v -> v.otherClassifications.vclassType[1], (v, x) -> v.otherClassifications.vclassType[1] = (int) x),
	vclassl("Length class", true, v -> v.otherClassifications.vclassLength, (v, x) -> v.otherClassifications.vclassLength = (int) x),
	qc("Quality", true, v -> v.otherClassifications.qc, (v, x) -> v.otherClassifications.qc = (int) x),
	naxles("Number of axles", true, v -> v.naxles(), (v, x) -> v.naxles = (int) x),
	ngroups("Number of axle groups", true, v -> v.ngroups(), (v, x) -> v.ngroups = (int) x),
	length("Length (m)", false, v -> v.lengthMeters, (v, x) -> v.lengthMeters = x),
	/**
	 * With no stored wheelbase the sum of the axle spacings is given, e.g. spacings 4 m and 1.3 m
	 * give 5.3.
	 */
	wbase("Wheelbase (m)", false, v -> v.wheelbaseMeters > 0 ? v.wheelbaseMeters : v.getAxleSpacingSum(), (v, x) -> v.wheelbaseMeters = x),
	overhang("Overhang (m)", false, VehicleFieldsEnum::overhangOf, null),
	width("Width (m)", false, v -> v.widthMeters, (v, x) -> v.widthMeters = x),
	height("Height (m)", false, v -> v.heightMeters, (v, x) -> v.heightMeters = x),
	/**
	 * With no stored gross mass the sum of the axle masses is given instead.
	 */
	mass("Gross mass (kg)", false, v -> v.massKg > 0 ? v.massKg : v.getAxleMassSum(), (v, x) -> v.massKg = x),
	masstare("Tare mass (kg)", false, v -> v.massTareKg, (v, x) -> v.massTareKg = x),
	masslegal("Legal mass (kg)", false, v -> v.massLegalKg, (v, x) -> v.massLegalKg = x),
	esal("Equivalent standard axles", false, v -> v.esal, (v, x) -> v.esal = x),
	headway("Headway (s)", false, v -> v.headwaySec, (v, x) -> v.headwaySec = x),
	delay("Delay (s)", true, v -> v.delaySec, (v, x) -> v.delaySec = (int) x),
	/**
	 * The getter checks hasTemperature first so reading does not create a temperature object; the
	 * setter creates one through getTemperature.
	 */
	tempair("Air temperature (C)", false, v -> v.hasTemperature() && v.getTemperature().air.isSet() ? v.getTemperature().air.C : null,
			(v, x) -> v.getTemperature().air.set(x)),
	tempsurf("Surface temperature (C)", false, v -> v.hasTemperature() && v.getTemperature().surface.isSet() ? v.getTemperature().surface.C : null,
			(v, x) -> v.getTemperature().surface.set(x)),
	age("Age", true, v -> v.age, (v, x) -> v.age = (int) x),
	wearinghelmet("Helmet", true, v -> v.getWearing().helmet, (v, x) -> v.getWearing().helmet = (int) x),
	mac("MAC address", true, v -> v.mac, (v, x) -> v.mac = (long) x),
	lat("Latitude", false, v -> v.getCoordinate().latitude, (v, x) -> v.getCoordinate().latitude = x),
	lon("Longitude", false, v -> v.getCoordinate().longitude, (v, x) -> v.getCoordinate().longitude = x),
	/**
	 * The getter lambdas of the text fields give null, so getNumber and sortMetric see no value
	 * for them.
	 */
	idtag("Licence plate", true, v -> null, null) {
		@Override public Object getValue(VehicleRec v, UnitsUsed u) { return v.getLicensePlateValue(); }
		@Override public void set(String s, UnitsUsed u, VehicleRec v) { if (s != null && !s.isEmpty()) v.setLicensePlate(null, s); }
	},
	chassiscode("Chassis code", true, v -> null, null) {
		@Override public Object getValue(VehicleRec v, UnitsUsed u) { return v.chassiscode; }
		@Override public void set(String s, UnitsUsed u, VehicleRec v) { v.chassiscode = s; }
	},
	gpattern("Axle group pattern", true, v -> null, null) {
		@Override public Object getValue(VehicleRec v, UnitsUsed u) {
			return v.axleGroups != null ? VehicleRecText.instance.formatGroupString(v.axleGroups) : null;
		}
		/** Builds the groups from a pattern such as "123" when it matches the axles held. */
		@Override public void set(String s, UnitsUsed u, VehicleRec v) throws Exception {
			// An empty pattern leaves the axles and groups as they are.
			if (s == null || s.isEmpty()) return;
			int total = 0;
			for (char c : s.toCharArray()) total += c - '0';
			// When the digits do not add up to the axles held, only the group count is kept, e.g.
			// "12" with 2 axles sets ngroups to 2 and adds no groups.
			if (total != v.axles.size()) {
				v.ngroups = s.length();
				return;
			}
			// Clearing first makes a later call replace the groups rather than add to them.
			v.axleGroups = null;
			int from = 0;
			for (char c : s.toCharArray()) {
				// Each digit takes the next run of axles, e.g. "12" with 3 axles adds groups 0-0
				// and 1-2.
				v.addGroup(from, from + (c - '0') - 1);
				from += c - '0';
			}
		}
	};

	/**
	 * All numeric input reaches the setter as a double, so integer fields cast it back.
	 */
	private interface Setter {
		void set(VehicleRec v, double x);
	}

	private final String description;
	private final boolean isInteger;
	private final Function<VehicleRec, Number> getter;
	private final Setter setter;

	VehicleFieldsEnum(String description, boolean isInteger, Function<VehicleRec, Number> getter, Setter setter) {
		this.description = description;
		this.isInteger = isInteger;
		this.getter = getter;
		this.setter = setter;
	}

	private static Number overhangOf(VehicleRec v) {
		// Going through the wbase getter lets overhang use the spacing sum when no wheelbase is
		// stored; e.g. length 12 m and wheelbase 7 m give 5 m, and either one missing gives 0.
		double wb = VehicleFieldsEnum.wbase.getNumber(v).doubleValue();
		return (v.lengthMeters > 0 && wb > 0) ? v.lengthMeters - wb : 0.;
	}

	@Override public String getId() { return name(); }
	@Override public String getDescription() { return description; }

	@Override
	public Number getNumber(VehicleRec veh) {
		return getter.apply(veh);
	}

	@Override
	public Number apply(VehicleRec veh) {
		return getNumber(veh);
	}

	/** The value in the units of the file (metric when units is null): a Number, or a String for text fields. */
	public Object getValue(VehicleRec veh, UnitsUsed units) {
		Number n = getNumber(veh);
		// Only speed depends on the units; all other numbers are held and given as they are.
		if (n != null && this == speed && units != null) return units.getSpeed().toNative(n.doubleValue());
		return n;
	}

	@Override
	public String get(VehicleRec veh, UnitsUsed units) {
		Object value = getValue(veh, units);
		// Text fields come back as they are; numbers go through format.
		if (value == null || value instanceof String) return (String) value;
		return format(((Number) value).doubleValue(), isInteger);
	}

	@Override
	public void set(String value, UnitsUsed units, VehicleRec veh) throws Exception {
		if (value == null || value.isEmpty() || setter == null) return;
		if (isInteger) {
			// BigDecimal reads forms such as "12.0" or "1E2"; longValue drops any fraction, so
			// "12.7" sets 12.
			setter.set(veh, new BigDecimal(value.trim()).longValue());
			return;
		}
		double x = Double.parseDouble(value.trim());
		if (this == speed && units != null) x = units.getSpeed().toMetric(x);
		setter.set(veh, x);
	}

	/** True when the header holds this field or what it is computed from. */
	public boolean canCompute(RawTrafficDataHeader header) {
		if (header.VV.contains(this)) return true;
		switch (this) {
		// Hour of day comes from the record time and the channel from the record, so both are
		// always available.
		case hod: case channelid: return true;
		// Both wheelbase and axle count can come from axle records when they carry spacings.
		case wbase: case naxles: return header.VA.contains(AxleFieldsEnum.aspace);
		case mass: return header.VA.contains(AxleFieldsEnum.amass);
		// Overhang needs the length and a wheelbase, whether given or derived from spacings.
		case overhang: return header.VV.contains(length) && VehicleFieldsEnum.wbase.canCompute(header);
		default: return false;
		}
	}

	/** Sorts the vehicles by this field, lowest first; vehicles without a value come first. */
	public void sortMetric(List<VehicleRec> vehicles) {
		// Vehicles without a value sort as negative infinity and so come first; List.sort is
		// stable, so ties keep their order.
		vehicles.sort(Comparator.comparingDouble(v -> {
			Number n = getNumber(v);
			return n != null ? n.doubleValue() : Double.NEGATIVE_INFINITY;
		}));
	}

	/** Whole numbers without decimals, others with up to 3 decimals. */
	static String format(double value, boolean isInteger) {
		// A whole value is written without decimals, e.g. 2.0 gives "2"; an integer field rounds,
		// so 2.6 gives "3".
		if (isInteger || value == Math.rint(value)) return Long.toString(Math.round(value));
		// Others are rounded half up to 3 decimals with trailing zeros dropped, e.g. 2.34567 gives
		// "2.346" and 2.5 stays "2.5".
		return BigDecimal.valueOf(value).setScale(3, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}
}
