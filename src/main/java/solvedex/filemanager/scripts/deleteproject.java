/*
 * Deletes the project with the numeric projectid parameter through the UI service and returns
 * null; the command sits in the project group.
 */
package solvedex.filemanager.scripts;

import com.vaultagemedia.io.json.JSONObjectFacade;

public class deleteproject extends GCFMScriptedCommand
{
	public deleteproject()
	{
		super.setDescription(true, false, null);
	}

	protected Object doExec(GCFMScriptedCommandContext context,
			JSONObjectFacade params) throws Exception
    {		
		long projectID = params.getLong("projectid");
		context.uiService.deleteProject(projectID);		
		return null;
    }

	public void setTypicalParams(TypicalParams result)
	{
		result.group = CommandGroup.project;
		result.addLong("projectid","Project ID");
	}
}
