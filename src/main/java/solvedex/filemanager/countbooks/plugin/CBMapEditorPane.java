/*
 * Editor pane for a map entry, whose load and save both leave the entry unchanged.
 */
package solvedex.filemanager.countbooks.plugin;

import solvedex.filemanager.countbooks.TOCEntry;

public class CBMapEditorPane extends CBEditorPane {

    
    protected CBMapEditorPane()
    {
        super(CountBooksDocumentElementEnum.Map);
    }
    
    @Override
    protected void saveTOCEntryData() throws Exception 
    {
    }

    @Override
    public void setTOCEntryData(TOCEntry value) {
    }

}
