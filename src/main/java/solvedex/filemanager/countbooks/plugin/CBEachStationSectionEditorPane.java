/*
 * Editor pane for a per-station section: it loads the section's page orientation, page size and
 * header and footer texts into the controls, and writes them back on save. setTOCEntryData must
 * run before save, edit or new. It stores the section that saveTOCEntryData writes to, and creates
 * the selector helper that the edit and new buttons call.
 */
package solvedex.filemanager.countbooks.plugin;

import solvedex.filemanager.countbooks.PageFormatOptions;
import solvedex.filemanager.countbooks.TOCEachStationSection;
import solvedex.filemanager.countbooks.TOCEntry;
import solvedex.filemanager.countbooks.TOCStationSelector;
import solvedex.gcfreader.Nullifier;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;

public class CBEachStationSectionEditorPane extends CBEditorPane {
    @FXML
    private ComboBox<PageFormatOptions.PageOrientation> cbPageOrientation;
    @FXML
    private ComboBox<PageFormatOptions.PageSize> cbPageSize;
    @FXML
    private TextField textTopLeftFormat;
    @FXML
    private TextField textTopRightFormat;
    @FXML
    private TextField textBottomLeftFormat;
    @FXML
    private TextField textBottomRightFormat;
    @FXML
    private ComboBox<TOCStationSelector> comboSelectorID;

    private DataSelectorCBHelper cbHelper;
    private TOCEachStationSection section;

    protected CBEachStationSectionEditorPane() {
        super(CountBooksDocumentElementEnum.EachStationSection);
    }

    @Override
    protected void saveTOCEntryData() throws Exception {
        // Values are written straight into the section's shared pageFormatOptions object, so the
        // change is visible to anything else holding that section.
        section.pageFormatOptions.orientation = cbPageOrientation.getValue();
        section.pageFormatOptions.pageSize = cbPageSize.getValue();

        // Each of the four corner texts is passed through Nullifier.nullify instead of being
        // stored exactly as typed.
        section.pageFormatOptions.header.left = Nullifier.nullify(textTopLeftFormat.getText());
        section.pageFormatOptions.header.right = Nullifier.nullify(textTopRightFormat.getText());
        section.pageFormatOptions.footer.left = Nullifier.nullify(textBottomLeftFormat.getText());
        section.pageFormatOptions.footer.right = Nullifier.nullify(textBottomRightFormat.getText());
    }

    @Override
    public void setTOCEntryData(TOCEntry value) {
        section = (TOCEachStationSection) value;
        // A new helper is made for each entry, tying the selector combo to this section and to the
        // plugin, which must already be set.
        cbHelper = new DataSelectorCBHelper(comboSelectorID, section, plugin);
        // Each combo lists every constant of its enum, so a stored value that is not null is
        // always one of the choices.
        ObservableList<PageFormatOptions.PageOrientation> orientations = FXCollections.observableArrayList(PageFormatOptions.PageOrientation.values());
        cbPageOrientation.setItems(orientations);
        cbPageOrientation.setValue(section.pageFormatOptions.orientation);
        ObservableList<PageFormatOptions.PageSize> sizes = FXCollections.observableArrayList(PageFormatOptions.PageSize.values());
        cbPageSize.setItems(sizes);
        cbPageSize.setValue(section.pageFormatOptions.pageSize);
        textTopLeftFormat.setText(section.pageFormatOptions.header.left);
        textTopRightFormat.setText(section.pageFormatOptions.header.right);
        textBottomLeftFormat.setText(section.pageFormatOptions.footer.left);
        textBottomRightFormat.setText(section.pageFormatOptions.footer.right);

    }
    @FXML
    private void onEditSelector(ActionEvent action){
        cbHelper.execEdit();
    }
    @FXML
    private void onNewSelector(ActionEvent action){
        cbHelper.execNew();
    }
}
