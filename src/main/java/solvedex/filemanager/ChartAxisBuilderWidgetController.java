/*
 * Fills the dimension combo box with the two fixed entries "A" and "B" when FXML loading calls
 * initialize.
 */
package solvedex.filemanager;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;

public class ChartAxisBuilderWidgetController {

	@FXML ComboBox<String> cbDimensions;
	@FXML Label lbXAxis;
	@FXML Label lbYAxis;
	@FXML Label lbSeries;

	@FXML
	public void initialize() {
		ObservableList<String> dims = FXCollections.observableArrayList("A", "B");
		cbDimensions.setItems(dims);
	}

}
