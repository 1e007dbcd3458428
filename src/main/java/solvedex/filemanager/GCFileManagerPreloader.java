/*
 * Shows a borderless, transparent, always-on-top splash window while the application starts,
 * following the JavaFX preloader lifecycle. init builds the welcome scene from FXML and keeps its
 * controller, and start puts that scene on the stage it is given. The notification handlers then
 * push version, trademark, status text or errors into the controller. When the application reports
 * it is about to start, the splash stage is scheduled to close after four seconds; the welcome
 * controller can also close it earlier through its close consumer.
 */
package solvedex.filemanager;

import solvedex.gcfreader.GCFReaderApplication;
import solvedex.project.impl.TooLongToLoadFileException;

import java.util.Objects;

import javafx.application.Preloader;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class GCFileManagerPreloader extends Preloader {
	private Stage preloaderStage;
	private Scene scene;

	private void debug(Object value) {
		System.out.println("Preloader " + value);
	}
	private GCFileManagerWelcome controller;

	@Override
	public void init() throws Exception {
		Objects.requireNonNull(GCFReaderApplication.VERSION); // Impossible to be null, just force the class to load into memory
		debug("Initializing GCFM Version " + GCFReaderApplication.VERSION);
		// Load the facade .fxml
		FXMLLoader loader = new FXMLLoader(this.getClass().getResource("GCFileManagerWelcome.fxml"));
		// The scene is built here so that start only has to attach it, which relies on init always
		// running before start.
		Parent root = loader.load();
		this.controller = loader.getController();
		// The lambda reads preloaderStage only when it runs, so it can close the window only after
		// start has stored the stage.
		this.controller.closeConsumer = (t) -> {
			preloaderStage.close();
		};
		this.controller.setCobrand(GCFileManager.COBRANDING.logoImage(), GCFileManager.COBRANDING.getDescription());
		this.scene = new Scene(root);
		// Together with the TRANSPARENT stage style set in start, the transparent fill lets the
		// FXML layout show without any window background.
		this.scene.setFill(Color.TRANSPARENT);

	}

	@Override
	public void start(Stage stage) throws Exception {
		debug("start");
		this.preloaderStage = stage;
		this.preloaderStage.getIcons().add(new Image("/solvedex/filemanager/assets/gc_logo_transparent.png"));

		// Set preloader scene and show stage.
		this.preloaderStage.initStyle(StageStyle.TRANSPARENT);
		this.preloaderStage.setAlwaysOnTop(true);
		this.preloaderStage.setScene(this.scene);
		this.preloaderStage.show();
	}

	@Override
	public boolean handleErrorNotification(ErrorNotification info) {
		debug(info);
		if (this.controller != null) {
			this.controller.setActionMessage(info.toString());
		}
		Throwable th = info.getCause();
		if (th instanceof TooLongToLoadFileException) {
			// Info for user that offers them options
		}
		try {
			StartupDumpFileManager.dumpCannotStart(th, info.getLocation());
		} catch (Exception ex) {
		}
		// Returning false leaves the error to the JavaFX default handling after it has been shown
		// on the splash and dumped.
		return false;
	}

	@Override
	public void handleApplicationNotification(PreloaderNotification info) {
		if (this.controller == null) {
			return;
		}
		String msg = null;
		if (info instanceof Preloader.ProgressNotification) {
			msg = ((Preloader.ProgressNotification) info).getProgress() + "%";
		} else if (info instanceof SetTitleNotification) {
			SetTitleNotification st = (SetTitleNotification) info;
			switch (st.type) {
			case version:
				this.controller.setVersion(st.toString());
				break;
			case trademark:
				this.controller.setCopyright(st.toString());
				break;
			}
		} else if (info instanceof MessageNotification) {
			MessageNotification msgNotify = (MessageNotification) info;
			msg = msgNotify.toString();
			this.controller.setActionMessage(msg);
		}
	}

	@Override
	public void handleStateChangeNotification(StateChangeNotification info) {
		// Change Preloader state and react if needed
		StateChangeNotification.Type type = info.getType();
		switch (type) {
		case BEFORE_START: {
			// Called after Application.init() and just before Application.start(javafx.stage.Stage)
			this.tryAutoClose(4000);
			break;
		}
		default:
			break;
		}
	}

	private void tryAutoClose(long milliseconds) {
		// A positive delay schedules a CloseStageRunnable through the file manager's timer; zero
		// or a negative value closes the stage at once on the calling thread.
		if (milliseconds > 0) {
			GCFileManager.runLater.scheduleTimerRunLater(true, new CloseStageRunnable(this.preloaderStage), milliseconds);
		} else {
			this.preloaderStage.close();
		}
	}

	static class CloseStageRunnable implements Runnable {
		final Stage stage;

		CloseStageRunnable(Stage s) {
			this.stage = s;
		}

		@Override
		public void run() {
			this.stage.close();
		}

	}

	public static class MessageNotification implements PreloaderNotification {
		private final String message;

		public MessageNotification(String message) {
			this.message = message;
		}

 
		@Override
		public String toString() {
			return message;
		}
	}

	public static enum TitleTypeEnum {
		version, trademark
	};

	public static class SetTitleNotification extends MessageNotification {
		public final TitleTypeEnum type;

		public SetTitleNotification(TitleTypeEnum t, String msg) {
			super(msg);
			this.type = t;
		}

	}

}
