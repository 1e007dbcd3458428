/*
 * Starts the file manager through UIActionsTest's static helpers and selects a four-vehicle speed
 * file in the workbench. It replaces the file system so execFile records the path it is given,
 * then on the FX thread refreshes the dimensional analysis table on that file, picks speed for the
 * X axis and fires Show File Chart. Afterwards it checks that exactly one file was opened and that
 * it holds the expected scatter series, while finally puts the original file system back.
 */
package solvedex.filemanager.analysisofdimensions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javafx.scene.control.Button;

import org.junit.jupiter.api.Test;

import solvedex.filemanager.AbstractPopupScreen;
import solvedex.filemanager.GCFileManager;
import solvedex.filemanager.GCFileManagerFileSystem;
import solvedex.filemanager.GCFileManagerFileSystem_Unix;
import solvedex.filemanager.PopupWindowManager;
import solvedex.gcfreader.IVRDataCode.DimensionInAnalysisEnum;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;

/**
 * The chart selector of the analysis of dimensions screen: its Show File Chart button, in the headless
 * file manager of UIActionsTest, on the vehicle file selected in the workbench.
 */
class DimensionChartsTest {

	/**
	 * Calls a static method, private ones too, found by name and exact parameter types.
	 */
	static Object ui(Class<?> ui, String method, Class<?>[] types, Object... args) throws Exception {
		Method m = ui.getDeclaredMethod(method, types);
		m.setAccessible(true);
		return m.invoke(null, args);
	}

	/**
	 * Reads a field declared directly in c; o is null for a static field.
	 */
	static Object field(Class<?> c, Object o, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	void fileChartOfTheChosenDimensionIsOpened() throws Exception {
		Class<?> ui = Class.forName("solvedex.filemanager.uiactions.UIActionsTest");
		ui(ui, "startFileManager", new Class<?>[0]);
		GCFileManager gcfm = (GCFileManager) field(ui, null, "gcfm");
		long t0 = RawFmtUtils.newGregorianCalendar(2024, 4, 6, 8).getTimeInMillis();
		RawTrafficData d = new RawTrafficData();
		d.header.S.SI.set("DC1");
		d.header.S.addChannel(1, 1, 1);
		d.header.VV.addField(VehicleFieldsEnum.speed);
		// Four vehicles one minute apart with speeds 40, 50, 60 and 70 kph (40 + 10 × i for i from
		// 0 to 3).
		for (int i = 0; i < 4; i++) {
			VehicleRec v = VehicleRec.createNoTZ(1, t0 + i * 60_000L);
			v.speedKph = 40 + 10 * i;
			d.addObservation(v);
		}
		d.setStationStartStopFromObservations();
		RawTrafficDataFilename name = RawTrafficDataFilename.create("DC1", RawFmtUtils.newGregorianCalendar(t0), 1);
		ui(ui, "select", new Class<?>[] { RawTrafficData.class, RawTrafficDataFilename.class }, d, name);

		List<File> opened = new ArrayList<>();
		GCFileManagerFileSystem saved = gcfm.fs;
		// Only execFile is overridden; it returns true as if the file had opened.
		gcfm.fs = new GCFileManagerFileSystem_Unix() {
			@Override
			public boolean execFile(File path) {
				opened.add(path);
				return true;
			}
		};
		// The selector's controller is read from a private field of PopupWindowManager.
		AnalysisOfDimensionsChartSelectorController selector = (AnalysisOfDimensionsChartSelectorController) ((AbstractPopupScreen<?>) field(
				PopupWindowManager.class, gcfm.popupWindows, "analysisOfDimensionsChartSelector")).getController();
		Button show = (Button) field(AnalysisOfDimensionsChartSelectorController.class, selector, "bnShowFileChart");
		try {
			// UIActionsTest's onFx runs these steps on the FX thread, where the controls may be
			// changed.
			ui(ui, "onFx", new Class<?>[] { Callable.class }, (Callable<Object>) () -> {
				// as showDimensionalAnalysis opens the screen on the workbench's file
				((solvedex.filemanager.GCFileManagerDimensionalAnalysisController) field(GCFileManager.class, gcfm, "dimensionalAnalysis").getClass()
						.getField("controller").get(field(GCFileManager.class, gcfm, "dimensionalAnalysis"))).refreshTable(name, false);
				// The button must be enabled once the table refers to the file.
				assertFalse(show.isDisabled());
				// The first item that is a DimensionInAnalysisEnum for the speed field; get throws
				// if there is none.
				selector.cbClassChart_X.setValue(selector.cbClassChart_X.getItems().stream()
						.filter(x -> x instanceof DimensionInAnalysisEnum && ((DimensionInAnalysisEnum) x).getVehicleField() == VehicleFieldsEnum.speed).findFirst().get());
				show.fire();
				return null;
			});
		} finally {
			// The original file system is restored even when a step above throws.
			gcfm.fs = saved;
		}
		assertEquals(1, opened.size());
		// one point per speed, in the series of vehicles without axles
		assertTrue(Files.readString(opened.get(0).toPath()).contains("{name: \"0 Axles\", type: \"scatter\", mode: \"lines\", x: [40.0, 50.0, 60.0, 70.0], y: [1.0, 1.0, 1.0, 1.0]}"));
	}
}
