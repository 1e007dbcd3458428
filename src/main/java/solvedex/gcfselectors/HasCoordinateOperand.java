package solvedex.gcfselectors;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;

/**
 * Matches on whether the station geo part is set, or on its absence when hasOrNot is false.
 */
public class HasCoordinateOperand extends AbstractHasOperand {

	public HasCoordinateOperand(boolean hasOrNot) {
		super(hasOrNot);
	}

	@Override
	public OperandTypeID getTypeID() {
		return OperandTypeID.has_coordinate;
	}

	@Override
	protected boolean doMatches(RawTrafficDataPlusFilenameAndTags file) {
		return file.header().S.SG.isSet() == hasOrNot;
	}

}
