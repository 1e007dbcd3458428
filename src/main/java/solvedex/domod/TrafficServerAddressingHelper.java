package solvedex.domod;

import solvedex.traffic.formats.LatLongCoordinate;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Builds the addresses of a traffic server service. The server is
 * https://SUBDOMAIN.HOST unless the settings give a server URL; the service ID follows as the
 * first path element.
 */
public class TrafficServerAddressingHelper extends TrafficServerAddressingComponents {
	public static final String DEFAULT_HOST = "countdata.example";

	public static TrafficServerAddressingHelper create(String subDomain, String serviceID) {
		TrafficServerAddressingHelper result = new TrafficServerAddressingHelper();
		result.serverSubdomain = subDomain;
		result.serviceID = serviceID;
		return result;
	}

	public String getServerUrl() {
		if (overrideServerUrl != null) return trimSlash(overrideServerUrl);
		return "https://" + (serverSubdomain != null ? serverSubdomain.toLowerCase() + "." : "") + DEFAULT_HOST;
	}

	public String getServiceUrl() {
		return getServerUrl() + "/" + serviceID;
	}

	public String getStation(String stationID) {
		return getServiceUrl() + "/station/" + enc(stationID) + "?f=geojson";
	}

	/** The survey header and data in the text count format */
	public String getOneSurvey(long surveyID) {
		return getServiceUrl() + "/survey/" + surveyID + "?f=gcf";
	}

	public String getSurveyFieldActionEndpoint(long surveyID) {
		return getServiceUrl() + "/survey/" + surveyID + "/fieldaction";
	}

	/**
	 * The surveys within rangeMetres of the coordinate, closest first.
	 */
	public String getClosestSurvey(LatLongCoordinate coordinate, int rangeMetres) {
		return getServiceUrl() + "/surveys/closest?lat=" + coordinate.getLatitude() + "&lng=" + coordinate.getLongitude() + "&range=" + rangeMetres + "&f=geojson";
	}

	public String getRoute(String routeID) {
		return getServiceUrl() + "/route/" + enc(routeID) + "?f=geojson";
	}

	public String getRoutesInRegion(String region) {
		return getServiceUrl() + "/region/" + enc(region) + "/routes?f=geojson";
	}

	public String getIntersectionsInRegion(String region) {
		return getServiceUrl() + "/region/" + enc(region) + "/intersections?f=geojson";
	}

	/**
	 * The export runner; callers append their own query parameters starting with '&'.
	 */
	public String getTSJSONExportExec(String wid) {
		return getServiceUrl() + "/export/exec?wid=" + enc(wid);
	}

	public String GCFMImportScriptForCCSValidation(long projectID) {
		return getTSJSONExportExec("ccsvalidationgcfm") + "&projectid=" + projectID;
	}

	/**
	 * @param starting yyyyMMdd
	 */
	public String getExportStubForMESC(String source, String userID, String starting) {
		return getServiceUrl() + "/export/mesc?source=" + enc(source) + "&userid=" + enc(userID) + "&starting=" + enc(starting);
	}

	/**
	 * @param starting yyyyMMdd
	 */
	public String getGCHeadersForVehicle(String vehicleID, String starting) {
		return getServiceUrl() + "/vehicle/" + enc(vehicleID) + "/headers?starting=" + enc(starting);
	}

	private static String enc(String s) {
		return s == null ? "" : URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
	}

	private static String trimSlash(String s) {
		return s.endsWith("/") ? s.substring(0, s.length() - 1) : s;
	}

	@Override
	public String toString() {
		return getServiceUrl();
	}
}
