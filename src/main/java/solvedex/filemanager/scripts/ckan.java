/*
 * Uploads a CSV file to a CKAN data store. The 'filename' parameter, which may be a URL or a local
 * path, is resolved through a relay input into a local File. The API key comes from a credentials
 * store, and the address is either given directly or, when 'DEFAULT' is passed, read from the
 * engine's CKAN configuration. PostToCKAN then sends the file to the package with progress
 * reported to the UI, and it is closed in finally even if sending fails.
 */
package solvedex.filemanager.scripts;

import com.vaultagemedia.io.json.JSONObjectFacade;

import solvedex.filemanager.ckan.PostToCKAN;
import solvedex.security.GCCredentials;

import java.io.File;
import java.io.IOException;

public class ckan extends GCFMScriptedCommand {

	public ckan() {
		super.setDescription(false, false, "Send a CSV file to a CKAN data store");
	}
	
	@Override
	public void setTypicalParams(TypicalParams result) {
		result.group = CommandGroup.webservice;
				
		result
		.addPath("filename", "File to send. This can be a URL or a file on local disk");
		result
		.addURL("address", "Address where the CKAN API is listening. E.g. http://your-ckan-server/api. Enter 'DEFAULT' to use the address inside ckan.properties configuration");
		result
		.add("credstoreid", "Credentials store ID. This refers to a storage where the API Key is kept");
		result
		.add("package_id", "Server destination path");
	}

	@SuppressWarnings("resource")
	@Override
	protected Object doExec(GCFMScriptedCommandContext context, JSONObjectFacade params) throws Exception {		
		String filename = context.substituteString(params, "filename");
		if(filename == null){
			throwException("You must specify the filename");
		}
		// Only the extension is checked, ignoring case, so 'DATA.CSV' passes; the contents are not
		// inspected here.
		if(!filename.toLowerCase().endsWith(".csv")){
			throwException("File must be CSV");
		}
		// 'timeout' is not declared among the typical params but is still read, and it defaults to
		// 30 seconds when absent.
		int timeoutSec = context.substituteInt(params, "timeout", 30);
		relay.RelayInputParam input = new relay.RelayInputParam(filename, timeoutSec);
		File infile = input.getFile(getID(), context);
		if(infile == null || !infile.exists()){
			throw new IOException("File does not exist " + filename);
		}		
		String credstoreid = params.getString("credstoreid");
		if(credstoreid == null){
			throwException("You must specify the credstoreid");
		}
		GCCredentials creds = context.uiService.getCredentialsStore(credstoreid).get();
		String address = context.substituteString(params.getString("address"));
		if(address == null){
			throwException("You must specify the address");
		}
		// 'DEFAULT' is matched ignoring case, so 'default' also falls back to the configured
		// address.
		if(address.equalsIgnoreCase("DEFAULT")){
			address = context.getEngine().config.getCKAN().address;
			if(address == null){
				throwException("You must specify ckan.address in your ckan.properties configuration file");
			}
		}
		String package_id = context.substituteString(params.getString("package_id"));
		
		// The stored password is what gets passed as the API key.
		PostToCKAN post = new PostToCKAN(address, creds.getPassword(), context.getEngine().createHttpUtils());
		try{
			context.getCallback().getFeedback().test("Signing into " + address + " using " + creds.getStoreID());
			
			context.getCallback().getFeedback().test("Sending " + infile.getName() + " to " + package_id);
			
			post.send(infile, package_id, context.uiService.getCommandCallback().getProgress());
		}finally{
			post.close();
		}
		return null;
	}

}
