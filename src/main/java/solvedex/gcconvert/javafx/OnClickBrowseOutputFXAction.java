/*
 * Lets the user pick the output directory with a directory chooser and writes its path into the
 * output field.
 */
package solvedex.gcconvert.javafx;

import java.io.File;

import javafx.event.Event;
import javafx.stage.DirectoryChooser;

public class OnClickBrowseOutputFXAction {

	private DirectoryChooser directoryChooser = new DirectoryChooser();
	private MainController frm; 
	public OnClickBrowseOutputFXAction(MainController mainController) {
		frm = mainController;
	}
	/**
	 * Starts in the current output path, or its parent if that names a file; a missing path keeps
	 * the default, and cancelling leaves the field as it was.
	 */
	public void handle(Event evt) {
		String txt = frm.outputFile.getText();
		if (txt == null) {
			txt = "";
		}
		File originalDir = new File(txt);
		
		if (originalDir.exists()) {
			if (originalDir.isFile()) {
				originalDir = originalDir.getParentFile();
			}
			directoryChooser.setInitialDirectory(originalDir);
		}
		
		File file = directoryChooser.showDialog(frm.getWindow());
		if (file != null) {
			frm.outputFile.setText(file.getPath());
		}
	}
}
