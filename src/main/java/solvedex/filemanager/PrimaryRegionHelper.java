/*
 * Binds a region combo box and a free-text field so that a primary region name can be shown and
 * read back. init must run first: it loads the region list used by the name lookups and fills the
 * combo. Either control may be null.
 */
package solvedex.filemanager;

import com.vaultagemedia.apputils.Nullifier;

import solvedex.gcfreader.GCFReaderApplication;
import solvedex.gcfreader.PsPrimaryRegions;
import solvedex.gcfreader.PsPrimaryRegions.PrimaryRegion;

import java.util.Collection;
import java.util.function.Function;

import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;

public class PrimaryRegionHelper implements Function<String, PrimaryRegion> {
	private final ComboBox<PrimaryRegion> cbSL_regionname;
	private final TextField textSL_regionname;
	private PsPrimaryRegions pr;
	private String stateID;
	public String getStateID() { return stateID; }

	public PrimaryRegionHelper( ComboBox<PsPrimaryRegions.PrimaryRegion> cbSL_regionname, TextField textSL_regionname) {
		this.cbSL_regionname = cbSL_regionname;
		this.textSL_regionname = textSL_regionname;
	}

	public void init(GCFReaderApplication engine) throws Exception {
		pr = engine.getPrimaryRegions();
		if (cbSL_regionname != null) {
			Collection<PrimaryRegion> reg = pr.all();
			cbSL_regionname.getItems().setAll(reg);
		}
		// Kept for callers through getStateID.
		stateID = engine.config.getGCTraffic().domain.getBottomLevel();
	}
	@Override
	public PrimaryRegion apply(String name) {
		return pr.getFromName(name);
	}

	/**
	 * With combo items present, the combo shows and is set to the matching region, possibly null.
	 * The text field shows the raw value only when no region matched. For example, value "X" with
	 * no match leaves the combo visible but empty, and shows "X" in the text field.
	 */
	public void setPrimaryRegion( String value) {
		PrimaryRegion primaryRegion = null;
		if(this.cbSL_regionname != null ) {
			if(this.cbSL_regionname.getItems().size() > 0) {
				this.cbSL_regionname.setVisible(true);
				primaryRegion = pr.getFromName(value);
				this.cbSL_regionname.setValue(primaryRegion);
			} else
				this.cbSL_regionname.setVisible(false);
		}
		if(this.textSL_regionname != null) {
			if(primaryRegion == null) {
				this.textSL_regionname.setVisible(true);
				this.textSL_regionname.setText(value);
			} else
				this.textSL_regionname.setVisible(false);
		}
	}
	/**
	 * Requires a non-null combo.
	 */
	public void selectFirstItem() {
		cbSL_regionname.getSelectionModel().getSelectedIndex();
		cbSL_regionname.getSelectionModel().select(0);
		
	}
	private String getFromCB() {
		if(cbSL_regionname != null && cbSL_regionname.isVisible()) {
			PrimaryRegion pr = this.cbSL_regionname.getValue();
			if(pr != null) return pr.name;
		}
		return null;
	}
	private String getFromTXT() {
		if(textSL_regionname == null) return null;
		return Nullifier.nullify(this.textSL_regionname.getText());
	}
	/**
	 * A visible combo with a selection wins; otherwise the text field's nullified text is used. In
	 * the "X" case above the combo gives null, so "X" is returned.
	 */
	public String getPrimaryRegion() {
		String cb = getFromCB();
		String txt = getFromTXT();
		if(cb != null) return cb;
		return txt;
	}

	
}
