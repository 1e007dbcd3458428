/*
 * Hosts the calibration parameters controller in its own window. show brings an already open
 * window to the front, otherwise hands props and callbacks to initScreen before showing it;
 * closing the window stops the optimizer through handle, which is registered as the close
 * listener.
 */
package solvedex.filemanager.newproject.wimcalagent;

import solvedex.filemanager.AbstractPopupScreen;

import java.util.Properties;
import java.util.function.Consumer;
import java.util.function.ToDoubleFunction;

import javafx.event.EventHandler;
import javafx.scene.image.Image;
import javafx.stage.WindowEvent;

public class CulwayCalibrationParametersPopup extends AbstractPopupScreen<CulwayCalibrationParametersController> implements EventHandler<WindowEvent> {

	public void show(Image logo, Properties props, ToDoubleFunction<Properties> callback, Consumer<Boolean> controlOptimizer) {
		if ( super.isShowing() ) {
			this.toFront();
		} else {
		    super.getController().initScreen(props, callback, controlOptimizer);
			super.show(logo);
		}
	}
	
	@Override
	protected String getTitle() {
		return "CULWAY Calibration Parameters";
	}

	@Override
	protected EventHandler<WindowEvent> getCloseListener() {
		return this;
	}

	public void setController(CulwayCalibrationParametersController c) {
		super.controller = c;
		super.controller.initOwner(c.getWindow());
		
	}

	@Override
	public void handle(WindowEvent arg0) {
		// Sends stop to the optimizer and resets the button label whenever the window closes.
		controller.stopOptimise();
		
	}

}
