/*
 * Looks up roads and routes through a traffic server for the current project. Each lookup builds
 * an addressing helper from the project's traffic configuration, downloads the GeoJSON reply into
 * a temp file named after the service ID, and then parses that file. Route IDs are decoded locally
 * by GetAURoadSystemInfo with no server call. init must run first, because every other method
 * reads the project it stores.
 */
package solvedex.gcfreader.extensions.wellalin;

import com.vaultagemedia.io.json.GeoJSONAbstractType;
import com.vaultagemedia.io.json.GeoJSONFeature;
import com.vaultagemedia.io.json.GeoJSONFeatureCollection;
import com.vaultagemedia.io.json.GeoJSONParser;

import solvedex.domod.TrafficServerAddressingHelper;
import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.filemanager.roadnameparser.CompactRoadInformationFormatter;
import solvedex.filemanager.roadnameparser.RoadInformation;
import solvedex.filemanager.roadnameparser.RoadInformationSearchedItems;
import solvedex.filemanager.roadnameparser.RoadSearchEngine;
import solvedex.filemanager.roadnameparser.RoadSystemInfo;
import solvedex.filemanager.roadnameparser.WKRoadSystemAUEnum;
import solvedex.filemanager.roadnameparser.WrangleAURoadInfo;
import solvedex.filemanager.roadnameparser.WrangleRoadInfo;
import solvedex.gcfreader.Downloader;
import solvedex.gcfuri.drivers.GCFReaderWebLoader;
import solvedex.traffic.formats.ChannelDirEnum;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class TrafficServerRoadSearchEngine implements RoadSearchEngine{
	private GCFileManagerCurrentProject currentProject;
	
	@Override
	public void init(GCFileManagerCurrentProject p) {
		this.currentProject = p;
	}
	
	private String getServiceID() {
		return currentProject.getEngine().config.getGCTraffic().serviceID;
	}
	
	private TrafficServerAddressingHelper createTrafficServerAddressingHelper() {
		return currentProject.getEngine().config.getGCTraffic().newTrafficServerAddressingHelper();
	}

	/**
	 * Creates a temp file with the prefix <serviceID>_gis_ and the geojson extension.
	 */
	private File newTempFileGeoJSON() throws IOException {
		return currentProject.getTempDir().newFile(getServiceID()+"_gis_", "geojson");
	}
	
	@Override
	public void search(RoadInformationSearchedItems searchedItems) throws Exception {
		TrafficServerAddressingHelper ts = createTrafficServerAddressingHelper();
		GCFReaderWebLoader webloader = currentProject.getEngine().createGCFReaderWebLoader();
		File toFile = newTempFileGeoJSON();
		
		CompactRoadInformationFormatter fmt = new CompactRoadInformationFormatter();
		String routeID = fmt.apply(searchedItems.roadInfo);
		
		String uri = ts.getRoute(routeID).toString();
		Downloader.DownloadResult response = currentProject.getEngine().newDownloader(webloader).download(uri, 10, toFile, Downloader.TreatToFile.filepath, true);
        if(response.didDownload) {
        	GeoJSONAbstractType geo = GeoJSONParser.parse(toFile);
        	if (geo.featureOrCollection()) {
        		// The cast passes through Object because the parsed type is not declared as a
        		// feature.
        		searchedItems.setFoundItem((GeoJSONFeature)(Object)geo);
        	}else {
        		searchedItems.setFoundItems((GeoJSONFeatureCollection)(Object) geo);
        	}

    	 }
		
	}

	@Override
	public List<RoadInformation> getRouteIDs(RoadInformation.RoadInformationLocalGovernment region) throws Exception {
		TrafficServerAddressingHelper ts = createTrafficServerAddressingHelper();
		String uri = ts.getRoutesInRegion(region.Name).toString();
		
		GCFReaderWebLoader webloader = currentProject.getEngine().createGCFReaderWebLoader();
		File toFile = newTempFileGeoJSON();
		
		Downloader.DownloadResult response = currentProject.getEngine().newDownloader(webloader).download(uri, 10, toFile, Downloader.TreatToFile.filepath, true);
		
		List <RoadInformation> result=new ArrayList<>();
		GeoJSONFeatureCollection features=null;
        if(response.didDownload) {
        	try {
				 features = GeoJSONParser.parseFeatureCollection(toFile);
				 for (GeoJSONFeature f : features) {
					 RoadInformation ri=getRoadInfo.getRoadInformation(f.properties.getString("sourceid"));
					 ri.localGovernment.copyFrom(region);
					 ri.direction = ChannelDirEnum.values()[f.properties.getInt("dir")];
					 result.add(ri);
				 }
			} catch (Exception e) {
                currentProject.handleException(e);
			}
   	 	}
		
		return result;
	}

	@Override
	public String getIntersectionsURL(RoadInformation.RoadInformationLocalGovernment region) throws Exception {
		TrafficServerAddressingHelper ts = createTrafficServerAddressingHelper();
		String uri = ts.getIntersectionsInRegion(region.Name).toString();
		return uri;
	}

	@Override
	public RoadSystemInfo[] getWKRoadSystems() {
		return WKRoadSystemAUEnum.values();
	}

	/**
	 * Shared decoder used both here and by getRouteIDs.
	 */
	public final GetAURoadSystemInfo getRoadInfo = new GetAURoadSystemInfo();
	
	@Override
	public RoadInformation getRoadInformation(String routeID) {
		return getRoadInfo.getRoadInformation(routeID);
	}

	@Override
	public String getDescription() {
		return getServiceID();
	}

	@Override
	public WrangleRoadInfo getWrangleRoadInfo() {
		return new WrangleAURoadInfo();
	}

static class GCUri {
	public String get(String regionName) {
		String cql_filter = "regionname='" + regionName + "'";
		String layerName = "gctraffic%3A1649096754497_vic_au_segments";
		int maxFeatures = 50;
		return "https://map-server.example/geoserver/gctraffic/ows?service=WFS&version=1.1.0&request=GetFeature&typeName="+layerName+"&maxFeatures="+maxFeatures+"&outputFormat=application%2Fjson&cql_filter="+cql_filter;
	}
}

/**
 * apply decodes a route ID and returns only its road system.
 */
static class GetAURoadSystemInfo implements Function<String, RoadSystemInfo>{

	@Override
	public RoadSystemInfo apply(String routeID) {
		RoadInformation ri = getRoadInformation(routeID);
		return ri.roadSystem;
	}

	/**
	 * IDs of 2 to 5 characters are read as a system letter, an optional hyphen and a number:
	 * "M-80" gives M with 80, and "A10" gives A with 10. A non-numeric remainder such as "AB", or
	 * a length outside that range, falls back to Local with the whole ID as its name.
	 */
	private RoadInformation getRoadInformation(String routeID) {
		RoadInformation ri = new RoadInformation();
		if (routeID.length()>=2 && routeID.length()<=5) {
			String firstChar=routeID.substring(0,1);
			int posNumber=1;
			if (routeID.charAt(1)=='-') posNumber=2;
			try {
				ri.roadSystemMainID=Integer.parseInt(routeID.substring(posNumber));
				ri.roadSystem=WKRoadSystemAUEnum.get(firstChar);
			}catch (Exception e) {
				ri.roadSystemOther.Name = routeID;
				ri.roadSystem = WKRoadSystemAUEnum.Local;
			}		
		}else {
			ri.roadSystemOther.Name = routeID;
			ri.roadSystem = WKRoadSystemAUEnum.Local;
		}
		return ri;
	}
	
}

}
