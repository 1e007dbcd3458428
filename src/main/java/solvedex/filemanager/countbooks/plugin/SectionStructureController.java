/*
 * Binds a TOCSection's page format options to an FXML form. setTOCEntryData fills the orientation
 * and page size boxes with every enum value, selects the section's current values, and copies the
 * left and right header texts into the fields. saveTOCEntryData writes the form back into that
 * same section, so it needs setTOCEntryData to have supplied the section first.
 */
package solvedex.filemanager.countbooks.plugin;

import solvedex.filemanager.countbooks.PageFormatOptions;
import solvedex.filemanager.countbooks.TOCSection;
import solvedex.gcfreader.Nullifier;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;

public class SectionStructureController {

    private TOCSection section;

    @FXML
    private ComboBox<PageFormatOptions.PageOrientation> cbPageOrientation;

    @FXML
    private ComboBox<PageFormatOptions.PageSize> cbPageSize;

    @FXML
    private TextField textTopLeftFormat;

    @FXML
    private TextField textTopRightFormat;

    @FXML
    public void initialize() {
        // Nothing to do
    }

    public void setTOCEntryData(TOCSection entry) {

        this.section = entry;

        // The item lists are rebuilt on each call, so showing another section replaces them rather
        // than adding to them.
        ObservableList<PageFormatOptions.PageOrientation> l = FXCollections.observableArrayList(PageFormatOptions.PageOrientation.values());
        cbPageOrientation.setItems(l);
        cbPageOrientation.setValue( section.pageFormatOptions.orientation );

        ObservableList<PageFormatOptions.PageSize> m  = FXCollections.observableArrayList(PageFormatOptions.PageSize.values());
        cbPageSize.setItems( m );
        cbPageSize.setValue( section.pageFormatOptions.pageSize );

        this.textTopLeftFormat.setText(section.pageFormatOptions.header.left);
        this.textTopRightFormat.setText(section.pageFormatOptions.header.right);
    }

    public void saveTOCEntryData() {
        // Whatever the boxes hold is stored directly, which is null if nothing is selected.
        section.pageFormatOptions.orientation = cbPageOrientation.getValue();
        section.pageFormatOptions.pageSize = cbPageSize.getValue();

        section.pageFormatOptions.header.left = Nullifier.nullify( textTopLeftFormat.getText() );
        section.pageFormatOptions.header.right = Nullifier.nullify( textTopRightFormat.getText() );
    }

}
