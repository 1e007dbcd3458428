/*
 * Looks up West Virginia routes through GIS queries whose URIs come from WVDOHGisSearch. Responses
 * are downloaded as GeoJSON into the current project's temp dir and then parsed. init must run
 * before search or getRouteIDs, because both use currentProject for temp files and the downloader.
 * Route IDs found in a region are parsed by WVDOHRouteCode into RoadInformation and deduplicated
 * by compact route ID. As a Function, the class maps a system prefix to a WVSignSystemCode, and
 * intersections are delegated to TrafficServerRoadSearchEngine.
 */
package solvedex.gcfreader.extensions.wvdoh;

import com.vaultagemedia.apputils.CopyUtils;
import com.vaultagemedia.io.json.GeoJSONFeature;
import com.vaultagemedia.io.json.GeoJSONFeatureCollection;
import com.vaultagemedia.io.json.GeoJSONParser;

import solvedex.JSONUtils;
import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.filemanager.roadnameparser.CompactRoadInformationFormatter;
import solvedex.filemanager.roadnameparser.RoadInformation;
import solvedex.filemanager.roadnameparser.RoadInformationFormatter;
import solvedex.filemanager.roadnameparser.RoadInformationPlusRouteID;
import solvedex.filemanager.roadnameparser.RoadInformationSearchedItems;
import solvedex.filemanager.roadnameparser.RoadSearchEngine;
import solvedex.filemanager.roadnameparser.RoadSystemInfo;
import solvedex.filemanager.roadnameparser.WrangleRoadInfo;
import solvedex.filemanager.roadnameparser.WrangleUSRoadInfo;
import solvedex.gcfreader.Downloader;
import solvedex.gcfreader.extensions.wellalin.TrafficServerRoadSearchEngine;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class WVDOHRoadSearchEngine implements RoadSearchEngine, Function<String,RoadSystemInfo> {
	private WVDOHGisSearch gis = new WVDOHGisSearch();
	/**
	 * This is set by init and is null until then.
	 */
	private GCFileManagerCurrentProject currentProject;

	@Override
	public void init(GCFileManagerCurrentProject currentProject) {
		this.currentProject = currentProject;
	}
	
	@Override
	public void search(RoadInformationSearchedItems searchedItems) throws Exception {
		final String uri = gis.getRouteUri(searchedItems.roadInfo);
		// A null URI means the road info cannot be queried, so the found items are left unset.
		if (uri == null) return;
		
		final File toFile = currentProject.getTempDir().newFile("wv_gis_", "geojson");
		final Downloader.DownloadResult response = currentProject.getEngine().newDownloader().download(uri, 10, toFile, Downloader.TreatToFile.filepath, true);
		// When nothing was downloaded, no items are set and the temp file is simply deleted.
		if (response.didDownload) {
			try {
				final GeoJSONFeatureCollection features = GeoJSONParser.parseFeatureCollection(toFile);
				searchedItems.setFoundItems(features);
			} catch (Exception e) {
				final String error = scrapeErrorMessage(toFile);
				final File errFile = new File(toFile.getAbsolutePath() + ".txt");
				saveError(searchedItems, uri, error, e, errFile);
				
				if (error == null) throw e;
				throw new RuntimeException(error, e);
			}
		}
		
		toFile.delete();
	}

	private void saveError(RoadInformationSearchedItems searchedItems, final String uri, final String error, Exception e, File errFile) throws IOException {
		// The lines are written in order: the URI, the road info from the complex formatter, the
		// scraped error (which may be null), the exception class and its message.
		List<String> errorInfo = new ArrayList<>();
		errorInfo.add(uri);
		errorInfo.addAll(RoadInformationFormatter.complex.toLines(searchedItems.roadInfo));
		errorInfo.add(error);
		errorInfo.add(e.getClass().getName());
		errorInfo.add(e.getMessage());
		
		CopyUtils.storeStrings(errorInfo, errFile);
	}

	/*
	 * Extracts the server's error message from either a JSON error body
	 * or an HTML error page.
	 */
	private String scrapeErrorMessage(final File f) throws Exception {
		final List<String> lines = CopyUtils.loadStrings(f);
		if (lines.size() == 0) return null;
		// A first line starting with "{" is read as JSON of the form {"error":{"message":...}}.
		// Null is returned if the object or "error" is missing.
		if (lines.get(0).startsWith("{")) {
			final Map obj = JSONUtils.fileToJSONObj(f);
			if (obj == null) return null;
			final Map error = (Map)obj.get("error");
			if (error == null) return null;
			final String message = (String)error.get("message");
			final List details = (List)error.get("details");
			
			return message;
		}
		
		// In an HTML page, the trimmed line right after the first line holding the errorLabel
		// paragraph is returned. Null is returned if there is no marker or it sits on the last
		// line.
		boolean useThisLine = false;
		for (final String line : lines) {
			if (useThisLine) return line.trim();
			if (line.contains("<p class=\"errorLabel\">")) useThisLine = true;
		}
		
		return null;
	}
	
	@Override
	public RoadSystemInfo[] getWKRoadSystems() {
		return WVSignSystemCode.values();
	}
	
	@Override
	public String getDescription() {
		return "wv us";
	}
	
	@Override
	public String toString() {
		return getDescription() + " " + "https://gis.transportation.wv.gov";
	}

	@Override
	public RoadInformation getRoadInformation(final String stdRouteID) {
		final CompactRoadInformationFormatter f = new CompactRoadInformationFormatter();
		// This engine is passed as the Function the compact formatter uses to turn system prefixes
		// into WVSignSystemCode values.
		return f.convert(stdRouteID, this);
	}

	@Override
	public List<RoadInformation> getRouteIDs(final RoadInformation.RoadInformationLocalGovernment region) throws Exception {
		final List<RoadInformation> result = new ArrayList<>();
		final HashSet<String> uniqueRoutes = new HashSet<>();
		
		final WVSignSystemCode fromSystem = null;
		final String uri = gis.getRoutesInRegionUri(region.ID, fromSystem);
		if (uri == null) return result;
		
		// The region name goes into the temp file prefix so each region's download is
		// identifiable.
		final File toFile = currentProject.getTempDir().newFile("wv_gis_" + region.Name + "_", "geojson");
		final Downloader.DownloadResult response = currentProject.getEngine().newDownloader().download(uri, 10, toFile, Downloader.TreatToFile.filepath, true);
		if (response.didDownload) {
			// Unlike search, a parse failure here propagates with no error scraping.
			final GeoJSONFeatureCollection features = GeoJSONParser.parseFeatureCollection(toFile);
			
			for (final GeoJSONFeature f : features) {
				final String WV_ROUTE_ID = f.properties.getString("ROUTE_ID");
				// Features without ROUTE_ID are skipped. Several features with the same compact
				// route ID, such as segments of one road, yield a single entry, and the first one
				// wins.
				if (WV_ROUTE_ID != null) {
					final RoadInformationPlusRouteID roadInfo = toRoadInformation(region, WV_ROUTE_ID);
					if (uniqueRoutes.contains(roadInfo.getRouteID())) continue;
					uniqueRoutes.add(roadInfo.getRouteID());
					result.add(roadInfo.road);
				}
			}
		}
		
		return result;
	}

	@Override
	public String getIntersectionsURL(RoadInformation.RoadInformationLocalGovernment region) throws Exception {
		// A fresh delegate is made and initialised on each call.
		TrafficServerRoadSearchEngine delegate = new TrafficServerRoadSearchEngine();
		delegate.init(currentProject);
		return delegate.getIntersectionsURL(region);
	}

	private RoadInformationPlusRouteID toRoadInformation(RoadInformation.RoadInformationLocalGovernment region, String WV_ROUTE_ID) {
		final WVDOHRouteCode routeCode = new WVDOHRouteCode();
		routeCode.setFrom(WV_ROUTE_ID);
		return toRoadInformation(region, routeCode);
	}

	private RoadInformationPlusRouteID toRoadInformation(RoadInformation.RoadInformationLocalGovernment region,
			WVDOHRouteCode routeCode) {
		final RoadInformation roadInfo = new RoadInformation();
		roadInfo.stateName = "WV";
		roadInfo.localGovernment.set(region.Name, region.ID);
		// Only the system, the route number and the second number reach RoadInformation, while
		// supplementalDesignation and other are dropped. Because of that, two IDs that differ only
		// in those parts count as duplicates above.
		roadInfo.roadSystem = routeCode.systemType; 
		roadInfo.roadSystemMainID = routeCode.routeNumber;
		roadInfo.roadSystemSpurID = routeCode.routeNumber2;
		
		final String routeID = RoadInformationFormatter.compact.apply(roadInfo);
		return new RoadInformationPlusRouteID(routeID, roadInfo);
	}

	@Override
	public WrangleRoadInfo getWrangleRoadInfo() {
		return new WrangleUSRoadInfo();
	}

	@Override
	public RoadSystemInfo apply(final String systemIDUppercase) {
		for (final WVSignSystemCode wvSystem : WVSignSystemCode.values())
			if (wvSystem.match(systemIDUppercase))
				return wvSystem;
		return null;
	}
}
