/*
 * Editor pane for a page entry: loading keeps the TOCPage, and saving sets that page's HTML
 * template to null.
 */
package solvedex.filemanager.countbooks.plugin;

import solvedex.filemanager.countbooks.TOCEntry;
import solvedex.filemanager.countbooks.TOCPage;

public class CBPageEditorPane extends CBEditorPane {

    private TOCPage p;
    
    public CBPageEditorPane() 
    {
        super(CountBooksDocumentElementEnum.Page);
    }

    @Override
    protected void saveTOCEntryData() throws Exception 
    {
        p.setHTMLTemplate((String) null);
    }

    @Override
    public void setTOCEntryData(TOCEntry value) 
    {
        // The cast requires a TOCPage; saving before this runs meets a null page.
        p = (TOCPage) value;
    }

}
