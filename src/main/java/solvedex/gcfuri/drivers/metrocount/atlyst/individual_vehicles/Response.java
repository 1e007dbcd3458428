package solvedex.gcfuri.drivers.metrocount.atlyst.individual_vehicles;

import solvedex.gcfuri.drivers.metrocount.atlyst.list_sites.AtlystStationRecord;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.VehicleRec;

import java.util.List;
import java.util.Map;

/**
 * The vehicles of a site: a JSON array, or an object holding it under "vehicles". JSON fields:
 * time (milliseconds), lane, speed_kph, length_m, wheelbase_m, class, axles.
 */
public class Response {
	private final List vehicles;

	public Response(Object json) {
		if (json instanceof Map) json = ((Map) json).get("vehicles");
		vehicles = json instanceof List ? (List) json : List.of();
	}

	private static double num(Map m, String key) {
		return m.get(key) instanceof Number ? ((Number) m.get(key)).doubleValue() : 0;
	}

	/**
	 * The site's vehicles, one channel per lane; the station ID is the client's site ID.
	 */
	public RawTrafficData toRawTrafficData(AtlystStationRecord site) {
		RawTrafficData result = new RawTrafficData();
		result.header.S.SI.set(site.getClientSiteID());
		if (site.latitude != 0 || site.longitude != 0) result.header.S.SG.point.setLatLng(site.latitude, site.longitude);
		for (Object o : vehicles) {
			Map m = (Map) o;
			int lane = (int) num(m, "lane");
			VehicleRec v = VehicleRec.createNoTZ(lane, (long) num(m, "time"));
			v.speedKph = num(m, "speed_kph");
			v.lengthMeters = num(m, "length_m");
			v.wheelbaseMeters = num(m, "wheelbase_m");
			v.setTCValue((int) num(m, "class"));
			v.naxles = (int) num(m, "axles");
			result.addObservation(v);
			if (result.header.S.getChannel(lane) == null) result.header.S.addChannel(lane);
		}
		result.sortObservations();
		if (!vehicles.isEmpty()) result.setStationStartStopFromObservations();
		return result;
	}

	/**
	 * The file name of the data: its station and the time of the first vehicle.
	 */
	public static RawTrafficDataFilename newFilename(RawTrafficData rtd) {
		long start = rtd.numberOfObservations() > 0 ? rtd.observations().get(0).getTime() : System.currentTimeMillis();
		return RawTrafficDataFilename.create(rtd.header.S.SI.getValue(), RawFmtUtils.newGregorianCalendar(start), 0);
	}
}
