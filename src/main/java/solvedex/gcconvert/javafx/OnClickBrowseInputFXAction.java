/*
 * Opens a file chooser for the input field, starting near the current input, and writes the chosen
 * path back.
 */
package solvedex.gcconvert.javafx;

import java.io.File;

import javafx.event.Event;
import javafx.stage.FileChooser;

public class OnClickBrowseInputFXAction {		// USER CHOOSES AN INPUT FILE using an OPEN dialog

	private FileChooser fileChooser = new FileChooser();
	private MainController frm;
	
	public OnClickBrowseInputFXAction(MainController mainController) {
		frm = mainController;
	}
	/**
	 * A blank or missing path keeps the chooser's default start folder, and a path naming a file
	 * starts in its parent; cancelling returns null and leaves the field unchanged.
	 */
	public void handle(Event evt) {
		String txt = frm.inputFile.getText();
		if (txt == null) {
			txt = "";
		}
		File originalDir = new File(txt);
		
		if (originalDir.exists()) {
			if (originalDir.isFile()) {
				originalDir = originalDir.getParentFile();
			}
			fileChooser.setInitialDirectory(originalDir);
		}
		
    	File file = fileChooser.showOpenDialog(frm.getWindow());
		if (file != null) {
			frm.inputFile.setText(file.getPath());
		}

	}
}
