/*
 * Runs one export of each family through the engine's exporter and checks the written output, line
 * by line or by key parts. Single-file exports use ExportLookupTest.export on the file from s1;
 * multi-file exports build a project of two stations with twoStations and export all its files
 * with exportAll. The engine and traffic file come from ExportLookupTest, whose startEngine runs
 * first. The file's three vehicles, at speeds 42, 57.5 and 61 with classes 1, 1 and 3, one a
 * minute from the start of the hour, drive most expected values.
 */
package solvedex.gcfreader.exports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static solvedex.gcfreader.exports.ExportLookupTest.engine;
import static solvedex.gcfreader.exports.ExportLookupTest.export;
import static solvedex.gcfreader.exports.ExportLookupTest.trafficFile;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import solvedex.gcfreader.GCFReaderExporter;
import solvedex.gcfreader.ImportFileResult;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;

/**
 * One export of each family, looked up by its key through the engine as the export dialog does:
 * single-file exports on the traffic file of ExportLookupTest, multi-file exports on all files of
 * a project.
 */
class ExportFamiliesTest {

	@BeforeAll
	static void startEngine() throws Exception {
		// The engine is the one ExportLookupTest starts, shared through its static field.
		ExportLookupTest.startEngine();
	}

	/** ExportLookupTest's file with speed and class, on Main Rd at -37.8,144.9. */
	static RawTrafficDataPlusFilename s1(Path dir) throws Exception {
		// ExportLookupTest's traffic file with speed and class fields, given a position and two
		// labels here.
		RawTrafficDataPlusFilename f = trafficFile(dir, VehicleFieldsEnum.speed, VehicleFieldsEnum.vclass);
		// Stored latitude first; the map exports below write longitude first.
		f.data.header.S.SG.point.setLatLng(-37.8, 144.9);
		f.data.header.S.SL.addStationLabel(StationLabelElementField.pathname, "Main Rd");
		f.data.header.S.SL.addStationLabel(StationLabelElementField.description, "O'Brien corner");
		return f;
	}

	/**
	 * Project "Counts" (client project 4321) holding S1 and the same vehicles as station S2 at
	 * -37.9,145.1, whose TIS site number is 77.
	 */
	static long twoStations(Path dir) throws Exception {
		// S2 holds the same vehicles as S1 but a new station ID, position and file name, so the
		// two imports are separate files.
		RawTrafficDataPlusFilename s2 = trafficFile(dir, VehicleFieldsEnum.speed, VehicleFieldsEnum.vclass);
		s2.data.header.S.SI.set("S2");
		s2.data.header.S.SG.point.setLatLng(-37.9, 145.1);
		// The TIS site number for S2, kept as a label of another system; the TIS delivery reads
		// it.
		s2.data.header.S.SL.addOtherSystemStationLabel("tis_site_xn_route", "77");
		s2.fileName = RawTrafficDataFilename.create("S2", RawFmtUtils.newGregorianCalendar(s2.data.header.S.SR.getStartTime()), 1);
		// "4321" is the client project number, which the TIS delivery puts in its file names.
		long id = engine.createProject(-1, 0, "Counts", null, System.currentTimeMillis(), null, 0, 0, 0, 0, null, "4321", null, null)
				.info().getGCProjectID();
		for (RawTrafficDataPlusFilename f : List.of(s1(dir), s2))
			assertEquals(ImportFileResult.Status.success, engine.importFile.toProject(id, f.data, f.fileName, true).status);
		return id;
	}

	static File exportAll(long projectID, String key, String param, Path out) throws Exception {
		Files.createDirectories(out);
		// Looks up the export by its key and parameter string, writing into out.
		GCFReaderExporter exporter = engine.newExporter(projectID, key, param, null, out.toFile(), null, null, null);
		exporter.setExternalConnections(null, null);
		// Returns the one file written for the whole project.
		return exporter.exportAllFilesInProject();
	}

	@Test
	void stationMapsPlaceEveryStationOfTheProject(@TempDir Path dir) throws Exception {
		long id = twoStations(dir);

		// KML: the project's title, one placemark per station with its road and description
		Element kml = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(exportAll(id, "kml_gcfheaders", null, dir.resolve("kml"))).getDocumentElement();
		// The first name element is the project title.
		assertEquals("Counts", kml.getElementsByTagName("name").item(0).getTextContent());
		Map<String, String> placemarks = new TreeMap<>();
		NodeList marks = kml.getElementsByTagName("Placemark");
		for (int i = 0; i < marks.getLength(); i++) {
			Element p = (Element) marks.item(i);
			// Keyed by placemark ID: coordinates, a space, then the description, which joins the
			// path name and description with <br /> and is empty for S2.
			placemarks.put(p.getAttribute("id"), p.getElementsByTagName("coordinates").item(0).getTextContent().trim() + " "
					+ p.getElementsByTagName("description").item(0).getTextContent());
		}
		assertEquals(Map.of("S1", "144.9,-37.8,0.0 Main Rd<br />O'Brien corner", "S2", "145.1,-37.9,0.0 "), placemarks);

		// GeoJSON: a point feature per file, longitude first
		JSONObject json = (JSONObject) new JSONParser().parse(Files.readString(exportAll(id, "geojson_gcfheaders", null, dir.resolve("json")).toPath()));
		Map<Object, Object> points = new TreeMap<>();
		for (Object o : (JSONArray) json.get("features")) {
			JSONObject f = (JSONObject) o;
			// Each feature's file_name is its station ID followed by the start time and the
			// "_1.txt" ending.
			assertEquals(f.get("id") + "_202403050800_1.txt", ((JSONObject) f.get("properties")).get("file_name"));
			points.put(f.get("id"), ((JSONObject) f.get("geometry")).get("coordinates"));
		}
		assertEquals(Map.of("S1", List.of(144.9, -37.8), "S2", List.of(145.1, -37.9)), points);
	}

	@Test
	void sqlExportsPassTheValuesAsStatementParameters(@TempDir Path dir) throws Exception {
		List<String> sql = Files.readAllLines(export("databasesql", s1(dir), dir.resolve("one")).toPath());
		// The insert is prepared once with five typed parameters, and each vehicle becomes an
		// EXECUTE with its values.
		assertTrue(sql.contains("PREPARE gc_vehicle_ins2 (VARCHAR, TIMESTAMP(3), DOUBLE PRECISION, DOUBLE PRECISION, DOUBLE PRECISION) AS INSERT INTO gc_vehicle "
				+ "(fileid, \"time\", \"channel\", \"speed\", \"vclass\") VALUES ($1, $2, $3, $4, $5);"), String.join("\n", sql));
		// Whole speeds are written without decimals, so 42 but 57.5.
		assertEquals(List.of("EXECUTE gc_vehicle_ins2 ('S1_202403050800_1', '2024-03-05 08:00:00.000', 1, 42, 1);",
				"EXECUTE gc_vehicle_ins2 ('S1_202403050800_1', '2024-03-05 08:01:00.000', 1, 57.5, 1);",
				"EXECUTE gc_vehicle_ins2 ('S1_202403050800_1', '2024-03-05 08:02:00.000', 1, 61, 3);"),
				sql.stream().filter(l -> l.startsWith("EXECUTE gc_vehicle")).toList());
		// text values are quoted with their quotes doubled
		assertTrue(sql.contains("SL S,0,description,O''Brien corner"), String.join("\n", sql));

		// all files of a project in one script, with the export's options: here no vehicle rows
		String all = Files.readString(exportAll(twoStations(dir), "sql_multi", "VV=false", dir.resolve("all")).toPath());
		// Splitting on the file insert gives one more piece than there are inserts: three pieces,
		// two files.
		assertEquals(2, all.split("\nEXECUTE gc_file_ins").length - 1, all);
		assertTrue(all.contains(" ('S1_202403050800_1', 'S1', ") && all.contains(" ('S2_202403050800_1', 'S2', "), all);
		// VV=false drops every vehicle statement, the PREPARE included.
		assertFalse(all.contains("gc_vehicle"), all);
	}

	@Test
	void speedStatisticsReportSummarisesTheVehicles(@TempDir Path dir) throws Exception {
		String html = Files.readString(export("html_mte_speedstatistics", s1(dir), dir.resolve("out")).toPath());

		assertTrue(html.contains("<tr><th>Station ID:</th><td>S1</td></tr>"), html);
		// Of the three vehicles only 61 exceeds the 60 km/h limit: 1 of 3 is 33.33%.
		assertTrue(html.contains("<strong>Vehicles</strong> = <span>3</span>"), html);
		assertTrue(html.contains("<strong>Posted speed limit</strong> = <span>60</span> km/h, <strong>Exceeding</strong> = <span>1 (33.33%)</span>"), html);
		// Mean (42 + 57.5 + 61) / 3 = 160.5 / 3 = 53.5; the median is the middle speed, 57.5.
		assertTrue(html.contains("<strong>Maximum</strong> = <span>61.0</span> km/h, <strong>Minimum</strong> = <span>42.0</span> km/h, "
				+ "<strong>Mean</strong> = <span>53.5</span> km/h"), html);
		assertTrue(html.contains("<strong>Median</strong> = <span>57.50</span>"), html);
		// the 50 to 60 km/h bin holds one vehicle of three
		assertTrue(html.contains("<td> 50 - <strong> 60</strong></td>\n<td>      1 33.33%</td>"), html);
	}

	@Test
	void hourlyClassCsvMergesTheFilesOfTheProject(@TempDir Path dir) throws Exception {
		// nullrecords=false leaves only the hour that has vehicles, one row per station.
		List<String> csv = Files.readAllLines(exportAll(twoStations(dir), "csv_hourlyclassbydir", "nullrecords=false", dir.resolve("out")).toPath());

		assertTrue(csv.get(0).startsWith("\"Date\",\"StationID\",\"Direction\",\"Hour\",\"Class_0_Volume\",\"Class_1_Volume\","), csv.get(0));
		// per station and direction: classes 0 to 12, then lengths 0 to 4
		assertEquals(List.of("\"2024-03-05\",\"S1\",\"N\",\"8\",\"0\",\"2\",\"0\",\"1\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"3\",\"0\",\"0\",\"0\",\"0\"",
				"\"2024-03-05\",\"S2\",\"N\",\"8\",\"0\",\"2\",\"0\",\"1\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"3\",\"0\",\"0\",\"0\",\"0\""),
				csv.subList(1, csv.size()));
	}

	@Test
	void tmgMotorizedRecordsCountTheHour(@TempDir Path dir) throws Exception {
		// volume: state, functional class, station, direction north and lane 1, 24-03-05, a Tuesday, 24 hours
		String vol = "30000S1    112403053" + "00000".repeat(8) + "00003" + "00000".repeat(15) + "0";
		assertEquals(List.of(vol), Files.readAllLines(export("tmg2016motorized", s1(dir), dir.resolve("vol")).toPath()));
		// class (2001 layout) from hourly tallies rebuilt from the vehicles: hour 8, total, then classes 1 to 13
		String cla = "C00S1    1124030508" + "00003" + "00002" + "00000" + "00001" + "00000".repeat(10);
		assertEquals(List.of(cla), Files.readAllLines(export("tmg2016cla", s1(dir), dir.resolve("cla")).toPath()));
	}

	@Test
	void temporoGraphicalPageDrawsEachHourAsSvg(@TempDir Path dir) throws Exception {
		// A minimal template: the head tag becomes the station ID and the result tag becomes the
		// script.
		Path template = Files.createDirectories(engine.config.getTemplateDir().toPath().resolve("html_temporographical"));
		Files.writeString(template.resolve("index.html"), "<h1><gcmicrostats:gcfhead attribute=\"SI\" /></h1>\n<gcf:result_jscript />\n");
		Files.writeString(template.resolve("index.css"), "td {}");
		Files.writeString(template.resolve("index.js"), "function initImg() {}");
		RawTrafficDataPlusFilename data = s1(dir);

		File index = export("html_temporographical", data, dir.resolve("out"));

		assertEquals(dir.resolve("out/html_temporographical/S1_202403050800_1/index.html").toFile(), index);
		// the page opens at the first hour with vehicles
		assertEquals("<h1>S1</h1><script>initImg(48000, 480, 0, \"2024-03-05_08\");</script>", Files.readString(index.toPath()));
		List<String> files = new ArrayList<>(List.of(index.getParentFile().list()));
		files.sort(null);
		// Four SVG drawings of the hour, numbered 0 to 3, next to the template's three files.
		assertEquals(List.of("0_2024-03-05_08.svg", "1_2024-03-05_08.svg", "2_2024-03-05_08.svg", "3_2024-03-05_08.svg", "index.css", "index.html", "index.js"), files);
		// least zoom: a line per vehicle, 15 pixels a minute from the hour
		String svg = Files.readString(index.toPath().resolveSibling("0_2024-03-05_08.svg"));
		int minute = 0;
		for (VehicleRec v : data.data.observations())
			assertTrue(svg.contains("<line id=\"1_" + v.getTime() + "\" stroke=\"red\" stroke-width=\"1\" x1=\"" + 15 * minute + "\" x2=\"" + 15 * minute++ + "\""), svg);
	}

	@Test
	void vicRoadsTisDeliveryZipsTheSurveysOfTheProject(@TempDir Path dir) throws Exception {
		File zip = exportAll(twoStations(dir), "vr_tis2020", "contractorid=12", dir.resolve("out"));

		// File names carry the export's own day as yyyyMMdd, so the expected names are built from
		// the current time.
		String date = "." + RawFmtUtils.simpleDateFormat("yyyyMMdd").format(System.currentTimeMillis());
		// The ZIP is named from the survey type and the client project number 4321.
		assertEquals("IND_D4321_" + date.substring(1) + ".zip", zip.getName());
		Map<String, List<String>> entries = new TreeMap<>();
		try (ZipFile z = new ZipFile(zip)) {
			for (var e : z.stream().toList())
				entries.put(e.getName(), new String(z.getInputStream(e).readAllBytes()).lines().toList());
		}
		// S1 has no TIS site number and takes 9999
		assertEquals(List.of("D4321_S77.IND" + date, "D4321_S9999.IND" + date, "TIS_GPS_IND_D4321" + date, "TIS_NOTES_IND_D4321" + date,
				"TIS_SURVEYS_IND_D4321" + date), new ArrayList<>(entries.keySet()));
		// One row per vehicle of S2, with its site number, speed and class.
		assertEquals(List.of("SITE_XN_ROUTE,LOC_LEG,DIRECTION,LANE,DATE,TIME,SPEED,CLASS,AXLES,GROUPS,WHEELBASE,RHO",
				"77,0,N,1,2024-03-05,08:00:00.000,42,1,0,0,0,", "77,0,N,1,2024-03-05,08:01:00.000,57.5,1,0,0,0,1.043478",
				"77,0,N,1,2024-03-05,08:02:00.000,61,3,0,0,0,0.983607"), entries.get("D4321_S77.IND" + date));
		List<String> gps = entries.get("TIS_GPS_IND_D4321" + date);
		assertEquals("TIS_DATA_REQUEST,CONTRACTOR_ID,SITE_XN_ROUTE,LOC_LEG,SURVEY_TYPE,DIRECTION,LATITUDE,LONGITUDE", gps.get(0));
		// Compared as a set because the order of the GPS rows is not checked; 12 is the contractor
		// ID from the parameter.
		assertEquals(Set.of("4321,12,9999,0,IND,N,-37.8,144.9", "4321,12,77,0,IND,N,-37.9,145.1"), Set.copyOf(gps.subList(1, gps.size())));
		assertTrue(entries.get("TIS_NOTES_IND_D4321" + date).contains("4321,12,9999,0,IND,N,Main Rd,O'Brien corner"), entries.toString());
	}
}
