package solvedex.filemanager.dialogs;

import solvedex.filemanager.GCFileManager;
import solvedex.filemanager.GCThrowException;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.BorderWidths;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;

/**
 * just a pane (no OK/Cancel/etc), wrappered by Dialog
 */
public abstract class DialogPane extends VBox implements Initializable {
    private final String title;
    protected String defaultButtonText = "OK";
    protected String cancelButtonText = "Cancel";

    protected final GCFileManager application;

    private boolean _isAlwaysOnTop = false;

    /**
     * hook for caller to specify an owner window
     */
    protected Window owner;

    /**
     * Falls back to the application's main window when no owner has been set.
     */
    protected final Window owner() {
        if (owner != null) {
            return owner;
        }
        return application.getWindow();
    }

    public void setOwner(Window window) {
        this.owner = window;
    }

    protected final SimpleBooleanProperty defaultButtonDisabled = new SimpleBooleanProperty(false);
    /**
     * Defaults to Cancel, so a dialog closed by any means that does not go through close(OK)
     * reports Cancel.
     */
    protected Dialog.DialogResult result = Dialog.DialogResult.Cancel;
    protected String helpTopic = null;

    /**
     * default false
     */
    public boolean autoFitScreen = false;

    /**
     * defaults to the simple class name + ".fxml".  Constructor.
     * @param fileManager -
     * @param title what will appear at the top of your dialog
     */
    public DialogPane(GCFileManager fileManager, String title) {
        this.title = title;
        this.application = fileManager;
        // Derives the FXML resource from the runtime class, e.g.
        // solvedex.filemanager.dialogs.ConfirmPane gives
        // "/solvedex/filemanager/dialogs/ConfirmPane.fxml"; a subclass in another package looks
        // in its own package.
        String fxml = "/" + this.getClass().getPackage().getName().replace('.', '/') + "/" + this.getClass().getSimpleName() + ".fxml";
        loadFXML(fxml);
    }

    /**
     * Constructor.
     * @param fileManager -
     * @param fxml name of fxml
     * @param title what will appear at the top of your dialog
     */
    public DialogPane(GCFileManager fileManager, String fxml, String title) {
        this.title = title;
        this.application = fileManager;
        loadFXML(fxml);
    }

    /**
     * delivers errors to the GCFileManager for display centrally.
     * @param ex
     */
    protected void handleException(Exception ex) {
        // A null application makes errors silently ignored.
        if (application != null) {
            application.errorHandler.accept(ex);
        }
    }

    private void loadFXML(String fxml) {
        // This runs inside the constructor, before subclass fields are initialized; subclass field
        // initializers then run after @FXML injection and could overwrite injected values.
        FXMLLoader loader = application.resources.newFXMLLoader(fxml);
        loader.setController(this);
        // The pane is both root and controller, so the FXML must use fx:root with this class type.
        loader.setRoot(this);
        try {
            loader.load();
        } catch (Exception e) {
            GCThrowException.RuntimeException(e, fxml);
        }
    }

    /**
     * get the dialog title
     * @return -
     */
    public final String getTitle() {
        return title;
    }

    public final String getCancelButtonText() {
        return cancelButtonText;
    }

    public final String getDefaultButtonText() {
        return defaultButtonText;
    }

    /**
     * is a help button visible?
     * @return true if a help topic is set, else false
     */
    public boolean getHelpButtonVisible() {
        return helpTopic != null;
    }

    /**
     * set the topic that this dialog will use in order to locate a help file
     *
     * @param value passed to GCFileManager.openHelpTopic
     */
    public void setHelpTopic(String value) {
        helpTopic = value;
    }

    public SimpleBooleanProperty getDefaultButtonDisabled() {
        return defaultButtonDisabled;
    }

    /**
     * whether the dialog showing this pane stays above other windows
     * @param value -
     */
    public void setAlwaysOnTop(boolean value) {
        _isAlwaysOnTop = value;
    }

    protected final boolean isAlwaysOnTop() {
        return _isAlwaysOnTop;
    }

    /**
     * display the dialog and all of its contents
     *
     * @param wait if false, return immediately.  if true, wait till the close button is pressed (or some part of code calls close())
     * @return the dialog result
     */
    public Dialog.DialogResult show(boolean wait) {
        // A new stage and Dialog are built on every call, so one pane can be shown more than once;
        // the pane is reattached to the new container each time.
        stage = new Stage(StageStyle.UNDECORATED);
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setAlwaysOnTop(isAlwaysOnTop());
        // initOwner must be called before the stage is shown; it is applied here on a new stage
        // each time.
        stage.initOwner(owner());

        vboxDialog = new Dialog(stage, this, application.resources);
        Scene visibleScene = new Scene(vboxDialog.getVBox());
        vboxDialog.getVBox().setBorder(new Border(new BorderStroke(Color.DARKGRAY, BorderStrokeStyle.SOLID, CornerRadii.EMPTY, new BorderWidths(2))));

        stage.setScene(visibleScene);

        // onShow runs before the stage is visible, so a pane can fill its controls from its fields
        // at this point.
        onShow();
        if (wait) {
            stage.showAndWait();
        } else {
            stage.show();
        }

        // With wait=false this returns immediately, so the value is still whatever result held
        // before the call, normally Cancel.
        return result;
    }

    /**
     * disable or enable the OK button (well, the Default Button)
     *
     * @param enabled
     */
    protected void setOkButtonEnabled(boolean enabled) {
        defaultButtonDisabled.set(!enabled);
    }

    private Stage stage;
    private Dialog vboxDialog;

    /**
     * override this in your pane class if you want to prevent the dialog from being closed
     * @return false if Cancel is okay; true if you wish to prevent Cancel
     */
    public boolean handleCancel() {
        return false;
    }

    /**
     * override this in your pane class if you want to prevent the dialog from being closed
     * @return false if OK is okay; true if you wish to prevent OK
     */
    public boolean handleOK() {
        return false;
    }

    /**
     * Goes through the same path as the Cancel button, so handleCancel can still veto the close;
     * vboxDialog is null until show() has been called.
     */
    protected void forceClose() {
        vboxDialog.execClose();
    }

    /**
     * here, we close the dialog, and call back the pane
     * @param result the dialog result (what button was pressed)
     */
    public final void close(Dialog.DialogResult result) {
        // Stores the result before the callback, so onOK and onCancel can read it.
        this.result = result;
        switch (result) {
            case Cancel -> onCancel();
            case OK -> onOK();
        }
    }

    /**
     * override this method to do whatever you want to do after the Dialog has displayed
     */
    protected abstract void onShow();

    /**
     * override this method as desired to do whatever you want to do after the Cancel button is pressed
     */
    protected void onCancel() {
    }

    /**
     * override this method as desired to do whatever you want to do after the OK button is pressed
     */
    protected void onOK() {
    }

    protected final void onHelp() {
        if (application != null) {
            // helpTopic may be null here; the help button is only visible when it is set.
            application.openHelpTopic(helpTopic);
        }
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {

    }

}
