/*
 * Imports one month of data for a station from a URL built from the configured traffic service
 * plus the year and month. The import goes through the UI's file import helper, which refreshes
 * the file list afterwards.
 */
package solvedex.filemanager.scripts;

import com.vaultagemedia.io.json.JSONObjectFacade;

public class gctrafficwimqc extends GCFMScriptedCommand {	
	
	public gctrafficwimqc(){}

	@Override
	public Object doExec(GCFMScriptedCommandContext context, JSONObjectFacade params) throws Exception {				
		String countryCode = params.getString("country");
		String serviceCode = params.getString("serviceid");
		String stationid = context.substituteString(params, "stationid");
		int year = context.substituteInt(params, "year");
		int month = context.substituteInt(params, "month");
		// Year and month are appended as plain integers, so month 7 becomes "/7", not "/07".
		String uri = context.getEngine().config.getGCTraffic().getUrl(countryCode, serviceCode, stationid)+"/"+year+"/"+month;
		boolean refreshFileList = true;
		return context.uiService.createFileImportHelper().importOneGCFUri(uri, refreshFileList);		
	}

	@Override
	public void setTypicalParams(TypicalParams result) {
		result.group = CommandGroup.project;
		result.add("country");
		result.add("serviceid");		
		result.add("stationid");
		result.addInt("year", "Year");
		result.addInt("month", "Month");
	} 	
}
