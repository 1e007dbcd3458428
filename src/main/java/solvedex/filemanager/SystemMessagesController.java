/*
 * Shows the message log in a text area, filtered by three toggle buttons, and opens files named in
 * the log. A primary click inside the area's content finds the line around the caret and, if it
 * holds "FILE" followed by the path of an existing file, passes that file to GCFileManager.exec.
 * Each toggle binds the area to a newly filtered property from messageLog, using the clicked
 * button's state for its own flag and the other two buttons' current states. closeListener unbinds
 * the area when its window closes.
 */
package solvedex.filemanager;

import java.io.File;

import javafx.beans.property.StringProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.TextArea;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.WindowEvent;

public class SystemMessagesController extends GCFileManagerAbstractController
{
    @FXML private TextArea    textArea;
    @FXML private ToggleButton tbInfo;
    @FXML private ToggleButton tbError;
    @FXML private ToggleButton tbFile;

    public boolean info()  { return tbInfo.isSelected();  }
    public boolean error() { return tbError.isSelected(); }
    public boolean file()  { return tbFile.isSelected();  }
    
    private void selectFileLine(String line) {
        // The match is case-sensitive and uses the first "FILE" in the line.
        final int POS = line.indexOf("FILE");
        if( POS < 0 ) { // ignore. 
            return;
        }
        // Skips "FILE" plus one separator character: in "\nFILE x", "FILE" is at 1, so the text
        // from 6 is "x"; trim drops surrounding spaces.
        String fileName = line.substring(POS + 5).trim();
        File   f        = new File(fileName);
        if( ! f.exists() ) {
            // ignore. 
            return;
        }
        try {
            // Any failure to open the file is swallowed, so a bad entry does nothing visible.
            super.getGCFileManager().exec(f);
        } catch( Exception e ) {
            
        }
    }
    
    @FXML private void initialize() throws Exception {
        this.textArea.setOnMouseClicked(new OnClickTextArea(this));
    }
    
    static class OnClickTextArea implements EventHandler<MouseEvent>
    {
        private final SystemMessagesController parent;
        
        public OnClickTextArea(SystemMessagesController p) {
            this.parent = p;
        }

        @Override public void handle(MouseEvent evt) {
            if( evt.getButton() != MouseButton.PRIMARY ) {
                return;
            }
            Node n = evt.getPickResult().getIntersectedNode();
            // Walks up from the clicked node; only a click under a node with the "content" style
            // class counts, and the loop stops at the text area itself.
            while( n != parent.textArea ) {
                if( ! n.getStyleClass().contains("content") ) {
                    n = n.getParent();
                } else {
                    int    P = parent.textArea.getCaretPosition();
                    String s = parent.textArea.getText();
                    // For text "a\nFILE x\nb" with caret 4, l is 1 and r is 8, giving "\nFILE x";
                    // the leading newline is kept and then skipped by the path logic.
                    int l = s.lastIndexOf('\n',P-1);
                    if( l < 0 ) l = 0;
                    int r = s.indexOf('\n', P);
                    if( r < 0 ) r = s.length();
                    s     = s.substring(l,r);
                    parent.selectFileLine(s);
                    // The event is consumed only when a line was found and handled.
                    evt.consume();
                    return;
                }
            }
        }
    }
    
    public void setMessages(StringProperty value) {
        // Binding replaces any earlier binding, so the area follows only the most recently chosen
        // filter.
        this.textArea.textProperty().bind(value); 
    }
    
    @FXML void onClickInfoButton(ActionEvent event) {
        // The clicked button supplies its own new state; the other two flags come from the current
        // toggles.
        ToggleButton button = (ToggleButton) event.getTarget();
        if (button == null) return;
        setMessages(getGCFileManager().messageLog.getFilteredMessages(button.isSelected(), tbError.isSelected(), tbFile.isSelected()));
    }
    
    @FXML void onClickErrorButton(ActionEvent event) {
        ToggleButton button = (ToggleButton) event.getTarget();
        if (button == null) return;
        setMessages(getGCFileManager().messageLog.getFilteredMessages(tbInfo.isSelected(), button.isSelected(), tbFile.isSelected()));
    }
    
    @FXML void onClickFileButton(ActionEvent event) {
        ToggleButton button = (ToggleButton) event.getTarget();
        if (button == null) return;
        setMessages(getGCFileManager().messageLog.getFilteredMessages(tbInfo.isSelected(), tbError.isSelected(), button.isSelected()));
    }
    
    /**
     * Set in an instance initializer so the listener exists as soon as the controller is built,
     * before FXML injection.
     */
    public final EventHandler<WindowEvent> closeListener;
    
    {
    	this.closeListener = new DoCloseSystemMessagesPopout(this);
    }
    
    static class DoCloseSystemMessagesPopout implements EventHandler<WindowEvent>
    {
    	private final SystemMessagesController parent;
    	private DoCloseSystemMessagesPopout(SystemMessagesController p) { parent = p; }
    	/**
    	 * Unbinding stops the area tracking the message log once the window closes.
    	 */
    	@Override public void handle(WindowEvent arg0) { parent.textArea.textProperty().unbind(); }
    }
}
