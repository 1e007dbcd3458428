package solvedex.gcfreader.extensions.wvdoh;

import solvedex.domod.PadZeroOperator;
import solvedex.filemanager.roadnameparser.RoadInformation;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Builds GeoJSON queries on the WV route layer of the state GIS service. Routes are matched on
 * the start of their ROUTE_ID: 2-digit county, system digit, 4-digit route, 2-digit sub-route.
 */
public class WVDOHGisSearch {

	public static final String ROUTES_LAYER_QUERY = "https://gis.transportation.wv.gov/arcgis/rest/services/Routes/MapServer/0/query";

	/** The query for the road's route, or null when the road is not on a WV sign system. */
	public String getRouteUri(RoadInformation road) {
		if (!(road.roadSystem instanceof WVSignSystemCode))
			return null;
		WVSignSystemCode system = (WVSignSystemCode) road.roadSystem;
		String prefix = PadZeroOperator.twodigits.apply(road.localGovernment.ID) + system.ordinal()
				+ PadZeroOperator.fourdigits.apply(road.roadSystemMainID)
				+ PadZeroOperator.twodigits.apply(road.roadSystemSpurID);
		return toQuery(prefix, true);
	}

	/** The query for all routes of a county, of one system or of all systems when system is null. */
	public String getRoutesInRegionUri(int regionID, WVSignSystemCode system) {
		String prefix = PadZeroOperator.twodigits.apply(regionID) + (system != null ? Integer.toString(system.ordinal()) : "");
		return toQuery(prefix, false);
	}

	private static String toQuery(String routeIdPrefix, boolean withGeometry) {
		String where = "ROUTE_ID LIKE '" + routeIdPrefix + "%'";
		return ROUTES_LAYER_QUERY + "?where=" + URLEncoder.encode(where, StandardCharsets.UTF_8)
				+ "&outFields=ROUTE_ID&returnGeometry=" + withGeometry + "&outSR=4326&f=geojson";
	}
}
