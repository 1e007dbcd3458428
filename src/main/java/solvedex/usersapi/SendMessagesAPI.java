/*
 * Message-sending calls for the owner, reached through its sendMessages field and the shared base
 * class.
 */
package solvedex.usersapi;

public class SendMessagesAPI extends UsersAndOrgsAPIClass
{
	public SendMessagesAPI(UsersAndOrgs owner) {super(owner);}

	
	public long sendToPubSub(String appID, String appActionID, String appObjectID, long senderID, String body) throws Exception
	{
		return -1;
	}
	
}
