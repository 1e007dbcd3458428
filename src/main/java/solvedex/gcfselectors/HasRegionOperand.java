/*
 * Rule that matches when the presence of a region-name station label equals hasOrNot; only null
 * counts as missing, so an empty name would still count as present.
 */
package solvedex.gcfselectors;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.traffic.formats.StationLabelElementField;

public class HasRegionOperand extends AbstractHasOperand {

	public HasRegionOperand(boolean hasOrNot) {
		super(hasOrNot);
	}

	@Override
	public OperandTypeID getTypeID() {
		return OperandTypeID.has_region;
	}

	@Override
	protected boolean doMatches(RawTrafficDataPlusFilenameAndTags file) {
		String regionname = file.header().S.SL.getStationLabel(StationLabelElementField.regionname);
		return hasOrNot == (regionname != null);
	}

}
