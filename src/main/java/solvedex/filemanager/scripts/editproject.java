/*
 * Updates the current project's details from the parameters, keeping the current value for any
 * parameter left out, and then makes the returned project current. String values are read through
 * getParam and numbers through defaulted getters. The local settings are changed in place and
 * passed as properties to the engine's editProject.
 */
package solvedex.filemanager.scripts;

import com.vaultagemedia.io.json.JSONObjectFacade;

import solvedex.domod.SolveDexProject;
import solvedex.domod.WKProjectStatusEnum;
import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.project.PsSingleProject;
import solvedex.traffic.formats.LatLongCoordinate;

public class editproject extends GCFMScriptedCommand
{
	public void setTypicalParams(TypicalParams result)
	{
		result.group = CommandGroup.project;
		result.add("title"); 
		result.add("description"); 
		result.addDouble("latitude","Latitude of the center"); 
		result.addDouble("longitude","Longitude of the center"); 
		result.addDouble("radiuskm","Estimated effective radius of the project"); 
		result.add("client","Client name"); 
		result.add("clientprojectid"); 
		result.add("clientemail"); 
		result.add("myprojectid"); 
		result.add("status","Project status"); 
		result.addPath("srcdatadir","Source data directory - local setting"); 
		result.addPath("supplychainid","Supply chain ID - local setting"); 
		result.addPath("scriptcommand","Script command - local setting"); 	
    }

	/**
	 * Only an absent key gives the default; a key that is present always goes through
	 * substitution, even with an empty value.
	 */
	private String getParam(String paramName, GCFMScriptedCommandContext context,
			JSONObjectFacade allParams, String defaultValue)
	{
		if (allParams.keySet().contains(paramName))
			return context.substituteString(allParams,paramName);
		return defaultValue;
	}

	public Object doExec(GCFMScriptedCommandContext context,
			JSONObjectFacade params) throws Exception
    {
		GCFileManagerCurrentProject fmcp = context.getCurrentProject();
		
		// local settings
		GCFileManagerCurrentProject.ProjectLocalSettings localSettings = fmcp.getLocalSettings();
		
		// others
		SolveDexProject current = fmcp.getPs().info();
		String title = getParam("title", context, params, current.getName());
		String description = getParam("description", context, params, current.getDescription());
		// The date sent is the time of this edit, not a parameter.
		long date = System.currentTimeMillis();
		LatLongCoordinate latLng = new LatLongCoordinate();
		latLng.setLatLng(
				params.getDouble("latitude", current.coordinate.getLatitude()),
				params.getDouble("longitude",current.coordinate.getLongitude()));
		double radiusKm = params.getDouble("radiuskm", current.radiusKm);
		String clientName = getParam("client", context, params, current.client.getName());
		long clientOrgID_FIXME = 0;
		String clientProjectID = getParam("clientprojectid", context, params, current.client.projectID);
		String myProjectID = getParam("myprojectid", context, params, current.supplier.projectID);
		String clientEmail = getParam("clientemail", context, params, current.client.email);
		WKProjectStatusEnum status = null;
		// If converting the given or current status name throws, the exception is swallowed and
		// status stays null.
		try
		{
			status = WKProjectStatusEnum.fromName(
					getParam("status", context, params,
							current.getStatus()));
		}
		catch (Exception e){}		
		
		// local settings
		localSettings.sourceDir = context.substituteString(params, "srcdatadir", localSettings.sourceDir);
		localSettings.supplyChainID = context.substituteString(params, "supplychainid", localSettings.supplyChainID);
		localSettings.scriptCommand = context.substituteString(params, "scriptcommand", localSettings.scriptCommand);
		
		PsSingleProject ps = context.getEngine().editProject(
				current.getGCProjectID(),
				title,
				description,
				date,
				myProjectID,
				latLng,
				radiusKm,
				clientName,
				clientOrgID_FIXME,
				clientProjectID,
				clientEmail,
				status,
				localSettings.toProperties());
		
		// Making the result current means later commands in the same context see the edited
		// project.
		context.setCurrentProject(ps);
		return ps;
    }
}
