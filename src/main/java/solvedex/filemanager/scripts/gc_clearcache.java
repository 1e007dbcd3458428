/*
 * Asks a remote service to clear its cache, for one station when a station ID is given, and
 * returns the "files" value from the JSON reply. The command always requires sign-in.
 */
package solvedex.filemanager.scripts;

import com.vaultagemedia.io.json.JSONObjectFacade;

import solvedex.gcfreader.Downloader;

import java.util.HashMap;
import java.util.Map;

public class gc_clearcache extends GCFMScriptedCommand {
	public gc_clearcache(){super.setDescription(false, false, "Clears a CountServer cache");}
	@Override
	public boolean contextNeedsSignin(GCFMScriptedCommandContext context, JSONObjectFacade params) {
		return true;
	}
	@Override
	public void setTypicalParams(TypicalParams result) {
		result.group = CommandGroup.webservice;
		result.addURL("serviceurl", "URL to the service"); 
		result.add("stationid", "Station ID").setOptional();
		result.addInt("timeout","Read timeout in seconds").setOptional(Integer.valueOf(120));	
		result.inlineParams.add("serviceurl").add("stationid");	
	}
	@Override
	public Object doExec(GCFMScriptedCommandContext context, JSONObjectFacade params) throws Exception {				
		String serviceurl = context.substituteString(params, "serviceurl");
		String urlAddress = serviceurl + "/exportexec.jsp";
		// The timeout defaults to 120 seconds when the parameter is absent.
		int timeoutSecs = params.getInt("timeout", 120);
		String stationID = params.getString("stationid");
		HashMap<String,String> queryParams = new HashMap<String,String>();
		queryParams.put("source", "json");
		queryParams.put("wid", "gc_clearcache");
		if (stationID!=null) queryParams.put("stationid",stationID);		
		Downloader dl = context.newDownloader();
		// The request always names the gc_clearcache operation and asks for a JSON reply.
		Map response = dl.getJSONObject(urlAddress,queryParams,timeoutSecs);
		Object result = response.get("files");
		// A reply without "files" is passed to the error interpreter; if that does not throw, null
		// is returned.
		if (result==null) {
			context.getErrorInterpreter().assessAndThrowTSError(response);
		}
		return result;
	}
}
