/*
 * Reclassifies a file's vehicles from their lengths using a factor file stored per station, writes
 * the result as a new file, reloads the list and selects that new file. The factor store is keyed
 * by this action's name together with the station ID in upper case. The action is disabled when no
 * matching factor file exists.
 */
package solvedex.filemanager.uiactions;

import solvedex.filemanager.FilesTableRowWrapper_File;
import solvedex.filemanager.scripts.convertlengthtovclass;
import solvedex.traffic.formats.RawTrafficDataFilename;

import java.io.File;

/**
 * Reclassify TC using Length Factors
 */
public class lengthtovclass extends AbstractUIAction {

	public lengthtovclass() {
		super("Reclassify TC using Length Factors", null, null);
	}

	private final String lengthtovclass_id() {
		return name();
	}

	@Override
	public boolean isDisabled(FilesTableRowWrapper_File f, UIActionContext context) {
		boolean hasFactorFile = context.getEngine().config.getSystemFactorStore().hasFile(lengthtovclass_id(), f.getStationIDUpperCase());
		return !hasFactorFile;
	}

	@Override
	public void exec(FilesTableRowWrapper_File f, UIActionContext context) throws Exception {
		File src = context.getGCFileManager().getUIState().fileSelectionManager.getFileSrc();
		if (src == null) {
			return;
		}
		File newGCFile = convertlengthtovclass.FactorMethodEnum.lengthtovclass.compute(src, 10000, context.getEngine());
		context.getGCFileManager().reloadFiles(true, false);
		context.parentController().selectFile( new RawTrafficDataFilename( newGCFile.getName() ) );
	}

}
