/*
 * Runs state and council exports looked up by key through the shared engine and checks the CSV,
 * zip, SIT and workbook files they write. The class reaches package-private helpers of the exports
 * tests through reflection: call finds a static method by name and invokes it, so startEngine, s1,
 * twoStations, export and exportAll here are thin casts around those helpers. The engine has to be
 * started before any lookup, which the BeforeAll method does through ExportLookupTest.startEngine.
 * Each test then builds its files in a JUnit temporary folder and exports into a fresh subfolder
 * of it.
 */
package solvedex.gcfreader.extensions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipFile;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.gcf.export.single.SingleFileExport;
import solvedex.gcfreader.GCFReaderApplication;
import solvedex.gcfreader.extensions.cityofmelb.MelbSingleSurveyExport;
import solvedex.gcfreader.extensions.cityofmelb.MelbSurveyExport_Multi;
import solvedex.traffic.formats.AxleFieldsEnum;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.VehicleRec;

/**
 * State and council exports looked up by key through the engine, on the files of ExportFamiliesTest
 * (station S1 on Main Rd, project "Counts" 4321 with S1 and S2): vehicles of class 1, 1 and 3 at
 * 08:00, 08:01 and 08:02 on Tuesday 2024-03-05.
 */
class ExtensionExportsTest {

	/** The helpers of the export tests are package-visible in another package. */
	static Object call(String test, String method, Object... args) throws Exception {
		// Matches on the name only, so for an overloaded name the first method found is invoked,
		// and getDeclaredMethods gives no fixed order; the argument types are never compared.
		for (Method m : Class.forName("solvedex.gcfreader.exports." + test).getDeclaredMethods())
			if (m.getName().equals(method)) {
				// The helpers are package-private in another package, so access has to be enabled
				// before invoking; invoke with a null receiver requires the target to be static.
				m.setAccessible(true);
				try {
					return m.invoke(null, args);
				} catch (InvocationTargetException e) {
					// Rethrows the helper's own exception, so assertThrows in the tests sees, for
					// example, SingleFileExport.CannotExportData rather than the reflection
					// wrapper.
					throw (Exception) e.getCause();
				}
			}
		// Reached only when no declared method has that name.
		throw new NoSuchMethodException(method);
	}

	@BeforeAll
	static void startEngine() throws Exception {
		// Starts the one engine per process, or reuses it, and sets its language resources before
		// any export key is looked up.
		call("ExportLookupTest", "startEngine");
	}

	static RawTrafficDataPlusFilename s1(Path dir) throws Exception {
		return (RawTrafficDataPlusFilename) call("ExportFamiliesTest", "s1", dir);
	}

	/**
	 * Returns the id of a project with two stations, which exportAll takes as its first argument.
	 */
	static long twoStations(Path dir) throws Exception {
		return (Long) call("ExportFamiliesTest", "twoStations", dir);
	}

	static File export(String key, RawTrafficDataPlusFilename data, Path out) throws Exception {
		return (File) call("ExportLookupTest", "export", key, data, out);
	}

	/**
	 * Exports a whole project by id, with an optional parameter string such as f=shoalhaven, and
	 * returns the one file written.
	 */
	static File exportAll(long id, String key, String param, Path out) throws Exception {
		return (File) call("ExportFamiliesTest", "exportAll", id, key, param, out);
	}

	/**
	 * Reads each entry into its lines, keyed by entry name; the TreeMap keeps the names sorted, so
	 * failure messages list them in a stable order.
	 */
	static Map<String, List<String>> unzip(File zip) throws Exception {
		Map<String, List<String>> entries = new TreeMap<>();
		try (ZipFile z = new ZipFile(zip)) {
			// new String decodes each entry with the platform default charset.
			for (var e : z.stream().toList())
				entries.put(e.getName(), new String(z.getInputStream(e).readAllBytes()).lines().toList());
		}
		return entries;
	}

	@Test
	void tfnswWimExportWritesARowPerWeighedVehicle(@TempDir Path dir) throws Exception {
		// Without axle spacing the export refuses the file and names the missing part, VA, as the
		// context.
		SingleFileExport.CannotExportData noAxles = assertThrows(SingleFileExport.CannotExportData.class,
				() -> export("tfnsw_wimdb", s1(dir), dir.resolve("none")));
		assertEquals("VA", noAxles.context);

		// s1 is called again for a fresh copy, to which the axles are added.
		RawTrafficDataPlusFilename data = s1(dir);
		data.data.header.VA.addField(AxleFieldsEnum.aspace);
		// Each vehicle gets a front axle with no spacing and a second axle 2.7 m behind; the third
		// vehicle then gets a third axle 1.2 m further, which gives the 3.9 m wheelbase (2.7 +
		// 1.2) expected in its row.
		for (VehicleRec v : data.data.observations()) {
			v.addAxle();
			v.addAxle().aspaceMeters = 2.7;
		}
		data.data.observations().get(2).addAxle().aspaceMeters = 1.2;
		List<String> csv = Files.readAllLines(export("tfnsw_wimdb", data, dir.resolve("out")).toPath());

		assertTrue(csv.get(0).startsWith("station_id,station_latitude,station_longitude,channel_id,channel_local_description,direction,event_date,"), csv.get(0));
		// One header line plus one line per vehicle: 1 + 3.
		assertEquals(4, csv.size());
		// the truck is regrouped to the 2023 classes: 3 axles in 2 groups, wheelbase the sum of its spacings
		assertTrue(csv.get(3).startsWith("\"S1\",-37.8,144.9,1,\"O'Brien corner\",\"North\",\"2024-03-05\",\"08:02:00.000\",8,0,3,\"Two Axle Truck\","
				+ "403,\"TB3 Three Axle Truck or Bus, 3 axles\",61,5.2,3.9000000000000004,0.0,0.0,0.0,3,2,0.0,\"12\",-1,2.7,1.2,-1,"), csv.get(3));
		// The first vehicle, class 1 with two axles, maps to class 102.
		assertTrue(csv.get(1).contains(",102,\"SV Short Vehicle, 2 axles\",42,"), csv.get(1));
	}

	@Test
	void schoolCrossingExportsCountStudentsInTheHighestHalfHour(@TempDir Path dir) throws Exception {
		// raw data: a line per event, class 1 (pre-primary) and 3 (secondary) in their columns
		List<String> raw = Files.readAllLines(export("vr_vtps01_t3", s1(dir), dir.resolve("raw")).toPath());
		// Each event has 25 columns: a flag for the class moves with the class (fourth column for
		// class 1, sixth for class 3) and the speed sits in column 15.
		assertEquals(List.of("0,0,0,1,0,0,0,0,0,0,0,0,0,0,42.0,0,0,0,0,0,0,0,0,0,0", "0,0,0,1,0,0,0,0,0,0,0,0,0,0,57.5,0,0,0,0,0,0,0,0,0,0",
				"0,0,0,0,0,1,0,0,0,0,0,0,0,0,61.0,0,0,0,0,0,0,0,0,0,0"), raw);

		// The t1 key writes a summary named after the station and an eight-digit date.
		File summary = export("vr_vtps01_t1", s1(dir), dir.resolve("peak"));
		assertTrue(summary.getName().matches("S1_\\d{8}_Summary\\.csv"), summary.getName());
		List<String> lines = Files.readAllLines(summary.toPath());
		// Only the keys picked by the filter below are compared; the other summary lines are
		// dropped.
		assertEquals(List.of("Stage_ID,S1", "SiteName,O'Brien corner", "RoadName,Main Rd",
				// the earliest half hour holding all three: 7:33 to 8:03
				"AM_PeakHalfHourDate,20240305", "AM_PeakHalfHourStartTime,7:33", "AM_PeakHalfHourEndTime,8:3",
				"AM_StudentPedestrianCount,3", "AM_PrePrimaryChildrenCount,2", "AM_SecondaryChildrenCount,1", "AM_VehicleCountBothDirections,0",
				"PM_StudentPedestrianCount,0"),
				lines.stream().filter(l -> l.matches("(Stage_ID|SiteName|RoadName|AM_Peak.*|.M_Stud.*|AM_Pre.*|AM_Sec.*|AM_VehicleCountBoth.*),.*")).toList());

		// the zip of a project holds one file per station
		Map<String, List<String>> zip = unzip(exportAll(twoStations(dir), "vr_vtps01_t3_zip", null, dir.resolve("zip")));
		// Two stations give two entries, and each entry equals the single-file raw output above.
		assertEquals(2, zip.size(), zip.keySet().toString());
		assertTrue(zip.values().stream().allMatch(raw::equals), zip.toString());
	}

	@Test
	void whitehorseSurveySummarisesEachFileOnOneRow(@TempDir Path dir) throws Exception {
		List<String> csv = Files.readAllLines(export("whitehorse_csv", s1(dir), dir.resolve("one")).toPath());
		assertEquals(34, csv.get(0).split(",").length);
		// partial days give no daily volume; peak 08:00 with 3, 85th and mean speed, a heavy vehicle in three
		String row = "2024-03-05,0,08:00,3,00:00,0,61.55,53.50,33.33,0,08:00,3,00:00,0,61.55,53.50,33.33,66.67,0.00,33.33" + ",0.00".repeat(10);
		// The row splits into four leading fields (blank, site, road, blank project) and 30
		// figures, matching the 34 header fields; the mean speed 53.50 is (42 + 57.5 + 61) / 3,
		// and 33.33 and 66.67 are the one class 3 vehicle and the two class 1 vehicles as
		// percentages.
		assertEquals(List.of(",O'Brien corner,Main Rd,," + row), csv.subList(1, csv.size()));

		// the project's rows merged, sorted, into a file named after the client project
		File merged = exportAll(twoStations(dir), "whitehorse_csv_multi", null, dir.resolve("all"));
		assertEquals("4321.csv", merged.getName());
		// The merged file fills the fourth field with the project number 4321; once sorted, the
		// row with an empty site and road comes first.
		assertEquals(List.of(csv.get(0), ",,,4321," + row, ",O'Brien corner,Main Rd,4321," + row), Files.readAllLines(merged.toPath()));
	}

	@Test
	void cityOfMelbourneSurveyFillsTheSummarySheet(@TempDir Path dir) throws Exception {
		// added to the engine as the plugin wrapper adds it
		GCFReaderApplication.instance.getExportTypes().addExternalExportType(new MelbSingleSurveyExport());
		GCFReaderApplication.instance.getExportTypes().addExternalExportType(new MelbSurveyExport_Multi());
		RawTrafficDataPlusFilename data = s1(dir);
		// an afternoon vehicle too: without one the export fails on the missing PM peak hour
		VehicleRec pm = data.data.header.VV.create(1, data.data.observations().get(0).getTime() + 9 * 3_600_000L);
		pm.speedKph = 50;
		pm.setTCValue(1);
		data.data.addObservation(pm);
		// Derives the station start and stop again, now from four observations.
		data.data.setStationStartStopFromObservations();
		File xlsx = export("xlsx_cityofmelbourne_single", data, dir.resolve("out"));
		try (Workbook wb = WorkbookFactory.create(xlsx)) {
			Sheet summary = wb.getSheet("Summary");
			assertEquals("Main Rd", summary.getRow(6).getCell(1).toString());
			// four vehicles, one heavy in four; the AM peak hour from 08:00, the PM one from 17:00
			assertEquals(4, summary.getRow(6).getCell(12).getNumericCellValue());
			// 0.75 is 3 of the 4 vehicles, the class 1 ones.
			assertEquals(0.75, summary.getRow(6).getCell(18).getNumericCellValue(), 1e-9);
			// The three morning vehicles make up the AM peak hour count.
			assertEquals(3, summary.getRow(6).getCell(21).getNumericCellValue());
			assertEquals("2024-03-05 08:00", RawFmtUtils.simpleDateFormat("yyyy-MM-dd HH:mm").format(summary.getRow(6).getCell(24).getDateCellValue()));
			assertEquals("2024-03-05 17:00", RawFmtUtils.simpleDateFormat("yyyy-MM-dd HH:mm").format(summary.getRow(6).getCell(29).getDateCellValue()));
			// a sheet per week, the Tuesday column counting each hour
			Sheet week = wb.getSheet("2024-03-05");
			// The hour rows sit seven below the hour: row 15 holds 08:00 with three vehicles, row
			// 24 holds 17:00 with one, and row 16 (09:00) holds none.
			assertEquals(3, week.getRow(15).getCell(3).getNumericCellValue());
			assertEquals(1, week.getRow(24).getCell(3).getNumericCellValue());
			assertEquals(0, week.getRow(16).getCell(3).getNumericCellValue());
		}
	}

	@Test
	void shoalhavenScreenlineWorkbookHasARowPerStation(@TempDir Path dir) throws Exception {
		// The parameter string selects the shoalhaven variation of the daily screenline workbook.
		File xlsx = exportAll(twoStations(dir), "xlsx_dailyscreenline", "f=shoalhaven", dir.resolve("out"));
		try (Workbook wb = WorkbookFactory.create(xlsx)) {
			Sheet sheet = wb.getSheet("RESULT");
			assertEquals("StationID Description Start End Latitude Longitude Dir1 Dir2 ADT AWD BD HV3_12",
					String.join(" ", List.of(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11).stream().map(i -> sheet.getRow(0).getCell(i).toString()).toList()));
			// Dir2 is empty, hence the double space, because S1 has a single channel to the north;
			// HV3_12 33.3 is one vehicle of class 3 and above out of three.
			assertEquals("S1 Main Rd, O'Brien corner 2024-03-05 2024-03-05 -37.8 144.9 N  72.0 3.0 3.0 33.3",
					String.join(" ", List.of(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11).stream().map(i -> sheet.getRow(1).getCell(i).toString()).toList()));
			assertEquals("S2", sheet.getRow(2).getCell(0).toString());
			// the shoalhaven variation adds the text report of the row as a popup far to the right
			String popup = sheet.getRow(1).getCell(129).getCellComment().getString().getString();
			assertTrue(popup.contains("AD = 72 veh/day") && popup.contains("BD = 3, 5/3/2024 (Tuesday)") && popup.contains("HV = 33.3% (Class 3 and above)"), popup);
		}
	}

	@Test
	void metroCountSetupListsEverySiteOfTheProject(@TempDir Path dir) throws Exception {
		File sit = exportAll(twoStations(dir), "mcsetup", null, dir.resolve("out"));
		// The SIT file name is V4_ followed by digits.
		assertTrue(sit.getName().matches("V4_\\d+\\.SIT"), sit.getName());
		List<String> lines = Files.readAllLines(sit.toPath());
		assertTrue(lines.get(0).startsWith("FIELDS,Site,Attribute,Init,Description,LnA,LnB,LnAX,LnBX,DirA,DirB,"), lines.get(0));
		// The site lines are sorted before comparing, so the order in which the stations are
		// written is not checked.
		assertEquals(List.of("SITE,S1, ,MSC,Main Rd - O'Brien corner,1,0,0,0,1,0,0,0,0,2031617,1000,0,0,20,-37.8,144.9,,1000,,0,MC5600",
				"SITE,S2, ,MSC,,1,0,0,0,1,0,0,0,0,2031617,1000,0,0,20,-37.9,145.1,,1000,,0,MC5600"), lines.subList(1, lines.size()).stream().sorted().toList());
	}
}
