/*
 * Drives the detector-to-vehicle conversion window inside the headless file manager started by
 * UIActionsTest, and reaches its private helpers and fields by reflection. tubes() makes a
 * two-tube detector file. The test opens the window for that file, types settings, previews the
 * charts, adds the file to the script and converts it. For this class the file system's execFile
 * is replaced, so the converted file is recorded and not opened. The original file system is put
 * back afterwards because the file manager is a static shared with other test classes.
 */
package solvedex.filemanager.d2v;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Function;

import javafx.scene.chart.LineChart;
import javafx.scene.chart.XYChart;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solvedex.domod.ChannelDirString;
import solvedex.filemanager.GCFileManager;
import solvedex.filemanager.GCFileManagerFileSystem;
import solvedex.filemanager.GCFileManagerFileSystem_Unix;
import solvedex.filemanager.PopupWindowManager;
import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.gcfreader.TrimBoundaryFactory;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.VehicleRec;

/**
 * The detector-to-vehicle window as the file manager opens it for a tube file of the current project
 * (the headless file manager of UIActionsTest): the settings typed in it kept in the project's
 * convertdetectorfiles script, and its Convert button importing the vehicles made with them.
 */
class D2VTest {
	static final long T0 = RawFmtUtils.newGregorianCalendar(2024, 2, 5, 8).getTimeInMillis();
	static Class<?> ui;
	static GCFileManager gcfm;
	static GCFileManagerFileSystem savedFs;
	/**
	 * These are the names of the files passed to execFile, in call order.
	 */
	static final List<String> executed = new ArrayList<>();

	static Object ui(String method, Class<?>[] types, Object... args) throws Exception {
		// The method is looked up by exact parameter types, so types must match the helper's
		// declaration.
		Method m = ui.getDeclaredMethod(method, types);
		m.setAccessible(true);
		return m.invoke(null, args);
	}

	@SuppressWarnings("unchecked")
	static <T> T onFx(Callable<T> task) throws Exception {
		// The task goes to UIActionsTest's onFx helper, and its result is returned cast to T.
		return (T) ui("onFx", new Class<?>[] { Callable.class }, task);
	}

	@BeforeAll
	static void start() throws Exception {
		ui = Class.forName("solvedex.filemanager.uiactions.UIActionsTest");
		ui("startFileManager", new Class<?>[0]);
		Field f = ui.getDeclaredField("gcfm");
		f.setAccessible(true);
		gcfm = (GCFileManager) f.get(null);
		savedFs = gcfm.fs;
		// After Convert, execFile receives the output file; this subclass records its name and
		// reports success.
		gcfm.fs = new GCFileManagerFileSystem_Unix() {
			@Override
			public boolean execFile(File path) {
				executed.add(path.getName());
				return true;
			}
		};
	}

	@AfterAll
	static void stop() {
		gcfm.fs = savedFs;
	}

	/** Tubes A (channel 0) and B (1) 1 m apart, vehicles at 50 km/h: two on 5 March, one on 6 March. */
	static RawTrafficData tubes() {
		RawTrafficData d = new RawTrafficData();
		d.header.S.SI.set("T1");
		d.header.S.SN.add("42");
		d.header.S.SL.addStationLabel(StationLabelElementField.description, "Main St");
		d.header.S.addChannel(0, 1, 1);
		d.header.S.addChannel(1, 1, 1);
		// Vehicles start at T0, one minute later, and one day later.
		long[] starts = { T0, T0 + 60_000L, T0 + RawFmtUtils.MSEC_IN_HOUR * 24 };
		double[][] axles = { { 0, 1.3 }, { 0, 2.75, 3.4 }, { 0, 1.3 } };
		// An axle at x metres hits tube 0 at round(x*72) ms and tube 1 72 ms later; for x = 1.3
		// that is 94 and 166 ms.
		for (int n = 0; n < starts.length; n++)
			for (double x : axles[n])
				for (int tube = 0; tube < 2; tube++)
					d.addObservation(d.header.VV.create(tube, starts[n] + Math.round((x + tube) * 72)));
		// Axles are added one after another, so the three-axle vehicle's hits come as 198, 270,
		// 245 ms, out of time order, and must be sorted.
		d.sortObservations();
		d.setStationStartStopFromObservations();
		return d;
	}

	static List<String> points(LineChart<?, Double> chart, int series) {
		List<String> result = new ArrayList<>();
		// Zero-count points are left out, so only bins that hold vehicles are compared.
		for (XYChart.Data<?, Double> p : chart.getData().get(series).getData())
			if (p.getYValue() != 0) result.add(p.getXValue() + "=" + p.getYValue());
		return result;
	}

	@Test
	void settingsKeptInTheScriptAndConvertImportsTheVehicles() throws Exception {
		RawTrafficData d = tubes();
		RawTrafficDataFilename name = RawTrafficDataFilename.create("T1", RawFmtUtils.newGregorianCalendar(T0), 7);
		ui("select", new Class<?>[] { RawTrafficData.class, RawTrafficDataFilename.class }, d, name);
		Field screen = PopupWindowManager.class.getDeclaredField("det2VehConverter");
		screen.setAccessible(true);
		// The window's controller, and through it the editor, is reached through
		// PopupWindowManager's private det2VehConverter field.
		DetectorToVehicleConversionController c = (DetectorToVehicleConversionController) ((solvedex.filemanager.AbstractPopupScreen<?>) screen.get(gcfm.popupWindows)).getController();
		DetectorToVehicleConversionItemController editor = c.editorController;
		Function<RawTrafficDataFilename, File> files = n -> gcfm.getCurrentProject().counts().getBoundRawCountFile(n.toString());
		// opened twice for the file, as showDet2VehicleConverter opens it
		for (int i = 0; i < 2; i++)
			onFx(() -> {
				// init runs on the FX thread, and running it twice must still leave a single row.
				c.init(name, files, files, gcfm.getCurrentProject().getPs().tags().getTimeframeFunction(), d.header, null, null);
				return null;
			});
		assertEquals(1, c.tbCurrentFiles.getItems().size());
		assertEquals(name.toString(), editor.lbFilename.getText());
		// The serial and description come from the SN and SL values set in tubes().
		assertEquals("42", editor.lbSerial.getText());
		assertEquals("Main St", editor.txtInfo.getText());

		onFx(() -> {
			// The spacing is typed as 2 m while the tubes are 1 m apart, so speeds and axle
			// spacings come out doubled.
			editor.txtDetectorSpacing.getValueFactory().setValue(2.0);
			editor.cbDirectionalityAB.setValue(new ChannelDirString(ChannelDirEnum.e));
			editor.txtStationID.setText("T9");
			editor.txtLockoutAB.getValueFactory().setValue(40);
			// One day from 5 March is kept, so the vehicle on 6 March falls outside it.
			editor.txtTimeFrameDate.setValue(LocalDate.of(2024, 3, 5));
			editor.cbTimeFrameUnits.setValue(TrimBoundaryFactory.TrimBoundaryFinishValueRange.days);
			editor.txtTimeFrameNumber.setText("1");
			editor.clickedPreviewFilters(null);
			return null;
		});
		// the preview counts what the typed settings make of the detections of the one day kept
		DetectorToVehicleConversionChartsController charts = c.charts1Controller;
		// Only one two-axle vehicle is kept, and 2 m in 72 ms is 100 km/h.
		assertEquals(List.of("100=1.0"), points(charts.chart_detector_count2axle_speed, 0));
		assertEquals(List.of("13=1.0", "55=1.0"), points(charts.chart_detector_countnaxle_axlespace, 0));
		assertEquals(List.of("0=1.0"), points(charts.chart_detector_count2axle_date, 0));
		for (int tube = 0; tube < 2; tube++)
			assertEquals(1, points(charts.chart_channel_count_time, tube).size());
		// Tube 1's counts add up to 5 detections, the 2 axles plus the 3 axles on the day kept.
		assertEquals(5.0, charts.chart_channel_count_time.getData().get(1).getData().stream().mapToDouble(p -> p.getYValue()).sum());
		// The preview does not store trim information on the current file.
		assertEquals(null, c.currentFile.opts.trimInformation.info);

		onFx(() -> {
			editor.clickedAddConvert(null);
			return null;
		});
		// The BA direction label shows West, the opposite of the East chosen for AB.
		assertEquals("West", editor.lbDirectionalityBA.getText());
		// the row is read back from the saved script
		assertEquals(1, c.tbCurrentFiles.getItems().size());
		CurrentDet2VehFile row = c.tbCurrentFiles.getItems().get(0);
		assertEquals(2.0, row.getDetectorSpacing(), 1e-9);
		assertEquals("E", row.getABDirection());
		assertEquals("W", row.getBADirection());
		assertEquals(40L, row.getALockout());
		assertEquals("T9", row.getStationID());
		// The trim starts at midnight on 5 March, the date typed.
		assertEquals(RawFmtUtils.newGregorianCalendar(2024, 2, 5, 0).getTimeInMillis(), row.opts.trimInformation.info.getStartTime());
		RawTrafficDataFilename out = row.getOutFile();
		assertEquals("T9", out.getStationID());
		// The output name uses the typed station T9 and file ID 42.
		assertEquals(42, out.fileID);
		// The row has no done mark before conversion; the convert step sets it to X.
		assertEquals(null, row.getFiledone());

		onFx(() -> {
			c.tbCurrentFiles.getSelectionModel().select(0);
			// The row must be selected before doConvertSelectedFile, which converts the selected
			// row.
			c.doConvertSelectedFile(null);
			return null;
		});
		// execFile received exactly one file, the output file.
		assertEquals(List.of(out.toString()), executed);
		assertEquals("X", c.tbCurrentFiles.getItems().get(0).getFiledone());
		// The converted file is read from the project's bound file for the output name.
		RawTrafficData v = RawTrafficDataFileTXTDecoder.loadFromFile(files.apply(out), true);
		// the third vehicle is a day later, after the one day kept
		assertEquals(2, v.numberOfObservations());
		VehicleRec car = v.observations().get(0);
		// 1 m in 72 ms read as 2 m: twice the speed and axle spacing
		assertEquals(100.0, car.speedKph, 1.0);
		assertEquals(2.6, car.axles.get(1).aspaceMeters, 0.05);
		assertEquals(ChannelDirEnum.e, v.header.S.getChannel(car.channelID).to1.getDir());
	}
}
