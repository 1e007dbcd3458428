/*
 * Rule that matches when the VV header section's recording flag equals the wanted hasOrNot value.
 */
package solvedex.gcfselectors;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;

public class HasVehiclesOperand extends AbstractHasOperand {

	public HasVehiclesOperand(boolean hasOrNot) {
		super(hasOrNot);
	}

	@Override
	public OperandTypeID getTypeID() {
		return OperandTypeID.has_vehicles;
	}

	@Override
	protected boolean doMatches(RawTrafficDataPlusFilenameAndTags file) {
		return file.header().VV.isRecording() == hasOrNot;
	}

}
