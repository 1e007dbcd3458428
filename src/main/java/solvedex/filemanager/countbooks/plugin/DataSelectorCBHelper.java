/*
 * Keeps a combo box of station selectors in step with a count-book document and lets the user edit
 * or add selectors through the file manager's data-selector dialog. The helper is bound either to
 * a station section or to a listing-template element, and whichever of the two is non-null
 * supplies the document whose selectors fill the combo. Edited and new selectors are written into
 * the plugin's document and saved as JSON. The combo is then refreshed so it lists the updated
 * selectors.
 */
package solvedex.filemanager.countbooks.plugin;

import solvedex.filemanager.countbooks.TOCEachStationSection;
import solvedex.filemanager.countbooks.TOCListingTemplateElement;
import solvedex.filemanager.countbooks.TOCStationSelector;
import solvedex.gcfselectors.GCFileSelector;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.ComboBox;

public class DataSelectorCBHelper {
	 
	 
	 private CountBooksPlugin plugin;
	 private final TOCEachStationSection eachStationSection;
	 private final TOCListingTemplateElement listingTemplateElement;
	 private final ComboBox<TOCStationSelector> comboSelectorID;
 
	/**
	 * Bound to a station section, so the combo starts with that section's current selector chosen.
	 */
	DataSelectorCBHelper(ComboBox<TOCStationSelector> comboBox, TOCEachStationSection section, CountBooksPlugin plugin) {
		this.comboSelectorID = comboBox;
		this.eachStationSection = section;
		this.listingTemplateElement = null;
		this.plugin = plugin;
		refreshComboSelectorID();
	}

	DataSelectorCBHelper(ComboBox<TOCStationSelector> comboBox, TOCListingTemplateElement element, CountBooksPlugin plugin) {
	
		this.comboSelectorID = comboBox;
		this.eachStationSection = null;
		this.listingTemplateElement = element;
		this.plugin = plugin;
		refreshComboSelectorID();
	}
	
	/**
	 * Replaces the combo's items with a fresh list of the document's selectors; only the
	 * station-section case also sets a value, while the listing-template case sets none here.
	 */
	protected void refreshComboSelectorID() {
		if(eachStationSection!=null) {
			ObservableList<TOCStationSelector> l = FXCollections.observableArrayList(
					eachStationSection.getDocument().getSelectors());
			comboSelectorID.setItems(l);
			comboSelectorID.setValue(this.eachStationSection.getSelector());
		} else if(listingTemplateElement!=null) {
			ObservableList<TOCStationSelector> l = FXCollections.observableArrayList(
					listingTemplateElement.getDocument().getSelectors());
			comboSelectorID.setItems(l);
		}
	}
	
	protected String getSelectorID() {
		TOCStationSelector s = this.comboSelectorID.getValue();
		// Returns null when nothing is selected, so callers must handle a missing ID.
		return s!=null ? s.getID() : null;
	}
	
	public TOCStationSelector getValue() {
		return comboSelectorID.getValue();
	}
	


    /**
     * The dialog edits a copy, so a cancelled dialog leaves the stored rules untouched; only after
     * a save are the changes copied into the document's selector with the same ID, then persisted
     * and the combo reloaded.
     */
    public void execEdit() {
		TOCStationSelector selector = this.getValue();
		if(selector==null) return;
		GCFileSelector editedSelector = new GCFileSelector(selector.getID());
		
		editedSelector.copyFrom(selector.rules);
		
		
		boolean didSave = this.plugin.getContext().getFileManager().showDataSelector(editedSelector);
		if(!didSave) return;
		
		this.plugin.document.getSelector(selector.getID()).rules.copyFrom(editedSelector);

		this.plugin.saveRulesAsJSON();
		refreshComboSelectorID();
       
    }
    
    public void execNew() {
		GCFileSelector t = new GCFileSelector(null);
		boolean didSave = this.plugin.getContext().getFileManager().showDataSelector(t);
		
		if(didSave) {
			// The dialog works on a selector without an ID; the stored copy gets its ID from the
			// current time in milliseconds before it is added to the document.
			GCFileSelector result = new GCFileSelector(Long.toString(System.currentTimeMillis()));
			result.copyFrom(t);
			this.plugin.document.newStationSelector(result);
			this.plugin.saveRulesAsJSON();
			refreshComboSelectorID();
		}
    }

}
