/*
 * Shows details about one traffic-server file record in a preview pane. Callers set the data
 * property, and the listener registered in initialize calls bind for each non-null value. bind
 * sets the name label, then switches on the record's file type to a typed binder. The GCF binder
 * shows the load summary, the QC summary as escaped preformatted HTML and the QC details, and
 * hides the thumbnail. The image binder hides the QC panes and loads a thumbnail; the unknown
 * binder shows only the load summary.
 */
package solvedex.filemanager.plugins.tsuplink;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TitledPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.web.WebView;

/**
 *
 * Shows details about a file
 */
public class FilePreview implements Initializable {
    @FXML
    private Label labelName;
    @FXML
    private TextArea textLoadSummary;
    @FXML
    private ImageView imgThumb;
    @FXML
    private TitledPane paneQCSummary;
    @FXML
    private WebView webviewQCSummary;
    @FXML
    private TitledPane paneQCDetails;
    @FXML
    private TextArea textQCDetails;

    //data holder
    public final SimpleObjectProperty<TrafficServerFileRecord> data = new SimpleObjectProperty<>();

    public void initialize(URL location, ResourceBundle resources) {
        // Setting data to null keeps the previous record on screen, because only non-null values
        // are bound. Values set before initialize runs are not shown, since the listener is added
        // here.
        data.addListener((ObservableValue<? extends TrafficServerFileRecord> obs, TrafficServerFileRecord old, TrafficServerFileRecord current)->{
            if(current != null)
                bind(current);
        });
    }

    private void bind(TrafficServerFileRecord data) {
        labelName.setText(data.getFilename());

        // Each case casts to the subclass for that type, so a record whose reported type does not
        // match its class throws ClassCastException.
        switch(data.getFileType()){
            case gcf:
                bindGCF((TrafficServerFileRecord_GCF)data);
                break;
            case image:
                bindImage((TrafficServerFileRecord_Img)data);
                break;
            case unknown:
                bindUnknown((TrafficServerFileRecord_Unknown)data);
                break;
        }
    }

    private void bindGCF(TrafficServerFileRecord_GCF data) {
        textLoadSummary.setText(data.getUploadResult());

        paneQCSummary.setVisible(true);
        String qcSumm = data.getQCSummary();
        // A missing QC summary is shown as an empty block instead of the text null.
        if(qcSumm == null)
            qcSumm = "";
        // The summary is escaped so that markup characters display literally; for example, a<b
        // becomes a&lt;b inside the pre block.
        webviewQCSummary.getEngine().loadContent("<pre>" + escapeHtml(qcSumm) + "</pre>");

        paneQCDetails.setVisible(true);
        textQCDetails.setText(data.getQCDetails());
        imgThumb.setVisible(false);
    }

    private static String escapeHtml(String text) {
        // Each of the five HTML-special characters is replaced by its entity, and all other
        // characters pass through unchanged.
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private void bindImage(TrafficServerFileRecord_Img data) {
        textLoadSummary.setText(data.getUploadResult());
        paneQCSummary.setVisible(false);
        paneQCDetails.setVisible(false);
        imgThumb.setVisible(true);
        try {
            // Any failure to open or decode the file is swallowed. The image view stays visible
            // with whatever image it held before.
            loadThumb(data.getSourceFile());
        } catch (Exception e) {
            //no thumbnail if the image can't be read
        }
    }

    private void bindUnknown(TrafficServerFileRecord_Unknown data) {
        textLoadSummary.setText(data.getUploadResult());
        paneQCSummary.setVisible(false);
        paneQCDetails.setVisible(false);
        imgThumb.setVisible(false);
    }

    private void loadThumb(File f) throws FileNotFoundException {
        InputStream logo = new FileInputStream(f);
        try {
            Image image = new Image(logo);
            imgThumb.setImage(image);
        } finally {
            // The stream is closed even if building the Image fails, and errors from close itself
            // are ignored.
            try {logo.close();} catch(Exception e) {}
        }
    }

}
