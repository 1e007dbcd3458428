/*
 * Sets up a popup screen backed by TextEditorController for one of three uses: free text input,
 * read-only text display, or a table. Each setFor* method stores the title, passes the advice text
 * to the controller and hands over the content. File-based variants load the file's lines through
 * CopyUtils and then delegate to the list-based overloads. getModalResult reads the controller's
 * mode to decide whether to return the edited strings or the selected table row.
 */
package solvedex.filemanager.popupwindows;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.filemanager.AbstractPopupScreen;
import solvedex.filemanager.TextEditorController;
import solvedex.filemanager.TextEditorTableWrapper;
import solvedex.traffic.formats.RawFmtUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class TextEditor extends AbstractPopupScreen<TextEditorController> {

	private String title;

	public TextEditor() {
	}

	public void setForInput(String newtitle, String advice, Integer fontSize, String helpID) {

		// The stored title is read by getTitle, which falls back to "Enter Text" when it is null.
		title = newtitle;

		controller.setInfo( advice );
		controller.setText((String) null, fontSize, true);
	}

	public void setForTextDisplay(String newtitle, String advice, Integer fontSize, File textFile, Consumer<TextEditorTableWrapper.TextEditorControllerRow> doubleClickTable, String helpID) throws Exception {
		// Any exception from loading the file propagates, and the display is then left unchanged.
		var inputs = CopyUtils.loadStrings(textFile);
		setForTextDisplay(newtitle, advice, fontSize, inputs, doubleClickTable, helpID);
	}

	public void setForTextDisplay(String newtitle, String advice, Integer fontSize, List<?> inputs, Consumer<TextEditorTableWrapper.TextEditorControllerRow> doubleClickTable, String helpID) {

		title = newtitle;

		controller.setInfo( advice );
		controller.setHelpID(helpID);
		var result = new StringBuilder();
		// Each element becomes one line ending in a newline, and a null element gives an empty
		// line, so ["a", null, "b"] yields "a\n\nb\n"; an empty list yields an empty string.
		for (var o : inputs) {

			if (o!=null)
				result.append(o.toString());
			result.append('\n');
		}

		controller.setText(result.toString(), fontSize, true);
	}

	private void setForTableDisplay(String newtitle, String advice, Integer fontSize, File textFile, Consumer<TextEditorTableWrapper.TextEditorControllerRow> doubleClickTable) throws Exception {
		final char DELIM = '\t';
		// Each line of the file is split on tabs into fields, giving one row per line.
		var lines = CopyUtils.loadStrings(textFile);
		var rows = new ArrayList<>();
		for (var line : lines) {
			rows.add(RawFmtUtils.split(line, DELIM));
		}
		// Five null column headers are passed here.
		var columnHeaders = new String[] {null, null, null, null, null };
		setForTableDisplay(newtitle, advice, fontSize, columnHeaders, rows, doubleClickTable, null);
	}

	public void setForTableDisplay(final String newtitle, final String advice, final Integer fontSize, final String[] colHeaders, final List<?> inputs, final Consumer<TextEditorTableWrapper.TextEditorControllerRow> doubleClickTable, String helpID) {

		title = newtitle;

		controller.setInfo( advice );
		controller.setHelpID(helpID);

		var rows = new ArrayList<Object[]>();
		for (var line : inputs) {
			// Only Object[] elements with at least two values are kept, so non-array elements and
			// one-value arrays are dropped without error.
			if (line instanceof Object[] l && l.length>1)
				rows.add(l);
		}

		controller.setForTableDisplay(colHeaders, rows, fontSize, doubleClickTable);

	}

	@Override
	public Object getModalResult() {

		// The controller's mode decides whether the caller gets the text as strings or the row
		// that was selected.
		if (controller.isTextOrTable()) {
			return controller.getStrings();
		}

		return controller.getSelectedRow();
	}

	@Override
	protected String getTitle() {
		return title!=null ? title : "Enter Text";
	}

}
