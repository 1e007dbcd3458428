/*
 * No-op script command in the internal group: a script line naming it does nothing and returns
 * null, and it has no description or parameters.
 */
package solvedex.filemanager.scripts;

import com.vaultagemedia.io.json.JSONObjectFacade;

public class comment extends GCFMScriptedCommand {

	public comment() {
		super.setDescription(true, false, null);
	}
	
	@Override
	public void setTypicalParams(TypicalParams result) {
		result.group = CommandGroup.internal;
		//nothing
	}

	@Override
	public Object doExec(GCFMScriptedCommandContext context, JSONObjectFacade params) throws Exception {
		//nothing
		return null;
	}

}
