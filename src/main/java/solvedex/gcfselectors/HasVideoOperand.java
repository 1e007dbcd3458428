/*
 * Rule that matches when VideoFileExists reports a video for the file's header and hasOrNot is
 * true, or reports none and it is false.
 */
package solvedex.gcfselectors;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.domod.VideoFileExists;

public class HasVideoOperand extends AbstractHasOperand {

	public HasVideoOperand(boolean hasOrNot) {
		super(hasOrNot);
	}

	@Override
	public OperandTypeID getTypeID() {
		return OperandTypeID.has_video;
	}

	@Override
	protected boolean doMatches(RawTrafficDataPlusFilenameAndTags file) {
		return VideoFileExists.hasVideo(file.header()) == hasOrNot;
	}

}
