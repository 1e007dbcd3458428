/*
 * Drives three more popup windows of the headless file manager: the system message log, the
 * licence plate analysis and the relay meta data builder. It reuses the file manager that
 * PopupJobsTest starts, along with that class's reflection helpers and its queue of scripted
 * replies. It then puts in its own file system, so files the program would open are added to this
 * class's opened list. Each test sets controls and calls the button handlers on the JavaFX thread,
 * then reads the results back from private fields of the controllers. The static file manager,
 * reply queue and message list are shared between tests, so they are emptied before each test.
 */
package solvedex.filemanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.PickResult;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.filemanager.odb.LPSearchTypeEnum;
import solvedex.filemanager.odb.ODDatabase;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;

/**
 * More popup jobs of the file manager (message log, licence plate analysis, relay meta data), run as the user runs
 * them on the headless file manager of UIActionsTest (through PopupJobsTest's helpers). The intersection lookup
 * (Nominatim) and sharing (document server) windows need a remote server and are left out.
 */
class MorePopupJobsTest {
	/**
	 * Files the program asked to open, in order. A CopyOnWriteArrayList lets the program add to it
	 * from its own thread while the test thread reads it.
	 */
	static final List<File> opened = new CopyOnWriteArrayList<>();
	static GCFileManager gcfm;

	@BeforeAll
	static void start() throws Exception {
		// Starts the file manager through PopupJobsTest, which also gives it a stage, a file
		// system and the CountBooks plug-in. gcfm is copied from there only after that.
		PopupJobsTest.start();
		gcfm = PopupJobsTest.gcfm;
		// Replaces the file system that PopupJobsTest.start installed, so opened files land in
		// this class's list. Only execFile is overridden, so showFileInExplorer and getHtml2Pdf
		// keep the Unix behaviour.
		gcfm.fs = new GCFileManagerFileSystem_Unix() {
			@Override
			public boolean execFile(File f) {
				// Adding to a list returns true, so every open is reported as a success.
				return opened.add(f);
			}
		};
	}

	@BeforeEach
	void clear() throws Exception {
		// The replies deque and the messages list belong to UIActionsTest's answers object and are
		// shared by every test class. Emptying them stops an unused reply from answering a later
		// test's prompt.
		PopupJobsTest.replies().clear();
		PopupJobsTest.messages.clear();
		opened.clear();
	}

	static <T> T get(Object o, String name) throws Exception {
		return PopupJobsTest.get(o, name);
	}

	static <T> T onFx(java.util.concurrent.Callable<T> task) throws Exception {
		return PopupJobsTest.onFx(task);
	}

	/**
	 * Runs a void action on the JavaFX thread and waits for it, by wrapping it in a Callable that
	 * returns null for onFx.
	 */
	static void press(Runnable r) throws Exception {
		onFx(() -> {
			r.run();
			return null;
		});
	}

	@Test
	void systemMessagesFiltersTheLogAndOpensAFileLineOnClick(@TempDir Path dir) throws Exception {
		// A real file on disk, so the FILE line in the log carries an absolute path that can be
		// matched and clicked.
		File f = Files.writeString(dir.resolve("log.txt"), "x").toFile();
		gcfm.messageLog.info("hello info");
		gcfm.messageLog.infoList(List.of(f));
		gcfm.messageLog.severe(new Exception("bad thing"));
		press(() -> gcfm.popupWindows.popoutSystemMessages());
		// The popout is read from a private field of popupWindows, and its controller from a
		// private field of the popout.
		SystemMessagesController c = get(get(gcfm.popupWindows, "systemMessagesPopout"), "controller");
		try {
			TextArea area = get(c, "textArea");
			String all = onFx(area::getText);
			// The three entries show up with their kind as a prefix: the file list as "FILE " plus
			// the absolute path, and the exception as "ERROR " plus its message.
			assertTrue(all.contains("hello info") && all.contains("FILE " + f.getAbsolutePath()) && all.contains("ERROR bad thing"), all);
			// the error button off hides the errors only
			ToggleButton error = get(c, "tbError");
			// The error toggle starts selected, so firing it once turns errors off.
			press(error::fire);
			String noErrors = onFx(area::getText);
			assertFalse(noErrors.contains("bad thing"), noErrors);
			assertTrue(noErrors.contains("hello info") && noErrors.contains("FILE "), noErrors);

			// a click on a FILE line opens that file; a click on another line opens nothing
			Runnable clickAt = () -> {
				// The event's pick result names the area's inner ".content" node, the node a real
				// click on the text would pick.
				Node content = area.lookup(".content");
				// The handler is called directly instead of going through event dispatch. Both
				// clicks have all coordinates at zero, so only the caret placed before each click
				// tells them apart.
				area.getOnMouseClicked().handle(new MouseEvent(area, area, MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
						false, false, false, false, true, false, false, false, false, false, new PickResult(content, 0, 0)));
			};
			press(() -> {
				// Puts the caret two characters into the "hello info" line, so the click is on a
				// line that is not a FILE line.
				area.positionCaret(noErrors.indexOf("hello info") + 2);
				clickAt.run();
			});
			assertEquals(List.of(), opened);
			press(() -> {
				// The offset is taken in noErrors, which matches the area's text because the error
				// filter is still off.
				area.positionCaret(noErrors.indexOf(f.getAbsolutePath()) + 2);
				clickAt.run();
			});
			assertEquals(List.of(f), opened);
		} finally {
			// Closing in finally keeps a failed assertion from leaving the popout open for the
			// next test.
			PopupJobsTest.close("systemMessagesPopout");
		}
	}

	/** A station whose vehicles carry the given plates, one a minute. */
	static void plates(String station, String region, String... plates) throws Exception {
		// The station's vehicles get the same arguments PopupJobsTest.file passes to
		// ui("station").
		RawTrafficData d = (RawTrafficData) PopupJobsTest.ui("station", station, new int[] { 1, 1, 1 });
		// The axle count and ID tag fields are added to the vehicle layout before any vehicle is
		// created below.
		d.header.VV.addField(VehicleFieldsEnum.naxles);
		d.header.VV.addField(VehicleFieldsEnum.idtag);
		for (int i = 0; i < plates.length; i++) {
			// Vehicle i is at T0 + i minutes and has one axle spacing of 3.5. The analysis later
			// reports these vehicles with 2 axles.
			VehicleRec v = (VehicleRec) PopupJobsTest.ui("veh", d, 1, PopupJobsTest.T0 + i * PopupJobsTest.MIN, new double[] { 3.5 });
			// A null region is allowed here; the next test shows such plates filed under the
			// region au.
			v.setLicensePlate(region, plates[i]);
		}
		// The station's start and stop are set from the vehicles' times before the file is
		// imported and selected under name(station).
		d.setStationStartStopFromObservations();
		PopupJobsTest.ui("select", d, PopupJobsTest.name(station));
	}

	@Test
	void licensePlateAnalysisLoadsTheFilesPlatesAndFindsThem(@TempDir Path dir) throws Exception {
		// A new database in the temporary directory, so the region counts start empty.
		gcfm.odDatabase = new ODDatabase(dir.toFile());
		// ABC123 is seen twice at LPA and once at LPB; XYZ9 is seen once, at LPA.
		plates("LPA", null, "ABC123", "XYZ9", "ABC123");
		plates("LPB", null, "ABC123");
		// refused: nothing is loaded
		LicensePlateAnalysisController c = PopupJobsTest.showModal("licensePlateAnalysis", () -> gcfm.popupWindows.showLicensePlateAnalysis());
		// The queued "false" answers the load confirmation, so nothing is loaded.
		PopupJobsTest.replies().add("false");
		press(() -> c.btn_LoadPlatesToODDatabaseOnClick(null));
		assertEquals(List.of(), gcfm.odDatabase.getRegionIDs());
		// only the station typed is loaded
		PopupJobsTest.replies().add("true");
		press(() -> {
			try {
				((TextField) get(c, "txtImportStationID")).setText("lpa");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			c.btn_LoadPlatesToODDatabaseOnClick(null);
		});
		// Closing and showing again refreshes the count per region. c still works because
		// showModal returns the screen's controller field, which is the same object.
		PopupJobsTest.close("licensePlateAnalysis");
		// shown again, the counts per region are listed; the files keep no region, the plates are filed under au
		PopupJobsTest.showModal("licensePlateAnalysis", () -> gcfm.popupWindows.showLicensePlateAnalysis());
		try {
			// "au 2" counts distinct plates, ABC123 and XYZ9 from LPA, not the three sightings.
			// LPB's plates were not loaded.
			assertEquals("au 2", onFx(() -> ((TextArea) get(c, "txtCountPlates")).getText()));
			TableView<LicensePlateAnalysisController.VehicleEventCount> found = get(c, "tbHomographs");
			press(() -> {
				try {
					((ComboBox<String>) get(c, "cbRegionIDs")).setValue("au");
					((TextField) get(c, "txtSearchPlate")).setText("abc");
					((ComboBox<LPSearchTypeEnum>) get(c, "cbPlateSearchType")).setValue(LPSearchTypeEnum.starting);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				// A "starting" search for "abc" matches ABC123 whatever the case. Its count is 2,
				// its two sightings at LPA, because LPB was not loaded.
				c.btn_FindPlateOnClick(null);
			});
			assertEquals(List.of("au ABC123 2"), onFx(() -> found.getItems().stream().map(r -> r.getRegion() + " " + r.getId() + " " + r.getCount()).collect(Collectors.toList())));
			// a click on the plate lists its sightings and the axle configurations
			TableView<LicensePlateAnalysisController.LicensePlateEventStr> events = get(c, "tbVehicleEvents");
			// A single click on row 0, sent through the row factory's handler.
			press(() -> PopupJobsTest.click(found, 0, 1));
			assertEquals(List.of("LPA 2", "LPA 2"), onFx(() -> events.getItems().stream().map(e -> e.getStationid() + " " + e.getNaxles()).collect(Collectors.toList())));
			assertEquals("2", onFx(() -> ((Label) get(c, "lblSelectedPlateCount")).getText()));
			TableView<LicensePlateAnalysisController.VehicleLicensePlateResultStr> configs = get(c, "tbVehicleConfigurations");
			// One configuration: 2 axles seen on both sightings, so the accuracy is 2 of 2, or
			// 100.0.
			assertEquals(List.of("2 2 100.0"), onFx(() -> configs.getItems().stream().map(r -> r.getNaxles() + " " + r.getCount() + " " + r.getAccuracy()).collect(Collectors.toList())));
			// a blank plate is searched only for "all"
			press(() -> {
				try {
					((TextField) get(c, "txtSearchPlate")).setText(" ");
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				c.btn_FindPlateOnClick(null);
			});
			assertEquals(1, onFx(() -> found.getItems().size()));
			assertEquals("2", onFx(() -> ((Label) get(c, "lblSelectedPlateCount")).getText()));
		} finally {
			PopupJobsTest.close("licensePlateAnalysis");
		}
	}

	@Test
	void relayMetaDataWritesThePackageOfTheChosenDirectory(@TempDir Path dir) throws Exception {
		// The station is taken from the text before the underscore. S12_a.csv holds 5 bytes, which
		// later becomes file.0.length. readme.txt has no underscore, so it gets no station.
		Files.writeString(dir.resolve("S12_a.csv"), "12345");
		Files.writeString(dir.resolve("S13_b.csv"), "1");
		Files.writeString(dir.resolve("readme.txt"), "no station");
		// META.PROPERTIES exists before the build, which writes into it. It is not among the
		// table's rows.
		Files.writeString(dir.resolve("META.PROPERTIES"), "");
		// the station the delivery's S12 files are linked to: its header-only file in the project
		PopupJobsTest.ui("select", PopupJobsTest.ui("station", "S12", new int[] { 1, 1, 1 }),
				solvedex.traffic.formats.RawTrafficDataFilename.createTimeless("S12", solvedex.traffic.formats.WKTimelessFileID.headeronly));
		// The private popup field is swapped so the directory chooser returns the temporary
		// directory without a dialog. The old value is put back in finally.
		Field popup = GCFileManager.class.getDeclaredField("popup");
		popup.setAccessible(true);
		Object answers = popup.get(gcfm);
		BuildRelayMetaDataController c = get(get(gcfm.popupWindows, "buildRelayMetaData"), "controller");
		try {
			popup.set(gcfm, new UserInteraction(gcfm) {
				@Override
				public FileChooserWrapper newDirChooser(String title, Window owner) {
					return new FileChooserWrapper(false, title, owner) {
						@Override
						public File showOpenDialog() {
							return dir.toFile();
						}
					};
				}
			});
			press(() -> {
				try {
					((ComboBox<String>) get(c, "cbStationParser")).setValue("underscore");
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				c.onChooseDirectory(null);
			});
		} finally {
			popup.set(gcfm, answers);
		}
		TableView<BuildRelayMetaDataController.MetaDataFileRow> table = get(c, "tbFiles");
		// readme.txt has a null station and is marked to be ignored. S12 and S13 are kept, and
		// META.PROPERTIES is not listed.
		assertEquals(List.of("null readme.txt true", "S12 S12_a.csv false", "S13 S13_b.csv false"),
				onFx(() -> table.getItems().stream().map(r -> r.getStationID() + " " + r.getName() + " " + r.getIgnore()).collect(Collectors.toList())));
		// The package ID defaults to the directory's name. The count is the three table rows, and
		// the directory is remembered under "relaymetadata.dir".
		assertEquals(dir.getFileName().toString(), onFx(() -> ((TextField) get(c, "txtPackageID")).getText()));
		assertEquals("3", onFx(() -> ((Label) get(c, "lblCount")).getText()));
		assertEquals(dir.toFile(), gcfm.engine.config.systemRecentSettings.getFile("relaymetadata.dir"));

		// S13 has no file in the project to link to: reported in the log and left out
		List<String> errors = new CopyOnWriteArrayList<>();
		java.util.logging.Handler log = new java.util.logging.Handler() {
			@Override
			public void publish(java.util.logging.LogRecord r) {
				if (r.getLevel() == java.util.logging.Level.SEVERE) errors.add(r.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		// The handler is attached just around the build, so records from other work are not
		// counted.
		java.util.logging.Logger.getGlobal().addHandler(log);
		press(() -> {
			((TextField) get2(c, "txtPackageID")).setText("PKG1");
			c.onBuildPackage(null);
		});
		java.util.logging.Logger.getGlobal().removeHandler(log);
		// Reads back the META.PROPERTIES file the build wrote.
		Properties p = new Properties();
		try (var r = Files.newBufferedReader(dir.resolve("META.PROPERTIES"))) {
			p.load(r);
		}
		assertEquals("PKG1", p.getProperty("refid"));
		assertEquals("S12_a.csv", p.getProperty("file.0.name"));
		assertEquals("S12", p.getProperty("file.0.geo"));
		// 5 is the byte length of "12345", the content of S12_a.csv.
		assertEquals("5", p.getProperty("file.0.length"));
		assertTrue(p.getProperty("file.0.path").startsWith("station/S12/"), p.toString());
		// S13 has nothing in the project to link to, so no second file entry is written.
		assertNull(p.getProperty("file.1.name"));
		// Exactly one SEVERE record: the one for S13.
		assertEquals(1, errors.size(), errors.toString());
	}

	/**
	 * Unchecked form of get, for use inside Runnable lambdas; it wraps any failure in a
	 * RuntimeException.
	 */
	static Object get2(Object o, String name) {
		try {
			return get(o, name);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
