/*
 * Controller for a JavaFX navigation bar of radio buttons injected from FXML. Each handler
 * forwards to the GCFileManager to show a view. initialize applies debug settings from the engine
 * config to two of the buttons. setButtonsSelected and setSignInStatus let other code update the
 * bar's selection and sign-in logo.
 */
package solvedex.filemanager;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;

public class NavigatorShort extends GCFileManagerAbstractController {
    @FXML
    private ToggleGroup buttonToggleGroup;

    //Top
    @FXML
    public RadioButton buttonSignIn;

    //Center
    @FXML
    public RadioButton buttonFiles;
    @FXML
    private RadioButton buttonMap; 
    @FXML
    private RadioButton buttonTimeline; 

    @FXML
    private RadioButton buttonCountbooks; 
    @FXML
    private RadioButton buttonEditProject;

    //bottom 
    @FXML
    private RadioButton buttonSupport;

    @FXML
    private RadioButton buttonTimeframes;

    @FXML
    private RadioButton buttonDimensionalAnalysis;

    // ------------
    @FXML
    private ImageView logoSignInStatus;

    @FXML
    private Tooltip logoSignInTooltip;


    @FXML
    public void initialize() {
        // The countbooks button stays visible but is disabled unless the debug flag is set,
        // whereas the dimensional analysis button below is hidden entirely.
        this.buttonCountbooks.setDisable(! getEngine().config.debug.showCountBooksButton);
        this.buttonDimensionalAnalysis.setVisible(getEngine().config.debug.showDimensionalAnalysisButton);
    }

    @FXML
    void onSignInStatus(ActionEvent event) {
        getGCFileManager().showProgramOptions_SignIn();
    }
    @FXML
    void onTimeline(ActionEvent event) {    
        // The current project value is cast to GCFileManagerCurrentProject to read its local
        // setting, so this handler assumes an open project of that type.
        boolean updateWithHeaderOrBody = ((GCFileManagerCurrentProject) getGCFileManager().getUIState().getProject()
                .getValue()).getLocalSettings().updateTimelinesWithHeaderOrBody;  
        this.getGCFileManager().showProjectTimeLines(updateWithHeaderOrBody);
    }
    @FXML
    void onMap(ActionEvent event) {        
        this.getGCFileManager().showProjectMap(false);
    }

    @FXML
    void onFiles(ActionEvent event) {       
        this.getGCFileManager().showFileWorkbench(false);
    }
    @FXML
    void onCountbooks(ActionEvent event) {       
        this.getGCFileManager().showCountbooksDesigner();
    }
    @FXML
    void onEditProject(ActionEvent event) {       
        this.getGCFileManager().showEditProject(null);
    }
    @FXML
    void onTimeframes(ActionEvent event) {       
        this.getGCFileManager().showTimeframes();
    }
    @FXML
    void onDimensionalAnalysis(ActionEvent event) {
        boolean showWIMCalibration = this.getEngine().config.debug.showDimensionalAnalysisWIMCalibration;
        this.getGCFileManager().showDimensionalAnalysis(showWIMCalibration);
    }

    @FXML
    void onSupport(ActionEvent event) {        
        this.getGCFileManager().openHelpTopic();
        // Deselecting right away makes support behave like a push button rather than a sticky
        // navigation choice.
        this.buttonSupport.setSelected(false);
    }

    //-----------
    
    public void setButtonsSelected(boolean value){ //projectOpenOrClosed
        // Guards against calls made before FXML injection has filled the fields.
        if (this.buttonFiles == null) return;
        // True selects only the files button; false clears the listed buttons.
        if (value) {
            this.buttonFiles.setSelected(true);
        } else {
            this.buttonSignIn.setSelected(false);        
            this.buttonFiles.setSelected(false);        
            this.buttonMap.setSelected(false); 
            this.buttonTimeline.setSelected(false);                
            this.buttonDimensionalAnalysis.setSelected(false);
            this.buttonCountbooks.setSelected(false);
            this.buttonSupport.setSelected(false);
        }
    }
    /**
     * Signed in shows the cobrand image when a URL is given, otherwise the bundled signed-in logo.
     * Signed out shows the transparent logo.
     */
    public void setSignInStatus(boolean signedIn, String cobrandUrl) {
        String url = null;
        String hint = null;        
        if (signedIn) {
            if (cobrandUrl == null) {
                url = "/solvedex/filemanager/assets/gc_logo_signedin.png";
            } else {
                url = cobrandUrl;
            }
            hint = "You are signed in"; 
        } else {
            url = "/solvedex/filemanager/assets/gc_logo_transparent.png";
        }
        this.getGCFileManager().fileResources.setImage(url, this.logoSignInStatus);  
        // The tooltip text is only set when signed in; signing out leaves the existing text
        // unchanged.
        if (hint != null) this.logoSignInTooltip.setText(hint);
    }
    
}
