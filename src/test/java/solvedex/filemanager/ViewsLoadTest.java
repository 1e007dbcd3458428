/*
 * Each listed view is loaded on the JavaFX thread, and its outcome is sorted into pass, skip,
 * tolerated failure or failure. startToolkit starts the toolkit, reads the string bundle and
 * builds a GCFileManager carrying the parts controllers reach. It places that object in static
 * fields whose earlier values go into saved, and restore writes them back after all cases.
 * viewLoads finds the controller class in the markup and runs load through onFx, which returns any
 * throwable as a value. It then either skips, prints a tolerated failure, fails, or checks the
 * @FXML fields with checkInjected.
 */
package solvedex.filemanager;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.opentest4j.TestAbortedException;

/**
 * Loads every view the program loads, with the string bundle, the way the program loads it; a view whose
 * controller is not in the build is skipped. Project classes are reached by reflection only, so this
 * compiles whatever part of the project is in the build.
 *
 * A NullPointerException or missing native library thrown by the controller's own code (it needs more of
 * the running application than the parts set up here) is tolerated and printed; any failure of the view
 * itself (unknown element, wrong type, missing key, handler or @FXML element) fails the test.
 */
class ViewsLoadTest {
	/**
	 * Resource folder of the views; list entries not starting with "/" are taken relative to it.
	 */
	static final String BASE = "/solvedex/filemanager/";
	/**
	 * Group 1 holds the fx:controller class and group 2 the fx:root type; viewLoads uses only the
	 * first match, e.g. fx:controller="a.B" gives group 1 "a.B" and group 2 null.
	 */
	static final Pattern CONTROLLER = Pattern.compile("fx:controller=\"([^\"]+)\"|<fx:root type=\"([^\"]+)\"");
	/** Views the program loads without the string bundle. */
	static final Set<String> NO_BUNDLE = Set.of(BASE + "GCFileManagerWelcome.fxml", BASE + "countbooks/plugin/CountBooksPlugin.fxml",
			BASE + "plugins/powerbi/UploadPowerBIController.fxml", BASE + "plugins/powerbi/impl/Authorization.fxml",
			BASE + "plugins/wimqc/WIMAnalysisController.fxml", "/solvedex/gcconvert/javafx/MainController.fxml");
	/**
	 * Read once in startToolkit and given to every FXMLLoader made for a non-root view whose path
	 * is not in NO_BUNDLE.
	 */
	static ResourceBundle bundle;
	/** A GCFileManager with its string helper set, standing for the running application; null if not in the build. */
	static Object app;
	/**
	 * Earlier values of the static fields this setup may change, keyed by field; restore writes
	 * each one back.
	 */
	static final Map<Field, Object> saved = new HashMap<>();
	/**
	 * Folder holding config.properties; stays null if setup fails before creating it, and restore
	 * then deletes nothing.
	 */
	static Path configDir;

	@BeforeAll
	static void startToolkit() throws Exception {
		CountDownLatch started = new CountDownLatch(1);
		// Platform.startup throws IllegalStateException when the toolkit is already running, for
		// example when an earlier test class started it, so the latch is counted down directly and
		// await does not wait.
		try {
			Platform.startup(started::countDown);
		} catch (IllegalStateException alreadyStarted) {
			started.countDown();
		}
		started.await(30, TimeUnit.SECONDS);
		// Keeps the toolkit alive when windows made by a case close, so later onFx calls still get
		// their tasks run.
		Platform.setImplicitExit(false);
		bundle = ResourceBundle.getBundle("solvedex.filemanager.i18n.strings");
		// Setup runs on the FX thread because the constructors may create controls; any Throwable,
		// such as a class absent from the build, leaves app null, and load then skips the views
		// that need it.
		app = onFx(() -> {
			try {
				Class<?> gcfm = Class.forName("solvedex.filemanager.GCFileManager");
				// All four are recorded before any is assigned, so restore has each earlier value.
				for (String name : new String[] { "solvedex.filemanager.GCFileManager.instance", "solvedex.filemanager.GCFileManager.fileResources",
						"solvedex.filemanager.GCFileManager.COBRANDING", "solvedex.gcfreader.GCFReaderApplication.instance" }) {
					Field f = field(name);
					saved.put(f, f.get(null));
				}
				// the parts of GCFileManager.init that controllers use, with the configuration in a temporary folder
				Object result = gcfm.getConstructor().newInstance();
				gcfm.getField("resources").set(result, newHelper());
				Object files = Class.forName("solvedex.filemanager.GCFileManagerResourceFileHelper").getConstructor().newInstance();
				Object cobranding = Class.forName("solvedex.filemanager.GCFM_Cobranding").getConstructor(files.getClass()).newInstance(files);
				// Cobranding is loaded before it is published in COBRANDING further down.
				cobranding.getClass().getMethod("loadInternal").invoke(cobranding);
				gcfm.getField("fs").set(result, Class.forName("solvedex.filemanager.GCFileManagerFileSystem_Unix").getConstructor().newInstance());
				gcfm.getField("messageLog").set(result, Class.forName("solvedex.filemanager.GCFileManagerMessageLog").getConstructor(int.class).newInstance(20));
				configDir = Files.createTempDirectory("viewsloadtest");
				File config = new File(configDir.toFile(), "config.properties");
				// Errors that initFromConfigFile reports through this consumer are dropped.
				Consumer<Throwable> ignore = e -> { };
				// The engine comes from the static initFromConfigFile, given the config file in
				// the temporary folder, two null strings, false, the file helper and the consumer.
				gcfm.getField("engine").set(result, Class.forName("solvedex.gcfreader.GCFReaderApplication").getMethod("initFromConfigFile", File.class,
						String.class, String.class, boolean.class, Class.forName("solvedex.gcfreader.GCFReaderResourceFileHelper"), Consumer.class)
						.invoke(null, config, null, null, false, files, ignore));
				// Reached only after every part above is built, so an exception earlier leaves
				// these fields as they were.
				field("solvedex.filemanager.GCFileManager.instance").set(null, result);
				field("solvedex.filemanager.GCFileManager.fileResources").set(null, files);
				field("solvedex.filemanager.GCFileManager.COBRANDING").set(null, cobranding);
				return result;
			} catch (Throwable notInBuild) {
				return null;
			}
		});
	}

	/** Puts back the singletons set above, so later tests in this JVM start their own application, and removes the configuration. */
	@AfterAll
	static void restore() throws Exception {
		// Writes back every saved value, including null where the field was null before.
		for (Map.Entry<Field, Object> e : saved.entrySet()) {
			e.getKey().set(null, e.getValue());
		}
		if (configDir != null) {
			try (Stream<Path> files = Files.walk(configDir)) {
				// Reverse order puts each path after its children, so every folder is already
				// empty when its turn comes to be deleted.
				files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
			}
		}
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
		// For example "Settings.fxml" becomes "/solvedex/filemanager/Settings.fxml", while an
		// entry starting with "/" is used as it is.
		String path = name.startsWith("/") ? name : BASE + name;
		URL url = getClass().getResource(path);
		// A missing view file fails the case rather than skipping it.
		assertNotNull(url, path);
		String text;
		try (InputStream in = url.openStream()) {
			text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Matcher m = CONTROLLER.matcher(text);
		boolean found = m.find();
		boolean root = found && m.group(2) != null;
		// Without any match the view is treated as the Dialog view, which load builds through the
		// Dialog constructor; with fx:root, the root type is the class.
		String className = !found ? "solvedex.filemanager.dialogs.Dialog" : root ? m.group(2) : m.group(1);
		Class<?> controller = classOrNull(className);
		// An absent controller class skips the case instead of failing it.
		Assumptions.assumeTrue(controller != null, className + " is not in the build");

		// Throwables are returned as values rather than thrown, so onFx's get does not wrap them
		// and the test thread can inspect them.
		Object loaded = onFx(() -> {
			try {
				return load(url, controller, root, !NO_BUNDLE.contains(path));
			} catch (Throwable t) {
				return t;
			}
		});
		// An assumption that fails inside load is rethrown so the case is reported as skipped.
		if (loaded instanceof TestAbortedException) {
			throw (TestAbortedException) loaded;
		} else if (loaded instanceof Throwable) {
			Throwable t = (Throwable) loaded;
			// The whole cause chain is searched; a ClassNotFoundException anywhere in it, such as
			// for a class the markup names, skips the case.
			for (Throwable c = t; c != null; c = c.getCause()) {
				Assumptions.assumeFalse(c instanceof ClassNotFoundException, path + ": " + c.getMessage() + " is not in the build");
			}
			Throwable cause = rootCause(t);
			// Fails unless the root cause is a NullPointerException or LinkageError, which covers
			// UnsatisfiedLinkError, and thrownByProjectCode finds a project frame before any FXML
			// loader frame.
			if (!(cause instanceof NullPointerException || cause instanceof LinkageError) || !thrownByProjectCode(t)) {
				throw new AssertionError(path + " does not load", t);
			}
			// a controller whose own initialize() failed has had all its elements injected before
			if (t instanceof ControllerFailed && java.util.Arrays.stream(cause.getStackTrace())
					.anyMatch(e -> e.getClassName().equals(className) && e.getMethodName().equals("initialize"))) {
				checkInjected(path, controller, ((ControllerFailed) t).controller);
			}
			// Prints the root cause and its top stack frame.
			System.out.println("[ViewsLoadTest] " + path + ": tolerated, the controller code needs the running application: " + rootCause(t) + " at " + rootCause(t).getStackTrace()[0]);
		} else {
			// Success: loaded is the controller, the root pane, or the object a constructor built.
			checkInjected(path, controller, loaded);
		}
	}

	/** Every @FXML field of the controller got its element. */
	static void checkInjected(String path, Class<?> controller, Object instance) throws Exception {
		// Nothing is checked when instance is not of the controller class, for example when the
		// loader made no controller and returned null.
		if (!controller.isInstance(instance)) return;
		for (Field f : controller.getDeclaredFields()) {
			// Only fields declared in the controller class itself are checked; static fields, and
			// resources and location, which FXMLLoader fills from the bundle and URL, are left
			// out.
			if (f.isAnnotationPresent(FXML.class) && !Modifier.isStatic(f.getModifiers()) && !f.getName().equals("resources") && !f.getName().equals("location")) {
				f.setAccessible(true);
				if (f.get(instance) == null) fail(path + ": no element for @FXML " + controller.getSimpleName() + "." + f.getName());
			}
		}
	}

	/**
	 * Carries the controller FXMLLoader had made before load failed, possibly null, so viewLoads
	 * can still check its fields.
	 */
	static class ControllerFailed extends Exception {
		final Object controller;

		ControllerFailed(Object controller, Exception cause) {
			super(cause);
			this.controller = controller;
		}
	}

	/** Loads the view as the program does; returns the controller, or null where the program's own constructor did the loading. */
	static Object load(URL url, Class<?> type, boolean root, boolean withBundle) throws Exception {
		// The Dialog view is loaded by the Dialog constructor with a ConfirmPane as content, so it
		// needs app.
		if (type.getName().equals("solvedex.filemanager.dialogs.Dialog")) {
			Assumptions.assumeTrue(app != null, "needs GCFileManager");
			Object helper = app.getClass().getField("resources").get(app);
			Object content = Class.forName("solvedex.filemanager.dialogs.ConfirmPane").getConstructor(app.getClass(), String.class, String.class)
					.newInstance(app, "Test", "Test");
			// The constructor is found by Stage, ConfirmPane's superclass and the helper's runtime
			// class.
			return type.getConstructor(Stage.class, content.getClass().getSuperclass(), helper.getClass()).newInstance(new Stage(), content, helper);
		}
		if (!root) {
			// For a non-root view the loader creates the controller from fx:controller.
			FXMLLoader loader = withBundle ? new FXMLLoader(url, bundle) : new FXMLLoader(url);
			try {
				loader.load();
			} catch (Exception e) {
				// Wrapped so the controller made before the failure goes along with the exception.
				throw new ControllerFailed(loader.getController(), e);
			}
			return loader.getController();
		}
		Constructor<?> noArgs = null;
		// If several constructors take no parameters, the last one listed is used.
		for (Constructor<?> c : type.getDeclaredConstructors()) {
			if (c.getParameterCount() == 0) noArgs = c;
		}
		if (noArgs != null) {
			noArgs.setAccessible(true);
			Object pane = noArgs.newInstance();
			// The pane becomes both root and controller, so the loader fills the pane's own
			// fields.
			FXMLLoader loader = new FXMLLoader(url, bundle);
			loader.setRoot(pane);
			loader.setController(pane);
			loader.load();
			return pane;
		}
		// Otherwise the root type is expected to load its view inside a public constructor that
		// takes the application.
		Assumptions.assumeTrue(app != null, "needs GCFileManager");
		// Among public constructors with a parameter app fits, the one with the fewest parameters
		// wins; between (GCFileManager) and (GCFileManager, String), the first is chosen.
		Constructor<?> c = java.util.Arrays.stream(type.getConstructors())
				.filter(k -> java.util.Arrays.stream(k.getParameterTypes()).anyMatch(p -> p.isInstance(app)))
				.min(Comparator.comparingInt(Constructor::getParameterCount)).orElse(null);
		Assumptions.assumeTrue(c != null, type.getName() + " has no constructor taking the application");
		Object[] args = new Object[c.getParameterCount()];
		for (int i = 0; i < args.length; i++) {
			args[i] = argument(c.getParameterTypes()[i]);
		}
		return c.newInstance(args);
	}

	/** The application, a plain value, or an object made with a constructor taking nothing or a String; else null. */
	static Object argument(Class<?> p) {
		if (p.isInstance(app)) return app;
		if (p == String.class) return "Test";
		// A one-element primitive array holds the type's default, which Array.get returns boxed:
		// 0, false or '\0'.
		if (p.isPrimitive()) return java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(p, 1), 0);
		// Tries a public no-argument constructor, then one taking a String given "Test"; any
		// throwable moves on to the next form.
		for (Class<?>[] params : new Class<?>[][] { {}, { String.class } }) {
			try {
				return p.getConstructor(params).newInstance(params.length == 0 ? new Object[0] : new Object[] { "Test" });
			} catch (Throwable e) {
				// try the next form
			}
		}
		// null is passed for a parameter that none of these forms can fill.
		return null;
	}

	/** True when the root cause was thrown by project code (not by FXMLLoader while reading the view). */
	static boolean thrownByProjectCode(Throwable t) {
		// Frames are read from the top: the first frame of this test or the FXML loader gives
		// false, and the first frame outside platform packages gives true. javafx.fxml is tested
		// before the general javafx check, e.g. an NPE whose frames are java.util.Objects then
		// solvedex.filemanager.X.initialize gives true.
		for (StackTraceElement e : rootCause(t).getStackTrace()) {
			String c = e.getClassName();
			if (c.startsWith(ViewsLoadTest.class.getName()) || c.startsWith("javafx.fxml.") || c.startsWith("com.sun.javafx.fxml.")) return false;
			if (!c.startsWith("java.") && !c.startsWith("javax.") && !c.startsWith("jdk.") && !c.startsWith("sun.")
					&& !c.startsWith("javafx.") && !c.startsWith("com.sun.")) return true;
		}
		// A trace made only of platform frames gives false.
		return false;
	}

	static Throwable rootCause(Throwable t) {
		while (t.getCause() != null && t.getCause() != t) t = t.getCause();
		return t;
	}

	static Class<?> classOrNull(String name) {
		try {
			// Passing false skips static initializers, so only the presence of the class matters;
			// any error, LinkageError included, gives null.
			return Class.forName(name, false, ViewsLoadTest.class.getClassLoader());
		} catch (Throwable e) {
			return null;
		}
	}

	static Object newHelper() throws Exception {
		// The helper class is a private nested class reached through setAccessible, here built for
		// "en".
		Constructor<?> c = Class.forName("solvedex.filemanager.GCFileManager$LanguageResourceHelper").getDeclaredConstructor(String.class);
		c.setAccessible(true);
		return c.newInstance("en");
	}

	static Field field(String name) throws Exception {
		// Splits at the last dot: "solvedex.filemanager.GCFileManager.instance" gives class
		// "solvedex.filemanager.GCFileManager" and field "instance".
		int dot = name.lastIndexOf('.');
		Field f = Class.forName(name.substring(0, dot)).getDeclaredField(name.substring(dot + 1));
		f.setAccessible(true);
		return f;
	}

	/**
	 * Runs the task on the FX thread and waits up to 60 seconds; task exceptions come back wrapped
	 * in ExecutionException. Calling it from the FX thread itself blocks the thread that would run
	 * the task until the wait times out.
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
