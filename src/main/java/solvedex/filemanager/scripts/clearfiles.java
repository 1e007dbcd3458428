/*
 * Deletes all data of the current project through the engine, flags the file list for reload, and
 * returns the engine's integer result from clearData.
 */
package solvedex.filemanager.scripts;

import com.vaultagemedia.io.json.JSONObjectFacade;

public class clearfiles extends GCFMScriptedCommand {

	public clearfiles() {
		super.setDescription(true, true, "Clears all files in the project");
	}

	@Override
	public void setTypicalParams(TypicalParams result) {
		result.group = CommandGroup.project;
		//no params necessary
	}

	@Override
	protected Object doExec(GCFMScriptedCommandContext context, JSONObjectFacade params) throws Exception {
		int result = context.getEngine().clearData(context.getCurrentProject().getID());
		context.setFlag_ReloadFiles();
		return result;
	}

}
