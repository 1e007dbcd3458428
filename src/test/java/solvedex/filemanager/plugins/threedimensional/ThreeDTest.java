/*
 * Tests Create3DFromFile on the headless file manager that UIActionsTest starts, reached through
 * reflection. Before each test, the file system's showFileInExplorer and the popup's confirm and
 * alert are replaced with recorders; afterwards the saved originals are put back. traffic writes a
 * station file from vehicle arrays, and scene gives only channel 1 a path. run calls exec on the
 * FX thread through UIActionsTest.onFx. The tests then check the XML written next to the input,
 * and what the user was asked, told or shown.
 */
package solvedex.filemanager.plugins.threedimensional;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.filemanager.GCFileManager;
import solvedex.filemanager.GCFileManagerFileSystem_Unix;
import solvedex.filemanager.UserInteraction;
import solvedex.formats.io.RawTrafficDataFileTXTEncoder;
import solvedex.scenes.ComponentScene;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;

/**
 * The microsim 3D file made from a traffic file as the Save button of the plugin's pane runs it
 * (Create3DFromFile.exec), with the station's scene giving each channel its path.
 */
class ThreeDTest {
	static final long T0 = RawFmtUtils.newGregorianCalendar(2024, 2, 5, 8).getTimeInMillis();
	/**
	 * Names passed to showFileInExplorer, texts of confirm dialogs, and texts of alert dialogs.
	 * JUnit makes a new instance for each test, so each list starts empty.
	 */
	final List<String> shown = new ArrayList<>(), warnings = new ArrayList<>(), alerts = new ArrayList<>();
	/**
	 * The answer the recording confirm gives; a test sets it to false to decline a warning.
	 */
	boolean continueOnWarning = true;
	static GCFileManager gcfm;
	static Class<?> ui;
	static Field popup;
	/**
	 * Raised before each file is written, so the files of one test get IDs 1, 2, 3 and distinct
	 * names.
	 */
	int fileID;
	/**
	 * The manager's own file system and popup, kept so restore can put them back.
	 */
	Object savedFs, savedPopup;

	/** The headless file manager of UIActionsTest. */
	@BeforeAll
	static void startFileManager() throws Exception {
		// setAccessible lets the test call UIActionsTest's non-public static members. gcfm is read
		// only after startFileManager has run.
		ui = Class.forName("solvedex.filemanager.uiactions.UIActionsTest");
		Method start = ui.getDeclaredMethod("startFileManager");
		start.setAccessible(true);
		start.invoke(null);
		Field f = ui.getDeclaredField("gcfm");
		f.setAccessible(true);
		gcfm = (GCFileManager) f.get(null);
		// The popup is swapped through reflection; the field is looked up once for all tests.
		popup = GCFileManager.class.getDeclaredField("popup");
		popup.setAccessible(true);
	}

	@BeforeEach
	void answers() throws Exception {
		savedFs = gcfm.fs;
		savedPopup = popup.get(gcfm);
		// Only showFileInExplorer is overridden; the rest of the Unix file system behaves as
		// usual.
		gcfm.fs = new GCFileManagerFileSystem_Unix() {
			@Override
			public void showFileInExplorer(File f) {
				shown.add(f.getName());
			}
		};
		popup.set(gcfm, new UserInteraction(gcfm) {
			@Override
			public boolean confirm(String title, Window owner, String... lines) {
				// The lines of a dialog are joined with newlines, so each warning is a single list
				// entry.
				warnings.add(String.join("\n", lines));
				return continueOnWarning;
			}

			@Override
			public void alert(String title, String... lines) {
				alerts.add(String.join("\n", lines));
			}
		});
	}

	@AfterEach
	void restore() throws Exception {
		// savedFs is kept as Object, so it is cast back before it is assigned.
		gcfm.fs = (solvedex.filemanager.GCFileManagerFileSystem) savedFs;
		popup.set(gcfm, savedPopup);
	}

	/** Station S3, channels 1 and 2; each vehicle {channel, ms after T0, km/h, class}. */
	File traffic(Path dir, boolean speeds, double[]... vehicles) throws Exception {
		RawTrafficData d = new RawTrafficData();
		d.header.S.SI.set("S3");
		d.header.S.addChannel(1, 1, 1);
		d.header.S.addChannel(2, 5, 1);
		d.header.T.TC.setAll("austroads94", 1, 12);
		if (speeds) d.header.VV.addField(VehicleFieldsEnum.speed);
		d.header.VV.addField(VehicleFieldsEnum.vclass);
		for (double[] v : vehicles) {
			// Channel and time are cast from the double array. Speed is set on every record, even
			// when the header has no speed field.
			VehicleRec r = d.header.VV.create((int) v[0], T0 + (long) v[1]);
			r.speedKph = v[2];
			r.setTCValue((int) v[3]);
			d.addObservation(r);
		}
		d.setStationStartStopFromObservations();
		File f = dir.resolve(RawTrafficDataFilename.create("S3", RawFmtUtils.newGregorianCalendar(T0), ++fileID).toString()).toFile();
		RawTrafficDataFileTXTEncoder.writeData(f, d);
		return f;
	}

	/** Channel 1 runs 100 m along x; channel 2 has no path in the scene. */
	static ComponentScene scene() {
		ComponentScene s = new ComponentScene(null);
		s.addTrajectory("1", "north", 0, 0, 100, 0);
		return s;
	}

	File run(File in, ComponentScene scene) throws Exception {
		// The output path is the input path with ".xml" appended. run returns it whether or not
		// anything was written, so tests check that it exists.
		File out = new File(in.getPath() + ".xml");
		Method onFx = ui.getDeclaredMethod("onFx", Callable.class);
		onFx.setAccessible(true);
		onFx.invoke(null, (Callable<Object>) () -> {
			new Create3DFromFile(in, out, scene).exec(gcfm);
			return null;
		});
		return out;
	}

	static String f(double v) {
		// %f gives six decimals in the default locale, so 0 becomes "0.000000"; the expected XML
		// text is built with the same format.
		return String.format("%f", v);
	}

	@Test
	void framesOfVehiclesMovingAlongTheirChannelPath(@TempDir Path dir) throws Exception {
		// 36 km/h covers the 100 m in 10 s, 72 km/h in 5 s; the vehicle 0.5 s later joins the first frame
		File out = run(traffic(dir, true, new double[] { 1, 5000, 36, 1 }, new double[] { 1, 0, 36, 2 },
				new double[] { 2, 2000, 50, 4 }, new double[] { 1, 500, 72, 3 }, new double[] { 2, 3000, 50, 4 }), scene());

		// Two vehicles are on channel 2, but only one warning is expected.
		assertEquals(List.of("Can't find trajectory definition for channel = 2"), warnings);
		assertEquals(List.of(), alerts);
		assertEquals(List.of(out.getName()), shown);
		String xml = Files.readString(out.toPath());
		assertTrue(xml.contains("<Simulation Name=\"SOLVEDEX Simulation\" Length=\"6.0\">"), xml);
		String[] frames = xml.split("<Frame ");
		// Splitting on "<Frame " gives the text before the first frame plus one piece per frame,
		// so 3 pieces means two frames.
		assertEquals(3, frames.length, xml);
		// IDs follow time order across both channels: 0 ms → 1, 500 → 2, 2000 → 3, 3000 → 4, 5000
		// → 5. So the first frame opens with the class 2 vehicle at 0 ms.
		assertTrue(frames[1].startsWith("Time=\"0.0\" Length=\"10.0\"><MovingElmt ID=\"1\" Type=\"class_2\"><St T=\"" + f(0) + "\"><P>"
				+ f(0) + " " + f(0) + " " + f(0) + "</P>"), frames[1]);
		// At 36 km/h (10 m/s) the vehicle reaches x = 100 after 10 s.
		assertTrue(frames[1].contains("<St T=\"" + f(10) + "\"><P>" + f(100) + " "), frames[1]);
		assertTrue(frames[1].contains("<MovingElmt ID=\"2\" Type=\"class_3\"><St T=\"" + f(0.5) + "\">"), frames[1]);
		// At 72 km/h (20 m/s) the 100 m take 5 s; starting at 0.5 s, the vehicle arrives at 5.5 s.
		assertTrue(frames[1].contains("<St T=\"" + f(5.5) + "\">"), frames[1]);
		// the ignored channel 2 vehicles still use IDs 3 and 4
		assertTrue(frames[2].startsWith("Time=\"5.0\" Length=\"10.0\"><MovingElmt ID=\"5\" Type=\"class_1\">"), frames[2]);

		// loading stops at the vehicle limit and what was loaded is written
		double[][] many = new double[250][];
		// 250 vehicles 2 s apart. The test expects ID 199 to be written and ID 200 to be absent.
		for (int i = 0; i < many.length; i++)
			many[i] = new double[] { 1, i * 2000, 36, 1 };
		String limited = Files.readString(run(traffic(dir, true, many), scene()).toPath());
		assertTrue(limited.contains("ID=\"199\""));
		assertFalse(limited.contains("ID=\"200\""));
	}

	@Test
	void nothingIsWrittenWithoutSceneVehiclesOrSpeeds(@TempDir Path dir) throws Exception {
		double[] a = { 1, 0, 36, 1 }, b = { 1, 4000, 36, 1 };
		// Three runs: no scene, a file with one vehicle, and a file with no speed field. Each must
		// give exactly one alert, in this order.
		List<File> outs = List.of(run(traffic(dir, true, a, b), null), run(traffic(dir, true, a), scene()),
				run(traffic(dir, false, a, b), scene()));
		assertEquals(List.of("No scene defined for this station", "No vehicles found in this file",
				"Vehicles in this file do not have recorded speeds"), alerts);

		// declining the warning about a channel without a path cancels silently
		continueOnWarning = false;
		// The channel 2 vehicle comes first, and the confirm answers false.
		File cancelled = run(traffic(dir, true, new double[] { 2, 0, 36, 1 }, b), scene());
		assertEquals(1, warnings.size());
		// Declining adds a warning but no alert: there are still only the three alerts from above.
		assertEquals(3, alerts.size());
		for (File out : List.of(outs.get(0), outs.get(1), outs.get(2), cancelled))
			assertFalse(out.exists(), out.getName());
		// No file was written, so none was shown.
		assertEquals(List.of(), shown);
	}
}
