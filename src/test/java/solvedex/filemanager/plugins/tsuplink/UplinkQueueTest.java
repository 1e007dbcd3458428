package solvedex.filemanager.plugins.tsuplink;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import solvedex.filemanager.GCFileManager;
import solvedex.filemanager.GCFileManagerPluginWrapper;
import solvedex.filemanager.WKTagIDs;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;
import standins.signin.SignInStandIn;

/**
 * The uplink plugin's queue and upload as its Upload button and the uplinkgcf script run them: the plugin
 * loaded into the headless file manager of UIActionsTest, its connection read from the project's
 * settings, files queued in its registry and sent to a traffic server started here on 127.0.0.1.
 */
class UplinkQueueTest {
	/**
	 * Preference keys under /solvedex/gcfreader that are saved before the run and restored, or
	 * removed, in stop.
	 */
	static final String[] STORE_KEYS = { "gc.email", "gc.password", "gc.time", "gc.description", "gc.address" };
	static final Preferences prefs = Preferences.userRoot().node("/solvedex/gcfreader");
	static final Map<String, String> savedPrefs = new HashMap<>();
	static Class<?> ui;
	static GCFileManager gcfm;
	static TrafficServerUplinkPlugin plugin;
	static GCFileManagerPluginWrapper context;
	static HttpServer server;
	static SignInStandIn signIn;
	/**
	 * Multipart filenames of the uploads, in the order they arrive. The list is static and shared
	 * by the tests, so each test clears it before sending.
	 */
	static final List<String> posted = new ArrayList<>();
	/**
	 * volatile because the server's handler reads it on its own thread while the test thread sets
	 * it.
	 */
	static volatile int uploadCode = 200;

	static Object ui(String method, Class<?>[] types, Object... args) throws Exception {
		// The method is looked up by name and parameter types on UIActionsTest and called with a
		// null receiver, so it must be static.
		Method m = ui.getDeclaredMethod(method, types);
		m.setAccessible(true);
		return m.invoke(null, args);
	}

	@SuppressWarnings("unchecked")
	static <T> T onFx(Callable<T> task) throws Exception {
		return (T) ui("onFx", new Class<?>[] { Callable.class }, task);
	}

	@BeforeAll
	static void start(@TempDir Path dir) throws Exception {
		// prefs.get gives null for a missing key; stop then removes the key instead of writing a
		// value.
		for (String k : STORE_KEYS) savedPrefs.put(k, prefs.get(k, null));
		ui = Class.forName("solvedex.filemanager.uiactions.UIActionsTest");
		ui("startFileManager", new Class<?>[0]);
		Field f = ui.getDeclaredField("gcfm");
		f.setAccessible(true);
		gcfm = (GCFileManager) f.get(null);

		// Port 0 lets the system choose a free port, which is read back later through
		// getAddress().
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// One context takes every request under /app/api/, and handle dispatches on the path.
		server.createContext("/app/api/", UplinkQueueTest::handle);
		server.start();
		Properties users = new Properties();
		users.setProperty("me@example.org", "pw");
		signIn = new SignInStandIn(0, users);
		gcfm.engine.config.GC_HOME_S = "http://127.0.0.1:" + signIn.getPort();
		gcfm.engine.gcSignIn.signInToSOLVEDEXAccount(gcfm.engine.getCredentialsManager().newGCCredentialsObject("me@example.org", "pw"));

		plugin = new TrafficServerUplinkPlugin();
		context = new GCFileManagerPluginWrapper(plugin, gcfm, dir.toFile()) { };
		// init runs on the FX thread, like the other plugin calls made through onFx.
		onFx(() -> {
			plugin.init(context);
			return null;
		});
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop(0);
		signIn.stop();
		for (String k : STORE_KEYS) {
			if (savedPrefs.get(k) != null) prefs.put(k, savedPrefs.get(k));
			else prefs.remove(k);
		}
		// flush writes the restored values to the backing store.
		prefs.flush();
	}

	static void handle(HttpExchange x) throws IOException {
		// The exchange is closed when the handler returns or throws.
		try (x) {
			String path = x.getRequestURI().getPath();
			// ISO-8859-1 maps every byte to one character, so the binary parts of a multipart body
			// decode without errors.
			String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
			String reply = "{}";
			int code = 200;
			// A sign-in succeeds with token T1 only when the form body contains password=pw.
			if (path.endsWith("/signin")) reply = body.contains("password=pw") ? "{\"token\":\"T1\"}" : "{\"error\":\"no\"}";
			else if (path.equals("/app/api/datasources/ds1/files")) {
				// The name runs from just after filename=" (10 characters) to the next quote, so
				// filename="U1_site.jpg" records U1_site.jpg.
				int i = body.indexOf("filename=\"");
				posted.add(body.substring(i + 10, body.indexOf('"', i + 10)));
				code = uploadCode;
				// A refused upload answers uploadCode with the text "disk full", which the refusal
				// test expects to find in the record's result.
				reply = code == 200 ? "{}" : "disk full";
			} else if (path.endsWith("/signout")) code = 200;
			else code = 404;
			byte[] b = reply.getBytes(StandardCharsets.UTF_8);
			// The exact reply length is sent with the headers before the body is written.
			x.sendResponseHeaders(code, b.length);
			x.getResponseBody().write(b);
		}
	}

	/** The project's uplink settings for the server started here, and an empty queue (the Clear button). */
	static void connect() throws Exception {
		setting(UplinkPropertyID.cloudservertype, "trafficserver");
		setting(UplinkPropertyID.cloudserverurl, "http://127.0.0.1:" + server.getAddress().getPort() + "/app");
		// The handler records uploads only at /app/api/datasources/ds1/files, which matches this
		// data source ID.
		setting(UplinkPropertyID.datasourceid, "ds1");
		// null means no required setting is missing; the refusal test shows the missing setting's
		// ID being returned instead.
		assertEquals(null, plugin.setConnectionProperties(gcfm.getCurrentProject()));
		plugin.getFilesToSend();
		plugin.clearAllFiles();
	}

	static void setting(UplinkPropertyID id, String value) throws Exception {
		// Settings go to the current project by its ID under the property's enum name.
		context.setProjectProperty(true, gcfm.getCurrentProject().getID(), id.name(), value);
	}

	/** A count file of station U1 in the current project. */
	static RawTrafficDataFilename importCounts() throws Exception {
		long t0 = RawFmtUtils.newGregorianCalendar(2024, 2, 5, 8).getTimeInMillis();
		RawTrafficData d = new RawTrafficData();
		d.header.S.SI.set("U1");
		d.header.S.addChannel(1, 1, 1);
		d.header.VV.addField(VehicleFieldsEnum.speed);
		VehicleRec v = d.header.VV.create(1, t0);
		v.speedKph = 50;
		d.addObservation(v);
		d.setStationStartStopFromObservations();
		RawTrafficDataFilename name = RawTrafficDataFilename.create("U1", RawFmtUtils.newGregorianCalendar(t0), 1);
		onFx(() -> {
			// The import runs on the FX thread. A failure held in the result is rethrown, so onFx
			// passes it to the test.
			var r = gcfm.engine.importFile.toProject(gcfm.getCurrentProject().getID(), d, name, true);
			if (r.ex != null) throw r.ex;
			return null;
		});
		return name;
	}

	static void send(List<TrafficServerFileRecord> recs) throws Exception {
		onFx(() -> {
			plugin.sendFiles(recs, false, false, "ref1");
			return null;
		});
	}

	@Test
	void queuedCountsAndPhotoAreUploadedToTheDatasource(@TempDir Path dir) throws Exception {
		connect();
		RawTrafficDataFilename counts = importCounts();
		File photo = dir.resolve("U1_site.jpg").toFile();
		Files.write(photo.toPath(), new byte[] { 1, 2, 3 });
		plugin.addImagesAndOtherFiles(List.of(photo), List.of(), List.of());
		// adding the same photo again queues it once
		plugin.addImagesAndOtherFiles(List.of(photo), List.of(), List.of());

		List<TrafficServerFileRecord> queue = plugin.getFilesToSend();
		// Two records: the imported count file and the photo, which appears once even though it
		// was added twice.
		assertEquals(2, queue.size(), queue.toString());
		posted.clear();
		send(queue);

		// Uploads are posted in queue order, and the count file is posted under its standard name.
		assertEquals(List.of(counts.toString(), "U1_site.jpg"), posted);
		for (TrafficServerFileRecord r : queue) {
			assertEquals(FileUploadStatusEnum.UPLOADED, r.getUploadStatusEnum(), r.getUploadResult());
			assertTrue(r.getUploadResult().startsWith("Successfully uploaded at "), r.getUploadResult());
		}
		// the count file is tagged as uploaded
		assertTrue(gcfm.getCurrentProject().getPs().tags().getValues(counts).contains(WKTagIDs.uploaded.ordinal()));
		// the status is kept in the registry: a fresh listing still shows it
		assertEquals(FileUploadStatusEnum.UPLOADED, plugin.getFilesToSend().get(1).getUploadStatusEnum());
	}

	@Test
	void refusedMissingAndUnsetUploads(@TempDir Path dir) throws Exception {
		connect();
		File gone = dir.resolve("gone.jpg").toFile();
		File refused = dir.resolve("refused.jpg").toFile();
		Files.write(gone.toPath(), new byte[] { 1 });
		Files.write(refused.toPath(), new byte[] { 2 });
		plugin.addImagesAndOtherFiles(List.of(gone, refused), List.of(), List.of());
		// The file is deleted after it is queued, so its record remains while the file is missing.
		Files.delete(gone.toPath());
		List<TrafficServerFileRecord> queue = new ArrayList<>();
		// Only the two records of this test are kept, picked by file name.
		for (TrafficServerFileRecord r : plugin.getFilesToSend())
			if (r.getFilename().equals("gone.jpg") || r.getFilename().equals("refused.jpg")) queue.add(r);
		assertEquals(2, queue.size());

		posted.clear();
		// The finally block sets 200 back, so later uploads are accepted whatever order the tests
		// run in.
		uploadCode = 500;
		try {
			send(queue);
		} finally {
			uploadCode = 200;
		}
		// the missing file is not posted; the refused one keeps the server's answer
		assertEquals(List.of("refused.jpg"), posted);
		Map<String, TrafficServerFileRecord> byName = new HashMap<>();
		for (TrafficServerFileRecord r : queue) byName.put(r.getFilename(), r);
		assertEquals(FileUploadStatusEnum.FAILED, byName.get("gone.jpg").getUploadStatusEnum());
		assertEquals("File not found", byName.get("gone.jpg").getUploadResult());
		assertEquals(FileUploadStatusEnum.FAILED, byName.get("refused.jpg").getUploadStatusEnum());
		assertTrue(byName.get("refused.jpg").getUploadResult().contains("disk full"), byName.get("refused.jpg").getUploadResult());

		// without a data source nothing is sent and the user is told which setting is missing
		setting(UplinkPropertyID.datasourceid, "");
		assertEquals(UplinkPropertyID.datasourceid, plugin.setConnectionProperties(gcfm.getCurrentProject()));
		// The field on the plugin's current connection is cleared directly, after
		// setConnectionProperties has reported the setting missing.
		plugin.currentProjectConnection.datasourceid = null;
		posted.clear();
		// With records to send and no data source, sendFiles throws a message naming the setting's
		// description.
		Exception e = assertThrows(Exception.class, () -> plugin.sendFiles(queue, false, false, null));
		assertEquals("You must first set the '" + UplinkPropertyID.datasourceid.getDescription() + "' attribute", e.getMessage());
		// An empty list returns without throwing, and nothing is posted.
		plugin.sendFiles(List.of(), false, false, null);
		assertTrue(posted.isEmpty());
	}
}
