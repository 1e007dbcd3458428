package solvedex.gcfreader.exports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.filemanager.LanguageResourceMessages;
import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.formats.io.RawTrafficDataFileTXTEncoder;
import solvedex.gcf.export.single.SingleFileExport;
import solvedex.gcfreader.GCFReaderApplication;
import solvedex.gcfreader.GCFReaderExporter;
import solvedex.gcfreader.GCFReaderResourceFileHelper;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;

/**
 * Exports looked up by their key through the engine (ExportDataTypes), run as the export dialog and
 * the exportsingle script run them, on a traffic file written with the program's own encoder.
 */
class ExportLookupTest {

	static GCFReaderApplication engine;

	/** The engine is one per process: an engine already started by other tests is used as it is. */
	@BeforeAll
	static void startEngine() throws Exception {
		engine = GCFReaderApplication.instance != null ? GCFReaderApplication.instance
				: GCFReaderApplication.initFromConfigFile(Files.createTempDirectory("exportlookup").resolve("config.properties").toFile(), null, null, false,
						new GCFReaderResourceFileHelper(), Throwable::printStackTrace);
		// the messages the file manager window hands the engine when it opens
		engine.resources = new LanguageResourceMessages(engine.config.languageCode.name(), "solvedex.filemanager.i18n.strings");
	}

	/**
	 * Station S1 (speed limit 60), channel 1 to the north: on Tuesday 2024-03-05 at 08:00, 08:01 and
	 * 08:02 vehicles of class 1, 1 and 3 at 42, 57.5 and 61 km/h; vehicle fields as given.
	 */
	static RawTrafficDataPlusFilename trafficFile(Path dir, VehicleFieldsEnum... fields) throws Exception {
		RawTrafficData rtd = new RawTrafficData();
		rtd.header.S.SI.set("S1");
		rtd.header.S.addChannel(1, 1, 1);
		rtd.header.S.SL.addStationLabel(StationLabelElementField.speedlimit, "60");
		rtd.header.T.TC.setAll("austroads94", 1, 12);
		for (VehicleFieldsEnum f : fields)
			rtd.header.VV.addField(f);
		long t0 = RawFmtUtils.newGregorianCalendar(2024, 2, 5, 8).getTimeInMillis();
		if (fields.length > 0) {
			double[] speeds = { 42.0, 57.5, 61.0 };
			int[] classes = { 1, 1, 3 };
			for (int i = 0; i < speeds.length; i++) {
				VehicleRec v = rtd.header.VV.create(1, t0 + i * 60_000L);
				v.speedKph = speeds[i];
				v.setTCValue(classes[i]);
				rtd.addObservation(v);
			}
			rtd.setStationStartStopFromObservations();
		}
		RawTrafficDataFilename name = RawTrafficDataFilename.create("S1", RawFmtUtils.newGregorianCalendar(t0), 1);
		File f = dir.resolve(name.toString()).toFile();
		RawTrafficDataFileTXTEncoder.writeData(f, rtd);
		return new RawTrafficDataPlusFilename(RawTrafficDataFileTXTDecoder.loadFromFile(f, true), f);
	}

	static File export(String key, RawTrafficDataPlusFilename data, Path out) throws Exception {
		Files.createDirectories(out);
		GCFReaderExporter exporter = engine.newExporter(0, key, null, null, out.toFile(), null, null, null);
		exporter.setExternalConnections(null, null);
		return exporter.exportSingle(data);
	}

	@Test
	void vehicleCsvExportWritesOneLinePerVehicle(@TempDir Path dir) throws Exception {
		File csv = export("csv_pvr", trafficFile(dir, VehicleFieldsEnum.speed, VehicleFieldsEnum.vclass), dir.resolve("out"));

		assertEquals(dir.resolve("out").toFile(), csv.getParentFile());
		assertEquals(List.of("time,channel,speed,vclass",
				"2024-03-05 08:00:00.000,1,42,1",
				"2024-03-05 08:01:00.000,1,57.5,1",
				"2024-03-05 08:02:00.000,1,61,3"), Files.readAllLines(csv.toPath()));
	}

	@Test
	void tallyCsvExportCountsTheVehiclesIntoQuarterHours(@TempDir Path dir) throws Exception {
		File csv = export("csv_tallies", trafficFile(dir, VehicleFieldsEnum.speed, VehicleFieldsEnum.vclass), dir.resolve("out"));

		List<String> lines = Files.readAllLines(csv.toPath());
		assertEquals("time,channel,period,motorized,tc_1,tc_2,tc_3,tc_4,tc_5,tc_6,tc_7,tc_8,tc_9,tc_10,tc_11,tc_12", lines.get(0));
		assertEquals(List.of("2024-03-05 08:00:00.000,1,1,3,2,0,1,0,0,0,0,0,0,0,0,0"), lines.subList(1, lines.size()));
	}

	@Test
	void excelSurveyExportFillsTheSummarySheet(@TempDir Path dir) throws Exception {
		File xlsx = export("excel_mte_survey", trafficFile(dir, VehicleFieldsEnum.speed, VehicleFieldsEnum.vclass), dir.resolve("out"));

		try (Workbook wb = WorkbookFactory.create(xlsx)) {
			Sheet summary = wb.getSheet("Traffic Summary");
			assertNotNull(summary);
			// weekday vehicles to the north
			assertEquals(3, summary.getRow(6).getCell(2).getNumericCellValue());
			// mean and median speed of all vehicles, then of weekdays
			assertEquals(53.5, summary.getRow(12).getCell(1).getNumericCellValue(), 1e-9);
			assertEquals(53.5, summary.getRow(12).getCell(2).getNumericCellValue(), 1e-9);
			assertEquals(57.5, summary.getRow(13).getCell(1).getNumericCellValue(), 1e-9);
			// one vehicle of three above the 60 km/h limit
			assertEquals(1 / 3.0, summary.getRow(15).getCell(1).getNumericCellValue(), 1e-9);
			// vehicles of class 1 and 3
			assertEquals(2, summary.getRow(20).getCell(1).getNumericCellValue());
			assertEquals(1, summary.getRow(22).getCell(1).getNumericCellValue());
			// the Tuesday of the average week holds all three, Monday was not surveyed
			assertEquals(3, summary.getRow(35).getCell(2).getNumericCellValue());
			assertEquals("", summary.getRow(35).getCell(1).toString());
		}
	}

	@Test
	void exportsRefuseDataTheyCannotHandle(@TempDir Path dir) throws Exception {
		Path out = dir.resolve("out");
		// tallies need vehicles or tallies to count
		SingleFileExport.CannotExportData noCounts = assertThrows(SingleFileExport.CannotExportData.class,
				() -> export("csv_tallies", trafficFile(dir), out));
		assertEquals("The data cannot be binned for this period.", noCounts.getMessage());
		// the survey workbook needs the vehicle class
		SingleFileExport.CannotExportData noClass = assertThrows(SingleFileExport.CannotExportData.class,
				() -> export("excel_mte_survey", trafficFile(dir, VehicleFieldsEnum.speed), out));
		assertEquals(VehicleFieldsEnum.vclass.name(), noClass.context);
		assertEquals(0, out.toFile().list().length);
	}
}
