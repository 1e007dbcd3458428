/*
 * Dialog for editing an image's label, date, time and camera ID. Each form control is bound both
 * ways to a property in ImageEditableData, so the dialog shows the object's current values and
 * every edit writes straight back to it; the caller reads the results through getImageEditableData
 * and no separate save step is needed. The FXML-injected controls must already be set when the
 * DialogPane constructor returns, since the bindings are made immediately afterwards and would
 * throw NullPointerException on a null control.
 */
package solvedex.filemanager;

import solvedex.filemanager.dialogs.DialogPane;

import java.time.LocalDate;

import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.fxml.FXML;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TextField;

public class ImageEditor extends DialogPane {
    
    private final ImageEditableData imageObject;
    @FXML
    private TextField textLabel;
    @FXML
    private DatePicker textDate;
    @FXML
    private TextField textTime;
    @FXML
    private TextField textCameraID;
    
    /**
     * Observable holder the editor binds to; the caller can fill it before opening the dialog and
     * read it back afterwards.
     */
    public static class ImageEditableData {

        public StringProperty label = new SimpleStringProperty();
        
        /**
         * The date is a LocalDate property so it can bind directly to the DatePicker's value; the
         * time stays free text.
         */
        public final Property<LocalDate> date = new SimpleObjectProperty<>();
        public StringProperty time = new SimpleStringProperty();        
        
        public StringProperty cameraID = new SimpleStringProperty();
    }

    public ImageEditableData getImageEditableData() {
        return this.imageObject;
    }
    
    public ImageEditor(
            GCFileManager fileManager,
            ImageEditableData imageObject) {
        super(fileManager, "Edit Image");
        
        this.imageObject = imageObject;
        // bindBidirectional first copies the data property's value into the control, so existing
        // values appear in the form before any user input.
        this.textLabel.textProperty().bindBidirectional(this.imageObject.label);
        this.textDate.valueProperty().bindBidirectional(this.imageObject.date);
        this.textTime.textProperty().bindBidirectional(this.imageObject.time);
        this.textCameraID.textProperty().bindBidirectional(this.imageObject.cameraID);
        
    }
    
    @Override
    protected void onShow() {
    }
    
}
