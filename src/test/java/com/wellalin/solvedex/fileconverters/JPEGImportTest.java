/*
 * Imports one photo with EXIF position and time into a new project, and checks that it becomes a
 * header-only station named after the file, placed at the photo's position, dated by its
 * timestamp, and holding the image. The engine is reused when it is already running, and the
 * importer's app() is overridden to return it.
 */
package com.wellalin.solvedex.fileconverters;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.wellalin.LoadedByNameTest;

import solvedex.filemanager.importdata.Import_JPG;
import solvedex.gcfreader.GCFReaderApplication;
import solvedex.gcfreader.GCFReaderResourceFileHelper;
import solvedex.gcfreader.ImportFileResult;
import solvedex.project.PsSingleProject;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.WKTimelessFileID;

/** A photo imported into a project (Import_JPG, as FileImportHelper.importJPG runs it) through the "jpeg" converter. */
class JPEGImportTest {

	@Test
	void photoBecomesAStationPlacedAndDatedByItsExif(@TempDir Path dir) throws Exception {
		GCFReaderApplication engine = GCFReaderApplication.instance != null ? GCFReaderApplication.instance
				: GCFReaderApplication.initFromConfigFile(dir.resolve("config.properties").toFile(), null, null, false,
						new GCFReaderResourceFileHelper(), Throwable::printStackTrace);
		// A fresh key from the engine's generator, so each run makes a new project.
		PsSingleProject proj = engine.createProjectWithKnownProjectID(engine.getKeyGen().next(), "Photos", System.currentTimeMillis());
		File photo = Files.write(dir.resolve("cam 1.jpg"), LoadedByNameTest.jpegWithGps()).toFile();
		// the file manager's engine, without its windows
		Import_JPG importer = new Import_JPG() {
			@Override
			protected GCFReaderApplication app() {
				return engine;
			}
		};

		// Passes a folder created inside the temp folder as the last argument.
		ImportFileResult r = importer.importFile(proj, photo, o -> true, null, Files.createDirectories(dir.resolve("tmp")).toFile());

		// r.ex becomes the failure message.
		assertEquals(ImportFileResult.Status.success, r.status, String.valueOf(r.ex));
		// the station is named after the photo, the blank made file-name safe
		RawTrafficDataFilename name = RawTrafficDataFilename.createTimeless("cam-1", WKTimelessFileID.headeronly);
		assertEquals(name.toString(), r.gcFilename.toString());
		RawTrafficDataHeader h = proj.counts().getRawCountData(name, false).data.header;
		assertEquals(-37.81, h.S.SG.point.latitude, 1e-9);
		assertEquals(144.96, h.S.SG.point.longitude, 1e-9);
		// Month index 2 is March, matching the EXIF time of 2024:03:05 08:00:00.
		assertEquals(RawFmtUtils.newGregorianCalendar(2024, 2, 5, 8).getTimeInMillis(), h.F.FD);
		// Images are found by the same station name the import produced.
		assertEquals(1, proj.scenes().getAllImages("cam-1", null).size());
	}
}
