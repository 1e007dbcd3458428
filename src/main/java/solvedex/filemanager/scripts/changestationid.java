/*
 * Script command that renames a station in the current project. It takes the old station ID or
 * filename and the new ID as inline parameters, then flags the file list for reload so the rename
 * shows.
 */
package solvedex.filemanager.scripts;

import com.vaultagemedia.io.json.JSONObjectFacade;

public class changestationid extends GCFMScriptedCommand {

	public changestationid() {
	}
	
	@Override
	public void setTypicalParams(TypicalParams result) {
		result.group = CommandGroup.project;
		
		result
		.add("oldid").setComment("The old station ID or filename");
		result
		.add("newid").setComment("The new station ID");

		result.inlineParams.add("oldid", "newid");
	}

	@Override
	public Object doExec(GCFMScriptedCommandContext context, JSONObjectFacade params) throws Exception {		
		context.getCurrentProject().changeStationID(params.getString("oldid"), params.getString("newid"));
		
		context.setFlag_ReloadFiles();
		
		return null;
	}

}
