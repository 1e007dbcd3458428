/*
 * Rule that counts a file as having a speed limit only when the header value, cut to an int, is
 * above zero; a missing value, 0 or 0.5 all count as none.
 */
package solvedex.gcfselectors;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.gcftags.SL_speedlimit;

public class HasSpeedOperand extends AbstractHasOperand {

	public HasSpeedOperand(boolean hasOrNot) {
		super(hasOrNot);
	}

	@Override
	public OperandTypeID getTypeID() {
		return OperandTypeID.has_speed;
	}

	@Override
	protected boolean doMatches(RawTrafficDataPlusFilenameAndTags file) {
		SL_speedlimit sl = new SL_speedlimit();
		Number n = sl.getValue(file.header());
		int compare = 0;
		if (n != null)
			compare = n.intValue();
		return hasOrNot == (compare > 0);
	}

}
