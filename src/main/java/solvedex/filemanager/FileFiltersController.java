/*
 * JavaFX controller for a one-row file filter bar: FXML injects the combo box, text field and
 * toggle, and initialize hands them to a FilterFileHelper that carries the filtering behaviour.
 * Other code can then disable or re-enable all three controls together, or clear the entered
 * values through the helper.
 */
package solvedex.filemanager;

import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.HBox;

public class FileFiltersController extends GCFileManagerAbstractController {
    @FXML private HBox hbParent;
    @FXML protected Label lblInfoName;
    @FXML private ComboBox<MultiFileExportFilterEnum> cbFilterType;
    @FXML private TextField txtFilterValue;
    @FXML protected ToggleButton bnFileFilter;
    protected FilterFileHelper helper;

    public FileFiltersController() {
    }

    @FXML private void initialize() throws Exception {
        // Runs after FXML injection, so the injected controls are set here; helper stays null
        // until this has run.
        helper = new FilterFileHelper(cbFilterType, txtFilterValue, getMessages());

        helper.setToggle(bnFileFilter);
        helper.setTextValueWidth(50);
    }

    protected void setDarkStyle(){
        hbParent.setStyle( "-fx-background-color: #E0E0E0; -fx-border-color: silver; -fx-border-width: 1;" );
    }

    public void disable(){
        cbFilterType.setDisable(true);
        txtFilterValue.setDisable(true);
        bnFileFilter.setDisable(true);
    }

    public void enable(){
        cbFilterType.setDisable(false);
        txtFilterValue.setDisable(false);
        bnFileFilter.setDisable(false);
    }

    public void clearValues(){
        helper.clearValues();
    }
}
