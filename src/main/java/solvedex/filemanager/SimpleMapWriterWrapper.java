/*
 * Builds the project's HTML and GeoJSON maps by setting up a new SimpleMapWriter on every call and
 * handing it to one of that writer's print or load methods. Each public method starts from
 * createSimpleMapWriter for the common settings, then picks a template page and a GeoJSON output
 * path from the web-local files and the current project's key files. Methods that write an HTML
 * file create its parent directories first. No writer is kept between calls; the only state held
 * is the GCFileManager these settings are read from.
 */
package solvedex.filemanager;

import com.vaultagemedia.io.json.GeoJSONFeature;
import com.vaultagemedia.io.json.GeoJSONFeatureCollection;

import solvedex.gcfreader.SimpleMapWriter;
import solvedex.gcfreader.config.GC_Traffic_Config;
import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataStation;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class SimpleMapWriterWrapper
{
	private final GCFileManager gcfm;
	
	public SimpleMapWriterWrapper(GCFileManager parent) { gcfm = parent; }
	
	/**
	 * Common setup for every map: the constructor gets the no-project map and not-signed-in
	 * resources, and the template directory and both debug flags are read from the engine config
	 * on each call.
	 */
	private SimpleMapWriter createSimpleMapWriter() {
		SimpleMapWriter mapMaker = gcfm.engine.newSimpleMapWriter(
				gcfm.webLocalFiles().getNoProjectMap(),
				gcfm.webLocalFiles().getNotSignedIn());
		
		mapMaker.options.templateResDir = gcfm.webLocalFiles().getMapsDir();
		mapMaker.options.showDebug = gcfm.engine.config.debug.showMapDebug;
		mapMaker.options.doAlertCallbackHTMLOrJSON = gcfm.engine.config.debug.useMapCallbackHTMLOrJSON;
		return mapMaker;
	}

	public SimpleMapWriter.PrintPointsResponse printProjectMapAsSequence(
			String vehicleID,
			long date,
			List<RawTrafficDataStation> stns) throws Exception
	{
		// Formatting 0 would still give an epoch-based day, so the next line swaps in "NONE" and
		// an undated sequence gets its own file names.
		String dateYYYYMMDD = RawFmtUtils.simpleDateFormat("yyyyMMdd").format(date);
		if (date == 0l) dateYYYYMMDD = "NONE";
		
		File htmlFile = gcfm.getCurrentProject().getKeyFiles().getSurveySequenceHTML(vehicleID, dateYYYYMMDD);
		// The return value of mkdirs is ignored; if the folder can't be made, the failure shows up
		// only when the writer tries to create the file.
		htmlFile.getParentFile().mkdirs();
		
		SimpleMapWriter mapMaker = createSimpleMapWriter();
		mapMaker.options.templateHTML = gcfm.webLocalFiles().getSurveySequenceMap();
		mapMaker.options.outputGeoJSON = gcfm.getCurrentProject().getKeyFiles().getSurveySequenceGeoJSON(vehicleID, dateYYYYMMDD);

		SimpleMapWriter.PrintPointsResponse response = mapMaker.printPointsAsLinearSequence(vehicleID, stns, htmlFile);
		// The response carries the caller's raw date back, so an undated run reports 0 rather than
		// "NONE".
		response.date = date;
		return response;
	}

	public SimpleMapWriter.PrintMapResponse printLocateRoadsMap(Iterable<GeoJSONFeature> roads) throws Exception
	{
		File htmlFile = gcfm.getCurrentProject().getKeyFiles().getLocateRoadsHTML();
		htmlFile.getParentFile().mkdirs();

		SimpleMapWriter mapMaker = createSimpleMapWriter();
		mapMaker.options.templateHTML = gcfm.webLocalFiles().getLocateRoadsMap();
		mapMaker.options.outputGeoJSON = gcfm.getCurrentProject().getKeyFiles().getLocateRoadsGeoJSON();

		return mapMaker.printLocateRoadsMap(htmlFile, roads);
	}

	/**
	 * This uses the same HTML and GeoJSON paths as printLocateRoadsMap, so whichever of the two
	 * runs last overwrites the other's output.
	 */
	public SimpleMapWriter.PrintMapResponse printRoadsMap(Iterable<GeoJSONFeatureCollection> roads, LatLongCoordinate center) throws Exception
	{
		File htmlFile = gcfm.getCurrentProject().getKeyFiles().getLocateRoadsHTML();
		htmlFile.getParentFile().mkdirs();

		SimpleMapWriter mapMaker = createSimpleMapWriter();
		mapMaker.options.templateHTML = gcfm.webLocalFiles().getLocateRoadsMap();
		mapMaker.options.outputGeoJSON = gcfm.getCurrentProject().getKeyFiles().getLocateRoadsGeoJSON();

		return mapMaker.printLines(htmlFile, roads, center);
	}

	public String printMapForHeader(RawTrafficDataHeader header) throws Exception
	{
		SimpleMapWriter mapMaker = createSimpleMapWriter();
		mapMaker.options.templateHTML = gcfm.webLocalFiles().getProjectMap();
		mapMaker.options.outputGeoJSON = gcfm.getCurrentProject().getKeyFiles().getStationMapGeoJSON();
		mapMaker.options.setShows(true, true, false, false, false, false, true, true, false);
		
		GC_Traffic_Config gcTraffic = gcfm.engine.config.getGCTraffic();
		// The default station, segment and region layers from the traffic config are copied into
		// this writer's options before the header map is loaded.
		mapMaker.options.geoserverStation.copyFrom(gcTraffic.defaultStationLayer);
		mapMaker.options.geoserverSegment.copyFrom(gcTraffic.defaultSegmentLayer);
		mapMaker.options.geoserverRegion.copyFrom(gcTraffic.defaultRegionLayer);
		return mapMaker.loadMap(header);
	}

	/**
	 * No HTML file is picked or folder created here; the map comes back as a string and the
	 * GeoJSON goes to the path the caller supplies.
	 */
	public String printMapForAllProjects(File outputGeoJSON) throws IOException
	{
		SimpleMapWriter mapMaker = createSimpleMapWriter();
		mapMaker.options.templateHTML = gcfm.webLocalFiles().getProjectMap();
		mapMaker.options.outputGeoJSON = outputGeoJSON;
		mapMaker.options.setShows(false, false, true, true, false, false, true, false, false);
		return mapMaker.loadMapAsString();
	}

	public String printPoint(String label, LatLongCoordinate coordinate, String stationGeoJSONURL) throws Exception
	{
		SimpleMapWriter mapMaker = createSimpleMapWriter();
		mapMaker.options.geoserverStation.setGeoJSON(stationGeoJSONURL);
		mapMaker.options.templateHTML = gcfm.webLocalFiles().getProjectMap();
		mapMaker.options.outputGeoJSON = gcfm.getCurrentProject().getKeyFiles().getRegionMapGeoJSON();
		// The third show flag is on only when a station GeoJSON URL was given, so a null URL
		// leaves that layer hidden.
		mapMaker.options.setShows(false, true, stationGeoJSONURL != null, false, false, false, true, true, false);
		return mapMaker.loadMap(label, coordinate);
	}
}
