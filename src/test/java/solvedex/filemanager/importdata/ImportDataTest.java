/*
 * Exercises the import path of the file manager against one shared engine. engine() reuses
 * GCFReaderApplication.instance when one exists, so both tests, and any other test in the same
 * JVM, work on a single engine and only the first call builds it from a config file in a fresh
 * temp directory. The first test creates a project on that engine and runs the CSV counts importer
 * on it, then reads the stored station file back from the project's counts. The second test feeds
 * a mix of files and a folder to CreateImportableFiles and checks how they are grouped by
 * SupportedImportFormat.
 */
package solvedex.filemanager.importdata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.formats.io.RawTrafficDataFileTXTEncoder;
import solvedex.gcfreader.GCFReaderApplication;
import solvedex.gcfreader.GCFReaderResourceFileHelper;
import solvedex.gcfreader.ImportFileResult;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.VehicleRec;

/** Files dropped on the file manager, sorted by format and imported into the current project as FileImportHelper does. */
class ImportDataTest {

	static GCFReaderApplication engine() throws Exception {
		return GCFReaderApplication.instance != null ? GCFReaderApplication.instance
				: GCFReaderApplication.initFromConfigFile(Files.createTempDirectory("importdata").resolve("config.properties").toFile(), null, null, false,
						new GCFReaderResourceFileHelper(), Throwable::printStackTrace);
	}

	@Test
	void csvVehicleCountsBecomeAStationFileOfTheProject(@TempDir Path dir) throws Exception {
		GCFReaderApplication engine = engine();
		// The project ID is drawn from the engine's own key generator, so repeated runs on a
		// reused engine get distinct projects.
		GCFileManagerCurrentProject proj = GCFileManagerCurrentProject.createForScripting(null, engine,
				engine.createProjectWithKnownProjectID(engine.getKeyGen().next(), "Counts", System.currentTimeMillis()));
		File csv = dir.resolve("K7.dat").toFile();
		// Row times are 08:00:10.500, 08:00:05.000 and 08:01:00.000, so the second row must come
		// out first; the third row's class "x" is not a number.
		Files.writeString(csv.toPath(), "year,month,day,hour,minute,second,msec,fdir,tdir,lane,vclass\n"
				+ "2024,3,5,8,0,10,500,5,1,1,1\n2024,3,5,8,0,5,0,,1,1,3\n2024,3,5,8,1,0,0,1,5,1,x\n");
		// A name with no extension; it produces exactly one error through the callback and no
		// entry in the result array.
		File broken = Files.writeString(dir.resolve("nodot"), "x").toFile();
		List<Throwable> errors = new ArrayList<>();
		// the importer the dat format names, run on the current project as importExec runs it
		Import_AbstractHelper importer = new Import_CSVCounts() {
			@Override
			protected GCFReaderApplication app() {
				return engine;
			}
		};

		// The third argument is asked whether to go on; returning false is what makes the later
		// call return an empty array.
		ImportFileResult[] r = importer.importFiles(proj, List.of(csv, broken), o -> true, (ex, f) -> errors.add(ex));

		assertEquals(1, r.length);
		assertEquals(ImportFileResult.Status.success, r[0].status, String.valueOf(r[0].ex));
		assertEquals(1, errors.size());
		// The expected name uses the station "K7" taken from the CSV file's name and the hour of
		// its earliest row.
		RawTrafficDataFilename name = RawTrafficDataFilename.create("K7", RawFmtUtils.newGregorianCalendar(2024, 2, 5, 8), 0);
		assertEquals(name.toString(), r[0].gcFilename.toString());
		RawTrafficData back = proj.getPs().counts().getRawCountData(name, true).data;
		assertEquals(3, back.numberOfObservations());
		VehicleRec first = back.observations().get(0);
		// t0 is 08:00 of that day, so the two earlier rows are t0 + 5_000 and t0 + 10_500
		// milliseconds.
		long t0 = RawFmtUtils.newGregorianCalendar(2024, 2, 5, 8).getTimeInMillis();
		assertEquals(t0 + 5_000, first.getTime());
		assertEquals(3, first.getTCValue());
		assertEquals(t0 + 10_500, back.observations().get(1).getTime());
		// northbound (from the south) is one channel, southbound another
		assertEquals(first.channelID, back.observations().get(1).channelID);
		assertEquals(2, back.header.S.getNumberOfChannels());
		// The unparseable class "x" is stored as -1 and the row is still kept.
		assertEquals(-1, back.observations().get(2).getTCValue());
		// The station start is the earliest observation time, not the time of the first CSV row.
		assertEquals(t0 + 5_000, back.header.S.SR.getStartTime());

		// a stop from the user ends the batch before the first file
		assertEquals(0, importer.importFiles(proj, List.of(csv), o -> false, (ex, f) -> errors.add(ex)).length);
	}

	@Test
	void filesAreGroupedByTheFirstFormatThatAcceptsThem(@TempDir Path dir) throws Exception {
		RawTrafficData d = new RawTrafficData();
		d.header.S.SI.set("S1");
		File gcf = dir.resolve("S1_202403050800_1.txt").toFile();
		RawTrafficDataFileTXTEncoder.writeData(gcf, d);
		Path sub = Files.createDirectories(dir.resolve("photos"));
		File jpeg = Files.writeString(sub.resolve("a.JPEG"), "x").toFile();
		File kmz = Files.writeString(sub.resolve("roads.kmz"), "x").toFile();
		Files.createDirectories(sub.resolve("inner"));
		File notGcf = Files.writeString(dir.resolve("notes.txt"), "hello").toFile();
		File csv = Files.writeString(dir.resolve("stations.csv"), "a,b").toFile();
		File avi = Files.writeString(dir.resolve("clip.avi"), "x").toFile();

		// The folder is expanded: a.JPEG and roads.kmz are found inside it and the empty "inner"
		// folder adds nothing; gone.geojson is never written, yet it is still grouped.
		ImportableFiles files = new FileImportHelper.CreateImportableFiles().apply(List.of(gcf, sub.toFile(), notGcf, csv, avi, dir.resolve("gone.geojson").toFile()));

		// Iterating the importable files yields formats that have no files, so empty lists are
		// dropped before comparing.
		Map<SupportedImportFormat, List<File>> groups = new java.util.HashMap<>();
		for (Map.Entry<SupportedImportFormat, List<File>> e : files)
			if (!e.getValue().isEmpty())
				groups.put(e.getKey(), e.getValue());
		assertEquals(Map.of(SupportedImportFormat.txt, List.of(gcf), SupportedImportFormat.jpg, List.of(jpeg), SupportedImportFormat.kml, List.of(kmz),
				SupportedImportFormat.avi, List.of(avi), SupportedImportFormat.json, List.of(dir.resolve("gone.geojson").toFile())), groups);
		// csv and dat are only imported when chosen; a .txt that is not a traffic file is not one
		assertEquals(List.of(notGcf, csv), files.unrecognizedFiles);
		assertEquals(dir.toFile(), files.getLastFileSourceDirectory());
		assertFalse(SupportedImportFormat.avi.canImport);
		assertEquals("S1", SupportedImportFormat.txt.getStationID(gcf));
		// A .dat extension alone maps to no format, although the dat format has its own helper.
		assertNull(SupportedImportFormat.getFormat(dir.resolve("x.dat").toFile()));
		assertEquals(Import_CSVCounts.class, SupportedImportFormat.dat.newHelper().getClass());
		assertEquals(List.of("kml", "kmz"), List.of(SupportedImportFormat.kml.getInfo().get(0)[0], SupportedImportFormat.kml.getInfo().get(1)[0]));
		// A null input list gives an empty result rather than an exception.
		assertEquals(0, new FileImportHelper.CreateImportableFiles().apply(null).unrecognizedFiles.size());
	}
}
