/*
 * Names each kind of count-book table-of-contents element and derives its editor pane's class
 * name, title and FXML resource from the constant name. getElement maps an entry to its constant
 * by class checks, then, for general elements, by asking the element which kind it is.
 */
package solvedex.filemanager.countbooks.plugin;

import solvedex.filemanager.countbooks.TOCDocument;
import solvedex.filemanager.countbooks.TOCEachStationSection;
import solvedex.filemanager.countbooks.TOCElement;
import solvedex.filemanager.countbooks.TOCEntry;
import solvedex.filemanager.countbooks.TOCPage;
import solvedex.filemanager.countbooks.TOCStationSelector;
import solvedex.filemanager.countbooks.TOCSummarySection;

public enum CountBooksDocumentElementEnum {
	
	Document,
	/**
	 * Constants with a body override the title with a spaced form; the others show their bare
	 * name.
	 */
	SummarySection {@Override public String getCBEditorPaneTitle() { return "Summary Section"; }},
	EachStationSection {@Override public String getCBEditorPaneTitle() { return "Each-Station Section"; }},
	Page,
	Listing,
	Fragment {@Override public String getCBEditorPaneTitle() { return "Numeric Fragment"; }},
	Scene,
	Layout,
	Image,
	ListingTemplate {@Override public String getCBEditorPaneTitle() { return "Listing Template"; }},
	TimeFrames,
	Map,
	SLDChart,
	ProjectImages,
	StationSelector {@Override public String getCBEditorPaneTitle() { return "Station Selector"; }};
	
	/**
	 * The specific class checks run before the general TOCElement test, so if one of those classes
	 * extends TOCElement it still gets its own constant. Among the flags the first true one wins:
	 * an element that is both a listing and an image returns Listing. An unmatched entry, or null,
	 * returns null.
	 */
	public static CountBooksDocumentElementEnum getElement(TOCEntry selectedItem) {
		if (selectedItem instanceof TOCDocument)
			return Document;
		if (selectedItem instanceof TOCSummarySection)
			return SummarySection;
		if (selectedItem instanceof TOCEachStationSection)
			return EachStationSection;
		if (selectedItem instanceof TOCStationSelector)
			return StationSelector;
		if (selectedItem instanceof TOCPage)
			return Page;
		if (selectedItem instanceof TOCElement) {
			TOCElement rb = (TOCElement) selectedItem;
			if (rb.isStationListing())
				return Listing;
			if (rb.isImage())
				return Image;
			if (rb.isStationFragment())
				return Fragment;
			if (rb.isStationScene())
				return Scene;
			if (rb.isStationLayout())
				return Layout;
			if (rb.isListingTemplate())
				return ListingTemplate;
			if (rb.isProjectTimeframes())
				return TimeFrames;
			if (rb.isProjectMap())
				return Map;
			if (rb.isSLDChart())
				return SLDChart;
			if (rb.isProjectImages())
				return ProjectImages;
		}
		return null;
	}
	
	public String getCBEditorPaneTitle() { 
		// E.g. Map gives "Map".
		return name(); 
	}
	
	public String getCBEditorPaneName() { 
		// E.g. SummarySection gives "CBSummarySectionEditorPane", the name of the pane class shown
		// above.
		return "CB" + name() + "EditorPane"; 
	}
	
	public String getCBEditorPaneFXML() {
		// E.g. TimeFrames gives "TimeFramesPage.fxml".
		return name() + "Page.fxml";
	}
	
}
