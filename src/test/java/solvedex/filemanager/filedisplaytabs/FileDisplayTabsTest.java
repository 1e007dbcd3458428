package solvedex.filemanager.filedisplaytabs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.concurrent.Worker;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Accordion;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableView;
import javafx.scene.image.ImageView;
import javafx.scene.web.WebView;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solvedex.filemanager.FilesTableRowWrapper;
import solvedex.filemanager.FilesTableRowWrapper_File;
import solvedex.filemanager.GCFileManager;
import solvedex.filemanager.ReportAxisSelectorController;
import solvedex.filemanager.VehicleListViewerController;
import solvedex.filemanager.VehicleTableRow;
import solvedex.filemanager.uiactions.showvehicles;
import solvedex.filemanager.uiactions.viewheader;
import solvedex.formats.reports.NumericReportID;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;
import solvedex.traffic.formats.VehicleTallyRec;

/**
 * A file picked in the workbench's file tree, as the user sees it: the labels and display tabs,
 * the file table's columns and sparkline, and the vehicle list. The headless file manager of
 * UIActionsTest is used; its helpers are called by reflection.
 */
class FileDisplayTabsTest {
	static final long HOUR = 3_600_000L;
	static Class<?> ui;
	static GCFileManager gcfm;
	static long T0;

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
		for (Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass();; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(o instanceof Class ? null : o);
			} catch (NoSuchFieldException e) {
				if (c.getSuperclass() == null) throw e;
			}
	}

	@BeforeAll
	static void start() throws Exception {
		ui = Class.forName("solvedex.filemanager.uiactions.UIActionsTest");
		ui("startFileManager");
		gcfm = get(ui, "gcfm");
		T0 = get(ui, "T0");
	}

	static RawTrafficDataFilename name(String station) throws Exception {
		return (RawTrafficDataFilename) ui("name", station, T0, 1L);
	}

	/** A station whose vehicles (60 km/h) pass at the given offsets from T0. */
	static RawTrafficData vehicles(String station, long... offsets) throws Exception {
		RawTrafficData d = (RawTrafficData) ui("station", station, new int[] { 1, 1, 1 });
		for (long t : offsets)
			ui("veh", d, 1, T0 + t, new double[0]);
		d.header.S.SR.set(T0, T0 + 3 * HOUR);
		return d;
	}

	/** Hourly motorized tallies of channel 1 from T0. */
	static RawTrafficData hourly(String station, int... counts) throws Exception {
		RawTrafficData d = (RawTrafficData) ui("station", station, new int[] { 1, 1, 1 });
		d.header.VV.clear();
		d.header.T.TD = TallyDurationEnum.hr;
		d.header.T.TF.addField(TrafficMonitoringTallyFieldNamespace.motorized);
		for (int h = 0; h < counts.length; h++) {
			VehicleTallyRec tally = new VehicleTallyRec(1, TallyDurationEnum.hr, 1, T0 + h * HOUR, 0, 0, 0);
			tally.trafficmonitoring.totalMotorized = counts[h];
			d.addTally(tally);
		}
		d.setStationStartStopFromTallies(true);
		return d;
	}

	/** Imports the file into the project and clicks its row in the file tree. */
	static FilesTableRowWrapper_File click(RawTrafficData d, RawTrafficDataFilename name) throws Exception {
		onFx(() -> {
			var r = gcfm.engine.importFile.toProject(gcfm.getCurrentProject().getID(), d, name, true);
			if (r.ex != null) throw r.ex;
			gcfm.reloadFiles(true, false);
			return null;
		});
		return click(name);
	}

	static FilesTableRowWrapper_File click(RawTrafficDataFilename name) throws Exception {
		assertTrue(onFx(() -> gcfm.selectFile(name)), name + " in the file tree");
		onFx(() -> null);
		return onFx(() -> gcfm.getUIState().getFileFromName(name));
	}

	static Object tabs() {
		return gcfm.displayTabsController();
	}

	static String label(String id) throws Exception {
		return onFx(() -> ((Label) get(gcfm.projectFiles.controller, id)).getText());
	}

	static List<String> chartTabs() throws Exception {
		return onFx(() -> ((TabPane) get(tabs(), "tabChartPane")).getTabs().stream().map(Tab::getId).collect(Collectors.toList()));
	}

	static XYChart<?, ?> chart(String key) throws Exception {
		return onFx(() -> {
			Object builder = get(tabs(), "tabBuilder");
			for (Tab t : ((TabPane) get(tabs(), "tabChartPane")).getTabs())
				if (t.getId().equals(key)) return ((FileDisplayTabBuilder) builder).getNumericChartTabData(t).getChart();
			return null;
		});
	}

	static String points(XYChart<?, ?> chart) throws Exception {
		return onFx(() -> chart.getData().stream().map(s -> s.getName() + ": " + s.getData().stream()
				.map(p -> p.getXValue() instanceof java.util.Date ? (((java.util.Date) p.getXValue()).getTime() - T0) / HOUR + "h=" + p.getYValue()
						: p.getXValue() + "=" + p.getYValue())
				.collect(Collectors.joining(" "))).collect(Collectors.joining("; ")));
	}

	/** The text the web view shows once its content has loaded. */
	static String webText(String id) throws Exception {
		for (int i = 0; i < 100; i++) {
			String text = onFx(() -> {
				WebView v = get(tabs(), id);
				if (v.getEngine().getLoadWorker().getState() != Worker.State.SUCCEEDED || v.getEngine().getDocument() == null) return null;
				return (String) v.getEngine().executeScript("document.body.textContent");
			});
			if (text != null) return text;
			Thread.sleep(100);
		}
		return null;
	}

	@Test
	void clickedFileFillsTheLabelsHeaderAndCharts() throws Exception {
		RawTrafficDataFilename name = name("DSP");
		click(hourly("DSP", 10, 20, 30), name);

		assertEquals(name.toString(), label("lblTitle"));
		assertEquals("N1", label("lblLayout"));
		assertEquals(List.of("motorized_time", "channel_motorized_time"), chartTabs());
		XYChart<?, ?> chart = chart("motorized_time");
		assertInstanceOf(javafx.scene.chart.LineChart.class, chart);
		assertEquals("Motorized vehicles: 0h=10.0 1h=20.0 2h=30.0", points(chart));
		assertEquals("Ch 1 N lane 1: 0h=10.0 1h=20.0 2h=30.0", points(chart("channel_motorized_time")));
		assertSame(onFx(() -> get(tabs(), "tpViewChart")), onFx(() -> ((Accordion) get(tabs(), "accChart")).getExpandedPane()));

		// the file menu's "view header" shows the header tab, whose page names the station
		FilesTableRowWrapper_File row = gcfm.getUIState().getFileFromName(name);
		onFx(() -> {
			new viewheader().exec(row, get(ui, "context"));
			return null;
		});
		Tab header = onFx(() -> ((TabPane) get(tabs(), "tabFixedPane")).getSelectionModel().getSelectedItem());
		assertSame(onFx(() -> get(tabs(), "tab_header")), header);
		assertSame(onFx(() -> get(tabs(), "headerWebView")), onFx(header::getContent));
		String text = webText("headerWebView");
		assertTrue(text.contains("DSP") && text.contains(name.toString()), text);
	}

	@Test
	void requestedSpeedChartIsALineOfCountsPerSpeed() throws Exception {
		RawTrafficDataFilename name = name("SPD");
		click(vehicles("SPD", 0, HOUR / 2, HOUR), name);
		ReportAxisSelectorController.OnRequestAddReport add = get(get(tabs(), "reportAxisSelectorController"), "onRequestAddReport");

		assertTrue(onFx(() -> add.execute(new NumericReportID("channel_count_speed"), false)));

		assertTrue(chartTabs().contains("channel_count_speed"), chartTabs().toString());
		XYChart<?, ?> chart = chart("channel_count_speed");
		assertInstanceOf(LineChartWithMarkers.class, chart);
		String line = points(chart);
		assertTrue(line.contains("=3.0"), line);
		// asking again shows the same tab
		assertTrue(onFx(() -> add.execute(new NumericReportID("channel_count_speed"), false)));
		assertEquals(1, chartTabs().stream().filter("channel_count_speed"::equals).count());
		assertEquals("channel_count_speed", onFx(() -> ((TabPane) get(tabs(), "tabChartPane")).getSelectionModel().getSelectedItem().getId()));
	}

	@Test
	void emptyOrUnreadableFilesShowNoCharts() throws Exception {
		RawTrafficDataFilename empty = name("NOV");
		click(vehicles("NOV"), empty);
		assertEquals(empty.toString(), label("lblTitle"));
		assertEquals(List.of(), chartTabs());
		assertSame(onFx(() -> get(tabs(), "tpAddChart")), onFx(() -> ((Accordion) get(tabs(), "accChart")).getExpandedPane()));

		RawTrafficDataFilename bad = name("BAD");
		click(hourly("BAD", 5), bad);
		click(empty);
		Files.writeString(gcfm.getCurrentProject().counts().getBoundRawCountFile(bad.toString()).toPath(), "not a traffic file\u0000");
		click(bad);
		// reported and skipped: the labels follow the click, the charts of the file before stay
		assertEquals(bad.toString(), label("lblTitle"));
		assertEquals(List.of(), chartTabs());
	}

	/** The sparkline image of the file's motorized_time column once the maker thread's next turn has drawn it. */
	static javafx.scene.image.Image sparkline(FilesTableRowWrapper_File row) throws Exception {
		onFx(row::get_motorized_time);
		Object maker = get(gcfm, "sparkLinesMaker");
		Method pop = maker.getClass().getDeclaredMethod("pop"), load = null;
		for (Method m : maker.getClass().getDeclaredMethods())
			if (m.getName().equals("loadImage")) load = m;
		pop.setAccessible(true);
		load.setAccessible(true);
		load.invoke(maker, pop.invoke(maker));
		onFx(() -> null);
		return onFx(() -> row.get_motorized_time().getImage());
	}

	@Test
	void fileTableShowsColumnsAndSparkline() throws Exception {
		FilesTableRowWrapper_File row = click(hourly("COL", 10, 20, 30), name("COL"));
		Object files = onFx(() -> {
			Method m = GCFileManager.class.getDeclaredMethod("filesController");
			m.setAccessible(true);
			Object c = m.invoke(gcfm);
			m = c.getClass().getDeclaredMethod("reloadFileColumns", Iterable.class);
			m.setAccessible(true);
			m.invoke(c, List.of("channelLayout", "date", "tD", "hours", "report_motorized_time"));
			return c;
		});
		TreeTableView<FilesTableRowWrapper> table = get(files, "tableFiles");
		List<Object> cells = onFx(() -> {
			TreeItem<FilesTableRowWrapper> item = table.getSelectionModel().getSelectedItem();
			assertSame(row, item.getValue());
			return table.getColumns().stream().map(c -> (Object) c.getCellObservableValue(item).getValue()).collect(Collectors.toList());
		});
		assertEquals(List.of("N1", "2024-03-04", "hr", 3), cells.subList(0, 4));
		assertInstanceOf(ImageView.class, cells.get(4));
		// drawn from the hourly counts; a file without them gets the narrow blank place-holder
		javafx.scene.image.Image drawn = sparkline(row);
		assertTrue(drawn.getUrl().endsWith("motorized_time/COL_202403040800_1.png"), drawn.getUrl());
		assertEquals(600, drawn.getWidth());
		assertEquals(10, sparkline(click(vehicles("NOS"), name("NOS"))).getWidth());
	}

	@Test
	void vehicleListShowsTheFilesVehicles() throws Exception {
		RawTrafficDataFilename name = name("VLV");
		FilesTableRowWrapper_File row = click(vehicles("VLV", 0, 10 * 60_000, 20 * 60_000, HOUR + 60_000, 7 * HOUR), name);
		assertFalse(new showvehicles().isDisabled(row, get(ui, "context")));
		Object viewer = get(gcfm.popupWindows, "vehicleListViewer");
		Object controller = get(viewer, "controller");
		Platform.runLater(() -> {
			try {
				new showvehicles().exec(row, get(ui, "context"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		try {
			Callable<List<String>> shown = () -> ((TableView<VehicleTableRow>) get(controller, "tbVehicles")).getItems().stream()
					.map(v -> v.getTime() + "/" + v.getChannelID() + "/" + v.getSpeed()).collect(Collectors.toList());
			// a page is one of the six-hour blocks of the summary
			assertEquals(List.of("08:00:00.000/1/60", "08:10:00.000/1/60", "08:20:00.000/1/60", "09:01:00.000/1/60"), onFx(shown));
			List<String> summary = onFx(() -> ((TableView<VehicleListViewerController.VehicleRecSummary>) get(controller, "tbSummaries")).getItems().stream()
					.map(s -> s.getDateStr() + " " + s.getHour() + " " + s.getTotal()).collect(Collectors.toList()));
			assertEquals(List.of("2024-03-04 6 4", "2024-03-04 12 1"), summary);
			Method next = VehicleListViewerController.class.getDeclaredMethod("onClickNextPeriod", javafx.event.ActionEvent.class);
			next.setAccessible(true);
			assertEquals(List.of("15:00:00.000/1/60"), onFx(() -> {
				next.invoke(controller, (Object) null);
				return shown.call();
			}));
		} finally {
			onFx(() -> {
				Stage stage = get(viewer, "stage");
				stage.fireEvent(new WindowEvent(stage, WindowEvent.WINDOW_CLOSE_REQUEST));
				return null;
			});
		}
		assertTrue(new showvehicles().isDisabled(click(hourly("VLT", 1), name("VLT")), get(ui, "context")));
	}
}
