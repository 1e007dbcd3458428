/*
 * FXML controller for the title header of a table-of-contents entry: it shows an icon from a
 * bindable image property, the entry's editable title, its ID and an optional context label. bind
 * must run before save, which copies the edited title back to the entry.
 */
package solvedex.filemanager.countbooks.plugin;

import solvedex.filemanager.countbooks.TOCEntry;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class PageTitleController {
    @FXML
    private ImageView icon;

    @FXML
    public Label labelTitle;

    @FXML
    public Label contextTitle;

    @FXML
    private TextField textTitle;

    @FXML
    public Label lblTOCID;

    private TOCEntry entry;

    protected ObjectProperty<Image> image = new SimpleObjectProperty<>();

    @FXML
    public void initialize() {

        // The icon follows image, so callers set imageProperty rather than the ImageView; the
        // context label stays hidden until setContextTitle is called.
        icon.imageProperty().bind(image);
        contextTitle.setVisible(false);
    }

    public ObjectProperty<Image> imageProperty() {

        return image;
    }

    public void bind(TOCEntry entry) {
        this.entry = entry;

        this.textTitle.setText(entry.getTitle());
        String id = entry.getID();
        // A null ID clears the label rather than showing "# null".
        if (id != null)
            lblTOCID.setText("# " + id);
        else
            lblTOCID.setText(null);

    }

    /**
     * Makes the context label visible on its first use; after that it stays visible.
     */
    public void setContextTitle(String value) {
        this.contextTitle.setVisible(true);
        this.contextTitle.setText(value);
    }

    public void save() {
        entry.setTitle(textTitle.getText());
    }

}
