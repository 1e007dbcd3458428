/*
 * Fills the parent controller's property fields for a selected table-of-contents entry and
 * switches its tab pane. selectEditor maps the entry to a CountBooksDocumentElementEnum, casts the
 * entry to that kind's type and copies its title or fragmentID into the matching control. It then
 * selects the tab whose index is the enum constant's ordinal. An entry with no mapped type returns
 * null and changes nothing.
 */
package solvedex.filemanager.countbooks.plugin;

import solvedex.filemanager.countbooks.TOCDocument;
import solvedex.filemanager.countbooks.TOCEachStationSection;
import solvedex.filemanager.countbooks.TOCElement;
import solvedex.filemanager.countbooks.TOCEntry;
import solvedex.filemanager.countbooks.TOCPage;
import solvedex.filemanager.countbooks.TOCSummarySection;

public class CountBooksTabbedEditorController
{
    private final CountBooksPluginController parent;

    public CountBooksTabbedEditorController(CountBooksPluginController parent)
    {
        this.parent = parent;
    }
    
    /**
     * Returns the element type it switched to, or null. Every mapped type, including those whose
     * show method is empty, still selects a tab.
     */
    public CountBooksDocumentElementEnum selectEditor(TOCEntry selectedItem)
    {
        CountBooksDocumentElementEnum elementType = CountBooksDocumentElementEnum.getElement(selectedItem);
        if(elementType == null)
            return null;

        switch(elementType)
        {
            case Document:
                showProperties_ReportContents((TOCDocument)selectedItem);
                break;
            case SummarySection:
                showProperties_SummarySection((TOCSummarySection)selectedItem);
                break;
            case EachStationSection:
                showProperties_ForEach((TOCEachStationSection)selectedItem);
                break;
            case Page:
                showProperties_Page((TOCPage)selectedItem);
                break;
            case Listing:
                showProperties_Listing((TOCElement)selectedItem);
                break;
            case Fragment:
                showProperties_StationFragment((TOCElement)selectedItem);
                break;
            case Scene:
                showProperties_Scene((TOCElement)selectedItem);
                break;
            case Image:
                showProperties_Image((TOCElement)selectedItem);
                break;
            default:
                break;
        }
        selectTab(elementType);
        return elementType;
    }

    private void showProperties_Scene(TOCElement element)
    {
    }

    private void showProperties_StationFragment(TOCElement element)
    {
        // fragmentID holds the fragment, listing or image value for each of the three element
        // kinds below, so each shows it in its own control.
        parent.txtFragment_ID.setText(element.fragmentID);
    }

    private void showProperties_Listing(TOCElement listing)
    {
        parent.txtListing_ID.setText(listing.fragmentID);
    }

    private void showProperties_Image(TOCElement element)
    {
        parent.txtImageAddress.setText(element.fragmentID);
    }

    private void showProperties_ForEach(TOCEachStationSection eachStation)
    {

    }

    private void showProperties_Page(TOCPage page)
    {

    }

    private void showProperties_SummarySection(TOCSummarySection section)
    {
        parent.txtSection_Title.setText(section.getTitle());
    }

    private void showProperties_ReportContents(TOCDocument doc)
    {
        parent.txtTOC_Title.setText(doc.getTitle());
    }

    private void selectTab(CountBooksDocumentElementEnum elementType)
    {
        // Tab order must follow the enum's declaration order, since the ordinal is used as the tab
        // index. Example: the constant declared first selects the first tab; more constants than
        // tabs would point past the end.
        parent.chartTab.getTabPane().getSelectionModel().select(elementType.ordinal());
    }
}
