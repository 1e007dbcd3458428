/*
 * Runs Nominatim address searches limited to the configured traffic domain's bounding box. Each
 * response is saved as a uniquely named JSON file in the project temp directory through the
 * application's downloader.
 */
package solvedex.domod;

import solvedex.gcfreader.GCFReaderApplication;
import solvedex.gcfreader.KeyProjectFiles;
import solvedex.traffic.formats.CoordinateBoundingBoxImpl;

import java.io.File;
import java.util.List;
import java.util.function.Function;

import org.osm.Nominatim;
import org.osm.NominatimQuery;
import org.osm.NominatimResultItem;

public class NominatimWrapper {

	final Nominatim nominatim;

	int MAX_RESULTS = 30;

	final CoordinateBoundingBoxImpl bounds;

	public NominatimWrapper(GCFReaderApplication engine,KeyProjectFiles.ProjectTempDir tempDir) {
		this.bounds = engine.config.getGCTraffic().domainBounds();
		// Fails at construction if no bounds are set, so every search is bounded; the message
		// includes the service ID.
		if(!bounds.isSet()) {
			throw new RuntimeException(engine.resources.getErrorMessage(134) + ": "+ engine.config.getGCTraffic().serviceID);
		}
		Function<String, File> downloader = engine.newDownloader().createUniqueDownloader("nominatim_", "json",tempDir);
		nominatim = new Nominatim(downloader );
	}


	public List<NominatimResultItem> searchAddress(String q,boolean returnAddress)
			throws Exception {
		// Uses the default limit of 30 results.
		return this.searchAddress(q,returnAddress,MAX_RESULTS);
	}


	public List<NominatimResultItem> searchAddress(String q,boolean returnAddress,int maxResults) throws Exception {

		NominatimQuery query = new NominatimQuery();
		query.setQueryText(q);
		query.limit = maxResults;
		// When true, asks Nominatim for a breakdown of each result's address.
		query.addressdetails = returnAddress;

		query.boundBottomRight.setLatLng(bounds.bottomRight().toLatLngHeight());
		query.boundTopLeft.setLatLng(bounds.topLeft().toLatLngHeight());

		// Asks Nominatim to include each result's outline as GeoJSON.
		query.polygon_geojson = true;

		List<NominatimResultItem> result =  this.nominatim.query(query);

		return result;
	}



}
