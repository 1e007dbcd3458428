/*
 * Drives the JavaFX converter window inside the test JVM. The toolkit is started once, and each
 * test opens the app on a new Stage after storing its input and output in the settings file.
 * Button presses run on the FX thread through onFx, and waitFor polls the editor pane's text until
 * a conversion reports its result. Because the app writes the last input and output to a settings
 * file in the temporary folder, that file is saved before each test and restored afterwards. One
 * test converts through the Convert button; the other feeds a dropped file to the drop handler and
 * converts with a column schema.
 */
package solvedex.gcconvert.javafx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.VehicleTallyRec;
import solvedex.traffic.formats.WKClassificationSystemName;

/** The GCConvert window: its conversions as the window's buttons and a dropped file run them. */
class GCConvertWindowTest {
	/** where the program keeps the last input and output (the temporary folder) */
	final File settings = new File(System.getProperty("java.io.tmpdir"), "gcfconverter.properties");
	/**
	 * Null when no settings file existed before the test, so restoring then deletes the file the
	 * test created.
	 */
	byte[] savedSettings;

	@BeforeAll
	static void startToolkit() throws Exception {
		CountDownLatch started = new CountDownLatch(1);
		try {
			// Platform.startup throws IllegalStateException when the toolkit is already running;
			// the latch is then released directly.
			Platform.startup(started::countDown);
		} catch (IllegalStateException alreadyStarted) {
			started.countDown();
		}
		started.await(30, TimeUnit.SECONDS);
		// Keeps the toolkit alive after a test closes its window, since later tests open new
		// stages.
		Platform.setImplicitExit(false);
	}

	@BeforeEach
	void saveSettings() throws Exception {
		savedSettings = settings.exists() ? Files.readAllBytes(settings.toPath()) : null;
	}

	@AfterEach
	void restoreSettings() throws Exception {
		if (savedSettings != null) Files.write(settings.toPath(), savedSettings);
		else settings.delete();
	}

	/** Opens the window as main() does, after main() stored the input and output from its arguments. */
	static Stage open(Path input, Path out) throws Exception {
		// Writes the input and output to the settings file, which the window reads into its text
		// fields on start.
		new GCConvertConfigFile().saveInputAndOutput(input.toString(), out.toString(), false);
		GCConvert app = new GCConvert();
		// A Stage must be created and shown on the FX thread.
		Stage stage = onFx(() -> {
			Stage s = new Stage();
			app.start(s);
			return s;
		});
		assertTrue(stage.isShowing());
		assertEquals("SOLVEDEX File Converter", stage.getTitle());
		Parent root = stage.getScene().getRoot();
		assertEquals(input.toString(), onFx(() -> ((TextField) root.lookup("#inputFile")).getText()));
		assertEquals(out.toString(), onFx(() -> ((TextField) root.lookup("#outputFile")).getText()));
		// the About text is shown on start
		waitFor(() -> editor(stage).getText().startsWith("SOLVEDEX File Converter"), stage);
		return stage;
	}

	static void close(Stage stage) throws Exception {
		onFx(() -> {
			// Pressing Close app must leave the stage hidden, as checked next.
			button(stage.getScene().getRoot(), "Close app").fire();
			return null;
		});
		assertFalse(stage.isShowing());
	}

	@Test
	void convertsTheInputFileIntoCountFiles(@TempDir Path dir) throws Exception {
		Path out = Files.createDirectories(dir.resolve("out"));
		// Bytes that no converter reads.
		Path unreadable = Files.write(dir.resolve("notcounts.bin"), new byte[] { 0, 1, 2, 3, (byte) 0xff });
		// Two rows for the same station, time and channel: class 1 with total 3 and class 2 with
		// total 2.
		StringBuilder csv = new StringBuilder("stationid,date,time,channelid,dir,lane,vclass,total,s0\n");
		for (String[] r : new String[][] { { "1", "3" }, { "2", "2" } }) {
			csv.append("A100,2024-03-05,08:15:00.000,1,1,1,").append(r[0]).append(',').append(r[1]);
			// Each row gets one field per speed bin; only the eleventh (b == 10) carries the row's
			// total, and the rest are 0.
			for (int b = 0; b < WKClassificationSystemName._5kph.getHighIndex() - 1; b++) csv.append(',').append(b == 10 ? r[1] : "0");
			csv.append(",0\n");
		}
		Path tallies = Files.writeString(dir.resolve("tallies.csv"), csv);

		Stage stage = open(unreadable, out);
		Parent root = stage.getScene().getRoot();
		Button convert = button(root, "Convert");
		// a file no converter reads gives an error and no count file
		onFx(() -> {
			convert.fire();
			return null;
		});
		waitFor(() -> editor(stage).getText().startsWith("ERROR"), stage);
		// The conversion thread may still run after ERROR appears, so it is joined before the
		// output folder is listed.
		waitForConversionEnd();
		assertEquals(List.of(), countFiles(out));

		// a speed and class tally file gives the station's count file
		onFx(() -> {
			((TextField) root.lookup("#inputFile")).setText(tallies.toString());
			convert.fire();
			return null;
		});
		waitFor(() -> editor(stage).getText().equals("Converted 1"), stage);
		List<Path> files = countFiles(out);
		assertEquals(1, files.size(), files.toString());
		assertTrue(files.get(0).getFileName().toString().startsWith("A100_"), files.toString());
		RawTrafficData rtd = RawTrafficDataFileTXTDecoder.loadFromFile(files.get(0).toFile(), true);
		assertEquals("A100", rtd.header.S.SI.getValue());
		assertEquals(1, rtd.numberOfTallies());
		VehicleTallyRec t = rtd.tallies(1).get(0);
		// Both rows merge into one tally: the totals 3 + 2 = 5, in speed bin 10 as written above.
		assertEquals(5, t.trafficmonitoring.totalMotorized);
		assertEquals(5, t.countsSpeed[10]);
		// the last input and output are kept for the next start
		assertEquals(tallies.toString(), new GCConvertConfigFile().toProps().getProperty("input"));
		close(stage);
	}

	@Test
	void convertsADroppedStationListWithTheUsersSchema(@TempDir Path dir) throws Exception {
		Path out = Files.createDirectories(dir.resolve("out"));
		Path stations = Files.writeString(dir.resolve("stations.csv"), "Site,Road,Lat,Lon\nA100,Main Street,-33.86,151.21\nB200,High Street,-37.81,144.96\n");
		// the station list chosen as input and dropped on the window: a dropped file that no converter reads is offered
		// as a station list, with its columns to match to fields; the schema is applied to the input
		Stage stage = open(stations, out);
		Parent root = stage.getScene().getRoot();
		// The drop handler is built with the window's own controller and run on its own thread. It
		// is joined for up to 60 seconds before the schema table is read.
		MainController.RunDragWasDropped drop = new MainController.RunDragWasDropped(controllerOf(button(root, "Convert")));
		drop.files.add(stations.toFile());
		drop.start();
		drop.join(60_000);
		Button withSchema = (Button) root.lookup("#btnConvertWithSchema");
		@SuppressWarnings("unchecked")
		TableView<SchemaColumnInfo> schema = (TableView<SchemaColumnInfo>) root.lookup("#tbSchema");
		// The schema button is enabled once the dropped file's columns are loaded.
		waitFor(() -> !withSchema.isDisabled(), stage);
		assertEquals("Convert CSV_STATION With Schema", withSchema.getText());
		// The items are copied on the FX thread. The copy holds the same column objects, so
		// setting type names below changes the table itself.
		List<SchemaColumnInfo> cols = onFx(() -> List.copyOf(schema.getItems()));
		// Each column shows its header as the field name and its first data row as the
		// description.
		assertEquals(List.of("Site", "Road", "Lat", "Lon"), cols.stream().map(SchemaColumnInfo::getFieldname).collect(Collectors.toList()));
		assertEquals(List.of("A100", "Main Street", "-33.86", "151.21"), cols.stream().map(SchemaColumnInfo::getDescription).collect(Collectors.toList()));

		// without a column matched to the station ID nothing is converted
		onFx(() -> {
			// The Site column is left without a type, so the schema lacks a station ID.
			cols.get(1).setTypename("SL_description");
			cols.get(2).setTypename("SG_latitude");
			cols.get(3).setTypename("SG_longitude");
			withSchema.fire();
			return null;
		});
		waitFor(() -> editor(stage).getText().equals("Your schema must define a Station ID (SI)"), stage);
		assertEquals(List.of(), countFiles(out));

		// with it, each station gets a header file in the output folder
		onFx(() -> {
			// Mapping Site to SI completes the schema; the rest of the mapping stays as set above.
			cols.get(0).setTypename("SI");
			withSchema.fire();
			return null;
		});
		waitFor(() -> editor(stage).getText().equals("Completed 2"), stage);
		List<Path> files = countFiles(out);
		assertEquals(2, files.size(), files.toString());
		Map<String, RawTrafficDataHeader> headers = new HashMap<>();
		for (Path f : files) {
			RawTrafficDataHeader h = RawTrafficDataFileTXTDecoder.loadFromFile(f.toFile(), false).header;
			headers.put(h.S.SI.getValue(), h);
			// Each file name starts with its station ID and an underscore.
			assertTrue(f.getFileName().toString().startsWith(h.S.SI.getValue() + "_"), f.toString());
		}
		// The Road column, mapped to SL_description, is read back as the station label's
		// description.
		assertEquals("Main Street", headers.get("A100").S.SL.getStationLabel(StationLabelElementField.description));
		assertEquals(-33.86, headers.get("A100").S.SG.point.getLatitude(), 1e-9);
		assertEquals(151.21, headers.get("A100").S.SG.point.getLongitude(), 1e-9);
		assertEquals("High Street", headers.get("B200").S.SL.getStationLabel(StationLabelElementField.description));
		assertEquals(144.96, headers.get("B200").S.SG.point.getLongitude(), 1e-9);
		close(stage);
	}

	static TextArea editor(Stage stage) {
		return (TextArea) stage.getScene().getRoot().lookup("#editorPane");
	}

	static List<Path> countFiles(Path dir) throws Exception {
		try (Stream<Path> s = Files.walk(dir)) {
			// Walks the folder recursively and sorts the paths, so the order and the empty-list
			// check do not depend on how the file system lists files.
			return s.filter(p -> p.toString().endsWith(".txt")).sorted().collect(Collectors.toList());
		}
	}

	static Button button(Parent root, String text) {
		// Matches buttons by their shown text; throws when no button has it.
		return (Button) root.lookupAll(".button").stream().filter(n -> text.equals(((Button) n).getText())).findFirst().orElseThrow();
	}

	/** The controller the view's handlers call, as FXMLLoader bound it to the button. */
	static MainController controllerOf(Button b) throws Exception {
		// Reads the private handler field of the button's action handler, and from that object its
		// controller field, to reach the controller instance the window uses.
		Object handler = b.getOnAction();
		Field method = handler.getClass().getDeclaredField("handler");
		method.setAccessible(true);
		Object methodHandler = method.get(handler);
		Field controller = methodHandler.getClass().getDeclaredField("controller");
		controller.setAccessible(true);
		return (MainController) controller.get(methodHandler);
	}

	/** Waits until the conversion thread of the Convert button has ended. */
	static void waitForConversionEnd() throws Exception {
		// Joins every live thread named GC Converter for up to 60 seconds each, and returns at
		// once when none is running.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("GC Converter")) t.join(60_000);
		}
	}

	/**
	 * Checks the condition on the FX thread every 100 ms. After 60 seconds it fails with the
	 * editor text, so a stalled conversion shows its message.
	 */
	static void waitFor(Callable<Boolean> condition, Stage stage) throws Exception {
		long end = System.currentTimeMillis() + 60_000;
		while (!onFx(condition)) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out; the window shows: " + onFx(() -> editor(stage).getText()));
			Thread.sleep(100);
		}
	}

	/**
	 * Runs the task on the FX thread and passes back its result or its exception. get waits up to
	 * 60 seconds and wraps a thrown exception in an ExecutionException.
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
}
