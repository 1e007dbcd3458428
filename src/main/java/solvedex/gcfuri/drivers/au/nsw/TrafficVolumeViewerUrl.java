package solvedex.gcfuri.drivers.au.nsw;

import solvedex.traffic.formats.LatLongCoordinate;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BiFunction;

/**
 * The TfNSW Traffic Volume Viewer map address for a station: zoomed in on its point, with the
 * station selected by its ID.
 */
public class TrafficVolumeViewerUrl implements BiFunction<String, LatLongCoordinate, String> {

	public static final String VIEWER = "https://roads-waterways.transport.nsw.gov.au/about/corporate-publications/statistics/traffic-volumes/aadt-map/index.html";

	@Override
	public String apply(String stationID, LatLongCoordinate point) {
		return VIEWER + "#/?z=16&lat=" + point.getLatitude() + "&lon=" + point.getLongitude()
				+ "&id=" + URLEncoder.encode(stationID, StandardCharsets.UTF_8);
	}
}
