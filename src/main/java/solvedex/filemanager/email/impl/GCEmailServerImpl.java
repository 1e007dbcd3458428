/*
 * Supplies the mail service with a receiver that saves into a given directory and a sender that
 * mails a message, both built on the inherited context.
 */
package solvedex.filemanager.email.impl;

import solvedex.filemanager.GCSimpleEmailService;
import solvedex.filemanager.email.GCEmailMessage;

import java.io.File;
import java.util.function.Consumer;

public class GCEmailServerImpl extends GCSimpleEmailService 
{
	@Override
	public Consumer<File> newReceiver() throws Exception 
	{
		return new GCEMailServer_Receive(context);
	}

	@Override
	public Consumer<GCEmailMessage> newSender() throws Exception 
	{
		return new GCEmailServer_Send(context);
	}
}
