/*
 * Base class for pop-up windows that own a JavaFX Stage, a root node and a controller. Subclasses
 * set root and controller and supply a title. The first show builds or reuses the scene, adds the
 * icon, sets modality and always-on-top, and installs an optional close handler. Later shows skip
 * that setup and only rerun beforeShow and the title refresh, so the modality chosen on the first
 * show stays in force.
 */
package solvedex.filemanager;

import javafx.event.EventHandler;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

public abstract class AbstractPopupScreen<E extends GCFileManagerAbstractController> implements AutoCloseable {

	private Scene scene = null;
	public Parent root;

	private final Stage stage = new Stage();

	protected E controller;

	/**
	 * Makes this pop-up's stage the owner window of the given controller.
	 */
	protected void assignControllerOwnerWindow(E target) {
		target.initOwner(this.stage);
	}

	public boolean isShowing() { return this.stage.isShowing(); }
	public void toFront() { this.stage.toFront(); }

	protected void show(Image logo) {
		show(logo, Modality.NONE, false);
	}
	/**
	 * Blocks until the window closes. isApplicationOrWindowModal returns true here, so this is
	 * application-modal unless a subclass overrides it.
	 */
	public void showModal(Image logo) {
		Modality modality = isApplicationOrWindowModal() ?  Modality.APPLICATION_MODAL : Modality.WINDOW_MODAL;
		show(logo, modality, true);
	}
	protected boolean isApplicationOrWindowModal() {
		return true;
	}

	protected void init(Object ... params) {
	}

	protected Object getModalResult() {
		return null;
	}

	public final E getController() {
		return this.controller;
	}

	/**
	 * beforeShow and the title refresh run before every show. showAndWait throws
	 * IllegalStateException in some cases, for example when the stage is already visible; the
	 * stage is then closed instead of shown.
	 */
	private void showStage(boolean modal) {
		beforeShow();
		refreshTitle();
		if (modal) {
			try {
				this.stage.showAndWait();
			} catch (IllegalStateException Stage_already_visible) {
				this.close();
			}
		} else {
			this.stage.show();
		}
	}

	protected void beforeShow() {}

	/**
	 * root must be set before the first show. If root already belongs to a scene, that scene is
	 * reused, since a node can sit in only one scene.
	 */
	private void show(Image logo, Modality modality,  boolean modal) {
		if (null != scene) {
			showStage(modal);
			return;
		}

		if (null == root.getScene()) {
			scene = new Scene(this.root);
		} else {
			scene = root.getScene();
		}
		if (null != logo) {
			this.stage.getIcons().add(logo);
		}
		this.stage.setScene(scene);
		stage.initModality(modality);
		stage.setAlwaysOnTop(true);
		EventHandler<WindowEvent> closeListener = getCloseListener();
		if (null != closeListener) {
			this.stage.setOnCloseRequest(closeListener);
		}
		showStage(modal);
	}

	public void setWidth(double screenWidthPx) {
		this.stage.setWidth(screenWidthPx);
	}

	public void setHeight(double screenHeightPx) {
		this.stage.setHeight(screenHeightPx);
	}

	protected EventHandler<WindowEvent> getCloseListener() {
		return null;
	}

	protected final void refreshTitle() {
		this.stage.setTitle(this.getTitle());
	}
	protected abstract String getTitle();

	protected String getResourceString(String ID) {
		return this.gcfm().resources.getString(ID);
	}

	protected GCFileManager gcfm() {
		return this.getController().getGCFileManager();
	}

	/**
	 * Only closes the stage; the scene is kept, so a later show displays the window again.
	 */
	@Override
	final public void close() {
		this.stage.close();
	}

}
