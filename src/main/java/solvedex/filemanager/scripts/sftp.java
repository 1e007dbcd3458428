/*
 * Uploads one file to an SFTP server, retrying both the connection and the transfer a configured
 * number of times. doExec loads the SFTP implementation by class name through reflection and
 * resolves the file through relay.RelayInputParam. It builds credentials either from a credential
 * store or from a plain username and password, then connects and sends, closing the service in a
 * finally block. The context counters sftp_connections and sftp_files are incremented after the
 * connect and send steps, and the feedback callback can cancel before a connection attempt or
 * before sending.
 */
package solvedex.filemanager.scripts;

import com.vaultagemedia.io.json.JSONObjectFacade;

import solvedex.filemanager.GCSimpleSFTPService;
import solvedex.filemanager.scripts.GCFMExecutable.CommandCallback;
import solvedex.security.GCCredentials;
import solvedex.security.GCCredentialsSimpleImpl;

import java.io.File;
import java.io.IOException;
import java.util.function.DoublePredicate;

public class sftp extends GCFMScriptedCommand {

	public sftp(){
		setDescription(true, false, "Send a file to an SFTP service");
	}

	@Override
	public void setTypicalParams(TypicalParams result) {
		result.group = CommandGroup.webservice;
		result.addPath("filename", "File to send. This can be a URL or a file on local disk");
		result.addURL("address", "Address to connect to");
		result.addInt("port", "Port to connect to. Default is 22");
		result.add("username", "Username. Optional if credstore is not set").setOptional();
		result.add("password", "Password. Optional if credstore is not set").setOptional();
		result.add("credstoreid", "Credentials store ID. This refers to a storage where the username and password are kept").isOptional();
		result.add("destination", "Server destination path. This will be created if it does not exist").setOptional();
		result.add("connectionattempts", "Number of connection attempts").setOptional(1);
		result.add("connectiondelay", "Time between connection attempts in MSecs").setOptional(60000);
	}

	@Override
	protected Object doExec(GCFMScriptedCommandContext context, JSONObjectFacade params) throws Exception {
		// The class is loaded reflectively through its public no-argument constructor, so a
		// missing class fails here, before any parameter is checked.
		GCSimpleSFTPService post = (GCSimpleSFTPService) Class.forName("solvedex.filemanager.sftp.PostToSFTP").getConstructor().newInstance();

		final String filename = context.substituteString(params, "filename");
		if(filename == null) {
			throwException("You must specify the filename");
			}
		// timeout defaults to 30 seconds and is used only when resolving the input file.
		final int timeoutSec = context.substituteInt(params, "timeout", 30);
		relay.RelayInputParam input = new relay.RelayInputParam(filename, timeoutSec);
		final File infile = input.getFile(this.getID(), context);
		// A null or nonexistent file ends the command with an IOException before any connection is
		// made.
		if(infile == null || infile.exists() == false) {
			throw new IOException("File does not exist "+filename);
		}
		
		final GCCredentials creds = getGCCredentials(this, context, params);
		
		final String address = context.substituteString(params.getString("address"));
		if(address == null) {
			throwException("You must specify the sftp address");
			}
		
		// port is read without substitution and defaults to 22.
		final int port = params.getInt("port", 22);
		
		final String destDir = context.substituteString(params.getString("destination"));
		
		final boolean showProgress = params.getBoolean("showprogress", true);
		
		final int attempts = params.getInt("connectionattempts", 1);
		// With the defaults, one attempt is made, and the 60000 ms delay applies only after a
		// failed attempt.
		final long timeBetweenAttempts = params.getLong("connectiondelay", 60000);
		
		
		try
			{
			smartConnect(creds, address, port, post, attempts, timeBetweenAttempts, context.getCallback());
			int count = context.getCounter("sftp_connections").inc();
			// A false answer returns here, after sftp_connections has been incremented; the
			// finally block still closes the service.
			boolean cont = context.uiService.getCommandCallback().getFeedback().test("Connected "+count+". Sending "+infile.getName()+" to "+destDir);
			if(cont == false) { return null; }
			
			DoublePredicate progress = null;
			// With showprogress false, a null progress predicate is passed to send.
			if( showProgress )
				progress = context.uiService.getCommandCallback().getProgress();
			smartSend(post, infile, destDir, attempts, timeBetweenAttempts, progress);
			context.getCounter("sftp_files").inc();
			}
		finally
			{
			post.close();
			}
		
		return null;
	}


	/**
	 * A credstoreid takes precedence; otherwise username and password are read straight from
	 * params. In both cases the resulting id, which smartConnect uses as the login name, must be
	 * non-null.
	 */
	protected static GCCredentials getGCCredentials(GCFMScriptedCommand caller, GCFMScriptedCommandContext context, JSONObjectFacade params) throws Exception {
		GCCredentials creds = null;
		String credstoreid = params.getString("credstoreid");
		if(credstoreid != null)
			{
			// The store's value is cast to GCCredentials, and a null value is reported together
			// with the store id.
			creds = (GCCredentials) context.uiService.getCredentialsStore(credstoreid).get();
			if(creds == null) {
				throwException("Credentials store not found: "+credstoreid);
			}
			}
		else
			{
			creds = new GCCredentialsSimpleImpl(credstoreid, params.getString("username"), params.getString("password"));
			}
		
		if(creds.getId() == null) {
			throwException("You must specify the username");
			}
		
		return creds;
	}


	private void smartConnect(GCCredentials creds, String address, int port
			, GCSimpleSFTPService post, int attempts, long timeBetweenAttempts, CommandCallback callback) throws Exception
		{
		Exception err = null;
		for(int i=0; i<attempts; i++)
			{
			// Attempt numbers shown to the user start at 1. A false answer returns without
			// connecting and without an error.
			boolean cont = callback.getFeedback().test("Attempt ["+(i+1)+"] to sign into "+creds.getId()+"@"+address+":"+port);
			if(cont == false) { return; }
			
			try {
				post.connect(address, port, creds.getId(), creds.getPassword());
				return;
				}
			catch(Exception e)
				{
				err = e;
				// The delay also follows the final failed attempt. For example, 3 failing attempts
				// with a 60000 ms delay wait about three minutes before the last error is thrown.
				Thread.sleep(timeBetweenAttempts);
				}
			}
		// Only the last exception is rethrown. With zero attempts nothing is tried and nothing is
		// thrown.
		if(err != null)
			throw err;
		}
	
	/**
	 * Same retry pattern as smartConnect, but without feedback checks; each retry calls send again
	 * from the start.
	 */
	private void smartSend(GCSimpleSFTPService post, final File infile, final String destDir, int attempts, long timeBetweenAttempts, DoublePredicate callback) throws Exception
		{
		Exception err = null;
		for(int i=0; i<attempts; i++)
			{
			try {
				post.send(infile, destDir, callback);
				return;
				}
			catch(Exception e)
				{
				err = e;
				Thread.sleep(timeBetweenAttempts);
				}
			}
		if(err != null)
			throw err;
		}
	
	
}
