/*
 * Builds a zip of project photos for every input file that has an image. Files without an image
 * are dropped, and the rest are sorted by time. The sorted list then feeds four outputs: an
 * index.html page with one numbered section per photo, a map.html and its point file from
 * SimpleMapWriter, and a coordinates.json GeoJSON of the points joined by time-labelled lines.
 * Every generated file and every image is collected in one list and zipped into the result file.
 * FilePlusCoordinates carries the per-photo data between these steps and gives SortByTime and the
 * printers a time and a coordinate.
 */
package solvedex.gcfreader.exports.multi;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.domod.DecimalFormatEnum;
import solvedex.domod.RawTrafficDataHeaderFunctionEnum;
import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcfreader.SimpleMapWriter;
import solvedex.gcfreader.exports.FileExportContext;
import solvedex.gcfuri.protocol.GeoJSONPrinter;
import solvedex.traffic.formats.CoordinateObject;
import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataStation;
import solvedex.traffic.formats.TimedObject;
import solvedex.traffic.formats.operators.SortByTime;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class ExportProjectPhotosHTML extends MultiFileExport {

	@Override
	public String getId() {
		return "html_projectphotos";
	}

	@Override
	public String getDescription() {
		return "Project Photos";
	}

	@Override
	public String getOrigin() {
		return null;
	}
	
	@Override
	public String getExt() {
		return WKFileExportFormatEnum.zip.name();
	}
	
	@Override
	public FileExportMainDataEnum getMainData() {
		return FileExportMainDataEnum.header;
	}
	
	@Override
	protected File doExport(FileExportContext context, Iterable<MultiFileExportData> data, File toDir, MultiFileExportCallback callback) throws Exception {
		// Produces the title shown under each photo and stored as the GeoJSON "label" property.
		Function<RawTrafficDataHeader, String> label = RawTrafficDataHeaderFunctionEnum.StationRoadUrbanAreaLabel;
		
		//keep only files that have an image, prepare for export
		ArrayList<FilePlusCoordinates> filesPlusCoords = new ArrayList<>();
		for(MultiFileExportData f : data) {
			FilePlusCoordinates d = new FilePlusCoordinates(f.header());
			// The context decides which image belongs to a file; a null result means the file is
			// left out of the page, the map, the GeoJSON and the zip.
			d.imgFile = context.getFileHasImageFunction().apply(f);
			if (d.imgFile != null) {
				d.stationID = f.getStationID();
				// The View link exists only when the context supplies a base address; with base
				// "B" and station "S1" the link is "B/station/S1".
				if (context.getGCTraffic() != null) {
					d.GCTraffic = context.getGCTraffic() + "/station/" + d.stationID;
				}
				d.title = label.apply(f.header());
				// The time comes from the file name, not the header, and it is what SortByTime
				// orders on and what every timestamp below shows.
				d.time = f.fileName.getTime();
				filesPlusCoords.add(d);
			}
		}
		//sort the data by time
		SortByTime.sort(filesPlusCoords);
				
		// A missing or unreadable stylesheet is not fatal: an empty list still yields an empty
		// style block in the page.
		List<String> css = null;
		try {
			css = CopyUtils.loadStrings(context.getWebLocalFiles().getCBIncludes("export-html_projectphotos.css"));
		}
		catch(Exception e) {
			//stylesheet not available, continue without styles
			css = new ArrayList<>();
		}
		
		List<String> html = toHTML(context.getProjectTitle(), css, filesPlusCoords);
		File htmlFile = super.newFile(toDir, "index.html");
		CopyUtils.storeStrings(html, htmlFile);
		
		// Archive contents in order: the page, each photo in time order, then the map point file,
		// the map page and coordinates.json.
		ArrayList<File> files = new ArrayList<>();
		files.add(htmlFile);
		for(FilePlusCoordinates f : filesPlusCoords) {
			files.add(f.imgFile);
		}
		
		//create the HTML map
		File mapFile = super.newFile(toDir, "map.html");
		// The options are filled in before printPointsAsLinearSequence is called, so the map is
		// written with these target files and templates.
		SimpleMapWriter mapwriter = new SimpleMapWriter(null, null);
		mapwriter.options.outputGeoJSON = super.newFile(toDir, "surveypoints.json");
		mapwriter.options.templateHTML = context.getWebLocalFiles().getSurveySequenceMap();
		mapwriter.options.templateResDir = context.getWebLocalFiles().getMapsDir();
		mapwriter.options.setImageFinder(true, new FindImageFromHeader(), null, null);
		// Stations are passed in the sorted order, so the map sequence follows the photos in time.
		mapwriter.printPointsAsLinearSequence(null, toStations(filesPlusCoords), mapFile);
	
		files.add(mapwriter.options.outputGeoJSON);
		files.add(mapFile);
		
		File geoJSON = super.newFile(toDir, "coordinates.json");
		printGeoJSON(geoJSON, filesPlusCoords);
		files.add(geoJSON);
		
		File result = super.newFile(toDir);
		
		super.zip(files, result, false);
		
		return result;
	}
	
	/**
	 * Takes the station object from each header, keeping the list order, so the result is one
	 * station per photo.
	 */
	private List<RawTrafficDataStation> toStations(List<FilePlusCoordinates> filesPlusCoords) {
		ArrayList<RawTrafficDataStation> result = new ArrayList<>();
		for(FilePlusCoordinates f : filesPlusCoords) {
			result.add(f.header.S);
		}
		return result;
	}

	/**
	 * Writes one point feature per photo, then one line feature per consecutive pair, so n photos
	 * give n-1 lines named Line_1 to Line_(n-1).
	 */
	private void printGeoJSON(File geoJSON, List<FilePlusCoordinates> filesPlusCoords) throws Exception{
		GeoJSONPrinter printer = new GeoJSONPrinter(geoJSON);
		try {
			for(FilePlusCoordinates f : filesPlusCoords) {
				Map<String, Object> properties = new HashMap<>();
				// Date and time are split into two properties from the same millisecond timestamp.
				properties.put("date", RawFmtUtils.ISO8601_DATEONLY_format(f.getTime()));
				properties.put("time", RawFmtUtils.ISO8601_TIMEONLY_format(f.getTime()));
				
				properties.put("image", f.imgFile.getName());
				properties.put("label", f.title);
				properties.put("stationid", f.stationID);
				printer.printFeature(f.stationID, 
						f.getCoordinate().getLatitude(), f.getCoordinate().getLongitude(), 
						properties);
			}
			
			//connect consecutive points with lines, labelled with the minutes between them
			for (int i = 1; i < filesPlusCoords.size(); i++) {
				FilePlusCoordinates from = filesPlusCoords.get(i-1);
				FilePlusCoordinates to = filesPlusCoords.get(i);
				Map<String, Object> properties = new HashMap<>();
				// Integer division truncates toward zero: a 150000 ms gap gives 2 minutes, and a
				// gap under 60000 ms gives 0.
				properties.put("minutes", (to.getTime() - from.getTime()) / (60*1000));				
				printer.printLineFeature("Line_"+i, from.getCoordinate(), to.getCoordinate(), properties);
			}
			
			
		}
		finally {
			// Closing in finally releases the output file even when a feature fails to print.
			printer.close();
		}
	}

	/**
	 * Returns the page as lines. The style lines are inserted verbatim, and the photo sections
	 * keep the iteration order of filesPlusCoords.
	 */
	private List<String> toHTML(String projectTitle, List<String> styles, Iterable<FilePlusCoordinates> filesPlusCoords) {
		ArrayList<String> result = new ArrayList<>();
		result.add("<html>");
		result.add("  <head>");
		result.add("    <style>");
		for(String l : styles) {
			result.add(l);
		}
		result.add("    </style>");
		result.add("  </head>");
		result.add("<body>");
		int index = 1;
		// Headings start at 1, so the third photo in time order is headed "3. name".
		result.add("<h1>" + escapeHtml(projectTitle) + "</h1>");		
		result.add("<a href=\"map.html\">Map</a><br />");
		for(FilePlusCoordinates f : filesPlusCoords) {
			result.add("<h2>" + index +". " + escapeHtml(f.imgFile.getName()) + "</h2>");
			index++;
			
			result.add("<div class=\"coordsdiv\">");
			result.add(RawFmtUtils.ISO8601_MSECS_format(f.getTime()) + "<br />");
			// Coordinates come from the header's station point, the same point getCoordinate
			// returns for the GeoJSON.
			result.add(DecimalFormatEnum.df5.apply(f.header.S.SG.point.getLatitude()) + ", " + DecimalFormatEnum.df5.apply(f.header.S.SG.point.getLongitude()));
			
			if (f.GCTraffic != null) {
				result.add(" <a target=\"_blank\" href=\"" + escapeHtml(f.GCTraffic) +"\">" + "View" + "</a>");
			}
			result.add("</div>");

			result.add("<div class=\"imgdiv\">");
			// The image is referenced by its bare file name, the same name stored in the GeoJSON
			// "image" property.
			result.add("<img src=\""+ escapeHtml(f.imgFile.getName()) +"\" />" + "<br />");
			result.add("<strong>" + escapeHtml(f.title)  +"</strong>" + "<br />");
			
			result.add("</div>");
		}
		
		result.add("</body>");
		result.add("</html>");
		
		return result;
	}

	/**
	 * Replaces the five HTML-special characters with entities, for example a<"b" becomes
	 * a&lt;&quot;b&quot;; null input returns null.
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	
	static class FindImageFromHeader implements Function<String,URI> {
		@Override
		public URI apply(String name) {
			return null;
		}
	}
	
	/**
	 * Per-photo record built in doExport. The header is fixed at construction, and the other
	 * fields are filled in only for files that have an image.
	 */
	static class FilePlusCoordinates implements TimedObject, CoordinateObject {
		File imgFile;
		long time;
		final RawTrafficDataHeader header;
		String title;
		String stationID;
		public String GCTraffic;

		
		private FilePlusCoordinates(RawTrafficDataHeader hdr) {
			header = hdr;
		}
		
		@Override
		public long getTime() {
			return time;
		}

		@Override
		public LatLongCoordinate getCoordinate() {
			// Reads the point from the header on each call instead of storing a copy.
			return header.S.SG.point;
		}
	}

}
