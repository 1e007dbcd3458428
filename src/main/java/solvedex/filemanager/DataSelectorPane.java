/*
 * A dialog for viewing and editing a file selector. onShow fills the text fields from the
 * selector, and onOK, which runs when the dialog is confirmed, writes the title back to it. The
 * window title says whether the selector is new or existing.
 */
package solvedex.filemanager;

import solvedex.filemanager.dialogs.DialogPane;
import solvedex.gcfselectors.GCFileSelector;
import solvedex.gcfselectors.SelectorOperand;

import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.control.TextField;

public class DataSelectorPane extends DialogPane {
    
    @FXML private TextField textTitle;
    @FXML private TextField textTD;
    @FXML private TextField textTF;
    @FXML private TextField textFileID;
    @FXML private TextField textTags;
    @FXML private TextField textGeoType;
    @FXML private TextField textDirnType;
    @FXML private TextField textRouteStartsWith;
    @FXML private TextField textRegionStartsWith;
    @FXML private TextField textCityStartsWith;
    
    private final GCFileSelector selector;
    
    public DataSelectorPane(GCFileManager app, GCFileSelector selector) {
        // Uses the resource bundle's save text for the default button and a fixed "Cancel" label.
        this(app, app.resources.getString("common.save"), "Cancel", selector);
    }
    
    public DataSelectorPane(GCFileManager fileManager, String defaultButtonText, String cancelButtonText, GCFileSelector s) {
        // A selector without an ID gets "New Data Selector"; one with ID 7 gets "Edit Data
        // Selector #7".
        super(fileManager, s.ID == null ? "New Data Selector" : "Edit Data Selector #" + s.ID);
        this.defaultButtonText = defaultButtonText;
        this.cancelButtonText = cancelButtonText;
        this.selector = s;
    }

    private String getValueAsString(List<? extends SelectorOperand> items) {
            return null;
    }

    private void refresh() {
        textTitle.setText(selector.getTitle());
        textTD.setText(getValueAsString(selector.getTD()));
        textTF.setText(getValueAsString(selector.getTF()));
        textDirnType.setText(getValueAsString(selector.getFlowDirections()));
        textFileID.setText(getValueAsString(selector.getFileID()));
        textGeoType.setText(getValueAsString(selector.getGeoType()));
        textTags.setText(getValueAsString(selector.getTags()));
        textRouteStartsWith.setText(getValueAsString(selector.getRouteStarts()));
        textRegionStartsWith.setText(getValueAsString(selector.getRegionStarts()));
    }
    
    private void setFromUI() {
        selector.setTitle(textTitle.getText());
    }

    @Override
    final protected void onShow() {
        // The fields are filled each time the dialog is shown, so they reflect the selector as it
        // is at that moment.
        refresh();
    }

    @Override
    protected final void onOK() {
        // The selector changes only on confirmation; cancelling leaves its title as it was.
        setFromUI();
    }
    
}
