/*
 * FXML controller that shows a report element's position and spreadsheet row and column in text
 * fields and writes edited values back. bind must run before save: it stores the element, fills
 * the fields and hides the spreadsheet controls for listing-template elements, and save then
 * parses the fields into the element's layout.
 */
package solvedex.filemanager.countbooks.plugin;

import solvedex.filemanager.countbooks.TOCElement;
import solvedex.filemanager.countbooks.TOCListingTemplateElement;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;

public class ElementLayoutController {

    @FXML
    private TextField textPositionX;

    @FXML
    private TextField textPositionY;

    @FXML
    private TextField textRow;

    @FXML
    private TextField textCol;
    
	@FXML
	private Label lblSpreadsheet;
	
	@FXML
	private HBox hboxSpreadsheet;

	
	private TOCElement element;
  
    
    @FXML
    public void initialize() {
    }
    
    public void bind(TOCElement element) {
    	this.element = element;
    	if(this.element==null) return;
    	// Listing-template elements have no spreadsheet cell, so their row and column controls are
    	// hidden.
    	boolean showSpreadsheet = !(element instanceof TOCListingTemplateElement); 
    	textPositionX.setText( Integer.toString(element.layout.getLeft()) );
        textPositionY.setText( Integer.toString(element.layout.getTop()) );
        textRow.setText( Integer.toString(element.layout.getRow()) );
        textCol.setText( Integer.toString(element.layout.getCol()) );
        lblSpreadsheet.setVisible(showSpreadsheet);
    	hboxSpreadsheet.setVisible(showSpreadsheet);

    }
    
    public void save() {
    	if(element==null) return;
    	// setPos takes top first, so Y is passed before X; a non-numeric field makes parseInt
    	// throw NumberFormatException.
    	element.layout.setPos(
    			Integer.parseInt(textPositionY.getText()),
    			Integer.parseInt(textPositionX.getText())
    			);
    	
    	// Row and column are written only when bind left the spreadsheet controls visible.
    	if(lblSpreadsheet.isVisible())
    	element.layout.setRC(
    			Integer.parseInt(textRow.getText()),
    			Integer.parseInt(textCol.getText())
    			);
    }
}
