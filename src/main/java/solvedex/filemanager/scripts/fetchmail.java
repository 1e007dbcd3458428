/*
 * Fetches email from a mail server into the command's temp directory. doExec resolves the
 * credentials, address and folder from the parameters, and the static doExec fills a
 * GCEmailServerContext from them with the configured incoming host as a fallback. It then loads
 * the server implementation by class name, initializes it with that context and hands the temp
 * directory to its receiver. Log and progress callbacks are passed through to the context.
 */
package solvedex.filemanager.scripts;

import com.vaultagemedia.io.json.JSONObjectFacade;

import solvedex.filemanager.GCSimpleEmailService;
import solvedex.filemanager.email.GCEmailServerContext;
import solvedex.gcfreader.config.GCEmailConfig;
import solvedex.security.GCCredentials;

import java.io.File;
import java.util.function.DoublePredicate;
import java.util.function.Predicate;

public class fetchmail extends GCFMScriptedCommand {
	
	public fetchmail(){}

	@Override
	public void setTypicalParams(TypicalParams result) {
		result.group = CommandGroup.webservice;
		result.addURL("address", "Address to connect to"); 
		result.add("username", "Username. Optional if credstore is not set").setOptional();		
		result.add("password", "Password. Optional if credstore is not set").setOptional();		
		result.add("credstoreid", "Credentials store ID. This refers to a storage where the username and password are kept").isOptional();
		result.add("folder", "Folder to find emails in"); // Not optional
		result.inlineParams.add("address").add("credstoreid").add("folder");
	}

	@Override
	protected Object doExec(GCFMScriptedCommandContext context, JSONObjectFacade params) throws Exception {
		// The array starts all zeros and the offset at zero, and both are copied into the receive
		// context unchanged.
		int[] yyyyMMdd_FIXME_jan1Returns1    = new int[3];
		int timeZoneOffsetMins = 0;
		fetchmail.doExec(context.getEngine().config.getEmailService(),
				sftp.getGCCredentials(this,context, params),
				context.substituteString(params.getString("address")),
				params.getString("folder"),				
				yyyyMMdd_FIXME_jan1Returns1,timeZoneOffsetMins,
				context.getTempDir(),
				context.getCallback().getFeedback(), 
				context.getCallback().getProgress() 
				); 
		return null;
	}
	
	public static void doExec(GCEmailConfig emailConfig, GCCredentials creds, String host, String folder, int[] yyyyMMdd_FIXME_jan1Returns1, int timeZoneOffsetMins, File tempDir, Predicate<Object> log, DoublePredicate progress) throws Exception {
		GCEmailServerContext emailContext = new GCEmailServerContext();
		emailContext.receive.user = creds.getId();
		emailContext.receive.password = creds.getPassword();
		emailContext.receive.host=host;		
		// An explicit address wins; otherwise the email config's incoming host is used, and with
		// neither the command fails.
		if (emailContext.receive.host==null) emailContext.receive.host=emailConfig.incomingHost;
		if (emailContext.receive.host==null) throwException("You must specify the email address either as a parameter or in the email config file");			
		// A null folder leaves the context's own folder value in place.
		if (folder!=null) emailContext.receive.folder = folder; 
		if (yyyyMMdd_FIXME_jan1Returns1!=null) {
			emailContext.receive.yyyyMMdd[0]=yyyyMMdd_FIXME_jan1Returns1[0];
			emailContext.receive.yyyyMMdd[1]=yyyyMMdd_FIXME_jan1Returns1[1];
			emailContext.receive.yyyyMMdd[2]=yyyyMMdd_FIXME_jan1Returns1[2];
			emailContext.receive.timeZoneOffsetMins = timeZoneOffsetMins;
		}
		emailContext.log = log; 
		emailContext.progress = progress;
		// The implementation is instantiated by reflection, so it must exist at runtime and have a
		// public no-argument constructor.
		GCSimpleEmailService email = (GCSimpleEmailService) (Class.forName("solvedex.filemanager.email.impl.GCEmailServerImpl").newInstance());
		email.init(emailContext);
		email.newReceiver().accept(tempDir);
	}
}
