/*
 * Toolbar item for the two export buttons. Its ID records single or multi export, and its
 * attributes pack the format, user parameters, filter name and filter value.
 */
package solvedex.gcfreader.config;

import solvedex.gcfreader.Nullifier;

public class ExportToolbarButtonConfigurableItem extends ConfigurableItem {

	/**
	 * Returns null for any ID other than exportsingle or exportmulti; id must not be null.
	 */
	public static ExportToolbarButtonConfigurableItem createFromID (int index, String id) {
		if (id.equals("exportsingle"))
			return new ExportToolbarButtonConfigurableItem(index, true);
		if (id.equals("exportmulti"))
			return new ExportToolbarButtonConfigurableItem(index, false);
		return null;
	}

	public ExportToolbarButtonConfigurableItem (int index, boolean singleOrMulti) {
		super(index, singleOrMulti ? "exportsingle" : "exportmulti");
	}

	public void setAttributes (String value) { super.attributes = value; }

	public void setAttributes (String format, String userParams, String filterName, String filterValue) {
		// Joins the four parts with '|', so ("csv","p","f","v") gives csv|p|f|v.
		super.attributes = format + "|" + Nullifier.notNull(userParams) + "|" + Nullifier.notNull(filterName) + "|" + Nullifier.notNull(filterValue);
	}

}
