package solvedex.filemanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.gcfreader.GCFReaderApplication;

/**
 * Starts the desktop program through its main() in its own JVM (main launches the JavaFX application, which can be
 * done once per JVM, and closing the window ends the process), with a new home folder, where the program keeps its
 * configuration and projects.
 */
class GCFileManagerStartTest {

	@Test
	void startsToItsFirstScreenAndCloses(@TempDir Path dir) throws Exception {
		Path home = Files.createDirectories(dir.resolve("home")), tmp = Files.createDirectories(dir.resolve("tmp"));
		List<String> cmd = List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-Duser.home=" + home,
				"-Djava.io.tmpdir=" + tmp, "-cp", System.getProperty("java.class.path"), Probe.class.getName());
		Path log = dir.resolve("out.log");
		// started in the install folder, which holds the program's web folder
		Process p = new ProcessBuilder(cmd).directory(new File(System.getProperty("user.dir"))).redirectErrorStream(true).redirectOutput(log.toFile()).start();
		boolean ended = p.waitFor(180, TimeUnit.SECONDS);
		if (!ended) p.destroyForcibly();
		String out = Files.readString(log, StandardCharsets.UTF_8);
		assertTrue(ended, "did not end\n" + out);

		assertTrue(out.contains("SHOWING true"), out);
		assertTrue(out.contains("TITLE " + GCFReaderApplication.VERSION.getLongProductName()), out);
		assertTrue(out.contains("ROOT true"), out);
		assertFalse(out.contains("SEVERE "), out);
		// a new installation opens a first project and asks for the account email, kept in the credentials store
		assertTrue(out.contains("PROJECT true"), out);
		assertTrue(out.contains("SETUP "), out);
		assertTrue(out.contains("EMAIL first.user@example.com"), out);
		// the window's close request ends the program with System.exit(0)
		assertEquals(0, p.exitValue(), out);
		// the configuration and projects are kept in the home folder
		File store = new File(home.toFile(), "wellalin/trafficdata/gcfreader");
		assertTrue(new File(store, "config.properties").isFile(), out);
		assertTrue(new File(store, "projects").isDirectory(), out);
	}

	/** Runs main() and, once the application has started, reports its window and closes it. */
	public static class Probe {
		public static void main(String[] args) throws Exception {
			List<LogRecord> severe = Collections.synchronizedList(new ArrayList<>());
			Logger.getGlobal().addHandler(new Handler() {
				@Override
				public void publish(LogRecord r) {
					if (r.getLevel() == Level.SEVERE) severe.add(r);
				}

				@Override
				public void flush() {
				}

				@Override
				public void close() {
				}
			});
			Thread watcher = new Thread(() -> watch(severe), "start probe");
			watcher.setDaemon(true);
			watcher.start();
			GCFileManager.main(args);
			System.out.println("LAUNCH RETURNED");
			System.exit(4);
		}

		static void watch(List<LogRecord> severe) {
			try {
				// start() installs its uncaught exception handler last; on a new installation it first shows the
				// first-use setup, which is answered here as a user would
				long end = System.currentTimeMillis() + 90_000;
				boolean answered = false;
				while (!(Thread.getDefaultUncaughtExceptionHandler() instanceof GCFileManager_UncaughtExceptionHandler)) {
					if (System.currentTimeMillis() > end) {
						System.out.println("NOT STARTED");
						Thread.getAllStackTraces().forEach((t, st) -> {
							if (t.getName().startsWith("JavaFX Application")) {
								System.out.println(t.getName());
								for (StackTraceElement e : st) System.out.println("\tat " + e);
							}
						});
						System.exit(2);
					}
					if (!answered && GCFileManager.instance != null && GCFileManager.instance.engine != null) {
						CompletableFuture<Boolean> done = new CompletableFuture<>();
						Platform.runLater(() -> done.complete(answerSetupFirstUse()));
						answered = done.get(30, TimeUnit.SECONDS);
					}
					Thread.sleep(200);
				}
				Thread.sleep(2000);
				Platform.runLater(() -> {
					try {
						Field f = GCFileManager.class.getDeclaredField("stage");
						f.setAccessible(true);
						Stage stage = (Stage) f.get(GCFileManager.instance);
						System.out.println("SHOWING " + stage.isShowing());
						System.out.println("TITLE " + stage.getTitle());
						System.out.println("ROOT " + (stage.getScene() != null && stage.getScene().getRoot() != null));
						System.out.println("EMAIL " + GCFileManager.instance.engine.getCredentialsManager().getGCCredentials().getId());
						System.out.println("PROJECT " + (GCFileManager.instance.getCurrentProject() != null));
						synchronized (severe) {
							for (LogRecord r : severe) {
								System.out.println("SEVERE " + r.getMessage());
								if (r.getThrown() != null) r.getThrown().printStackTrace(System.out);
							}
						}
						System.out.flush();
						stage.fireEvent(new WindowEvent(stage, WindowEvent.WINDOW_CLOSE_REQUEST));
					} catch (Throwable t) {
						t.printStackTrace(System.out);
					}
				});
				Thread.sleep(60_000);
				System.out.println("NOT CLOSED");
				System.exit(3);
			} catch (Exception e) {
				e.printStackTrace(System.out);
				System.exit(5);
			}
		}

		/** Fills in the email and confirms, when the first-use setup is showing. */
		static boolean answerSetupFirstUse() {
			for (Window w : Window.getWindows()) {
				Parent root = w.isShowing() && w.getScene() != null ? w.getScene().getRoot() : null;
				if (root == null || root.lookup("#textEmail") == null || root.lookup("#textRegionID") == null) continue;
				System.out.println("SETUP " + w.getScene().getRoot().getClass().getSimpleName());
				((TextField) root.lookup("#textEmail")).setText("first.user@example.com");
				String confirm = ResourceBundle.getBundle("solvedex.filemanager.i18n.strings").getString("view.SetupFirstUseController.onClickConfirm");
				for (Node n : root.lookupAll(".button")) {
					if (confirm.equals(((Button) n).getText())) ((Button) n).fire();
				}
				return true;
			}
			return false;
		}
	}
}
