/*
 * Base class for the CountBooks editor panes: it loads a pane's FXML with the pane itself as both
 * root and controller, shows the pane title and routes save actions. Setting user data binds the
 * optional title and layout sub-controllers, then calls the subclass's setTOCEntryData. onSave has
 * the sub-controllers save, then calls saveTOCEntryData, and only if that succeeds stores the
 * rules as JSON and reloads the tree. setPlugin must come before loadFXML, which reads the
 * plugin's context.
 */
package solvedex.filemanager.countbooks.plugin;

import solvedex.filemanager.countbooks.TOCElement;
import solvedex.filemanager.countbooks.TOCEntry;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.layout.AnchorPane;

public abstract class CBEditorPane extends AnchorPane {

    @FXML
    protected PageTitleController pageTitleController;
    @FXML
    protected ElementLayoutController elementLayoutController;

    @FXML
    private TextField textTitle;
    private CountBooksDocumentElementEnum editableType;
    /**
     * Holds what the loader returned; hasLoaded treats any non-null value as a loaded FXML.
     */
    private Object o;
    protected CountBooksPlugin plugin;

    protected void debug(String value) {
        plugin.getContext().getFileManager().debug(value);
    }

    protected CBEditorPane(CountBooksDocumentElementEnum edType) {
        this.editableType = edType;
    }

    /**
     * FXMLLoader calls this after injecting the fields. The title label is set before the
     * subclass's cbInitialize runs.
     */
    @FXML
    public final void initialize() {
        if (pageTitleController != null) pageTitleController.labelTitle.setText(editableType.getCBEditorPaneTitle());
        cbInitialize();
    }

    protected void cbInitialize() {
    }

    public boolean hasLoaded() {
        return o != null;
    }

    protected void loadFXML() {
        String location = editableType.getCBEditorPaneFXML();
        FXMLLoader loader = null;
        boolean NEW_WAY = true;
        try {
            // The FXML name comes from the element enum and is looked up under this package's
            // resource folder. Any loading failure is rethrown unchecked, with the FXML name as
            // its message.
            String url = "/solvedex/filemanager/countbooks/plugin/"+ location;
            loader = plugin.getContext().getFileManager().resources.newFXMLLoader(url);
            // Making this pane both controller and root lets the FXML fill its @FXML fields and
            // add the children to the pane itself.
            loader.setController(this);
            loader.setRoot(this);
            o = loader.load();
        } catch (Exception e) {
            throw new RuntimeException(location, e);
        }
    }

    protected void setPlugin(CountBooksPlugin plugin) {
        this.plugin = plugin;
    }

    protected void setContextTitle(String value) {
        if (pageTitleController != null) pageTitleController.setContextTitle(value);
    }

    @FXML
    private void onSave(ActionEvent event) {
        if (pageTitleController != null) pageTitleController.save();
        if (elementLayoutController != null) elementLayoutController.save();
        try {
            saveTOCEntryData();
        } catch (Exception ex) {
            plugin.getContext().getFileManager().debug(ex);
            plugin.getContext().getPopup().alert("Data cannot be saved!", ex.getMessage());
            return;
        }
        plugin.saveRulesAsJSON();
        plugin.getController().reloadTree();
    }
    protected abstract void saveTOCEntryData() throws Exception;

    @Override
    public final void setUserData(Object value) {
        super.setUserData(value);
        if (value instanceof TOCEntry && pageTitleController != null) {
            pageTitleController.bind((TOCEntry) value);
        }
        if (value instanceof TOCElement  && elementLayoutController != null) {
            elementLayoutController.bind((TOCElement) value);
        }
        if (value instanceof TOCEntry) {
            TOCEntry e = (TOCEntry) value;
            setTOCEntryData(e);
        }

    }
    /**
     * Returns null when the user data is not a TOCEntry.
     */
    protected final TOCEntry getTOCEntryData(){
        Object o = super.getUserData();
        return  o instanceof TOCEntry ? (TOCEntry) o : null;
    }
    public abstract void setTOCEntryData(TOCEntry  value);
    public void setImage(Image image) {
        if (pageTitleController != null) pageTitleController.image.set(image);
    }
}
