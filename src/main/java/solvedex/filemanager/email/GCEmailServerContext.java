/*
 * Groups the settings for one mail account: a receive block and a send block share host, port,
 * credentials and protocol, and log and progress callbacks come from the callback factory.
 */
package solvedex.filemanager.email;

import solvedex.filemanager.GCFMCallbackFactory;

import java.util.function.DoublePredicate;
import java.util.function.Predicate;

public class GCEmailServerContext 
{
	public final GCEmailServerContext_Receive receive=new GCEmailServerContext_Receive();
	public final GCEmailServerContext_Send send=new GCEmailServerContext_Send();
	
	public Predicate<Object> log=GCFMCallbackFactory.newLocalConsumer();
	public DoublePredicate progress=GCFMCallbackFactory.newDubugPredicateDouble();
	
	public static class GCEmailServerContext_Server
	{
		public String host;
		public int port;
		public String user;
		public String password;
		public String protocol;
	}
	
	public static class GCEmailServerContext_Receive extends GCEmailServerContext_Server
	{
		public String folder;
		
		/**
		 * Receiving defaults to the imap protocol and the INBOX folder, with no host set.
		 */
		GCEmailServerContext_Receive()
		{
			this.host=null;
			this.protocol="imap";
			this.folder="INBOX";
		}
		/**
		 * Year, month (January is 1) and day that pick messages by sent date; a year of 0 turns
		 * the date filter off.
		 */
		public final int[] yyyyMMdd=new int[3];
		public int timeZoneOffsetMins;
	}
	
	public static class GCEmailServerContext_Send extends GCEmailServerContext_Server
	{
		GCEmailServerContext_Send()
		{
			// The sender only sets an explicit SMTP port when this is above zero.
			this.port=25;
		}
	}
}
