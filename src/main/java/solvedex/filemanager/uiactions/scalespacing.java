/*
 * Scales the axle spacings and speeds on one channel chosen by the user, using a single factor.
 * The result is then imported through the inherited load and operateThenImport steps. The action
 * is disabled unless the header has axle spacings.
 */
package solvedex.filemanager.uiactions;

import solvedex.filemanager.FilesTableRowWrapper_File;
import solvedex.traffic.formats.AxleFieldsEnum;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.operators.ScaleChannelIVRData;

/**
 * scalespacing "Scale spacing and speed"
 */
public class scalespacing extends AbstractUIAction {

	public scalespacing() {
		super("Scale spacing and speed", null, null);
	}

	@Override
	public boolean isDisabled(FilesTableRowWrapper_File f, UIActionContext context) {
		boolean canWork = f.header().VA.contains(AxleFieldsEnum.aspace);
		return !canWork;
	}

	@Override
	public void exec(FilesTableRowWrapper_File f, UIActionContext context) throws Exception {
		Integer channelID = context.getPopupPrompter().promptChannelID(getTitle(context), null, f.header(), null);
		if (channelID == null) {
			return;
		}
		String spacingScalar = context.getPopupPrompter().prompt("Enter a scalar for Spacing", "Normally between 0.8 and 1.2", null, true, null);
		if (spacingScalar == null) {
			return;
		}
		// The entry is parsed as a double, so non-numeric text throws NumberFormatException. The
		// same value scales both spacing and speed; for example, 1.1 lengthens spacings and raises
		// speeds by 10 percent.
		double scalar = Double.parseDouble(spacingScalar);
		RawTrafficDataPlusFilename newGCFile = load(context.getGCFileManager());
		if (newGCFile == null) {
			return;
		}
		ScaleChannelIVRData op = new ScaleChannelIVRData(channelID);
		op.spacings.scale = scalar;
		op.speed.scale = scalar;
		operateThenImport(context, newGCFile, op);
	}

}
