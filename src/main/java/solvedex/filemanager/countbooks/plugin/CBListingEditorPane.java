/*
 * Editor pane for a listing entry: loading only titles the pane with the fragment ID in brackets,
 * and saving changes nothing on the entry.
 */
package solvedex.filemanager.countbooks.plugin;

import solvedex.filemanager.countbooks.TOCElement;
import solvedex.filemanager.countbooks.TOCEntry;

public class CBListingEditorPane extends CBEditorPane {

    public CBListingEditorPane()
    {
        super(CountBooksDocumentElementEnum.Listing);
    }
    
    @Override
    protected void saveTOCEntryData() throws Exception 
    {
    }

    @Override
    public void setTOCEntryData(TOCEntry value) 
    {
        TOCElement e = (TOCElement) value;
        super.setContextTitle("[" + e.fragmentID + "]");
    }

}
