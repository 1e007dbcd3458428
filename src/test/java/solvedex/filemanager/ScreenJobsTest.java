/*
 * Drives the settings pages, the project editor, the header and new-file editors, the translation
 * table and the touch counter's button editor on the headless file manager of UIActionsTest,
 * reached only by reflection. Its helpers type into fields, fire handlers by name, read labels and
 * queue replies for prompts. fireToWorkbench also closes the first-use setup window that can open
 * when a handler returns to the workbench. Results are checked in the stored config, in the
 * project settings, or by reloading saved files from disk. start() keeps a stage another test
 * class may already have set and initialises the file system on the projects directory.
 */
package solvedex.filemanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import java.util.stream.Collectors;

import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputControl;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.vaultagemedia.io.ProxyConfiguration;

import solvedex.filemanager.videoplayer.TouchButtonDef;
import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.gcfreader.config.SupportedLanguageEnum;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.StationLabelElementField;

/**
 * Jobs done on the program's screens and popups: the settings pages, the project and header editors, the
 * translation table and the touch counter's button editor, driven as a user does on the headless file manager
 * of UIActionsTest (its helpers called by reflection).
 */
class ScreenJobsTest {
	static Class<?> ui;
	static GCFileManager gcfm;
	static long T0;

	/**
	 * Calls the first static UIActionsTest method whose name and parameter count match. With equal
	 * counts, the order getDeclaredMethods returns decides which one runs.
	 */
	static Object ui(String method, Object... args) throws Exception {
		for (Method m : ui.getDeclaredMethods())
			if (m.getName().equals(method) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(null, args);
			}
		throw new NoSuchMethodException(method);
	}

	@SuppressWarnings("unchecked")
	static <T> T onFx(Callable<T> task) throws Exception {
		return (T) ui("onFx", task);
	}

	@SuppressWarnings("unchecked")
	static <T> T get(Object o, String name) throws Exception {
		// Reads a static field when o is a Class, otherwise an instance field, searching up the
		// superclasses and rethrowing at the top.
		for (Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass();; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(o instanceof Class ? null : o);
			} catch (NoSuchFieldException e) {
				if (c.getSuperclass() == null) throw e;
			}
	}

	/** Fires the controller's handler on the JavaFX thread, as its button does. */
	static Object fire(Object controller, String handler, Object... args) throws Exception {
		// Finds the handler by name alone, in the controller's class first and then up the chain.
		// A method with no parameters gets none. Otherwise it gets the given arguments, or a
		// single null where a button would pass its event.
		Callable<Object> call = () -> {
			for (Class<?> c = controller.getClass(); c != null; c = c.getSuperclass())
				for (Method m : c.getDeclaredMethods())
					if (m.getName().equals(handler)) {
						m.setAccessible(true);
						return m.invoke(controller, m.getParameterCount() == 0 ? new Object[0] : args.length > 0 ? args : new Object[1]);
					}
			throw new NoSuchMethodException(handler);
		};
		// Called directly when already on the JavaFX thread, as from fireToWorkbench's runLater
		// task, and through onFx otherwise.
		return Platform.isFxApplicationThread() ? call.call() : onFx(call);
	}

	/**
	 * Fires a handler that returns to the workbench; a user without a sign-in then gets the first-use
	 * setup window, which is closed as the user would.
	 */
	static void fireToWorkbench(Object controller, String handler) throws Exception {
		// The setup window's stage is read before firing, so it can be watched while the handler
		// runs.
		Object setup = get(gcfm.popupWindows, "setupFirstUse");
		Stage stage = get(setup, "stage");
		CompletableFuture<Object> done = new CompletableFuture<>();
		// Posted with runLater instead of onFx, because the handler may not return while the setup
		// window is open. The test thread polls in the meantime.
		Platform.runLater(() -> {
			try {
				done.complete(fire(controller, handler));
			} catch (Throwable t) {
				done.completeExceptionally(t);
			}
		});
		// Up to 100 rounds: the setup window is closed whenever it shows, otherwise the thread
		// sleeps 50 ms. The result is then awaited for 10 s, and any failure from the handler is
		// rethrown.
		for (int i = 0; i < 100 && !done.isDone(); i++)
			if (onFx(stage::isShowing)) onFx(() -> {
				stage.close();
				return null;
			});
			else Thread.sleep(50);
		done.get(10, TimeUnit.SECONDS);
	}

	static void type(Object controller, String field, String text) throws Exception {
		onFx(() -> {
			((TextInputControl) get(controller, field)).setText(text);
			return null;
		});
	}

	static String text(Object controller, String field) throws Exception {
		return onFx(() -> {
			Object n = get(controller, field);
			// Text fields and text areas give their text; any other node is read as a Labeled.
			return n instanceof TextInputControl ? ((TextInputControl) n).getText() : ((javafx.scene.control.Labeled) n).getText();
		});
	}

	static List<String> messages() throws Exception {
		return get(get(ui, "answers"), "messages");
	}

	static void reply(String... replies) throws Exception {
		// Queues answers at the end of the shared deque, to be taken in order by the program's
		// prompts.
		Deque<String> d = get(get(ui, "answers"), "replies");
		d.addAll(List.of(replies));
	}

	/** Double-clicks the table's row, as the user does. */
	static <T> void doubleClick(TableView<T> table, int index) throws Exception {
		onFx(() -> {
			// A table outside a scene is given one, and is then sized to 800×600 and laid out so
			// its row cells exist to be looked up.
			if (table.getScene() == null) new Scene(new Group(table));
			table.resize(800, 600);
			table.applyCss();
			table.layout();
			for (javafx.scene.Node n : table.lookupAll(".table-row-cell"))
				if (((TableRow<?>) n).getIndex() == index) {
					// A double click with the primary button down, fired on the matching row cell
					// so it passes through the row's own handlers.
					n.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 1, 1, 1, 1, MouseButton.PRIMARY, 2, false, false, false, false, true, false, false, true, false, false, null));
					return null;
				}
			// Fails if no laid-out row cell has that index.
			throw new AssertionError("row " + index + " not shown");
		});
	}

	@BeforeAll
	static void start() throws Exception {
		ui = Class.forName("solvedex.filemanager.uiactions.UIActionsTest");
		ui("startFileManager");
		gcfm = get(ui, "gcfm");
		T0 = get(ui, "T0");
		onFx(() -> {
			Field stage = GCFileManager.class.getDeclaredField("stage");
			stage.setAccessible(true);
			// Keeps a stage another test class already set, and only creates one when there is
			// none.
			if (stage.get(gcfm) == null) stage.set(gcfm, new Stage());
			// Initialises the file system on the projects repository directory with the engine's
			// config.
			gcfm.fs.init(gcfm.engine.config.projectsRepository.getDir(), null, gcfm.engine.config);
			return null;
		});
	}

	@BeforeEach
	void clear() throws Exception {
		messages().clear();
		((Deque<?>) get(get(ui, "answers"), "replies")).clear();
	}

	static SettingsController settings(int page) throws Exception {
		// The same controller is returned on every call. The tests use page 1 for proxy, 3 for
		// tools, 4 for paths and 6 for class schemes.
		SettingsController c = get(get(gcfm, "programOptions"), "controller");
		onFx(() -> {
			c.selectPage(page);
			return null;
		});
		return c;
	}

	@Test
	void proxySettingsAreStoredInTheConfig() throws Exception {
		ProxySettingsController proxy = get(settings(1), "proxySettingsController");
		type(proxy, "textHost", "proxy.local");
		type(proxy, "textPort", "3128");
		type(proxy, "textUsername", "ann");
		type(proxy, "textPassword", "pw");
		fire(proxy, "onSave");
		// Read back from the stored config, not from the page.
		ProxyConfiguration stored = gcfm.engine.config.loadProxyFromFile();
		assertEquals("proxy.local:3128 ann pw", stored.hostName + ":" + stored.getPort() + " " + stored.userName + " " + stored.password);
		// showing the page again reads the stored values; a port that is not a number keeps the default
		settings(1);
		assertEquals("3128", text(proxy, "textPort"));
		type(proxy, "textPort", "none");
		fire(proxy, "onSave");
		// "none" is not a number, so the stored port equals a new ProxyConfiguration's default.
		assertEquals(new ProxyConfiguration().getPort(), gcfm.engine.config.loadProxyFromFile().getPort());
		// Reset followed by save stores no host, so the host reads back as null.
		fire(proxy, "onReset");
		fire(proxy, "onSave");
		assertNull(gcfm.engine.config.loadProxyFromFile().hostName);
	}

	@Test
	void toolSettingsAreStoredInTheConfig() throws Exception {
		ToolSettingsController tools = get(settings(3), "toolSettingsController");
		type(tools, "txtDomainCode", "US.CA");
		onFx(() -> {
			((javafx.scene.control.Label) get(tools, "txtRelayURL")).setText("http://127.0.0.1:9/relay");
			return null;
		});
		fire(tools, "onSave");
		// "US.CA" is compared lower-cased with the stored domain.
		assertEquals("us.ca", gcfm.engine.config.getGCTraffic().domain.toString().toLowerCase());
		assertEquals("http://127.0.0.1:9/relay", gcfm.engine.config.getRelayService().postUrl());
		// The save shows exactly one message.
		assertEquals(1, messages().size(), messages().toString());
		// shown again, the page reads the stored domain
		settings(4);
		settings(3);
		assertEquals("US.CA", onFx(() -> ((TextField) get(tools, "txtDomainCode")).getText().toUpperCase()));
	}

	@Test
	void pathAndSchemePagesListTheProjectsFiles() throws Exception {
		PathSettingsController paths = get(settings(4), "pathSettingsController");
		TableView<PathSettingsController.ToolSettingsPathInfo> table = get(paths, "tbPaths");
		// Row 2 is the current project's directory. It exists and its path holds the project ID,
		// and its status text is null because it exists.
		PathSettingsController.ToolSettingsPathInfo project = onFx(() -> table.getItems().get(2));
		assertEquals("Current Project Directory", project.getTitle());
		assertTrue(project.getExists() && project.getPath().contains(Long.toString(gcfm.getCurrentProject().getID())), project.getPath());
		assertNull(project.getExistsStr());
		// One row for each DirectoriesEnum value.
		assertEquals(PathSettingsController.DirectoriesEnum.values().length, onFx(() -> table.getItems().size()));
		ClassSchemeSettingsController schemes = get(settings(6), "classSchemeSettingsController");
		// The class scheme table has one row per local classification file of the project.
		assertEquals(onFx(() -> gcfm.getCurrentProject().getClassificationSystemManager().getLocalFiles().size()),
				onFx(() -> ((TableView<?>) get(schemes, "tbClassSchemes")).getItems().size()));
	}

	@Test
	void projectEditorSavesTheProjectsFields() throws Exception {
		// The controller is read before the editor is shown; it is the same object throughout.
		GCFileManagerEditProjectController edit = get(get(gcfm, "editProject"), "controller");
		onFx(() -> {
			gcfm.showEditProject(null);
			return null;
		});
		type(edit, "txtProjectName", "Bridge counts");
		type(edit, "txtProjectDescription", "Spring survey");
		type(edit, "txtMyProjectID", "P-7");
		type(edit, "txtScriptCommand", "run.sh");
		fireToWorkbench(edit, "btnSaveOnClick");
		var info = onFx(() -> gcfm.getCurrentProject().getPs().info());
		// Name, description and supplier project ID are saved in the project's info. The script
		// command goes to the local settings.
		assertEquals("Bridge counts|Spring survey|P-7", info.getName() + "|" + info.getDescription() + "|" + info.supplier.projectID);
		assertEquals("run.sh", onFx(() -> gcfm.getCurrentProject().getLocalSettings().scriptCommand));

		// a blank name is refused and nothing changes
		onFx(() -> {
			gcfm.showEditProject(null);
			return null;
		});
		// A name of spaces counts as blank: one message, and the description saved before stays.
		type(edit, "txtProjectName", "  ");
		type(edit, "txtProjectDescription", "changed");
		fireToWorkbench(edit, "btnSaveOnClick");
		assertEquals(1, messages().size());
		assertEquals("Spring survey", onFx(() -> gcfm.getCurrentProject().getPs().info().getDescription()));
	}

	static RawTrafficData station(String id) throws Exception {
		RawTrafficData d = (RawTrafficData) ui("station", id, new int[] { 1, 1, 1 });
		ui("veh", d, 1, T0, new double[0]);
		// Station range from T0 to one hour later (3,600,000 ms), holding the one vehicle at T0.
		d.header.S.SR.set(T0, T0 + 3_600_000L);
		return d;
	}

	static RawTrafficData load(RawTrafficDataFilename name) throws Exception {
		// Decodes the file bound in the project straight from disk, so the checks see what was
		// saved, not what the editor holds.
		return RawTrafficDataFileTXTDecoder.loadFromFile(gcfm.getCurrentProject().counts().getBoundRawCountFile(name.toString()), true);
	}

	@Test
	void headerEditorSavesHeaderAndChannels() throws Exception {
		RawTrafficDataFilename name = (RawTrafficDataFilename) ui("name", "HED", T0, 1L);
		onFx(() -> {
			// Imported through the engine, and any exception in the result is rethrown.
			// reloadFiles then lets selectFile find the new file.
			var r = gcfm.engine.importFile.toProject(gcfm.getCurrentProject().getID(), station("HED"), name, true);
			if (r.ex != null) throw r.ex;
			gcfm.reloadFiles(true, false);
			return null;
		});
		assertTrue(onFx(() -> gcfm.selectFile(name)));
		// Lets the editor's posted updates run before its fields are read.
		onFx(() -> null);
		GCFileManagerAnnotateFileController header = get(gcfm.displayTabsController(), "headereditorController");
		ChannelTableController channels = get(header, "channelTableController");
		assertEquals("HED", onFx(() -> ((TextField) get(header, "textSI")).getText()));
		type(header, "textFE", "checked on site");
		type(header, "textSL_description", "Bridge St");
		onFx(() -> {
			((javafx.beans.property.StringProperty) get(((TableView<?>) get(channels, "table")).getItems().get(0), "description")).set("kerb lane");
			return null;
		});
		fireToWorkbench(header, "btnFile_Save");
		RawTrafficData saved = load(name);
		assertEquals("checked on site", saved.header.F.FE);
		assertEquals("Bridge St", saved.header.S.SL.getStationLabel(StationLabelElementField.description));
		assertEquals("kerb lane", saved.header.S.SL.getChannelLabel(1, StationLabelElementField.description));
		// The single vehicle is still there after the header save.
		assertEquals(1, saved.numberOfObservations());

		// channels cannot be added to a file that already holds counts: the save is refused
		assertTrue(onFx(() -> gcfm.selectFile(name)));
		onFx(() -> null);
		onFx(() -> {
			((ComboBox<RoadwayLayoutManager.RoadwayLayoutCodeEnum>) get(channels, "cbNewChannels")).setValue(RoadwayLayoutManager.RoadwayLayoutCodeEnum.S);
			return null;
		});
		// Adding an S channel shows 2 rows, but the save below is refused: on disk there is still
		// 1 channel and the earlier FE text.
		fire(channels, "btnAddChannelsOnClick");
		int rows = onFx(() -> ((TableView<?>) get(channels, "table")).getItems().size());
		assertEquals(2, rows);
		type(header, "textFE", "second edit");
		fire(header, "btnFile_Save");
		assertEquals(1, load(name).header.S.getAllChannels().size());
		assertEquals("checked on site", load(name).header.F.FE);
	}

	static List<String> stations() throws Exception {
		List<String> ids = new java.util.ArrayList<>();
		// Station IDs of all project files, upper-cased so the checks ignore case.
		gcfm.getCurrentProject().counts().iterateFilenames(n -> ids.add(n.getStationID().toUpperCase()));
		return ids;
	}

	@Test
	void newFileNeedsAValidStationID() throws Exception {
		onFx(() -> {
			gcfm.showAddNewFile();
			return null;
		});
		GCFileManagerAnnotateFileController create = get(get(gcfm, "annotateFile"), "controller");
		type(create, "textSI", "bad id!");
		// "bad id!" is refused with one message, and no station with that ID appears.
		type(create, "textTCMaxValue", "13");
		fire(create, "btnFile_Save");
		assertEquals(1, messages().size(), messages().toString());
		assertFalse(stations().contains("BAD ID!"));
		type(create, "textSI", "NEWST");
		onFx(() -> {
			((ComboBox<RoadwayLayoutManager.RoadwayLayoutCodeEnum>) get(create, "cbDirectionality")).setValue(RoadwayLayoutManager.RoadwayLayoutCodeEnum.S);
			return null;
		});
		fireToWorkbench(create, "btnFile_Save");
		assertTrue(stations().contains("NEWST"), stations().toString());
		RawTrafficDataFilename created = onFx(() -> {
			RawTrafficDataFilename[] n = new RawTrafficDataFilename[1];
			gcfm.getCurrentProject().counts().iterateFilenames(f -> {
				// Keeps the name of the file whose station matches NEWST in any case; the last
				// match wins.
				if (f.getStationID().equalsIgnoreCase("NEWST")) n[0] = f;
				return true;
			});
			return n[0];
		});
		assertEquals(1, load(created).header.S.getAllChannels().size());
	}

	@Test
	void translationTableKeepsTheUsersTranslation() throws Exception {
		Object popup = get(gcfm.popupWindows, "translationTable");
		TranslationTableController c = get(popup, "controller");
		TableView<TranslationTableController.TranslationTableRec> table = get(c, "tableLanguage");
		onFx(() -> {
			c.update(gcfm.resources);
			// Fills the table from the program's resources. The distinct languages listed are es,
			// hi, ur and zh.
			return null;
		});
		List<String> languages = onFx(() -> table.getItems().stream().map(r -> r.getLanguage()).distinct().collect(Collectors.toList()));
		assertEquals(List.of("es", "hi", "ur", "zh"), languages);
		var first = onFx(() -> table.getItems().get(0));
		// The per-language file that holds the user's translations. It is deleted first so the
		// single line checked is the one this test writes.
		File temp = gcfm.engine.config.getAppConfig(first.getLanguage() + ".temp.txt");
		temp.delete();
		reply("Ñu");
		doubleClick(table, 0);
		String line = Files.readString(temp.toPath()).trim();
		assertTrue(line.endsWith("\t" + SupportedLanguageEnum.valueOf(first.getLanguage()).getId() + "\t" + first.getKey() + "=\\u00D1\\u0075"), line);
		// a closed prompt cancels
		doubleClick(table, 0);
		assertEquals(1, Files.readAllLines(temp.toPath()).size());
	}

	@Test
	void touchButtonEditorStoresNewAndEditedButtons() throws Exception {
		Object popup = get(gcfm.popupWindows, "touchCounterButtonEditor");
		Object c = get(popup, "controller");
		RawTrafficData d = station("TCB");
		onFx(() -> {
			((solvedex.filemanager.videoplayer.TouchCounterButtonEditorController) c).findImage = (s, cam) -> null;
			((solvedex.filemanager.videoplayer.TouchCounterButtonEditorController) c).setCamera(d.header, "cam1");
			return null;
		});
		var store = onFx(() -> gcfm.getCurrentProject().createTouchButtonStore());
		// The store's button count for cam1 before any change.
		int before = store.getTouchButtons("cam1").size();
		// no channel chosen: nothing is added
		fire(c, "btnClickedNewTouchButton");
		assertEquals(before, store.getTouchButtons("cam1").size());

		onFx(() -> {
			ComboBox<Object> ch = get(c, "txtNewTouchButtonChannel");
			// Item 1 of the channel list gives the new button channel ID 1.
			ch.setValue(ch.getItems().get(1));
			return null;
		});
		fire(c, "btnClickedNewTouchButton");
		List<TouchButtonDef> buttons = store.getTouchButtons("cam1");
		assertEquals(before + 1, buttons.size());
		assertEquals(1, buttons.get(buttons.size() - 1).getChannelID());
		type(c, "txtLabel", "Car N");
		type(c, "txtHotKey", "c");
		type(c, "txtClassCode", "2");
		type(c, "txtXCoord", "40");
		type(c, "txtYCoord", "30");
		type(c, "txtWidth", "20");
		type(c, "txtHeight", "10");
		// The save writes the typed label, hot key, class code, position and size into the
		// last-added button; its XY starts with the typed X.
		fire(c, "btnClickedSaveTouchButton");
		TouchButtonDef b = store.getTouchButtons("cam1").get(buttons.size() - 1);
		assertEquals("Car N c 2 20x10", b.label + " " + b.getHotkey() + " " + b.getClassCode() + " " + b.getWidth() + "x" + b.getHeight());
		assertTrue(b.getXY().startsWith("40"), b.getXY());
		// The table of current buttons is not empty after the save.
		assertFalse(onFx(() -> ((TableView<?>) get(c, "tbCurrentButtons")).getItems().isEmpty()));
	}
}
