/*
 * Enables the add buttons of CountBooksPluginController that fit the kind of TOC entry selected.
 * Each case of highlightControls first calls disableAll and then re-enables only what that kind
 * may receive, so no button stays active from the previous selection. The controller's button
 * fields are read directly, so they must already be set when highlightControls runs.
 */
package solvedex.filemanager.countbooks.plugin;

import solvedex.filemanager.countbooks.TOCEntry;
import solvedex.filemanager.countbooks.TOCPage;
import solvedex.filemanager.countbooks.TOCSummarySection;

public class TOCButtonStateManager{
    private CountBooksPluginController c;

    protected TOCButtonStateManager(CountBooksPluginController controller){
        this.c = controller;
    }

    /**
     * value is read only in the Page case, where it must be a TOCPage; every other case ignores
     * it.
     */
    public void highlightControls(CountBooksDocumentElementEnum elementType, TOCEntry value){
        switch (elementType){
            case Document ->{
                disableAll();
                c.btnAddSummarySection.setDisable(false);
                c.btnAddEachStationSection.setDisable(false);
            }
            case SummarySection ->{
                disableAll();
                c.btnAddPage.setDisable(false);
                c.btnAddSummarySection.setDisable(false);
                c.btnAddEachStationSection.setDisable(false);
            }
            case EachStationSection -> {
                disableAll();
                c.btnAddPage.setDisable(false);
            }
            // Pages split by their parent section: a page under a TOCSummarySection gets the
            // image, summary widget and listing template buttons, and any other page gets the
            // table, chart and scene buttons. The three setDisable(true) calls repeat what
            // disableAll has already done.
            case Page -> {
                disableAll();

                TOCPage p = (TOCPage)value;

                boolean isSummary = p.getParent() instanceof TOCSummarySection;

                c.btnAddPage.setDisable(true);
                c.btnAddSummarySection.setDisable(true);
                c.btnAddEachStationSection.setDisable(true);

                c.btnAddImage.setDisable(!isSummary);
                c.otherSummaryWidget.setDisable(!isSummary);

                c.btnAddFragment_Table.setDisable(isSummary);
                c.btnAddFragment_Chart.setDisable(isSummary);
                c.btnAddScene.setDisable(isSummary);
                c.btnAddListingTemplate.setDisable(!isSummary);

            }
            case Listing ->{
                disableAll();

                c.btnAddImage.setDisable(false);
                c.otherSummaryWidget.setDisable(false);

                c.btnAddListingTemplate.setDisable(false);
            }
            case Fragment -> {
                disableAll();

                c.btnAddFragment_Table.setDisable(false);
                c.btnAddFragment_Chart.setDisable(false);
            }
            // These kinds leave every add button disabled.
            case Scene -> disableAll();
            case Image -> disableAll();
            case ListingTemplate -> disableAll();
            case StationSelector -> disableAll();
            case TimeFrames -> disableAll();
            case SLDChart -> disableAll();
        }
    }

    private void disableAll(){
        c.btnAddPage.setDisable(true);
        c.btnAddSummarySection.setDisable(true);
        c.btnAddEachStationSection.setDisable(true);

        c.btnAddImage.setDisable(true);
        c.otherSummaryWidget.setDisable(true);

        c.btnAddFragment_Table.setDisable(true);
        c.btnAddFragment_Chart.setDisable(true);
        c.btnAddScene.setDisable(true);
        c.btnAddListingTemplate.setDisable(true);
    }
}
