/*
 * Rewrites the selected file's time zone meaning to UTC and replaces the file in its project. The
 * action is offered only when the header's time zone field is set and its GK section matches one
 * fixed identifier.
 */
package solvedex.filemanager.uiactions;

import solvedex.filemanager.FilesTableRowWrapper_File;
import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.filemanager.UIState_FileSelectionManager;
import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.TimeZoneMeaning;

import java.io.File;

public class fixtimezone extends AbstractUIAction {

	public fixtimezone() {
		super("Fix timezone", null, null);
	}

	@Override
	public boolean isDisabled(FilesTableRowWrapper_File f, UIActionContext context) {
		boolean matches = f.header().S.SZ.isSet() && f.header().GK.match("cde4b028-f8a7-363d-9bd6-c83ba2c2d62f");
		return !matches;
	}

	@Override
	public void exec(FilesTableRowWrapper_File f, UIActionContext context) throws Exception {
		File src = UIState_FileSelectionManager.getFileSrc(f);
		if (src == null) {
			return;
		}
		RawTrafficData data = RawTrafficDataFileTXTDecoder.loadFromFile(src, true);
		// Only the zone meaning changes here; the zone value already in the header is kept.
		data.header.S.SZ.meaning = TimeZoneMeaning.utc;

		GCFileManagerCurrentProject currentProject = f.getCurrentProject();
		currentProject.replaceFile(src, data, true);
	}

}
