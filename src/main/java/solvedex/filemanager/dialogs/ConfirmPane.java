package solvedex.filemanager.dialogs;

import solvedex.filemanager.GCFileManager;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

/**
 * for showing a simple message (like "Are you sure?")
 */
public class ConfirmPane extends DialogPane {
    @FXML
    private Label labelMessage;
    private final String message;

    /**
     * standard constructor, with "Yes" and "No" buttons
     * @param application -
     * @param title -
     * @param message -
     */
    public ConfirmPane(GCFileManager application, String title, String message) {
        // Delegates with the "common.yes" and "common.no" resource strings; application must not
        // be null because its resources are read before the super constructor runs.
        this(application, title, message, application.resources.getResourceMessage("common.yes"), application.resources.getResourceMessage("common.no"));
    }

    /**
     * constructor
     * @param application -
     * @param title what to display at the top of the dialog
     * @param message what to actually display
     * @param yeszButtonText what to call the "Yes" button
     * @param noButtonText what to call the "No" button
     */
    public ConfirmPane(GCFileManager application, String title, String message, String yeszButtonText, String noButtonText) {
        super(application, title);
        // These assignments run after the DialogPane constructor has loaded the FXML, so they only
        // take effect because Dialog reads the button texts later, in show().
        super.defaultButtonText = yeszButtonText;
        super.cancelButtonText = noButtonText;
        this.message = message;
        // The confirm stage is created with always-on-top set, so the question stays above other
        // windows while it is modal.
        this.setAlwaysOnTop(true);
    }

    @Override
    protected final void onShow() {
        // labelMessage is injected during the FXML load in the super constructor, so the text can
        // be applied any time after construction.
        labelMessage.setText(message);
    }
}
