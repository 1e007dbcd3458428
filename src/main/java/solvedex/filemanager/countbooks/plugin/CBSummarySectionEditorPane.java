/*
 * Binds a summary section's page format options to a form. setTOCEntryData fills both combo boxes
 * with every orientation and page size, then copies the section's current orientation, size and
 * four header and footer texts into the controls. saveTOCEntryData writes the control values back
 * into that same options object. The section field is only assigned in setTOCEntryData, so it must
 * run before saveTOCEntryData or saving dereferences null.
 */
package solvedex.filemanager.countbooks.plugin;

import solvedex.filemanager.countbooks.PageFormatOptions.PageOrientation;
import solvedex.filemanager.countbooks.PageFormatOptions.PageSize;
import solvedex.filemanager.countbooks.TOCEntry;
import solvedex.filemanager.countbooks.TOCSummarySection;
import solvedex.gcfreader.Nullifier;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;

public class CBSummarySectionEditorPane extends CBEditorPane {
	
	private TOCSummarySection section;
	
	public CBSummarySectionEditorPane() {
		super(CountBooksDocumentElementEnum.SummarySection);
	}

	@FXML private ComboBox<PageOrientation> cbPageOrientation;
	@FXML private ComboBox<PageSize> cbPageSize;
	@FXML private TextField textTopLeftFormat;
	@FXML private TextField textTopRightFormat; 
	@FXML private TextField textBottomLeftFormat; 
	@FXML private TextField textBottomRightFormat;
	
	private SectionStructureController sectionStructure;
	
	@Override
	public void setTOCEntryData(TOCEntry value) {
		// Throws ClassCastException if the entry passed in is not a TOCSummarySection.
		this.section = (TOCSummarySection) value;
		// A fresh list of all enum constants is built on every call, so the choices never depend
		// on the section being shown.
		ObservableList<PageOrientation> l = FXCollections.observableArrayList(PageOrientation.values());
		cbPageOrientation.setItems(l);
		cbPageOrientation.setValue(this.section.pageFormatOptions.orientation);
		ObservableList<PageSize> m = FXCollections.observableArrayList(PageSize.values());
		cbPageSize.setItems(m);
		cbPageSize.setValue(this.section.pageFormatOptions.pageSize);
		textTopLeftFormat.setText(this.section.pageFormatOptions.header.left);
		textTopRightFormat.setText(this.section.pageFormatOptions.header.right);
		textBottomLeftFormat.setText(this.section.pageFormatOptions.footer.left);
		textBottomRightFormat.setText(this.section.pageFormatOptions.footer.right);
	}
	
	@Override
	protected void saveTOCEntryData() throws Exception {
		// getValue can return null when the combo holds no selection, and that null is stored as
		// is.
		this.section.pageFormatOptions.orientation = cbPageOrientation.getValue();
		this.section.pageFormatOptions.pageSize = cbPageSize.getValue();
		// The header and footer objects are changed in place rather than replaced, so they must
		// already be non-null; each text goes through Nullifier.nullify first.
		this.section.pageFormatOptions.header.left = Nullifier.nullify(textTopLeftFormat.getText());
		this.section.pageFormatOptions.header.right = Nullifier.nullify(textTopRightFormat.getText());
		this.section.pageFormatOptions.footer.left = Nullifier.nullify(textBottomLeftFormat.getText());
		this.section.pageFormatOptions.footer.right = Nullifier.nullify(textBottomRightFormat.getText());
	}

}
