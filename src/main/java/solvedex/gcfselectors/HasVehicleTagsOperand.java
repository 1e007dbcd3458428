/*
 * Rule that matches when the file's own vehicle-tags flag equals the wanted hasOrNot value.
 */
package solvedex.gcfselectors;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;

public class HasVehicleTagsOperand extends AbstractHasOperand {

	public HasVehicleTagsOperand(boolean hasOrNot) {
		super(hasOrNot);
	}

	@Override
	public OperandTypeID getTypeID() {
		return OperandTypeID.has_vehicletags;
	}

	@Override
	protected boolean doMatches(RawTrafficDataPlusFilenameAndTags file) {
		return file.getHasVehicleTags() == hasOrNot;
	}

}
