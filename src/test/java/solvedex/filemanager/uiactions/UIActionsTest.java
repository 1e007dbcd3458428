/*
 * Runs workbench file-menu actions on the JavaFX thread against a GCFileManager that is assembled
 * once, through reflection, before any test. Each test builds traffic data with station() and
 * veh(), imports it into the shared project and selects it with select(), runs the action with
 * queued user replies through run(), then reads the written file back with load() to check its
 * vehicles, header and last change record. Every test uses its own station ID, so its files do not
 * meet those of another test in the shared project. Static fields that the setup overwrites are
 * saved first and put back after all tests, and queued replies are cleared before each test.
 */
package solvedex.filemanager.uiactions;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import solvedex.filemanager.FilesTableRowWrapper_File;
import solvedex.filemanager.GCFM_Cobranding;
import solvedex.filemanager.GCFileManager;
import solvedex.filemanager.GCFileManagerFileSystem_Unix;
import solvedex.filemanager.GCFileManagerMessageLog;
import solvedex.filemanager.GCFileManagerResourceFileHelper;
import solvedex.filemanager.GCFileManagerWorkbenchFiles;
import solvedex.filemanager.MachineCodeAccess;
import solvedex.filemanager.RunCombineChannelsBlockingActivity;
import solvedex.filemanager.WKTagIDs;
import solvedex.filemanager.UserInteraction;
import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.gcfreader.GCFReaderApplication;
import solvedex.gcfreader.length2typeclass.EquipmentResolutionFactors;
import solvedex.gcfreader.length2typeclass.StorageIO;
import solvedex.project.PsProjectFileTags;
import solvedex.traffic.formats.AxleFieldsEnum;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.FileChangeRec;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.TimeZoneMeaning;
import solvedex.traffic.formats.Timeframe;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;
import solvedex.traffic.formats.WKClassificationSystemName;

/**
 * The file actions of the workbench's file menu, run as a click runs them: on the JavaFX thread with the
 * context the menu builds from the workbench's files controller, on a file of the current project. The
 * file manager is put together as its init() and start() do, without showing the window; the user's
 * answers to the prompts are given in advance.
 */
class UIActionsTest {
	/**
	 * The base time every test builds its records from. The times typed into the split and extract
	 * prompts are T0 plus whole hours.
	 */
	static final long T0 = RawFmtUtils.newGregorianCalendar(2024, 2, 4, 8).getTimeInMillis();
	static final long MIN = 60_000L;
	/**
	 * Holds the static fields that setup overwrites, each with its earlier value, so that
	 * restore() can put them back.
	 */
	static final Map<Field, Object> saved = new HashMap<>();
	static GCFileManager gcfm;
	static UIActionContext context;
	static Answers answers;

	/**
	 * The user's replies, in order: the text typed or the option chosen in the prompt dialogs every prompt
	 * of the program goes through; the program's own code reads them (numbers, dates, channel IDs).
	 */
	static class Answers extends UserInteraction {
		/**
		 * Each prompt or confirmation takes the next reply. Once the queue is empty, poll() gives
		 * null, so a prompt returns null.
		 */
		final Deque<String> replies = new ArrayDeque<>();
		/** What confirmations and alerts showed. */
		final List<String> messages = new ArrayList<>();

		Answers(GCFileManager gcfm) {
			super(gcfm);
		}

		@Override
		public String prompt(Window owner, String title, String message, Object defaultValue, boolean asString, boolean blanksAsNull, String helpID, boolean secret) {
			return replies.poll();
		}

		@Override
		public String prompt(String title, String message, Object[] options, String defaultValue, String helpID) {
			return replies.poll();
		}

		@Override
		public boolean confirm(String title, Window owner, String... lines) {
			// The confirmation text is recorded, and the result is true only for a reply of "true"
			// in any case; a missing reply means no.
			messages.add(String.join("\n", lines));
			return Boolean.parseBoolean(replies.poll());
		}

		@Override
		public void alert(String title, String... lines) {
			// Alerts only record their text and take no reply, so they never shift the queue.
			messages.add(String.join("\n", lines));
		}
	}

	static Field field(Class<?> c, String name) throws Exception {
		// Turns off access checks so private fields can be read and set.
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	@BeforeAll
	static void startFileManager() throws Exception {
		CountDownLatch started = new CountDownLatch(1);
		try {
			// Platform.startup throws IllegalStateException when the toolkit is already running,
			// for example when another test class started it. In that case the latch is released
			// directly.
			Platform.startup(started::countDown);
		} catch (IllegalStateException alreadyStarted) {
			started.countDown();
		}
		started.await(30, TimeUnit.SECONDS);
		// No window is ever shown, so without this the toolkit could exit and later runLater calls
		// would never run.
		Platform.setImplicitExit(false);
		// These four statics are replaced during setup, so their values are saved before anything
		// changes them.
		for (Field f : new Field[] { field(GCFileManager.class, "instance"), field(GCFileManager.class, "fileResources"),
				field(GCFileManager.class, "COBRANDING"), field(GCFReaderApplication.class, "instance") })
			saved.put(f, f.get(null));
		// Only the path is created here; the configuration file is given to initFromConfigFile
		// below.
		File config = Files.createTempDirectory("uiactions").resolve("config.properties").toFile();
		// The scenes and controllers are built on the JavaFX thread, and so is everything that
		// refers to them.
		onFx(() -> {
			gcfm = new GCFileManager();
			field(GCFileManager.class, "instance").set(null, gcfm);
			GCFileManagerResourceFileHelper files = new GCFileManagerResourceFileHelper();
			GCFileManager.fileResources = files;
			GCFileManager.COBRANDING = new GCFM_Cobranding(files);
			GCFileManager.COBRANDING.loadInternal();
			gcfm.fs = new GCFileManagerFileSystem_Unix();
			gcfm.messageLog = new GCFileManagerMessageLog(20);
			gcfm.machineCodeAccess = new MachineCodeAccess(gcfm.fs);
			// The engine is built first, then given the language resources on the next lines.
			gcfm.engine = GCFReaderApplication.initFromConfigFile(config, null, null, false, files, gcfm.errorHandler);
			gcfm.resources = newResources();
			gcfm.engine.resources = gcfm.resources;
			gcfm.webLocalFiles().init(gcfm.engine.config.debug.useWebLocalFilesFromClassDir);
			gcfm.performanceMonitor.print = false;
			field(GCFileManager.class, "sparkLinesMaker").set(gcfm, sparklines());
			answers = new Answers(gcfm);
			// Replaces the dialog helper, so every prompt the actions show reads from the queued
			// replies.
			field(GCFileManager.class, "popup").set(gcfm, answers);
			// This private step builds the scenes and controllers that start() would build,
			// without showing the stage.
			Method scenes = GCFileManager.class.getDeclaredMethod("initAllScenesAndControllers");
			scenes.setAccessible(true);
			scenes.invoke(gcfm);
			// Every test imports its files into this one project, created at T0.
			gcfm.setCurrentProject(gcfm.createProject(0, "Actions", T0, "", "", 0, 0, 0, 0, null, null, null, null, false), true, false);
			Method filesController = GCFileManager.class.getDeclaredMethod("filesController");
			filesController.setAccessible(true);
			// The context is built from the workbench's files controller, the same source the file
			// menu uses.
			context = new UIActionContext((GCFileManagerWorkbenchFiles) filesController.invoke(gcfm));
			return null;
		});
	}

	static GCFileManager.LanguageResourceHelper newResources() throws Exception {
		// The constructor is private, and it takes the language code.
		var c = GCFileManager.LanguageResourceHelper.class.getDeclaredConstructor(String.class);
		c.setAccessible(true);
		return c.newInstance("en");
	}

	static Object sparklines() throws Exception {
		// The class is not accessible from this package, so it is loaded by name, and its first
		// declared constructor is called with the monitor and the dummy sparkline image.
		Class<?> c = Class.forName("solvedex.filemanager.FilesTableSparklinesMaker");
		var k = c.getDeclaredConstructors()[0];
		k.setAccessible(true);
		return k.newInstance(gcfm.performanceMonitor, gcfm.webLocalFiles().getSparklineDummyPNG());
	}

	@AfterAll
	static void restore() throws Exception {
		// Puts back each saved static, including the singleton instances, so later test classes
		// see what they saw before.
		for (Map.Entry<Field, Object> e : saved.entrySet())
			e.getKey().set(null, e.getValue());
	}

	@BeforeEach
	void clearAnswers() {
		answers.replies.clear();
		answers.messages.clear();
	}

	/**
	 * Runs the task on the JavaFX thread and waits up to 60 seconds for it. A failure comes back
	 * as an ExecutionException whose cause is the thrown error, and the reclassify test relies on
	 * this. A timeout throws TimeoutException.
	 */
	static <T> T onFx(Callable<T> task) throws Exception {
		CompletableFuture<T> result = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				result.complete(task.call());
			} catch (Throwable t) {
				result.completeExceptionally(t);
			}
		});
		return result.get(60, TimeUnit.SECONDS);
	}

	/** Imports the file into the current project and selects it in the workbench, as a click on its row does. */
	static FilesTableRowWrapper_File select(RawTrafficData d, RawTrafficDataFilename name) throws Exception {
		onFx(() -> {
			var r = gcfm.engine.importFile.toProject(gcfm.getCurrentProject().getID(), d, name, true);
			// The import reports a failure in its result rather than by throwing, so the failure
			// is rethrown here to fail the test.
			if (r.ex != null) throw r.ex;
			// The file list is reloaded so the new file has a row that getFileFromName can find.
			gcfm.reloadFiles(true, false);
			return null;
		});
		return select(name);
	}

	/** Selects a file of the project once the list has been reloaded. */
	static FilesTableRowWrapper_File select(RawTrafficDataFilename name) throws Exception {
		return onFx(() -> {
			FilesTableRowWrapper_File row = gcfm.getUIState().getFileFromName(name);
			// Setting the selection is what a click on the row does, and actions read the selected
			// row from it.
			gcfm.getUIState().fileSelectionManager.set(row);
			return row;
		});
	}

	/** Runs the action as the menu item does, then lets the work it queued on the JavaFX thread finish. */
	static void run(UIAction action, FilesTableRowWrapper_File row, String... replies) throws Exception {
		// Replies are queued before the action runs so that its prompts find them.
		answers.replies.addAll(List.of(replies));
		onFx(() -> {
			action.exec(row, context);
			return null;
		});
		// runLater tasks run in the order they were queued, so once this empty task completes, the
		// work the action queued before it has run.
		onFx(() -> null);
	}

	static File projectFile(String name) {
		// Returns null when the project has no file of that name, which is how the shift test
		// checks that the old name is gone.
		return gcfm.getCurrentProject().counts().getBoundRawCountFile(name);
	}

	static RawTrafficData load(String name) throws Exception {
		return RawTrafficDataFileTXTDecoder.loadFromFile(projectFile(name), true);
	}

	/**
	 * Channels are given as triples of ID, direction code and lane. Speed and class fields are
	 * added to every station.
	 */
	static RawTrafficData station(String id, int... idDirLane) {
		RawTrafficData d = new RawTrafficData();
		d.header.S.SI.set(id);
		for (int i = 0; i < idDirLane.length; i += 3)
			d.header.S.addChannel(idDirLane[i], idDirLane[i + 1], idDirLane[i + 2]);
		d.header.VV.addField(VehicleFieldsEnum.speed);
		d.header.VV.addField(VehicleFieldsEnum.vclass);
		return d;
	}

	/** A vehicle at 60 km/h with a front axle and one axle behind each spacing (metres). */
	static VehicleRec veh(RawTrafficData d, int channelID, long time, double... spacings) {
		// Without spacings the vehicle has no axles. With n spacings it gets n+1 axles, the first
		// carrying no spacing.
		VehicleRec v = VehicleRec.createNoTZ(channelID, time);
		v.speedKph = 60;
		if (spacings.length > 0) {
			v.addAxle();
			for (double s : spacings)
				v.addAxle().aspaceMeters = s;
		}
		d.addObservation(v);
		return v;
	}

	static RawTrafficDataFilename name(String station, long start, long fileID) {
		return RawTrafficDataFilename.create(station, RawFmtUtils.newGregorianCalendar(start), fileID);
	}

	static long[] times(RawTrafficData d) {
		return d.observations().stream().mapToLong(VehicleRec::getTime).toArray();
	}

	static FileChangeRec lastChange(RawTrafficData d) {
		// Returns the most recent entry of the file's change log; this throws if the log is empty.
		return d.header.F.FX.get(d.header.F.FX.size() - 1);
	}

	@Test
	void fixTimezoneMarksTheTimesAsUtc() throws Exception {
		RawTrafficData d = station("TZ1", 1, 1, 1);
		d.header.S.SZ.zone = "Australia/Melbourne";
		veh(d, 1, T0);
		RawTrafficDataFilename name = name("TZ1", T0, 1);

		run(new fixtimezone(), select(d, name));

		RawTrafficData out = load(name.toString());
		// Only the meaning of the zone changes: the zone name stays and the vehicle times stay as
		// they were.
		assertEquals(TimeZoneMeaning.utc, out.header.S.SZ.meaning);
		assertEquals("Australia/Melbourne", out.header.S.SZ.zone);
		assertArrayEquals(new long[] { T0 }, times(out));
	}

	@Test
	void laneToDirectionAndVolumeOnlyRewriteTheFileInPlace() throws Exception {
		// Channels 1 and 2 are northbound lanes 1 and 2, and channel 3 is southbound lane 1.
		RawTrafficData d = station("LN1", 1, ChannelDirEnum.n.getCode(), 1, 2, ChannelDirEnum.n.getCode(), 2, 3, ChannelDirEnum.s.getCode(), 1);
		d.header.T.TC.setAll("austroads94", 12, 0);
		veh(d, 1, T0).setTCValue(1);
		veh(d, 2, T0 + MIN).setTCValue(3);
		veh(d, 3, T0 + 2 * MIN).setTCValue(1);
		RawTrafficDataFilename name = name("LN1", T0, 1);
		FilesTableRowWrapper_File row = select(d, name);
		assertFalse(new convert_bylane_to_bydir().isDisabled(row, context));

		run(new convert_bylane_to_bydir(), row);

		RawTrafficData byDir = load(name.toString());
		assertEquals(2, byDir.header.getNumberOfChannels());
		// The two northbound lanes merge into channel 1, so its vehicle from channel 2 now reads
		// 1; the southbound channel keeps ID 3.
		assertArrayEquals(new int[] { 1, 1, 3 }, byDir.observations().stream().mapToInt(v -> v.channelID).toArray());
		assertEquals("convertedbylanetobydir", lastChange(byDir).actionID);
		row = gcfm.getUIState().getFileFromName(name);
		// The row is fetched again after the rewrite, and the action is now offered as disabled
		// for it.
		assertTrue(new convert_bylane_to_bydir().isDisabled(row, context));
		assertFalse(new convert_from_class_to_volume_only().isDisabled(row, context));

		run(new convert_from_class_to_volume_only(), row);

		RawTrafficData volume = load(name.toString());
		assertFalse(volume.header.VV.contains(VehicleFieldsEnum.vclass));
		// With the class field dropped, the vehicle that had class 3 reads 0, and all three
		// vehicles remain.
		assertEquals(0, volume.observations().get(1).getTCValue());
		assertEquals(3, volume.numberOfObservations());
		assertEquals("convertedclasstovolumeonly", lastChange(volume).actionID);
		assertTrue(new convert_from_class_to_volume_only().isDisabled(gcfm.getUIState().getFileFromName(name), context));
	}

	@Test
	void splitMakesALeftAndARightFile() throws Exception {
		RawTrafficData d = station("SPL", 1, 1, 1);
		d.header.S.SR.set(T0, T0 + 120 * MIN);
		// The vehicle one millisecond before the 09:00 split belongs on the left, and the one
		// exactly at 09:00 on the right.
		for (long t : new long[] { T0 + 10 * MIN, T0 + 60 * MIN - 1, T0 + 60 * MIN, T0 + 90 * MIN })
			veh(d, 1, t);
		RawTrafficDataFilename name = name("SPL", T0, 4);

		run(new split(), select(d, name), "2024-03-04 09:00");

		// The left part keeps the start time and gets file ID 41. The right part starts at the
		// split time and keeps ID 4.
		RawTrafficData left = load(name("SPL", T0, 41).toString());
		assertArrayEquals(new long[] { T0 + 10 * MIN, T0 + 60 * MIN - 1 }, times(left));
		assertEquals(T0 + 60 * MIN, left.header.S.SR.getEndTime());
		assertEquals("cutleft", lastChange(left).actionID);
		RawTrafficData right = load(name("SPL", T0 + 60 * MIN, 4).toString());
		assertArrayEquals(new long[] { T0 + 60 * MIN, T0 + 90 * MIN }, times(right));
		assertEquals(T0 + 60 * MIN, right.header.S.SR.getStartTime());
		// Splitting writes two new files and leaves the source file with all four vehicles.
		assertEquals(4, times(load(name.toString())).length);
	}

	@Test
	void extractKeepsThePeriodOrTheProjectTimeframes() throws Exception {
		RawTrafficData d = station("EXT", 1, 1, 1);
		// Vehicles fall at minutes -30, 15, 105, 150 and 190 from T0, so the file starts an hour
		// before T0.
		for (long t : new long[] { T0 - 30 * MIN, T0 + 15 * MIN, T0 + 105 * MIN, T0 + 150 * MIN, T0 + 190 * MIN })
			veh(d, 1, t);
		d.setStationStartStopFromObservations();
		RawTrafficDataFilename name = name("EXT", T0 - 60 * MIN, 1);
		FilesTableRowWrapper_File row = select(d, name);

		// For 08:00 to 10:00, that is T0 to T0+120 minutes, only the vehicles at 15 and 105 fall
		// inside. The output is named after the period start, but its recorded start is the first
		// vehicle kept.
		run(new extract(), row, "2024-03-04 08:00", "2024-03-04 10:00");

		RawTrafficData period = load(name("EXT", T0, 1).toString());
		assertArrayEquals(new long[] { T0 + 15 * MIN, T0 + 105 * MIN }, times(period));
		assertEquals(T0 + 15 * MIN, period.header.S.SR.getStartTime());

		// The project has no timeframes yet, so this action is disabled.
		assertTrue(new extracttimeframes().isDisabled(row, context));
		Timeframe first = new Timeframe(), second = new Timeframe();
		first.set(T0 + 10 * MIN, T0 + 20 * MIN);
		second.set(T0 + 180 * MIN, T0 + 240 * MIN);
		gcfm.getCurrentProject().getPs().timeframes().addTimeframe(first);
		gcfm.getCurrentProject().getPs().timeframes().addTimeframe(second);
		// The row is selected again so it reflects the timeframes just added.
		row = select(name);
		assertFalse(new extracttimeframes().isDisabled(row, context));

		run(new extracttimeframes(), row);

		RawTrafficData inFrames = load(name("EXT", T0 + 15 * MIN, 1).toString());
		// The frames 10 to 20 and 180 to 240 minutes after T0 keep only the vehicles at 15 and
		// 190, and the output is named after the first of these.
		assertArrayEquals(new long[] { T0 + 15 * MIN, T0 + 190 * MIN }, times(inFrames));
		assertEquals("extracttimeframes", lastChange(inFrames).actionID);
		assertEquals(name.toString(), lastChange(inFrames).parameter);
	}

	@Test
	void shiftMovesVehiclesOrTalliesAndRenamesTheFile() throws Exception {
		RawTrafficData d = station("SHV", 1, 1, 1);
		veh(d, 1, T0);
		veh(d, 1, T0 + 10 * MIN);
		d.setStationStartStopFromObservations();
		RawTrafficDataFilename name = name("SHV", T0, 1);

		// all vehicles, one hour later
		run(new cutandshift(), select(d, name), "0", "0 1 0 0");

		RawTrafficData shifted = load(name.toString());
		assertArrayEquals(new long[] { T0 + 60 * MIN, T0 + 70 * MIN }, times(shifted));
		assertEquals(T0 + 60 * MIN, shifted.header.S.SR.getStartTime());
		// The parameter records the shift in milliseconds: one hour is 3,600,000.
		assertEquals("3600000", lastChange(shifted).parameter);

		RawTrafficData t = station("SHT", 1, 1, 1);
		// Clearing the vehicle fields leaves a tally-only file with 15-minute periods.
		t.header.VV.clear();
		t.header.T.TD = TallyDurationEnum.m15;
		t.header.T.TF.addField(TrafficMonitoringTallyFieldNamespace.motorized);
		for (int period = 1; period <= 2; period++) {
			VehicleTallyRec tally = new VehicleTallyRec(1, TallyDurationEnum.m15, period, T0, 0, 0, 0);
			tally.trafficmonitoring.totalMotorized = 10 * period;
			t.addTally(tally);
		}
		t.setStationStartStopFromTallies(true);
		RawTrafficDataFilename tallyName = name("SHT", T0, 1);

		// two tally durations later, this file only, renamed to its new start
		run(new cutandshift(), select(t, tallyName), "2", "false", "true");

		assertNull(projectFile(tallyName.toString()));
		// A shift of two 15-minute durations moves the start to T0+30 minutes. The file takes that
		// start as its new name, and the old name is gone from the project.
		RawTrafficData moved = load(name("SHT", T0 + 30 * MIN, 1).toString());
		assertEquals(T0 + 30 * MIN, moved.tallies().get(0).getTime());
		assertEquals(20, moved.tallies().get(1).trafficmonitoring.totalMotorized);
		assertEquals("timeshifttd", lastChange(moved).actionID);
	}

	@Test
	void scaleSpacingScalesOneChannel() throws Exception {
		// Channel 1 uses direction code 1 and channel 2 uses direction code 5, each on lane 1;
		// only channel 1 is scaled.
		RawTrafficData d = station("SCL", 1, 1, 1, 2, 5, 1);
		d.header.VA.addField(AxleFieldsEnum.aspace);
		veh(d, 1, T0, 2.5);
		veh(d, 2, T0 + MIN, 2.5);
		RawTrafficDataFilename name = name("SCL", T0, 1);

		// The replies are the channel and the factor.
		run(new scalespacing(), select(d, name), "1", "1.1");

		RawTrafficData out = load(name.toString());
		assertEquals(2.75, out.observations().get(0).axles.get(1).aspaceMeters, 1e-3);
		// Speed scales with spacing: 2.5 m becomes 2.75 m and 60 km/h becomes 66 km/h, while
		// channel 2 keeps both its values.
		assertEquals(66, out.observations().get(0).speedKph, 1e-3);
		assertEquals(2.5, out.observations().get(1).axles.get(1).aspaceMeters, 1e-3);
		assertEquals(60, out.observations().get(1).speedKph, 1e-3);
	}

	@Test
	void reclassifyFromAxlesMakesANewFileOnce() throws Exception {
		RawTrafficData d = station("RCL", 1, 1, 1);
		d.header.VA.addField(AxleFieldsEnum.aspace);
		veh(d, 1, T0, 2.7);
		veh(d, 1, T0 + MIN, 5.0);
		// The spacings are 2.7 m (two axles), 5.0 m (two axles) and 3.6, 1.3, 7.0, 1.3, 1.3 m (six
		// axles); the expected classes are 1, 3 and 9.
		veh(d, 1, T0 + 2 * MIN, 3.6, 1.3, 7.0, 1.3, 1.3);
		RawTrafficDataFilename name = name("RCL", T0, 7);

		run(new reclassifytc(), select(d, name), "austroads94");

		// Reclassification writes a new file, ID 7 becoming 10007, and leaves the source file's
		// classes at 0.
		RawTrafficDataFilename newName = name("RCL", T0, 10007);
		RawTrafficData out = load(newName.toString());
		assertArrayEquals(new int[] { 1, 3, 9 }, out.observations().stream().mapToInt(VehicleRec::getTCValue).toArray());
		assertEquals("austroads94", out.header.T.TC.getName());
		assertEquals("reclassifytc", lastChange(out).actionID);
		assertEquals(0, load(name.toString()).observations().get(2).getTCValue());
		// the new file cannot be reclassified again
		FilesTableRowWrapper_File again = select(newName);
		// onFx wraps the action's refusal in an ExecutionException, and the message is checked on
		// its cause.
		ExecutionException twice = assertThrows(ExecutionException.class, () -> run(new reclassifytc(), again, "austroads94"));
		assertEquals("This file has already been transformed", twice.getCause().getMessage());
	}

	@Test
	void lengthFactorsGiveClassesByLength() throws Exception {
		RawTrafficData d = station("LEN", 1, 1, 1);
		d.header.VV.addField(VehicleFieldsEnum.length);
		double[] lengths = { 4.5, 12.0, 5.2 };
		for (int i = 0; i < lengths.length; i++)
			veh(d, 1, T0 + i * MIN).lengthMeters = lengths[i];
		RawTrafficDataFilename name = name("LEN", T0, 1);
		FilesTableRowWrapper_File row = select(d, name);
		// The action stays disabled until a length factor file exists for this station.
		assertTrue(new lengthtovclass().isDisabled(row, context));
		// class 1 up to 6 m, class 3 from 6 to 20 m
		double[][] metersPerClass = new double[4][20];
		for (int m = 0; m < 20; m++)
			metersPerClass[m < 6 ? 1 : 3][m] = 1;
		EquipmentResolutionFactors factors = EquipmentResolutionFactors.createFromEdges(new double[] { 0, 2, 0, 1 }, metersPerClass);
		factors.classSystemName = "austroads94";
		// The factors are stored where the system factor store places them for this action and
		// station, which is what enables the action.
		File factorFile = gcfm.engine.config.getSystemFactorStore().getFile("lengthtovclass", "LEN").file;
		factorFile.getParentFile().mkdirs();
		StorageIO.create(factorFile).store(factors);
		assertFalse(new lengthtovclass().isDisabled(row, context));

		run(new lengthtovclass(), row);

		// The output is a new file with ID 10000; the source file had ID 1.
		RawTrafficData out = load(name("LEN", T0, 10000).toString());
		assertArrayEquals(new int[] { 1, 3, 1 }, out.observations().stream().mapToInt(VehicleRec::getTCValue).toArray());
		assertEquals("austroads94", out.header.T.TC.getName());
		assertEquals("lengthtovclass", lastChange(out).actionID);
	}

	@Test
	void magicWandCorrectsCongestedVehiclesAfterConfirming() throws Exception {
		RawTrafficData d = station("MAG", 1, 1, 1);
		WKClassificationSystemName._austroads94.set(d.header.T);
		d.header.VV.addField(VehicleFieldsEnum.qc);
		d.header.VV.addField(VehicleFieldsEnum.wbase);
		d.header.VA.addField(AxleFieldsEnum.aspace);
		// The vehicles are a three-axle vehicle with short spacings, a two-axle vehicle with a 7 m
		// spacing, a four-axle vehicle with a 9 m middle spacing, and a 7 m vehicle like the
		// second but with quality control 0.
		VehicleRec[] v = { veh(d, 1, T0, 1.5, 1.2), veh(d, 1, T0 + MIN, 7.0), veh(d, 1, T0 + 2 * MIN, 3.6, 9.0, 1.3), veh(d, 1, T0 + 3 * MIN, 7.0) };
		int[] classes = { 4, 3, 10, 3 }, qc = { 50, 50, 50, 0 };
		for (int i = 0; i < v.length; i++) {
			v[i].setTCValue(classes[i]);
			v[i].otherClassifications.qc = qc[i];
			// The wheelbase is the sum of the spacings, for example 3.6 + 9.0 + 1.3 = 13.9 m for
			// the third vehicle.
			v[i].wheelbaseMeters = v[i].getAxleSpacingSum();
		}
		RawTrafficDataFilename name = name("MAG", T0, 1);
		FilesTableRowWrapper_File row = select(d, name);
		assertFalse(new magicwand().isDisabled(row, context));

		// Declining the confirmation leaves the file unchanged. The confirmation text reports a
		// total of 4.
		run(new magicwand(), row, "false");
		assertEquals(4, load(name.toString()).numberOfObservations());
		assertTrue(answers.messages.get(0).contains("Total 4"), answers.messages.get(0));

		run(new magicwand(), row, "true");

		RawTrafficData out = load(name.toString());
		assertEquals(5, out.numberOfObservations());
		// the rear of the split vehicle is added last, 12.6 m behind its front at 60 km/h
		VehicleRec[] o = out.observations().toArray(new VehicleRec[0]);
		// the short three axle vehicle lost its middle axle and is a car again
		assertEquals(2, o[0].axles.size());
		assertEquals(1, o[0].getTCValue());
		// the long two axle spacing is shortened under the 3.2 m limit
		assertEquals(3.19, o[1].axles.get(1).aspaceMeters, 1e-6);
		assertEquals(1, o[1].getTCValue());
		// the 9 m spacing splits two vehicles
		assertEquals(2, o[2].axles.size());
		assertEquals(3, o[2].getTCValue());
		// The front is 3.6 + 9.0 = 12.6 m ahead. At 60 km/h, which is 16.67 m/s, that distance
		// takes 756 ms, so the rear follows 756 ms after the front.
		assertEquals(T0 + 2 * MIN + Math.round(12.6 / (60 / 3.6) * 1000), o[4].getTime());
		assertEquals(2, o[4].axles.size());
		// a record failing quality control is left as it was
		assertEquals(7.0, o[3].axles.get(1).aspaceMeters, 1e-6);
		assertEquals(3, o[3].getTCValue());
	}

	@Test
	void tagsExcludeTheirPartner() throws Exception {
		RawTrafficData d = station("TAG", 1, 1, 1);
		veh(d, 1, T0);
		RawTrafficDataFilename name = name("TAG", T0, 1);
		FilesTableRowWrapper_File row = select(d, name);
		PsProjectFileTags tags = gcfm.getCurrentProject().getPs().tags();

		// The supplier's true sets the tag.
		run(new tagfile(WKTagIDs.accepted, () -> true), row);
		assertTrue(tags.getValues(name).contains(WKTagIDs.accepted.ordinal()));
		assertTrue(new tagfile(WKTagIDs.accepted, () -> true).isSet(row));

		run(new tagfile(WKTagIDs.recount, () -> true), row);
		assertTrue(tags.getValues(name).contains(WKTagIDs.recount.ordinal()));
		// Setting recount removed accepted: the two tags exclude each other.
		assertFalse(tags.getValues(name).contains(WKTagIDs.accepted.ordinal()));

		// With false the tag is cleared, and no tags remain on the file.
		run(new tagfile(WKTagIDs.recount, () -> false), row);
		assertEquals(0, tags.getValues(name).size());
	}

	@Test
	void unknownClassSchemeGetsASynonym() throws Exception {
		RawTrafficData d = station("SYN", 1, 1, 1);
		d.header.T.TC.setAll("citycounts12", 12, 0);
		veh(d, 1, T0).setTCValue(2);
		FilesTableRowWrapper_File row = select(d, name("SYN", T0, 1));
		addtcsyn action = new addtcsyn();
		assertFalse(action.isDisabled(row, context));
		// The scheme name is unknown, and the action's label names it.
		assertEquals("Add synonym [citycounts12]", action.init(row, context));

		// The reply picks the known scheme that the unknown name should stand for.
		run(action, row, "_austroads94");

		assertTrue(action.isDisabled(row, context));
		// The synonym is now registered, so the action is disabled for this file and the lookup by
		// name finds the known scheme.
		assertEquals(WKClassificationSystemName._austroads94, WKClassificationSystemName.fromName("citycounts12"));
	}

	@Test
	void mergeFilesOfAStationRunsInTheBlockingWindow() throws Exception {
		RawTrafficData north = station("CMB", 1, ChannelDirEnum.n.getCode(), 1);
		veh(north, 1, T0 + 5 * MIN);
		veh(north, 1, T0 + 20 * MIN);
		RawTrafficData south = station("CMB", 1, ChannelDirEnum.s.getCode(), 1);
		veh(south, 1, T0 + 10 * MIN);
		// The southbound file is imported first, with ID 2. The northbound file, ID 1, is the one
		// selected when the action runs.
		select(south, name("CMB", T0, 2));
		FilesTableRowWrapper_File row = select(north, name("CMB", T0, 1));

		run(new combinefiles(), row);

		// The merged file is named with the fixed merged-file ID and a start eight hours before
		// T0.
		RawTrafficData merged = load(name("CMB", T0 - 8 * 60 * MIN, RunCombineChannelsBlockingActivity.WKMergedFileID).toString());
		assertEquals(2, merged.header.getNumberOfChannels());
		assertEquals(ChannelDirEnum.s, merged.header.getChannel(2).to1.getDir());
		assertArrayEquals(new long[] { T0 + 5 * MIN, T0 + 10 * MIN, T0 + 20 * MIN }, times(merged));
		// The southbound channel becomes channel 2, and the vehicles of both files are interleaved
		// in time order.
		assertArrayEquals(new int[] { 1, 2, 1 }, merged.observations().stream().mapToInt(v -> v.channelID).toArray());
	}

	@Test
	void singleChannelDetectionsBecomeVehicles() throws Exception {
		RawTrafficData d = station("D2V", 1, ChannelDirEnum.n.getCode(), 1, 2, ChannelDirEnum.n.getCode(), 1);
		d.header.VV.clear();
		// a car: two hits 150 ms apart, then a bounce inside the lockout; a truck: four hits
		for (long t : new long[] { 0, 150, 160, 5000, 5100, 5400, 5500 })
			d.addObservation(VehicleRec.createNoTZ(1, T0 + t));
		RawTrafficDataFilename name = name("D2V", T0, 1);
		FilesTableRowWrapper_File row = select(d, name);
		assertFalse(new convert2vehicles_onechannel().isDisabled(row, context));

		// source channel 1, 20 ms lockout, one output channel
		run(new convert2vehicles_onechannel(), row, "1", "20", "1");

		// The vehicles are written to a new file, ID 2, next to the source file.
		RawTrafficData out = load(name("D2V", T0, 2).toString());
		VehicleRec[] v = out.observations().toArray(new VehicleRec[0]);
		assertEquals(2, v.length);
		assertEquals(2, v[0].naxles());
		assertEquals(1, v[0].getTCValue());
		// The car's two hits 150 ms apart give a two-axle vehicle with a 2.75 m wheelbase. The hit
		// at 160 ms falls inside the 20 ms lockout and is dropped.
		assertEquals(2.75, v[0].wheelbaseMeters, 1e-9);
		// the truck's 500 ms at the common car speed: 2.75 m in 150 ms is 18.3 m/s, in the 2 m/s bin centred on 19 m/s
		assertEquals(T0 + 5000, v[1].getTime());
		// The truck's four hits, from 5000 to 5500 ms, make one vehicle of class 4 that starts at
		// its first hit.
		assertEquals(4, v[1].getTCValue());
		assertEquals(9.5, v[1].wheelbaseMeters, 1e-9);
		assertEquals("convert2vehicles_onechannel", lastChange(out).actionID);
	}
}
