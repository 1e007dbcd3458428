/*
 * Runs the export, quick report, combine reports, search text and timeframe popups end to end on
 * the headless file manager that UIActionsTest builds, reached only by reflection. ui() calls that
 * class's static helpers by name, get() reads private fields up the class chain, and onFx() runs
 * work on the JavaFX thread and returns its result. start() boots the manager once, gives it a
 * stage, records opened files through its own file system and loads the CountBooks plug-in;
 * MorePopupJobsTest reuses this static state. Each test builds stations with file(), opens a
 * popup, sets controls, calls handlers, then checks the files, tables and messages, closing the
 * popup in finally.
 */
package solvedex.filemanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.scene.chart.LineChart;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.filemanager.d2v.GetNumericReportDataHelper;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.Timeframe;

/**
 * The jobs of the file manager's popup windows (export, quick report, combine reports, search text,
 * timeframes), run as a user runs them: controls set, the button's handler fired on the JavaFX thread.
 * The headless file manager of UIActionsTest is used; files the program would open are recorded.
 */
class PopupJobsTest {
	/**
	 * Durations in milliseconds, added to T0 to place vehicles and timeframes.
	 */
	static final long MIN = 60_000L, HOUR = 60 * MIN;
	/**
	 * Files the program opened or showed in the explorer, recorded by the file system installed in
	 * start().
	 */
	static final List<File> opened = new CopyOnWriteArrayList<>();
	static Class<?> ui;
	static GCFileManager gcfm;
	/**
	 * The texts of messages the program showed to the user, collected by UIActionsTest's answers
	 * object.
	 */
	static List<String> messages;
	/**
	 * UIActionsTest's base time in epoch milliseconds. The generated vehicles and file names are
	 * placed from it.
	 */
	static long T0;

	/**
	 * Calls the first static method of UIActionsTest whose name and parameter count match.
	 * Overloads with the same count are not told apart; the one getDeclaredMethods lists first
	 * wins, and Java does not fix that order.
	 */
	static Object ui(String method, Object... args) throws Exception {
		for (Method m : ui.getDeclaredMethods())
			if (m.getName().equals(method) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				// A static call, so the receiver is null. Failures inside the helper come back
				// wrapped in InvocationTargetException.
				return m.invoke(null, args);
			}
		throw new NoSuchMethodException(method);
	}

	@SuppressWarnings("unchecked")
	static <T> T onFx(Callable<T> task) throws Exception {
		// Hands the task to UIActionsTest.onFx; the cast of the result to T is not checked.
		return (T) ui("onFx", task);
	}

	@SuppressWarnings("unchecked")
	static <T> T get(Object o, String name) throws Exception {
		// If o is a Class, the walk starts at that class and reads a static field. Otherwise it
		// starts at o's class and reads an instance field. Each superclass is tried in turn, until
		// the class has no superclass.
		for (Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass();; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(o instanceof Class ? null : o);
			} catch (NoSuchFieldException e) {
				// The NoSuchFieldException is rethrown only once the top of the class chain has
				// been searched.
				if (c.getSuperclass() == null) throw e;
			}
	}

	@BeforeAll
	static void start() throws Exception {
		ui = Class.forName("solvedex.filemanager.uiactions.UIActionsTest");
		// Builds the headless file manager. gcfm, T0 and the answers object are read from its
		// static fields afterwards.
		ui("startFileManager");
		gcfm = get(ui, "gcfm");
		T0 = get(ui, "T0");
		messages = get(get(ui, "answers"), "messages");
		// the main window start() is given, not shown
		onFx(() -> {
			Field stage = GCFileManager.class.getDeclaredField("stage");
			stage.setAccessible(true);
			stage.set(gcfm, new javafx.stage.Stage());
			return null;
		});
		gcfm.fs = new GCFileManagerFileSystem_Unix() {
			@Override
			public boolean execFile(File f) {
				return opened.add(f);
			}

			@Override
			public void showFileInExplorer(File f) {
				opened.add(f);
			}

			/** The converter the installed program ships; the exports here make no PDF. */
			@Override
			public solvedex.gcfreader.pdf.wkhtmltopdf getHtml2Pdf() throws Exception {
				// The converter gets the path of a new, empty temporary file.
				return new solvedex.gcfreader.pdf.wkhtmltopdf(File.createTempFile("wkhtmltopdf", "").getPath());
			}
		};
		// the CountBooks plug-in, loaded as start() loads the installed plug-ins
		Method load = PluginManager.class.getDeclaredMethod("loadOnePlugin", String.class, File.class);
		load.setAccessible(true);
		onFx(() -> load.invoke(gcfm.pluginManager, WKPlugins.countbooks.pluginClassName, Files.createTempDirectory("countbooks").toFile()));
	}

	@BeforeEach
	void clear() throws Exception {
		replies().clear();
		messages.clear();
		opened.clear();
	}

	static java.util.Deque<String> replies() throws Exception {
		// Scripted answers to the program's prompts, taken in order as it asks. A test queues them
		// before the action that will prompt.
		return get(get(ui, "answers"), "replies");
	}

	/** A station with vehicles at the given offsets from T0, imported into the project and selected. */
	static FilesTableRowWrapper_File file(String station, long... offsets) throws Exception {
		// No axle spacings are given (an empty array), so the vehicles only mark times.
		RawTrafficData d = (RawTrafficData) ui("station", station, new int[] { 1, 1, 1 });
		for (long t : offsets)
			ui("veh", d, 1, T0 + t, new double[0]);
		d.setStationStartStopFromObservations();
		// Imports the data under name(station), selects it in the workbench and returns its row.
		return (FilesTableRowWrapper_File) ui("select", d, name(station));
	}

	static RawTrafficDataFilename name(String station) {
		// The file name is built from the station, a calendar at T0 and the number 1, the same way
		// in every test.
		return RawTrafficDataFilename.create(station, solvedex.traffic.formats.RawFmtUtils.newGregorianCalendar(T0), 1);
	}

	/** Shows a modal popup as the menu does (its nested loop runs the steps that follow), returns its controller. */
	static <C> C showModal(String screen, Runnable show) throws Exception {
		// The show is posted with runLater and not waited on, because a modal window blocks in a
		// nested loop. Later onFx calls still run inside that loop.
		Platform.runLater(show);
		Object s = get(gcfm.popupWindows, screen);
		// Polls every 50 ms, up to 100 times (about 5 s), until the screen shows. The controller
		// is returned either way.
		for (int i = 0; i < 100 && !onFx(() -> ((AbstractPopupScreen<?>) s).isShowing()); i++)
			Thread.sleep(50);
		return get(s, "controller");
	}

	static void close(String screen) throws Exception {
		onFx(() -> {
			((AbstractPopupScreen<?>) get(gcfm.popupWindows, screen)).close();
			return null;
		});
	}

	/** A click (or double click) on the table's row, as its row factory's handler gets it. */
	static <T> void click(TableView<T> table, int index, int clicks) {
		// Makes a new row from the table's row factory and binds it to the table and the index.
		// Its click handler is then called directly, so no scene or layout is needed.
		TableRow<T> row = table.getRowFactory().call(table);
		row.updateTableView(table);
		row.updateIndex(index);
		// Primary button down, with the given click count and a null pick result.
		row.getOnMouseClicked().handle(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, clicks,
				false, false, false, false, true, false, false, false, false, false, null));
	}

	static void join(Object thread) throws Exception {
		((Thread) thread).join(60_000);
		onFx(() -> null);
	}

	@Test
	void exportDialogWritesTheSelectedFileInTheChosenFormat() throws Exception {
		// Three vehicles, at T0, T0 + 1 min and T0 + 2 min.
		FilesTableRowWrapper_File row = file("EXA", 0, MIN, 2 * MIN);
		// Opens the export dialog with csv_pvr preselected for the selected file.
		GCFileManagerExportController c = showModal("exportFiles", () -> gcfm.showExportSingle("csv_pvr", null));
		try {
			TableView<GCFileManagerExportController.FileExportInfoPlusUsage> single = get(c, "tbSingle");
			assertEquals(row.fileName.toString(), onFx(() -> ((Label) get(c, "selectedFilename")).getText()));
			assertEquals("csv_pvr", onFx(() -> single.getSelectionModel().getSelectedItem().getId()));
			// exports the file can take are listed first
			assertTrue(onFx(() -> single.getItems().get(0).getCanExportAsBoolean()));

			onFx(() -> {
				c.btnExportSingleOnClick(null);
				return null;
			});
			Object run = get(c, "runExportSingle");
			join(run);
			File csv = get(run, "exportedResultFile");
			assertTrue(csv.isFile() && csv.getName().endsWith(".csv"), String.valueOf(csv));
			// 4 lines are written for a file of 3 vehicles.
			assertEquals(4, Files.readAllLines(csv.toPath()).size());
			// The export opens the file it wrote, and that open is recorded.
			assertEquals(List.of(csv), opened);

			// a format the file cannot give is refused with an alert; nothing chosen, nothing runs
			FilesTableRowWrapper_File empty = file("EXE");
			close("exportFiles");
			GCFileManagerExportController c2 = showModal("exportFiles", () -> gcfm.showExportSingle("csv_tallies", null));
			assertEquals(empty.fileName.toString(), onFx(() -> ((Label) get(c2, "selectedFilename")).getText()));
			onFx(() -> {
				c2.btnExportSingleOnClick(null);
				return null;
			});
			// The tallies export still starts its thread, which ends with the alert checked below.
			join(get(c2, "runExportSingle"));
			assertTrue(messages.stream().anyMatch(m -> m.contains("The data cannot be binned for this period.")), messages.toString());
			// With no format selected, the handler starts nothing, so runExportSingle still holds
			// the same object.
			Object before = get(c2, "runExportSingle");
			onFx(() -> {
				single.getSelectionModel().clearSelection();
				c2.btnExportSingleOnClick(null);
				return null;
			});
			assertSame(before, get(c2, "runExportSingle"));
		} finally {
			close("exportFiles");
		}
	}

	@Test
	void exportDialogCopiesTheFilesOfTheFilterToTheFolder(@TempDir Path dir) throws Exception {
		file("MCA", 0);
		file("MCB", 0);
		GCFileManagerExportController c = showModal("exportFiles",
				() -> gcfm.popupWindows.showExport(null, false, new GCFileExportInfo().getId(), "zip", "stationID", "MCA"));
		try {
			assertTrue(onFx(() -> ((javafx.scene.control.Tab) get(c, "tabSingle")).isDisable()));
			onFx(() -> {
				((TextField) get(c, "textFolder")).setText(dir.toString());
				c.btnExportMultiOnClick(null);
				return null;
			});
			// Only MCA's file is copied; MCB is filtered out. The one recorded open is the zip
			// inside the chosen folder.
			assertTrue(dir.resolve(name("MCA").toString()).toFile().isFile());
			assertFalse(dir.resolve(name("MCB").toString()).toFile().exists());
			assertEquals(1, opened.size());
			assertTrue(opened.get(0).getName().endsWith(".zip") && opened.get(0).getParentFile().equals(dir.toFile()), opened.toString());
		} finally {
			close("exportFiles");
		}
	}

	static solvedex.gcfreader.config.QuickReportDefinition quickReport(String id) {
		// Throws NoSuchElementException if the config has no quick report with that ID.
		return gcfm.engine.config.getQuickReportDefs().stream().filter(q -> q.id.equals(id)).findFirst().get();
	}

	/** Picks a quick report from the CountBooks menu, filters the files to one station and presses the format's button. */
	static String buildQuickReport(String id, String station) throws Exception {
		GCFileManagerQuickReportController c = showModal("execQuickReport",
				() -> new GCFileManagerMainController.QRAction(quickReport(id), gcfm.controller_Main).handle(null));
		try {
			FileFiltersController filters = get(c, "fileFiltersController");
			onFx(() -> {
				((ComboBox<MultiFileExportFilterEnum>) get(filters, "cbFilterType")).setValue(MultiFileExportFilterEnum.stationID);
				((TextField) get(filters, "txtFilterValue")).setText(station);
				// Selecting the filter button turns the station filter on before the HTML build is
				// pressed.
				filters.bnFileFilter.setSelected(true);
				c.btnExportHTML(null);
				return null;
			});
			// the cancel button shows until the build has finished
			for (int i = 0; i < 600 && onFx(() -> ((javafx.scene.control.Button) get(c, "btnCancel")).isVisible()); i++)
				Thread.sleep(100);
			// The feedback label is read before the finally block closes the window.
			return onFx(() -> ((Label) get(c, "lblFeedback")).getText());
		} finally {
			close("execQuickReport");
		}
	}

	@Test
	void quickReportBuildsForTheFilteredFiles() throws Exception {
		// QRA has vehicles at T0, +1 min and +1 h; QRB has one at T0.
		file("QRA", 0, MIN, HOUR);
		file("QRB", 0);
		String feedback = buildQuickReport("qr2", "QRA");
		// Exactly one page, the contents page, is opened. The feedback is shown if that fails.
		assertEquals(1, opened.size(), feedback);
		// the contents page and its two pages: the station listing and the project map
		String html = Files.readString(opened.get(0).toPath());
		assertTrue(html.contains("./pages/1.html") && html.contains("./pages/2.html"), html);
		// Page 2 exists on disk next to the contents page.
		assertTrue(new File(opened.get(0).getParentFile(), "pages/2.html").isFile());

		// a report that needs signing in is refused, in red
		opened.clear();
		feedback = buildQuickReport("tmp", "QRA");
		assertTrue(feedback.contains("You must be signed in to run this"), feedback);
		assertEquals(List.of(), opened);
	}

	@Test
	void combineReportsPutsEachFilesReportOnOneChart() throws Exception {
		FilesTableRowWrapper_File a = file("CRA", 0, MIN, HOUR), b = file("CRB", 0, 2 * HOUR);
		// The reports of the current project, passed to each data lookup below.
		var reports = gcfm.engine.getReports(gcfm.getCurrentProject().getID());
		Object screen = get(gcfm.popupWindows, "combineReports");
		GCFileManagerCombineReportsController c = get(screen, "controller");
		try {
			// a is passed a second time, and the table still lists only CRA and CRB, so a file
			// already combined is not added again.
			for (FilesTableRowWrapper_File f : List.of(a, b, a))
				onFx(() -> {
					gcfm.popupWindows.showCombineReport(GetNumericReportDataHelper.get("channel_count_time", f.fileName, null, null, reports),
							gcfm.getCurrentProject().counts().getRawCountData(f.fileName, false).data.header.S, f.fileName);
					return null;
				});
			TableView<GCFileManagerCombineReportsController.NumericReportDataRecord> table = get(c, "tbReportData");
			assertEquals(List.of("CRA", "CRB"), onFx(() -> table.getItems().stream().map(r -> r.getStationID()).collect(Collectors.toList())));
			// The chart is the first child of vboxChart, with one series per distinct file: 2.
			LineChart<?, ?> chart = onFx(() -> (LineChart<?, ?>) ((VBox) get(c, "vboxChart")).getChildren().get(0));
			assertEquals(2, onFx(() -> chart.getData().size()));
			assertEquals("Combined Reports: channel_count_time", onFx(() -> ((javafx.stage.Stage) get(screen, "stage")).getTitle()));
			// another report starts over
			onFx(() -> {
				// A different report ID with a null station header replaces the data, leaving one
				// row.
				gcfm.popupWindows.showCombineReport(GetNumericReportDataHelper.get("channel_count_speed", b.fileName, null, null, reports),
						null, b.fileName);
				return null;
			});
			assertEquals(1, onFx(() -> table.getItems().size()));
		} finally {
			close("combineReports");
		}
	}

	@Test
	void searchTextListsMatchingFilesAndShowsThem() throws Exception {
		// FINDA and XFINDB contain "find" when case is ignored, even mid-ID; OTHER does not.
		FilesTableRowWrapper_File a = file("FINDA", 0), b = file("XFINDB", 0);
		file("OTHER", 0);
		onFx(() -> {
			// Moves the workbench to the project root before searching.
			gcfm.controller_Main.changeElement(gcfm.projectFiles.root, false);
			return null;
		});
		GCFileManagerSearchTextController c = get(get(gcfm.popupWindows, "searchText"), "controller");
		TableView<GCFileManagerSearchTextController.SearchResultWrapper> results = get(c, "tvResults");
		onFx(() -> {
			// Setting the text starts the search. The next empty onFx lets the updates it posted
			// run before the count is read.
			c.setText("find");
			return null;
		});
		onFx(() -> null);
		assertEquals("2 records", onFx(() -> ((Label) get(c, "lblCountResults")).getText()));
		assertEquals(List.of("FINDA " + a.fileName, "XFINDB " + b.fileName),
				onFx(() -> results.getItems().stream().map(r -> r.getMatch() + " " + r.getObjectID()).collect(Collectors.toList())));
		// a click shows the file's description, a double click selects it in the workbench
		String details = onFx(() -> {
			// Clicks row 1 (XFINDB) and reads its details in the same JavaFX task.
			click(results, 1, 1);
			return ((TextArea) get(c, "lblSelectedDetails")).getText();
		});
		assertTrue(details.contains("XFINDB"), details);
		onFx(() -> {
			click(results, 0, 2);
			return null;
		});
		// The double click on row 0 selects FINDA's file in the workbench.
		assertEquals(a.fileName.toString(), onFx(() -> gcfm.getUIState().fileSelectionManager.getFile().fileName.toString()));
		// too short to search
		onFx(() -> {
			// One letter gives 0 records.
			c.setText("f");
			return null;
		});
		onFx(() -> null);
		assertEquals("0 records", onFx(() -> ((Label) get(c, "lblCountResults")).getText()));
	}

	@Test
	void timeframesEditorAddsEditsAndDeletesProjectTimeframes() throws Exception {
		FilesTableRowWrapper_File row = file("TFA", 0, 3 * HOUR);
		// The editor is shown without a nested loop, so its controller can be read in the same
		// task.
		GCFileManagerTimeframes c = onFx(() -> {
			gcfm.showTimeframes();
			return get(get(gcfm, "timeframes"), "controller");
		});
		TableView<Timeframe> table = get(c, "table");
		// Fills the date, the start time 08:00, hours as the unit and the label AM, then presses
		// add. The duration is whatever textDuration holds at that moment.
		Callable<Void> add = () -> {
			((DatePicker) get(c, "datePicker")).setValue(LocalDate.of(2024, 3, 4));
			((TextField) get(c, "textStartTime")).setText("08:00");
			((ComboBox<GCFileManagerTimeframes.DurationEnum>) get(c, "cbDurationIncrement")).setValue(GCFileManagerTimeframes.DurationEnum.hr);
			((TextField) get(c, "textLabel")).setText("AM");
			c.onAdd(null);
			return null;
		};
		onFx(() -> {
			((TextField) get(c, "textDuration")).setText("1.5");
			return null;
		});
		onFx(add);
		List<Timeframe> tfs = gcfm.getCurrentProject().getPs().timeframes().getTimeframes();
		assertEquals(1, tfs.size());
		// The date and 08:00 give T0, and 1.5 h later is T0 + 90 min.
		assertEquals(T0, tfs.get(0).getStartTime());
		assertEquals(T0 + 90 * MIN, tfs.get(0).getEndTime());
		assertEquals("AM", tfs.get(0).label);
		assertTrue(c.wasChanged());
		// the project's timeframes now drive extracttimeframes
		assertFalse(new solvedex.filemanager.uiactions.extracttimeframes().isDisabled(row, get(ui, "context")));

		// letters are refused by the duration field, an emptied one adds nothing
		onFx(() -> {
			((TextField) get(c, "textDuration")).setText("two");
			// The field rejects "two" and keeps 1.5. Setting it to empty then makes the next add
			// create nothing.
			assertEquals("1.5", ((TextField) get(c, "textDuration")).getText());
			((TextField) get(c, "textDuration")).setText("");
			return null;
		});
		onFx(add);
		assertEquals(1, onFx(() -> table.getItems().size()));

		// duplicated a day later, relabelled by a double click, then deleted
		replies().addAll(List.of("1", "PM"));
		onFx(() -> {
			table.getSelectionModel().select(0);
			c.onDuplicate(null);
			return null;
		});
		// The copy starts one day later: T0 + 24 h.
		assertEquals(List.of(T0, T0 + 24 * HOUR), onFx(() -> table.getItems().stream().map(Timeframe::getStartTime).collect(Collectors.toList())));
		onFx(() -> {
			click(table, 1, 2);
			return null;
		});
		// Lets the relabel's posted updates run before the project's labels are read.
		onFx(() -> null);
		assertEquals(Arrays.asList("AM", "PM"), gcfm.getCurrentProject().getPs().timeframes().getTimeframes().stream().map(t -> t.label).collect(Collectors.toList()));
		onFx(() -> {
			table.getSelectionModel().clearAndSelect(0);
			// Deletes row 0, leaving only the copy.
			c.onDelete(null);
			return null;
		});
		assertEquals(List.of(T0 + 24 * HOUR), gcfm.getCurrentProject().getPs().timeframes().getTimeframes().stream().map(Timeframe::getStartTime).collect(Collectors.toList()));
	}

	@Test
	void fileTimeframesAreStoredInTheFilesTag() throws Exception {
		FilesTableRowWrapper_File row = file("TFF", 0, 3 * HOUR);
		// Timeframes for one file, edited in a modal window.
		GCFileManagerTimeframes c = showModal("fileTimeframes", () -> gcfm.popupWindows.showFileTimeframes(row));
		try {
			onFx(() -> {
				((TextField) get(c, "textStartTime")).setText("09:00");
				((TextField) get(c, "textDuration")).setText("2");
				// No date is set. 09:00 with a duration of 2 gives T0 + 1 h to T0 + 3 h, the day
				// given by the editor's default.
				c.onAdd(null);
				return null;
			});
			// Stored in the file's tag, not in the project's timeframe list.
			List<Timeframe> tfs = gcfm.getCurrentProject().getPs().tags().getTimeframes(row.fileName);
			assertEquals(1, tfs.size());
			assertEquals(T0 + HOUR, tfs.get(0).getStartTime());
			assertEquals(T0 + 3 * HOUR, tfs.get(0).getEndTime());
		} finally {
			close("fileTimeframes");
		}
	}
}
