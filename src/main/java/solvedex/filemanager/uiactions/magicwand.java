/*
 * Opens the congested-vehicle magic wand window for the selected file. The action requires axle
 * spacings plus the vehicle class and qc fields in the header.
 */
package solvedex.filemanager.uiactions;

import solvedex.filemanager.FilesTableRowWrapper_File;
import solvedex.traffic.formats.AxleFieldsEnum;
import solvedex.traffic.formats.VehicleFieldsEnum;

import java.io.File;

public class magicwand extends AbstractUIAction {

	public magicwand() {
		super(null, "vehiclemagicwand.title", null);
	}

	@Override
	public boolean isDisabled(FilesTableRowWrapper_File f, UIActionContext context) {
		if (!f.header().VA.contains(AxleFieldsEnum.aspace)) {
			return true;
		}
		if (!f.header().VV.contains(VehicleFieldsEnum.vclass)) {
			return true;
		}
		if (!f.header().VV.contains(VehicleFieldsEnum.qc)) {
			return true;
		}
		// A file that is still recording is excluded even when all the required fields are
		// present.
		if (f.header().T.TF.isRecording()) {
			return true;
		}
		return false;
	}

	@Override
	public void exec(FilesTableRowWrapper_File f, UIActionContext context) throws Exception {
		File src = context.getGCFileManager().getUIState().fileSelectionManager.getFileSrc();
		context.getPopupWindows().showCongestedVehicleRecMagicWand(src);
	}

}
