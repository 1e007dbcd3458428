/*
 * Editor pane for an SLD chart entry, whose load and save both leave the entry unchanged.
 */
package solvedex.filemanager.countbooks.plugin;

import solvedex.filemanager.countbooks.TOCEntry;

public class CBSLDChartEditorPane extends CBEditorPane {

    
    protected CBSLDChartEditorPane()
    {
        super(CountBooksDocumentElementEnum.SLDChart);
    }
    
    @Override
    protected void saveTOCEntryData() throws Exception 
    {
    }

    @Override
    public void setTOCEntryData(TOCEntry value) 
    {
    }

}
