package com.wellalin.traffic.connectorapi.domod;

import java.util.List;
import java.util.Map;

/**
 * A survey of the traffic server: a count at a station, with the station's description and the
 * pricing of the survey.
 */
public class TrafficSurvey {

	/** Where the station is and what it counts. */
	public static class StationInfo {
		public String primaryRegion;
		public String city;
		public String road;
		public String route;
		public String exitno;
		public String lrsid;
		public String description;
		/** 1 to 8 clockwise from north, 0 when unknown */
		public int direction;
		public int lanes;
	}

	private long surveyID;
	private String stationID;
	private double latitude, longitude, height;
	private final StationInfo stationInfo = new StationInfo();
	/** The invoice the survey is billed on; null when not invoiced. */
	public String pricing_invoiceid;

	public long getSurveyID() { return surveyID; }
	public String getStationID() { return stationID; }
	public StationInfo getStationInfo() { return stationInfo; }

	public double[] toLatLngHeight() {
		return new double[] { latitude, longitude, height };
	}

	/**
	 * Reads a survey object: surveyid, stationid, latitude, longitude, height, invoiceid and the
	 * station fields region, city, road, route, exitno, lrsid, description, direction, lanes.
	 */
	public static TrafficSurvey fromJSON(Map<?, ?> json) {
		TrafficSurvey s = new TrafficSurvey();
		s.surveyID = (long) number(json, "surveyid");
		s.stationID = text(json, "stationid");
		s.latitude = number(json, "latitude");
		s.longitude = number(json, "longitude");
		s.height = number(json, "height");
		s.pricing_invoiceid = text(json, "invoiceid");
		StationInfo i = s.stationInfo;
		i.primaryRegion = text(json, "region");
		i.city = text(json, "city");
		i.road = text(json, "road");
		i.route = text(json, "route");
		i.exitno = text(json, "exitno");
		i.lrsid = text(json, "lrsid");
		i.description = text(json, "description");
		i.direction = (int) number(json, "direction");
		i.lanes = (int) number(json, "lanes");
		return s;
	}

	/** Reads a GeoJSON point feature whose properties are those of fromJSON. */
	public static TrafficSurvey fromGeoJSONFeature(Map<?, ?> feature) {
		TrafficSurvey s = fromJSON((Map<?, ?>) feature.get("properties"));
		Map<?, ?> geometry = (Map<?, ?>) feature.get("geometry");
		if (geometry != null && geometry.get("coordinates") instanceof List<?> c && c.size() >= 2) {
			s.longitude = ((Number) c.get(0)).doubleValue();
			s.latitude = ((Number) c.get(1)).doubleValue();
			s.height = c.size() > 2 ? ((Number) c.get(2)).doubleValue() : 0;
		}
		return s;
	}

	static String text(Map<?, ?> json, String key) {
		Object v = json.get(key);
		return v != null ? v.toString() : null;
	}

	static double number(Map<?, ?> json, String key) {
		Object v = json.get(key);
		if (v instanceof Number n)
			return n.doubleValue();
		return v != null && !v.toString().isBlank() ? Double.parseDouble(v.toString()) : 0;
	}
}
