package solvedex.gcf.export.multi;

import solvedex.traffic.formats.RawFmtUtils;

/**
 * Writes stations as CSV lines for loading into a GeoServer layer; the geometry is a WKT point in
 * longitude/latitude (EPSG:4326).
 */
public class GeoServer_StationExport {

	public static String toHeaderLine() {
		return "siteid,stationid,geom,description,road,region,urbanarea,channels,starttime,endtime,meastype,devtype";
	}

	public String toString(GeoServerStationPoint p) {
		GeoServerStationPoint.Attributes a = p.attributes;
		return p.siteID + "," + csv(p.stationID) + ",POINT(" + p.longitude + " " + p.latitude + ")," + csv(a.description) + ","
				+ csv(a.road) + "," + csv(a.region) + "," + csv(a.urbanArea) + "," + a.channels + "," + time(a.startTime) + ","
				+ time(a.endTime) + "," + a.meastype + "," + a.devtype;
	}

	private static String time(long t) {
		return t != 0 ? RawFmtUtils.ISO8601_format(t) : "";
	}

	private static String csv(String s) {
		if (s == null)
			return "";
		return s.indexOf(',') >= 0 || s.indexOf('"') >= 0 ? '"' + s.replace("\"", "\"\"") + '"' : s;
	}
}
