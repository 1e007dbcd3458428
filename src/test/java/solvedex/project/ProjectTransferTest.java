/*
 * Exports a project to a .gcp zip through ProjectImportExportHelper and imports it back over the
 * same project id. The helper rests on a GCFileManager made without its constructor and given only
 * an engine and a message log. The test checks which folders the export leaves out and that an
 * import replaces files added after the export. It also checks that importGCP throws
 * ProjectExistsException when the confirm callback answers false.
 */
package solvedex.project;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solvedex.filemanager.GCFileManager;
import solvedex.filemanager.GCFileManagerMessageLog;
import solvedex.filemanager.GCPFilename;
import solvedex.filemanager.ProjectExistsException;
import solvedex.filemanager.ProjectImportExportHelper;
import solvedex.gcfreader.GCFReaderApplication;
import solvedex.gcfreader.GCFReaderResourceFileHelper;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;

/** A project shared as a .gcp file and brought back, as the file manager's share and open-project actions do. */
class ProjectTransferTest {

	/**
	 * Set once by start(), which runs before any test, and shared by them.
	 */
	static GCFReaderApplication engine;
	static GCFileManager gcfm;
	static ProjectImportExportHelper projectIO;

	@BeforeAll
	static void start() throws Exception {
		engine = GCFReaderApplication.instance != null ? GCFReaderApplication.instance
				: GCFReaderApplication.initFromConfigFile(Files.createTempDirectory("transfer").resolve("config.properties").toFile(), null, null, false,
						new GCFReaderResourceFileHelper(), Throwable::printStackTrace);
		// the file manager's project helper without its windows (the window class cannot be made off the
		// JavaFX thread): the helper needs only the file manager's engine and message log
		java.lang.reflect.Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
		f.setAccessible(true);
		gcfm = (GCFileManager) ((sun.misc.Unsafe) f.get(null)).allocateInstance(GCFileManager.class);
		gcfm.engine = engine;
		gcfm.messageLog = new GCFileManagerMessageLog(20);
		// The empty braces make an anonymous subclass with no overrides.
		projectIO = new ProjectImportExportHelper(gcfm) {
		};
	}

	static RawTrafficDataFilename post(PsSingleProject p, String station) throws Exception {
		RawTrafficData d = new RawTrafficData();
		d.header.S.SI.set(station);
		d.header.S.addChannel(1, 1, 1);
		long t0 = RawFmtUtils.newGregorianCalendar(2024, 2, 5, 8).getTimeInMillis();
		d.addObservation(d.header.VV.create(1, t0));
		d.setStationStartStopFromObservations();
		RawTrafficDataFilename fn = RawTrafficDataFilename.create(station, RawFmtUtils.newGregorianCalendar(t0), 1);
		p.counts().postRawCountData(fn, d, true);
		return fn;
	}

	/**
	 * Backslashes in entry names become slashes, so the checks below match either separator.
	 */
	static Set<String> entries(File zip) throws Exception {
		Set<String> result = new TreeSet<>();
		try (ZipFile z = new ZipFile(zip)) {
			for (ZipEntry e : java.util.Collections.list(z.entries()))
				result.add(e.getName().replace('\\', '/'));
		}
		return result;
	}

	/**
	 * Matches by substring, so a name anywhere in an entry path counts.
	 */
	static boolean any(Set<String> names, String part) {
		return names.stream().anyMatch(n -> n.contains(part));
	}

	@Test
	void sharedProjectOpensAgainWithItsFiles() throws Exception {
		long id = engine.getKeyGen().next();
		PsSingleProject p = engine.createProjectWithKnownProjectID(id, "Shared", System.currentTimeMillis());
		RawTrafficDataFilename fn = post(p, "S1");
		File projectDir = engine.config.getProjectDir(id);
		// Files go into trash, countreports, downloads/temp, downloads/private and
		// downloads/shared; of these the export keeps only the shared one.
		Files.writeString(Files.createDirectories(projectDir.toPath().resolve("trash")).resolve("old.txt"), "x");
		Files.writeString(Files.createDirectories(projectDir.toPath().resolve("countreports")).resolve("r.html"), "x");
		Files.writeString(Files.createDirectories(projectDir.toPath().resolve("downloads/temp")).resolve("t.bin"), "x");
		Files.writeString(Files.createDirectories(projectDir.toPath().resolve("downloads/private")).resolve("key.txt"), "x");
		Files.writeString(Files.createDirectories(projectDir.toPath().resolve("downloads/shared")).resolve("map.txt"), "x");

		// downloads/private is excluded by the list, while trash, countreports and downloads/temp
		// are left out without being listed.
		File gcp = projectIO.exportGCP(p, List.of("downloads/private"));

		// The .gcp file name carries the project id.
		assertEquals(id, GCPFilename.parse(gcp.getName()).projectID);
		Set<String> names = entries(gcp);
		assertTrue(any(names, fn.toString()), names.toString());
		assertTrue(any(names, "shared/map.txt"), names.toString());
		for (String left : new String[] { "old.txt", "r.html", "t.bin", "key.txt" })
			assertFalse(any(names, left), left + " " + names);
		// Leaving a folder out of the archive does not remove it from the project.
		assertTrue(projectDir.toPath().resolve("countreports/r.html").toFile().exists());

		// later changes are replaced by the shared copy; the replaced folder goes to the trash
		RawTrafficDataFilename s2 = post(p, "S2");
		// The callback answering true lets the import replace the existing project, and the
		// project folder is returned.
		File imported = projectIO.importZIP(gcp, id, () -> true);
		assertEquals(projectDir, imported);
		PsSingleProject back = engine.project(id);
		// The project is fetched from the engine again after the import.
		assertTrue(back.counts().getRawCountData(fn, true).data.numberOfObservations() == 1);
		// Files.walk holds open directory handles, so its stream is closed by try-with-resources.
		try (var files = Files.walk(projectDir.toPath())) {
			assertFalse(files.anyMatch(f -> f.getFileName().toString().equals(s2.toString())));
		}
		assertEquals("S1", back.counts().getRawCountData(fn, false).data.header.S.SI.getValue());

		// a project that exists is kept when the user says no
		assertThrows(ProjectExistsException.class, () -> projectIO.importGCP(gcp, () -> false));
	}
}
