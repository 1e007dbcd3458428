/*
 * Maps region and route identifiers to files under a count server directory, using each GCF index
 * URI's path string as a path relative to that directory. Region lookups upper-case the region ID
 * through the operator. The routes folder uses the ID as given and is created on every lookup.
 */
package solvedex.gcfreader.config;

import solvedex.domod.UpperCaseNoSpacesOperator;
import solvedex.gcfuri.protocol.GCFIndexAllOfTypeUri;
import solvedex.gcfuri.protocol.GCFIndexCoverageUri;
import solvedex.gcfuri.protocol.GCFIndexRelatedUri;
import solvedex.traffic.formats.GeoType;

import java.io.File;

public class DomainLocalData {
	private final File countserverDir;
	private UpperCaseNoSpacesOperator upper = new UpperCaseNoSpacesOperator();

	/**
	 * @param dir count_server/
	 */
	public DomainLocalData (File dir) {
		countserverDir = dir;
	}

	// DIRs in Map area

	public File getRegionsDir () {
		GCFIndexAllOfTypeUri uri = new GCFIndexAllOfTypeUri(GeoType.region);
		return new File(countserverDir, uri.toURIPathString());
	}

	public File getPrimaryRegionsGeoJSON () {
		File regionDir = getRegionsDir();
		return new File(regionDir, "indexgeo.geojson");
	}

	public File getRegionDir (String regionID) {
		GCFIndexCoverageUri uri = new GCFIndexCoverageUri(GeoType.region, upper.apply(regionID));
		return new File(countserverDir, uri.toURIPathString());
	}

	public File getRoutesDir (String regionID) {
		GCFIndexRelatedUri uri = new GCFIndexRelatedUri(GeoType.region, regionID, GeoType.route);
		File result = new File(countserverDir, uri.toURIPathString());
		// Creates the folder and any parents, so getRoutes and getRouteFile also create it as a
		// side effect.
		result.mkdirs();
		return result;
	}

	public File[] getRoutes (String regionID) {
		File Dir = getRoutesDir(regionID);
		if (!Dir.exists()) return new File[0];
		return Dir.listFiles();
	}

	public File getRouteFile (String regionID, String routeID) {
		File Dir = getRoutesDir(regionID);
		// The route file name is the upper-cased route ID plus .geojson.
		return new File(Dir, upper.apply(routeID)+".geojson");
	}

}
