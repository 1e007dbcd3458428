/*
 * Builds a throwaway report template in the engine's template folder, finds it among the engine's
 * microstat report definitions, then runs the html_microstats export on a one-day file and
 * compares every filled tag with figures derived from six vehicles. The template folder is deleted
 * in a finally block, so a failed run leaves no definition behind for other tests that share the
 * engine. The engine is the process-wide one, reused when another test has already started it.
 */
package solvedex.gcfreader.reports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.filemanager.LanguageResourceMessages;
import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.formats.io.RawTrafficDataFileTXTEncoder;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcfreader.GCFReaderApplication;
import solvedex.gcfreader.GCFReaderExporter;
import solvedex.gcfreader.GCFReaderResourceFileHelper;
import solvedex.gcfreader.config.MicroStatsReportConfig;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;

/**
 * A micro-statistics report as the program makes one: its template found among the report templates
 * (MicroStatsReportConfigManager), then the html_microstats export looked up by key and run on a traffic
 * file, which fills the template's tags through MicroStatTextFileParser, MicroStatFactory and MicroStatReport.
 */
class MicroStatsTest {

	/**
	 * Prefix of every template tag; each tag below closes itself with a slash.
	 */
	static final String TAG = "<gcmicrostats:";

	@Test
	void templateTagsAreFilledWithTheFilesStatistics(@TempDir Path dir) throws Exception {
		// the engine is one per process: one already started by other tests is used as it is
		GCFReaderApplication engine = GCFReaderApplication.instance != null ? GCFReaderApplication.instance
				: GCFReaderApplication.initFromConfigFile(Files.createTempDirectory("microstats").resolve("config.properties").toFile(), null, null, false,
						new GCFReaderResourceFileHelper(), Throwable::printStackTrace);
		// Sets the messages the file manager window would hand the engine.
		engine.resources = new LanguageResourceMessages(engine.config.languageCode.name(), "solvedex.filemanager.i18n.strings");
		// the web folder beside the build's classes, as with the program's debug setting
		engine.config.webLocalFiles.init(true);
		// The nanoTime suffix keeps the template folder name unique between runs and between tests
		// sharing the engine.
		String id = "mstest" + System.nanoTime();
		Path template = Files.createDirectories(engine.config.getTemplateDir().toPath().resolve(id));
		try {
			Files.writeString(template.resolve("manifest.properties"), "name=Site summary\nversion=3\n");
			// These values feed the CONTEXT tags and the ${context.side} substitution; side
			// resolves to SorW, so the side count takes the south channel.
			Files.writeString(template.resolve("CONTEXT.PROPERTIES"), "site=Main Rd\nside=SorW\n");
			Files.writeString(template.resolve("index.css"), "p {}\n");
			Files.writeString(template.resolve("index.html"), String.join("\n",
					"<h1>" + TAG + "CONTEXT attribute=\"site\"/> v" + TAG + "CONTEXT attribute=\"system.templateversion\"/></h1>",
					"day " + TAG + "TIMEKEEPER attribute=\"D0\" f=\"yyyy-MM-dd\"/>",
					TAG + "INCLUDE page=\"counts.html\"/>"));
			Files.writeString(template.resolve("counts.html"), String.join("\n",
					"total=" + TAG + "COUNT f=\"0\"/>",
					"north=" + TAG + "COUNT dir=\"NorE\" f=\"0\"/>",
					"side=" + TAG + "COUNT dir=\"${context.side}\" f=\"0\"/>",
					"h8=" + TAG + "COUNT attribute=\"hourperiod\" from=\"8\" f=\"0\"/>",
					"weekend=" + TAG + "COUNT day=\"weekend\" f=\"0\"/>",
					"adt=" + TAG + "ADT f=\"0.0\"/>",
					"trucks=" + TAG + "VCLASS tc=\"3 4 5 6 7 8 9 10 11 12\" f=\"0\"/>",
					"truckpct=" + TAG + "VCLASS tc=\"3 4 5 6 7 8 9 10 11 12\" attribute=\"pct\" f=\"0.00\"/>",
					"avg=" + TAG + "SPEED f=\"0.0\"/>",
					"max=" + TAG + "SPEED attribute=\"max\" f=\"0\"/>",
					"ampeak=" + TAG + "PEAKHOUR period=\"AM\" f=\"0\"/>"));

			// Reading the definitions scans the template folder, so the new folder is found here;
			// the manifest gives the name and the version that system.templateversion prints as
			// v3.
			List<MicroStatsReportConfig> defs = engine.config.microstatReports.getDefs();
			MicroStatsReportConfig def = defs.stream().filter(d -> d.getID().equals(id)).findFirst().orElseThrow();
			assertEquals("Site summary", def.getName());
			assertEquals(WKFileExportFormatEnum.html, def.format);

			Path out = Files.createDirectories(dir.resolve("out"));
			// The template parameter picks the template by its folder id.
			GCFReaderExporter exporter = engine.newExporter(0, "html_microstats", "template=" + id, null, out.toFile(), null, null, null);
			exporter.setExternalConnections(null, null);
			File html = exporter.exportSingle(trafficFile(dir));

			// The template's stylesheet is copied next to the html output.
			assertTrue(new File(html.getParentFile(), "index.css").exists());
			// From the six vehicles: channel 1 has the ones at minutes 480, 490, 500 and 1020
			// (north=4) and channel 2 the other two (side=2); minutes 480 to 510 fall in hour 8
			// (h8=4); classes 3 and 10 are the trucks, 2 / 6 = 0.33; the mean speed is 350 / 6 =
			// 58.3; a whole surveyed day makes adt equal the count, 6.0.
			assertEquals(List.of("<h1>Main Rd v3</h1>", "day 2024-03-05", "total=6", "north=4", "side=2", "h8=4", "weekend=0", "adt=6.0", "trucks=2",
					"truckpct=0.33", "avg=58.3", "max=80", "ampeak=4"), Files.readAllLines(html.toPath()));
		} finally {
			// Files go first because Files.delete fails on a directory that is not empty.
			for (File f : template.toFile().listFiles())
				f.delete();
			Files.delete(template);
		}
	}

	/**
	 * Station MS1 surveyed all of Tuesday 2024-03-05: channel 1 to the north, channel 2 to the south;
	 * Austroads classes, where 3 and up are trucks.
	 */
	static RawTrafficDataPlusFilename trafficFile(Path dir) throws Exception {
		RawTrafficData rtd = new RawTrafficData();
		rtd.header.S.SI.set("MS1");
		rtd.header.S.addChannel(1, ChannelDirEnum.n.getCode(), 1);
		rtd.header.S.addChannel(2, ChannelDirEnum.s.getCode(), 1);
		rtd.header.S.SL.addStationLabel(StationLabelElementField.speedlimit, "60");
		rtd.header.T.TC.setAll("austroads94", 12, 0);
		rtd.header.VV.addField(VehicleFieldsEnum.speed);
		rtd.header.VV.addField(VehicleFieldsEnum.vclass);
		long day = RawFmtUtils.newGregorianCalendar(2024, 2, 5, 0).getTimeInMillis();
		long min = 60_000L;
		// channel, minute of the day, class, speed
		int[][] vehicles = { { 1, 480, 1, 50 }, { 1, 490, 1, 60 }, { 1, 500, 3, 70 }, { 2, 510, 10, 80 }, { 2, 720, 1, 50 }, { 1, 1020, 1, 40 } };
		for (int[] v : vehicles) {
			VehicleRec rec = rtd.header.VV.create(v[0], day + v[1] * min);
			rec.setTCValue(v[2]);
			rec.speedKph = v[3];
			rtd.addObservation(rec);
		}
		// The survey range spans the whole day whatever the observation times are.
		rtd.header.S.SR.set(day, day + 24 * 60 * min);
		File f = dir.resolve(RawTrafficDataFilename.create("MS1", RawFmtUtils.newGregorianCalendar(day), 1).toString()).toFile();
		RawTrafficDataFileTXTEncoder.writeData(f, rtd);
		return new RawTrafficDataPlusFilename(RawTrafficDataFileTXTDecoder.loadFromFile(f, true), f);
	}
}
