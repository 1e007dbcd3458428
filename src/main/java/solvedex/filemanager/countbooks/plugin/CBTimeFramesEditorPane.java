/*
 * Editor pane for the TimeFrames element with no fields, so loading and saving both do nothing.
 */
package solvedex.filemanager.countbooks.plugin;

import solvedex.filemanager.countbooks.TOCEntry;

public class CBTimeFramesEditorPane extends CBEditorPane {

	protected CBTimeFramesEditorPane() {
		super(CountBooksDocumentElementEnum.TimeFrames);
	}

	@Override
	protected void saveTOCEntryData() throws Exception {
	}

	@Override
	public void setTOCEntryData(TOCEntry value) {
	}

}
