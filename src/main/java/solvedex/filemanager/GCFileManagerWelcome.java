package solvedex.filemanager;

import java.util.function.Consumer;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;

public class GCFileManagerWelcome extends GCFileManagerAbstractController
{

    @FXML
    private ImageView imgMainLogo;
    
    @FXML
    private Label lbTrademark;
    @FXML
    private Label lbVersion;
    @FXML
    private Label lbSlogan;
    
    @FXML
    private Label lbAction1;
    @FXML
    private Label lbAction2;
    @FXML
    private Label lbCurrentAction;
    
    /**
     * While null, clicks on the main icon are ignored.
     */
    protected Consumer<MouseEvent> closeConsumer;

    public void setVersion(String value)
    {
        this.lbVersion.setText(value);
    }
    
    public void setCobrand(Image logoImage, String slogan)
    {
        this.imgMainLogo.setImage(logoImage);
        this.lbSlogan.setText(slogan);
    }

    public void setCopyright(String text)
    {
        this.lbTrademark.setText(text);
    }

    @FXML
    public void initialize() throws Exception
    {
    }
    
    /**
     * Scrolls the log up one line, dropping the oldest message, on the FX thread via `runLater`,
     * so it can be called from any thread.
     */
    public void setActionMessage(String message)
    {
        GCFileManager.runLater.accept(() ->
        {
            this.lbAction1.setText(this.lbAction2.getText());
            this.lbAction2.setText(this.lbCurrentAction.getText());
            this.lbCurrentAction.setText(message);
            
        });
    }

    @FXML
    private void doClickMainIcon(MouseEvent event)
    {
        if (null != this.closeConsumer)
        {
            this.closeConsumer.accept (event);
        }
    }
    
    public static enum CompletionState
    {
        skipped,
        already
        
    }

}
