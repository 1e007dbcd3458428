/*
 * Controls the FXML title bar: a label inside an HBox whose height and font size are read from the
 * workbench config in initialize. The text comes either from resource IDs or from a live binding.
 * setVisible and setInVisible show or collapse the bar by toggling visibility and setting min and
 * pref height to the configured height or to zero, so a hidden bar takes no space.
 */
package solvedex.filemanager;

import javafx.beans.binding.StringBinding;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.text.Font;

public class _PrimaryTitleController extends GCFileManagerAbstractController {
    @FXML HBox hboxTitle;
    @FXML Label lblPrimaryTitle;

    public void setTitleBinding( StringBinding binding ) {
        // Once bound, the setTitle methods can no longer set the text, because JavaFX rejects set
        // on a bound property.
        lblPrimaryTitle.textProperty().bind((ObservableValue<String>) binding);
    }
    
    public void setTitle( String resourceID ) {
        String text = getGCFileManager().resources.getString( resourceID );
        lblPrimaryTitle.setText(text);
    }
    
    public void setTitle( String resourceID1, String resourceID2 ) {
        String TITLE = getGCFileManager().resources.getString( resourceID1 );
        String SUBTITLE = getGCFileManager().resources.getString( resourceID2 );
        // The two resource strings are joined with " - ".
        lblPrimaryTitle.setText(TITLE + " - " + SUBTITLE);
    }
    
    public void setVisible() {
        hboxTitle.setVisible(true);
        hboxTitle.setMinHeight( hboxHeight );
        hboxTitle.setPrefHeight(hboxHeight );        
    }
    
    public void setInVisible() {
        hboxTitle.setVisible(false);
        hboxTitle.setMinHeight( 0 );
        hboxTitle.setPrefHeight(0);               
    }
    
    /**
     * The default 48 applies only until initialize replaces it with the configured height.
     */
    private double hboxHeight = 48;
    
    @FXML
    private void initialize() throws Exception {
        
        hboxHeight = getEngine().config.getWorkbenchConfig().mainTitleHeight;
        lblPrimaryTitle.setFont( new Font( getEngine().config.getWorkbenchConfig().mainTitleFontSize ) );
        
        hboxTitle.setPrefHeight( hboxHeight );
        hboxTitle.setMinHeight( hboxHeight );
        // The max height is also fixed so the bar never grows past the configured height.
        hboxTitle.setMaxHeight( hboxHeight );
    }
 }
