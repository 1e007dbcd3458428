/*
 * Editor pane for a scene entry, whose load and save both leave the entry unchanged.
 */
package solvedex.filemanager.countbooks.plugin;

import solvedex.filemanager.countbooks.TOCEntry;

public class CBSceneEditorPane extends CBEditorPane {

    public CBSceneEditorPane() 
    {
        super(CountBooksDocumentElementEnum.Scene);
    }

    @Override
    public void setTOCEntryData(TOCEntry value) {
        
    }

    @Override
    protected void saveTOCEntryData() throws Exception 
    {
    }

}
