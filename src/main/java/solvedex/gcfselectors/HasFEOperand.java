/*
 * Rule that matches when the presence of the F section's FE value, after Nullifier.nullify, equals
 * the wanted hasOrNot flag.
 */
package solvedex.gcfselectors;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.gcfreader.Nullifier;

public class HasFEOperand extends AbstractHasOperand {

	public HasFEOperand(boolean hasOrNot) {
		super(hasOrNot);
	}

	@Override
	public OperandTypeID getTypeID() {
		return OperandTypeID.has_FE;
	}

	@Override
	protected boolean doMatches(RawTrafficDataPlusFilenameAndTags file) {
		String FE = Nullifier.nullify(file.header().F.FE);
		return hasOrNot == (FE != null);
	}

}
