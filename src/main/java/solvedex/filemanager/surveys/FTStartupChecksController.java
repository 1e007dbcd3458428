/*
 * Handles odometer entry for the startup checks. The field is limited to numeric input through
 * DialogInputHelper, and clickedSetVehicle ignores an empty entry and otherwise clears the field.
 */
package solvedex.filemanager.surveys;

import solvedex.filemanager.dialogs.DialogInputHelper;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.TextField;

public class FTStartupChecksController extends FTController {

    @FXML
    private TextField txtOdometer;

    @FXML
    private void initialize() throws Exception {
        DialogInputHelper.setNumeric(txtOdometer, "#");
    }

    protected void refresh() {
        txtOdometer.clear();
    }

    @FXML
    private void clickedSetVehicle(ActionEvent evt) {
        String od = txtOdometer.getText();
        if (od.length()==0)
            return;

        refresh();
    }
}
