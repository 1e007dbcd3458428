package solvedex.filemanager;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.stage.Stage;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.opentest4j.TestAbortedException;

/**
 * Loads every view the program loads, with the string bundle. A view whose controller is not in the
 * build is skipped. Project classes are reached by reflection only, so this compiles whatever part of
 * the project is in the build.
 *
 * A failure thrown by the controller's own code (initialize() or a constructor that needs the running
 * application: engine, project, config) is tolerated and printed, once the view itself was parsed and
 * bound; a failure of the view (unknown element, wrong type, missing key or handler) fails the test.
 */
class ViewsLoadTest {
	static final String BASE = "/solvedex/filemanager/";
	static final Pattern CONTROLLER = Pattern.compile("fx:controller=\"([^\"]+)\"|<fx:root type=\"([^\"]+)\"");
	/** Views the program loads without the string bundle. */
	static final Set<String> NO_BUNDLE = Set.of(BASE + "GCFileManagerWelcome.fxml", BASE + "countbooks/plugin/CountBooksPlugin.fxml",
			BASE + "plugins/powerbi/UploadPowerBIController.fxml", BASE + "plugins/powerbi/impl/Authorization.fxml",
			BASE + "plugins/wimqc/WIMAnalysisController.fxml", "/solvedex/gcconvert/javafx/MainController.fxml");
	static ResourceBundle bundle;
	/** A GCFileManager with its string helper set, standing for the running application; null if not in the build. */
	static Object app;

	@BeforeAll
	static void startToolkit() throws Exception {
		CountDownLatch started = new CountDownLatch(1);
		try {
			Platform.startup(started::countDown);
		} catch (IllegalStateException alreadyStarted) {
			started.countDown();
		}
		started.await(30, TimeUnit.SECONDS);
		Platform.setImplicitExit(false);
		bundle = ResourceBundle.getBundle("solvedex.filemanager.i18n.strings");
		app = onFx(() -> {
			try {
				Class<?> gcfm = Class.forName("solvedex.filemanager.GCFileManager");
				Object result = gcfm.getConstructor().newInstance();
				gcfm.getField("resources").set(result, newHelper());
				set(gcfm.getDeclaredField("instance"), null, result);
				set(gcfm.getField("fileResources"), null, Class.forName("solvedex.filemanager.GCFileManagerResourceFileHelper").getConstructor().newInstance());
				return result;
			} catch (Throwable notInBuild) {
				return null;
			}
		});
	}

	@ParameterizedTest
	@ValueSource(strings = {
		"GCFileManagerMain.fxml", "GCFileManagerChooseProject.fxml", "GCFileManagerWorkbench.fxml", "Settings.fxml",
		"Timeframes.fxml", "VideoSetup.fxml", "GCFileManagerDimensionalAnalysis.fxml", "GCFileManagerAnnotateFile.fxml",
		"GCFileManagerEditProject.fxml", "ProjectMap.fxml", "GCFileManagerAbout.fxml", "GCConvert.fxml",
		"GCFileManagerSearchText.fxml", "GCFileManagerExport.fxml", "GCFileManagerCombineReports.fxml", "CompareData.fxml",
		"GCFileManagerQuickReport.fxml", "GCFileManagerBasicBlockingActivity.fxml", "VideoInsight.fxml",
		"TouchCounterLite.fxml", "TouchCounterButtonEditor.fxml", "IntersectionLookup.fxml", "LicensePlateAnalysis.fxml",
		"VehicleListViewer.fxml", "Sharing.fxml", "BuildRelayMetaData.fxml", "TakePhoto.fxml",
		"WorkbenchFileTabsPopout.fxml", "SystemMessages.fxml", "SetupFirstUse.fxml", "TextEditor.fxml",
		"d2v/DetectorToVehicleConversion.fxml", "TranslationTable.fxml", "AnalysisOfDimensionsChartSelector.fxml",
		"AIVehicleDetection.fxml", "AITrackMatching.fxml", "TrafficImpactStation.fxml", "GCFileManagerWelcome.fxml",
		"TrafficImpactStationConnectedItem.fxml", "VideoSetupOneCamera.fxml", "surveys/rr3/RoadRunner3Download.fxml",
		"surveys/rr3/RoadRunner3DownloadTab.fxml", "surveys/rr3/RoadRunner3Setup.fxml", "surveys/SurveyManager.fxml",
		"newproject/wimcalagent/WIMCalAgent.fxml", "newproject/wimcalagent/CulwayCalibrationParameters.fxml",
		"UplinkController.fxml", "countbooks/plugin/CountBooksPlugin.fxml", "plugins/powerbi/UploadPowerBIController.fxml",
		"plugins/powerbi/impl/Authorization.fxml", "plugins/wimqc/WIMAnalysisController.fxml", "ScriptEditor.fxml",
		"EditGCURIPane.fxml", "DataSelectorPane.fxml", "ImageEditor.fxml", "CreateProjectPane.fxml",
		"dialogs/ConfirmPane.fxml", "dialogs/SimpleInputPane.fxml", "plugins/threedimensional/Create3DPane.fxml",
		"UplinkFilterDialogPane.fxml", "dialogs/Dialog.fxml", "/solvedex/gcconvert/javafx/MainController.fxml",
		"countbooks/plugin/DocumentPage.fxml", "countbooks/plugin/EachStationSectionPage.fxml",
		"countbooks/plugin/FragmentPage.fxml", "countbooks/plugin/ImagePage.fxml", "countbooks/plugin/ListingPage.fxml",
		"countbooks/plugin/ListingTemplatePage.fxml", "countbooks/plugin/MapPage.fxml", "countbooks/plugin/PagePage.fxml",
		"countbooks/plugin/SLDChartPage.fxml", "countbooks/plugin/ScenePage.fxml",
		"countbooks/plugin/SummarySectionPage.fxml", "countbooks/plugin/TimeFramesPage.fxml" })
	void viewLoads(String name) throws Exception {
		String path = name.startsWith("/") ? name : BASE + name;
		URL url = getClass().getResource(path);
		assertNotNull(url, path);
		String text;
		try (InputStream in = url.openStream()) {
			text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Matcher m = CONTROLLER.matcher(text);
		String className = m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)) : "solvedex.filemanager.dialogs.Dialog";
		Class<?> controller = classOrNull(className);
		Assumptions.assumeTrue(controller != null, className + " is not in the build");
		boolean root = m.group(2) != null;

		Object loaded = onFx(() -> {
			try {
				return load(url, controller, root, !NO_BUNDLE.contains(path));
			} catch (Throwable t) {
				return t;
			}
		});
		if (loaded instanceof TestAbortedException) {
			throw (TestAbortedException) loaded;
		} else if (loaded instanceof Throwable) {
			Throwable t = (Throwable) loaded;
			for (Throwable c = t; c != null; c = c.getCause()) {
				Assumptions.assumeFalse(c instanceof ClassNotFoundException, path + ": " + c.getMessage() + " is not in the build");
			}
			if (!thrownByProjectCode(t)) {
				throw new AssertionError(path + " does not load", t);
			}
			System.out.println("[ViewsLoadTest] " + path + ": view parsed; controller code needs the running application: " + rootCause(t));
		} else if (loaded != null) {
			for (Class<?> c = loaded.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
				if (c == controller) {
					for (Field f : c.getDeclaredFields()) {
						if (f.isAnnotationPresent(FXML.class) && !Modifier.isStatic(f.getModifiers()) && !f.getName().equals("resources") && !f.getName().equals("location")) {
							f.setAccessible(true);
							if (f.get(loaded) == null) fail(path + ": no element for @FXML " + c.getSimpleName() + "." + f.getName());
						}
					}
				}
			}
		}
	}

	/** Loads the view as the program does; returns the controller, or null where the program's own constructor did the loading. */
	static Object load(URL url, Class<?> type, boolean root, boolean withBundle) throws Exception {
		if (type.getName().equals("solvedex.filemanager.dialogs.Dialog")) {
			Assumptions.assumeTrue(classOrNull("solvedex.filemanager.GCFileManager") != null, "needs GCFileManager");
			Object helper = newHelper();
			type.getConstructor(Stage.class, Class.forName("solvedex.filemanager.dialogs.DialogPane"), helper.getClass()).newInstance(new Stage(), null, helper);
			return null;
		}
		if (!root) {
			FXMLLoader loader = withBundle ? new FXMLLoader(url, bundle) : new FXMLLoader(url);
			loader.load();
			return loader.getController();
		}
		Constructor<?> noArgs = null;
		for (Constructor<?> c : type.getDeclaredConstructors()) {
			if (c.getParameterCount() == 0) noArgs = c;
		}
		if (noArgs != null) {
			noArgs.setAccessible(true);
			Object pane = noArgs.newInstance();
			FXMLLoader loader = new FXMLLoader(url, bundle);
			loader.setRoot(pane);
			loader.setController(pane);
			loader.load();
			return pane;
		}
		Assumptions.assumeTrue(app != null, "needs GCFileManager");
		Constructor<?> c = java.util.Arrays.stream(type.getConstructors())
				.filter(k -> k.getParameterCount() > 0 && k.getParameterTypes()[0].isInstance(app))
				.min(Comparator.comparingInt(Constructor::getParameterCount)).orElse(null);
		Assumptions.assumeTrue(c != null, type.getName() + " has no constructor taking the application");
		Object[] args = new Object[c.getParameterCount()];
		args[0] = app;
		for (int i = 1; i < args.length; i++) {
			Class<?> p = c.getParameterTypes()[i];
			args[i] = p == String.class ? "Test" : p == boolean.class ? false : p.isPrimitive() ? 0 : null;
		}
		return c.newInstance(args);
	}

	/** True when the root cause was thrown by project code (not by FXMLLoader while reading the view). */
	static boolean thrownByProjectCode(Throwable t) {
		for (StackTraceElement e : rootCause(t).getStackTrace()) {
			String c = e.getClassName();
			if (c.startsWith(ViewsLoadTest.class.getName()) || c.startsWith("javafx.fxml.") || c.startsWith("com.sun.javafx.fxml.")) return false;
			if (!c.startsWith("java.") && !c.startsWith("javax.") && !c.startsWith("jdk.") && !c.startsWith("sun.")
					&& !c.startsWith("javafx.") && !c.startsWith("com.sun.")) return true;
		}
		return false;
	}

	static Throwable rootCause(Throwable t) {
		while (t.getCause() != null && t.getCause() != t) t = t.getCause();
		return t;
	}

	static Class<?> classOrNull(String name) {
		try {
			return Class.forName(name);
		} catch (Throwable e) {
			return null;
		}
	}

	static Object newHelper() throws Exception {
		Constructor<?> c = Class.forName("solvedex.filemanager.GCFileManager$LanguageResourceHelper").getDeclaredConstructor(String.class);
		c.setAccessible(true);
		return c.newInstance("en");
	}

	static void set(Field f, Object target, Object value) throws Exception {
		f.setAccessible(true);
		f.set(target, value);
	}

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
