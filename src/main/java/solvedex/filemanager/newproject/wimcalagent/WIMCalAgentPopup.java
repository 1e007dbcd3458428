/*
 * A popup that gathers WIM calibration agent input and acts as its own window close listener, so
 * closing it also closes the agent's calibration-factor popups; as a Consumer of Exception, it
 * closes itself when handed an error.
 */
package solvedex.filemanager.newproject.wimcalagent;

import solvedex.filemanager.AbstractPopupScreen;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javafx.event.EventHandler;
import javafx.stage.WindowEvent;

public class WIMCalAgentPopup extends AbstractPopupScreen<WIMCalAgentController> implements Consumer<Exception>, EventHandler<WindowEvent> {
	
	private BiConsumer<Object,Object> onError;
	
	@Override
	protected EventHandler<WindowEvent> getCloseListener() {
		return this;
	}
		
	@Override
	protected String getTitle() {
		return "WIM Calibration Agent Input";
	}


	@Override
	public void accept(Exception t) {
		// Any exception closes the popup without showing it.
		close();
	}
	
	@Override
	public void handle(WindowEvent event) {
		this.controller.culibratorAgent.closeCalFactorsPopups();
	}

	public void setController(WIMCalAgentController other) {
		controller = other;
		controller.initOwner(other.getWindow());
		this.onError = controller.getGCFileManager().messageLog.newBiCallback();
	}



}
