/*
 * Maps each traffic monitoring tally field to one slot of the tally's trafficmonitoring values,
 * giving it as a Number and filling it from text. get and set convert speed between the file's
 * units and km/h when units are given. isWithinBounds passes null units, so it always checks
 * metric values. Only the three counts are additive.
 */
package solvedex.traffic.formats;

/** The tally fields of the traffic monitoring namespace, held in VehicleTallyRec.trafficmonitoring. */
public enum TrafficMonitoringTallyFieldNamespace implements TallyCountField {
	motorized("Motorized vehicles"),
	peds("Pedestrians"),
	axles("Axles"),
	speeda("Average speed"),
	tempair("Average air temperature (C)"),
	tempsurf("Average surface temperature (C)"),
	aadt("Annual average daily traffic"),
	sadt("Seasonal average daily traffic"),
	dirsplit("Directional split");

	private final String description;

	TrafficMonitoringTallyFieldNamespace(String description) {
		this.description = description;
	}

	@Override public String getId() { return name(); }
	@Override public String getDescription() { return description; }

	@Override
	public Number get(VehicleTallyRec tally, UnitsUsed units) {
		TrafficMonitoringTallyCountFields f = tally.trafficmonitoring;
		switch (this) {
		case motorized: return f.totalMotorized;
		case peds: return f.totalPedestrians;
		case axles: return f.totalAxles;
		// Speed is held in km/h; with units given it is turned into the file's unit, e.g. mph
		// under uscustomary.
		case speeda: return units != null ? units.getSpeed().toNative(f.averageSpeedKph) : f.averageSpeedKph;
		// An unset temperature gives null rather than a number, so callers of get must allow for a
		// missing value.
		case tempair: return f.averageTemp.air.isSet() ? f.averageTemp.air.C : null;
		case tempsurf: return f.averageTemp.surface.isSet() ? f.averageTemp.surface.C : null;
		case aadt: return f.aadt;
		case sadt: return f.sadt;
		default: return f.averageDirSplit;
		}
	}

	@Override
	public void set(String value, UnitsUsed units, VehicleTallyRec tally) {
		if (value == null || value.isEmpty()) return;
		TrafficMonitoringTallyCountFields f = tally.trafficmonitoring;
		// Every field is parsed as a double first, so a count written as "12.0" is taken and
		// rounded to 12; text that is not a number throws NumberFormatException.
		double x = Double.parseDouble(value.trim());
		switch (this) {
		case motorized: f.totalMotorized = Math.round(x); break;
		case peds: f.totalPedestrians = Math.round(x); break;
		case axles: f.totalAxles = Math.round(x); break;
		case speeda: f.averageSpeedKph = units != null ? units.getSpeed().toMetric(x) : x; break;
		case tempair: f.averageTemp.air.set(x); break;
		case tempsurf: f.averageTemp.surface.set(x); break;
		case aadt: f.aadt = x; break;
		case sadt: f.sadt = x; break;
		default: f.averageDirSplit = x;
		}
	}

	@Override
	public boolean isAdditive() {
		return this == motorized || this == peds || this == axles;
	}

	@Override
	public boolean isWithinBounds(VehicleTallyRec tally) {
		// An unset temperature counts as within bounds; speed is checked in km/h because units are
		// null here.
		Number n = get(tally, null);
		if (n == null) return true;
		double x = n.doubleValue();
		switch (this) {
		case tempair: case tempsurf: return x > -60 && x < 90;
		case dirsplit: return x >= 0 && x <= 1;
		default: return x >= 0;
		}
	}
}
