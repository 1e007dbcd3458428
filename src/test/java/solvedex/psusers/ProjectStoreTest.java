/*
 * Round trips of a project record. It goes into a new project database with createDB and back with
 * createProject_PartialMigration, through the JSON writer and reader, and from a GeoJSON feature
 * collection into a project list. The video and image records of GCFMProjectDB are covered too.
 * Each test writes, then reopens or reparses, and compares field by field, including escaped text,
 * missing or non-numeric values and the defaults they fall back to.
 */
package solvedex.psusers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.simple.parser.JSONParser;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.vaultagemedia.io.json.GeoJSONFeatureCollection;
import com.vaultagemedia.io.json.GeoJSONParser;

import solvedex.KeyGenerator;
import solvedex.SolveDexJSONConverter;
import solvedex.domod.SolveDexJSONConverter2;
import solvedex.domod.SolveDexProject;
import solvedex.domod.SolveDexProjectList;
import solvedex.domod.SolveDexProjectMemberEnum;
import solvedex.domod.SolveDexProjectVideoFile;
import solvedex.domod.TagValues;
import solvedex.domod.WKProjectStatusEnum;
import solvedex.gcfreader.GCFReaderConfiguration;
import solvedex.project.PsSingleProject;
import solvedex.project.dbimpl.PsSingleProjectDBImpl;
import solvedex.psusers.io.GCFMProjectDB;
import solvedex.traffic.formats.RawTrafficDataFilename;

/**
 * A project's record as the program keeps it: written into the project's database when the
 * project is made (GCFReaderApplication.createProject / editProject) and read back when the
 * project list opens it (ProjectStore_LocalFiles).
 */
class ProjectStoreTest {

	/**
	 * Only the storage path is set; every other setting keeps its default, and load errors are
	 * ignored.
	 */
	static GCFReaderConfiguration config(Path dir) throws Exception {
		Properties p = new Properties();
		p.setProperty("solvedex.storage.path", dir.toFile().getAbsolutePath());
		GCFReaderConfiguration c = new GCFReaderConfiguration();
		c.loadFromProperties(p, e -> {});
		return c;
	}

	/**
	 * Each call reads the project from its database on disk with a new key generator, passing the
	 * same two numbers createDB gets.
	 */
	static PsSingleProject open(GCFReaderConfiguration c, long id) throws Exception {
		return PsSingleProjectDBImpl.createProject_PartialMigration(id, c, new KeyGenerator(), 60000, 1);
	}

	@Test
	void projectSavedAndReopened(@TempDir Path dir) throws Exception {
		GCFReaderConfiguration c = config(dir);
		// The second argument is the client's project id, read back below as clientprojectid.
		SolveDexProject p = new SolveDexProject(0, "CLIENT-7");
		p.setName("Main St counts");
		p.setDescription("Week of counts");
		p.setCreatorUserID(42);
		p.setClientOrgID(9);
		p.client.setName("City of Example");
		p.client.email = "roads@example.org";
		p.supplier.projectID = "SUP-1";
		p.timing.setCreated(1700000000000L);
		p.coordinate.setLatLng(-37.8, 144.9);
		p.radiusKm = 2.5;
		// The project id 501 comes from this call, not from the record built with 0, and
		// getGCProjectID returns it.
		PsSingleProjectDBImpl.createDB(501, c, p, 60000, 1);

		PsSingleProject opened = open(c, 501);
		RawTrafficDataFilename f = new RawTrafficDataFilename("ST1_202403050000_1.txt");
		// After reopening, the note reads "checked   ok": the "|" is replaced by a space on the
		// way.
		opened.tags().setValue(f, 3, true, "checked | ok");
		opened.tags().addTimeframe(f, 1000L, 2000L);

		// A second open reads everything from disk, so the checks see what was stored rather than
		// the object in memory.
		PsSingleProject again = open(c, 501);
		SolveDexProject q = again.info();
		assertEquals(501, q.getGCProjectID());
		assertEquals("Main St counts", q.getName());
		assertEquals("Week of counts", q.getDescription());
		// No status was set, so it is active by default.
		assertEquals(WKProjectStatusEnum.active, q.getStatusAsEnum());
		assertEquals(42, q.getCreatorUserID());
		assertEquals(9, q.getClientOrgID());
		assertEquals("CLIENT-7", SolveDexProjectMemberEnum.clientprojectid.get(q));
		assertEquals("City of Example", SolveDexProjectMemberEnum.clientname.get(q));
		assertEquals("roads@example.org", SolveDexProjectMemberEnum.clientemail.get(q));
		assertEquals("SUP-1", SolveDexProjectMemberEnum.supplierprojectid.get(q));
		assertEquals(1700000000000L, SolveDexProjectMemberEnum.created.get(q));
		assertEquals(-37.8, q.coordinate.getLatitude(), 1e-9);
		assertEquals(144.9, q.coordinate.getLongitude(), 1e-9);
		assertEquals(2.5, q.radiusKm, 1e-9);
		assertEquals("active", SolveDexProjectMemberEnum.status.get(q));

		TagValues tags = again.tags().getValues(f);
		assertEquals("3.9", tags.toString('.'));
		assertEquals("checked   ok", tags.get(3).note);
		assertEquals(1, again.tags().getTimeframes(f).size());
	}

	@Test
	void projectAsJSONAndBack() throws Exception {
		// Quotes, a backslash, a newline and a non-ASCII letter check the JSON escaping in both
		// directions.
		SolveDexProject p = new SolveDexProject(77, "C \"7\"");
		p.setName("Main St \\ \"north\"\n2");
		p.setCreatorUserID(42);
		p.setClientOrgID(9);
		p.client.setName("Ville de Québec");
		p.timing.setCreated(1700000000000L);
		p.coordinate.setLatLng(-37.8, 144.9);
		// NaN comes back as 0, since JSON has no NaN.
		p.radiusKm = Double.NaN;
		String json = SolveDexJSONConverter.toJSON_PSPROJECTS(p);

		SolveDexProject q = SolveDexJSONConverter.toProject((Map) new JSONParser().parse(json));
		assertEquals(77, q.getGCProjectID());
		assertEquals("C \"7\"", q.client.projectID);
		assertEquals("Main St \\ \"north\"\n2", q.getName());
		// An unset description reads back as null.
		assertNull(q.getDescription());
		assertEquals(42, q.getCreatorUserID());
		assertEquals(9, q.getClientOrgID());
		assertEquals("Ville de Québec", q.client.getName());
		assertEquals(1700000000000L, q.timing.getCreated());
		assertEquals(144.9, q.coordinate.getLongitude(), 1e-9);
		assertEquals(0, q.radiusKm);
		assertTrue(q.isActive());
	}

	@Test
	void projectListFromTheCRMsGeoJSON() throws Exception {
		// The first feature holds its numbers and active flag as strings; the third holds only a
		// name.
		String json = "{\"type\":\"FeatureCollection\",\"features\":["
				+ "{\"type\":\"Feature\",\"id\":\"11\",\"geometry\":{\"type\":\"Point\",\"coordinates\":[144.9,-37.8]},"
				+ "\"properties\":{\"name\":\"A\",\"status\":\"Completed\",\"owner\":\"5\",\"orgid\":7,\"appid\":\"gcfilemanager\",\"active\":\"false\",\"radiuskm\":\"1.5\"}},"
				+ "{\"type\":\"Feature\",\"id\":\"12\",\"properties\":{\"name\":\"B\",\"status\":4,\"owner\":\"x\",\"appid\":\"other\"}},"
				+ "{\"type\":\"Feature\",\"id\":\"13\",\"properties\":{\"name\":\"C\"}}]}";
		GeoJSONFeatureCollection fc = (GeoJSONFeatureCollection) GeoJSONParser.parse(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
		// GeoJSON coordinates run longitude then latitude, so [144.9,-37.8] gives latitude -37.8;
		// the feature id becomes the project id.
		SolveDexProjectList all = SolveDexJSONConverter2.toProjects(fc);
		assertEquals(3, all.size());

		SolveDexProject a = all.get(0);
		assertEquals(11, a.getGCProjectID());
		// The status text "Completed" maps to completed despite the capital letter.
		assertEquals(WKProjectStatusEnum.completed, a.getStatusAsEnum());
		assertEquals(5, a.getCreatorUserID());
		assertEquals(7, a.getClientOrgID());
		// The string "false" is read as inactive.
		assertFalse(a.isActive());
		assertEquals(-37.8, a.coordinate.getLatitude(), 1e-9);
		assertEquals(144.9, a.coordinate.getLongitude(), 1e-9);
		assertEquals(1.5, a.radiusKm, 1e-9);

		// a status by position, an owner that is no number
		SolveDexProject b = all.get(1);
		assertEquals(WKProjectStatusEnum.cancelled, b.getStatusAsEnum());
		assertEquals(0, b.getCreatorUserID());
		// no status: the default
		assertEquals(WKProjectStatusEnum.active, all.get(2).getStatusAsEnum());
		assertTrue(all.get(2).isActive());

		// Keeps only projects whose appid equals the given one; B has "other" and C has none.
		SolveDexProjectList mine = all.getWithAppID("gcfilemanager");
		assertEquals(1, mine.size());
		assertEquals("A", mine.get(0).getName());
		// matchStatus is true when the project's status is any one of the array.
		assertTrue(a.matchStatus(new WKProjectStatusEnum[] { WKProjectStatusEnum.pendingcompleted, WKProjectStatusEnum.completed }));
		assertFalse(b.matchStatus(new WKProjectStatusEnum[] { WKProjectStatusEnum.active }));
	}

	@Test
	void cameraFilesInTheProjectDatabase(@TempDir Path dir) throws Exception {
		File dbFile = new File(dir.toFile(), "project.db");
		// create() builds an empty database whose project record has no name yet.
		GCFMProjectDB db = new GCFMProjectDB(dbFile);
		db.create();
		assertNull(db.getProject().getName());

		SolveDexProjectVideoFile v = video("ST1", "cam1", "a.mp4", dir.toFile());
		db.registerVideoFile(v);
		// registering the same station, camera and name again replaces the record
		v.setText("again");
		db.registerVideoFile(v);
		db.registerVideoFile(video("ST2", "cam1", "b.mp4", dir.toFile()));
		db.createImageFile(video("ST1", "cam1", "front.jpg", dir.toFile()));

		GCFMProjectDB reopened = new GCFMProjectDB(dbFile);
		// Records registered under "ST1" are found with "st1".
		List<SolveDexProjectVideoFile> st1 = reopened.getAllVideos("st1", "cam1");
		assertEquals(1, st1.size());
		assertEquals("again", st1.get(0).getText());
		// A null station matches every station.
		assertEquals(2, reopened.getAllVideos(null, "cam1").size());
		assertTrue(reopened.hasImageFiles());

		// Both the video and the image of ST1 move from cam1 to cam9, while ST2's cam1 record
		// stays.
		reopened.renameCamera("ST1", "cam1", "cam9");
		assertTrue(reopened.getAllVideos("ST1", "cam1").isEmpty());
		assertEquals(1, reopened.getAllVideos("ST1", "cam9").size());
		assertEquals(1, reopened.getAllImages("ST1", "cam9").size());
		assertEquals(1, reopened.getAllVideos("ST2", "cam1").size());

		// deleteVideoFile returns true only when it removed a record.
		assertTrue(reopened.deleteVideoFile("ST1", "cam9", "a.mp4"));
		assertFalse(reopened.deleteVideoFile("ST1", "cam9", "a.mp4"));
		// clearAllSurveys removes the image records too, as a freshly opened database shows.
		reopened.clearAllSurveys();
		assertFalse(new GCFMProjectDB(dbFile).hasImageFiles());
	}

	/**
	 * Only station, camera and name vary; time, length and duration are fixed.
	 */
	private static SolveDexProjectVideoFile video(String station, String camera, String name, File dir) {
		SolveDexProjectVideoFile v = new SolveDexProjectVideoFile();
		v.stationID.set(station);
		v.setCameraID(camera);
		v.setName(name);
		v.setOriginalDirectory(dir);
		v.setCreateTime(1700000000000L);
		v.length = 10;
		v.setDurationSeconds(60);
		return v;
	}
}
