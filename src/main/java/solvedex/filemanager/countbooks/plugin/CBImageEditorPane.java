/*
 * Editor pane for an image entry that shows the entry's fragmentID as a file path with its width
 * and height, and writes all three back on save.
 */
package solvedex.filemanager.countbooks.plugin;

import solvedex.filemanager.countbooks.TOCElement;
import solvedex.filemanager.countbooks.TOCEntry;

import javafx.fxml.FXML;
import javafx.scene.control.TextField;

public class CBImageEditorPane extends CBEditorPane {
    
    @FXML
    private TextField textFilepath;
    
    @FXML
    private TextField textWidth;
    
    @FXML
    private TextField textHeight;
    
    public CBImageEditorPane() 
    {
        super(CountBooksDocumentElementEnum.Image);
    }
    
    @Override
    public void setTOCEntryData(TOCEntry value) 
    {
        TOCElement e = (TOCElement) value;
        textFilepath.setText(e.fragmentID);
        textWidth.setText(Integer.toString(e.layout.widthPx));
        textHeight.setText(Integer.toString(e.layout.heightPx));
    }

    @Override
    protected void saveTOCEntryData() throws Exception 
    {
        TOCElement e = (TOCElement) getTOCEntryData();
        // The path field's text replaces fragmentID as it is, with no check.
        e.fragmentID = textFilepath.getText();
        
        try
        {
            // Unparsable width or height text keeps the previous value.
            e.layout.widthPx = Integer.parseInt(this.textWidth.getText());
        }
        catch(Exception ex)
        {}

        try
        {
            e.layout.heightPx = Integer.parseInt(this.textHeight.getText());
        }
        catch(Exception ex)
        {}
    }
    
    
}
