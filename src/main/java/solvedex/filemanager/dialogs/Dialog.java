/*
 * Dialog wraps a DialogPane in the shared window frame: it loads Dialog.fxml with itself as
 * controller, places the pane in contentContainer, and sets up the title and buttons from the
 * pane's settings. Button events go to the pane's handleOK or handleCancel hooks, which can stop
 * the close, and then to close and stage.close. The pane's show() creates it together with the
 * stage, and the mouse handlers let the user drag the undecorated window.
 */
package solvedex.filemanager.dialogs;

import solvedex.filemanager.GCFileManager;
import solvedex.filemanager.GCThrowException;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Rectangle2D;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Screen;
import javafx.stage.Stage;

/**
 * wrapper for a pane (see the DialogPane class)
 */
public final class Dialog {

    /**
     * we must return one of these
     */
    public enum DialogResult {
        /**
         * the user clicked "OK"
         */
        OK,

        /**
         * the user did something else
         */
        Cancel
    }

    @FXML
    private Label labelTitle;
    @FXML
    private StackPane contentContainer;
    @FXML
    private Button buttonCancel;
    @FXML
    private Button buttonOK;
    @FXML
    private Button buttonHelp;
    private final Stage stage;
    private final DialogPane dpContent;
    private VBox vbox;

    @FXML
    void onClose(ActionEvent event) {
        execClose();
    }

    protected void execClose() {
        // A true return from handleCancel keeps the dialog open; forceClose in DialogPane goes
        // through this same check.
        if (dpContent.handleCancel()) {
            return;
        }
        // The pane's result is set before the stage closes, so show(true) returns it once
        // showAndWait ends.
        dpContent.close(Dialog.DialogResult.Cancel);
        stage.close();
    }

    @FXML
    void onOK(ActionEvent event) {
        // The same rule applies here: a true return from handleOK keeps the dialog open.
        if (dpContent.handleOK()) {
            return;
        }
        dpContent.close(DialogResult.OK);
        stage.close();
    }

    @FXML
    void onHelp(ActionEvent event) {
        dpContent.onHelp();
    }

    /**
     * constructor.  Created by DialogPane
     * @param stage but don't show it
     * @param content whatever to show
     * @param resources language resourceHelper
     */
    public Dialog(Stage stage, DialogPane content, GCFileManager.LanguageResourceHelper resources) {
        this.stage = stage;
        // dpContent must be set before load(), because initialize runs during load and reads it.
        this.dpContent = content;
        try {
            FXMLLoader loader = resources.newFXMLLoader("/solvedex/filemanager/dialogs/Dialog.fxml");
            // The controller is set before load so the FXML fields and handlers bind to this
            // instance.
            loader.setController(this);
            vbox = loader.load();
        } catch (Exception e) {
            GCThrowException.RuntimeException(e);
        }
    }

    /**
     * get the dialog's contents
     * @return the dialog's contents
     */
    public VBox getVBox() {
        return vbox;
    }

    @FXML
    private VBox dialog;

    @FXML
    private void initialize() {
        // The height comes from the primary screen's visible area, so 1000 px there gives a
        // preferred height of 800.
        if (dpContent.autoFitScreen) {
            fitScreen();
        }
        contentContainer.getChildren().add(dpContent);
        labelTitle.setText(dpContent.getTitle());
        if (dpContent.getCancelButtonText() != null) {
            buttonCancel.setText(dpContent.getCancelButtonText());
        } else {
            buttonCancel.setVisible(false);
        }
        buttonOK.setText(dpContent.getDefaultButtonText());
        // Binding lets the pane enable or disable OK later through setOkButtonEnabled.
        buttonOK.disableProperty().bind(dpContent.getDefaultButtonDisabled());
        buttonHelp.setVisible(dpContent.getHelpButtonVisible());
    }

    private void fitScreen() {
        Rectangle2D primaryScreenBounds = Screen.getPrimary().getVisualBounds();
        dialog.setPrefHeight(primaryScreenBounds.getHeight() * 4.0 / 5.0);
    }

    private double xOffset = 0;
    private double yOffset = 0;

    @FXML
    void onMousePressed(MouseEvent event) {
        // This stores the offset from the pointer to the stage corner. With the stage at x=100 and
        // a press at 130, the offset is -30, and a drag to 200 puts the stage at 170 with no jump.
        xOffset = stage.getX() - event.getScreenX();
        yOffset = stage.getY() - event.getScreenY();
    }

    @FXML
    void onMouseDragged(MouseEvent event) {
        double x = event.getScreenX() + xOffset;
        double y = event.getScreenY() + yOffset;

        stage.setX(x);
        stage.setY(y);

    }

}
