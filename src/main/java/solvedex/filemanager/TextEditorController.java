/*
 * Runs a popup that shows text in a TextArea or rows in a TableView that a TextEditorTableWrapper
 * manages. setText switches to text mode by clearing the table's columns. setForTableDisplay fills
 * the table, and isTextOrTable then uses the column count to decide the mode. Pressing OK captures
 * a result before closing. Text mode splits the trimmed text into outputLines for getStrings, and
 * table mode stores the selected row for getSelectedRow.
 */
package solvedex.filemanager;

import solvedex.traffic.formats.RawFmtUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Font;

public class TextEditorController extends GCFileManagerAbstractController {

    @FXML
    private StackPane contentContainer;

    @FXML
    private TextArea txtInput;
    @FXML
    private TableView<TextEditorTableWrapper.TextEditorControllerRow> tbInput;
    	private TextEditorTableWrapper tbInputWrapper;
        
    @FXML
    private Label lblTitle;
    @FXML
    private Button btnOK;

	public void setInfo(String value) {
		this.lblTitle.setText(value);
	}
    
    final Font DEFAULT_FONT = new Font("Courier New", 12.0);

	@FXML
	private void initialize() {
		this.tbInputWrapper = new TextEditorTableWrapper(this.tbInput);
		super.setNodeForAdjustingPopup(btnOK);

	}


	/**
	 * Returns true for text mode: any table column means table mode, and setText clears the
	 * columns.
	 */
	public boolean isTextOrTable() {
		if (this.tbInput.getColumns().size() > 0) return false;

		return true;
	}

	public void setText(String text, Integer fontSize, boolean editable) {
		this.tbInput.getColumns().clear();
		this.txtInput.clear();
		if (text != null) txtInput.setText(text);
		this.btnOK.setVisible(true);

		// A given size keeps the Courier New family and changes only the size, so 16 gives Courier
		// New at 16.0; null falls back to 12.
		if (fontSize != null) this.txtInput.setFont( new Font(DEFAULT_FONT.getName(), fontSize.doubleValue()));
		else this.txtInput.setFont( DEFAULT_FONT );

		txtInput.setEditable(editable);

		// Read-only text is not raised, so whichever control is already in front in the StackPane
		// stays on top.
		if (editable) txtInput.toFront();

	}

	public void setForTableDisplay(String[] columnHeaders, List<Object[]> rows, Integer fontSize, Consumer<TextEditorTableWrapper.TextEditorControllerRow> doubleClick) {
		this.tbInputWrapper.clearSelectedRow();
		this.tbInputWrapper.setData(columnHeaders, rows);
		this.txtInput.clear();
		this.txtInput.setEditable(false);
		this.btnOK.setVisible(true);

		if (fontSize != null) this.txtInput.setFont( new Font(DEFAULT_FONT.getName(), fontSize.doubleValue()));
		else this.txtInput.setFont( DEFAULT_FONT );


		this.tbInputWrapper.onDoubleClickRow = doubleClick; 

		// The table's size comes from fontSize, or from DEFAULT_FONT's 12.0 when fontSize is null,
		// and the wrapper applies it as CSS.
		this.tbInputWrapper.setFontSize(fontSize != null ? fontSize : DEFAULT_FONT.getSize());

		this.tbInput.toFront();

	}


	public List<String> getStrings(){
		return outputLines;
	}

	private final List<String> outputLines = new ArrayList<>();

	public TextEditorTableWrapper.TextEditorControllerRow getSelectedRow() {
		return this.tbInputWrapper.getSelectedRow();
	}

	

	@FXML
	public void onOKClicked(ActionEvent evt) {
		// Both results are reset first, so getStrings and getSelectedRow only reflect this click
		// on OK.
		this.outputLines.clear();
		this.tbInputWrapper.clearSelectedRow();

		if (this.isTextOrTable()) {
			// Trimming drops blank lines at the start and end before the text is split on newline
			// characters.
			String[] splitLines = RawFmtUtils.split(txtInput.getText().trim(), '\n');
			for (String l  : splitLines) {
				outputLines.add(l);
			}
		}else {
			this.tbInputWrapper.setSelectedRowFromModel();
		}

		this.close();


	}



}
