/*
 * Callback for a chosen classification row: it passes the row, together with the parent's
 * currently selected file, to the parent controller for display.
 */
package solvedex.filemanager.analysisofdimensions;

import solvedex.filemanager.ClassificationSystemRulesTableController;
import solvedex.filemanager.GCFileManagerDimensionalAnalysisController;

import java.util.function.Consumer;

public class SelectedVehicleClassification  implements Consumer<ClassificationSystemRulesTableController.ClassificationRow> {

	private final GCFileManagerDimensionalAnalysisController parent;
	public SelectedVehicleClassification (GCFileManagerDimensionalAnalysisController p) {
		parent = p;
	}
	
	@Override
	public void accept(ClassificationSystemRulesTableController.ClassificationRow item) {
		// Any Throwable, errors included, is handed to the parent's debug method instead of
		// reaching the caller.
		try {
		parent.displaySelectedVehicleClass(item, parent.getSelectedFile());
		} catch ( Throwable e) {
			parent.debug(e);
		}
	}
}
