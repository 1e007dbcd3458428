/*
 * Builds public URLs, mostly by appending fixed path segments and IDs to a base URL that is read
 * from a supplier on each call.
 */
package solvedex.usersapi;

import java.util.function.Supplier;

/**
 * A utility class for producing public links to resources.
 */
public class PublicLinks
{
	private Supplier<String> url;
	
	PublicLinks(Supplier<String> url)
	{
		this.url = url;
	}
	
	/**
	 * Returns a link to a project's tracked item.
	 */
	public String getTrackedItem(long projectID, String ID) 
	{
		// For projectID 5 and ID abc, the link ends in /a/5/abc.
		return url.get() + "/a/" + projectID + "/" + ID;
	}

	public String getUserPublicPhoto(long userID)
	{
		return url.get() + "/publicshared/user/" + userID + "/img";
	}
	public String getUserPublicProfile(long userID)
	{
		return url.get() + "/publicshared/user/" + userID + "/profile";
	}

	public String getOrgPublicPhoto(long orgID)
	{
		return url.get() + "/publicshared/org/" + orgID + "/img";
	}

	public String getOrgPublicProfile(long orgID)
	{
		return url.get() + "/publicshared/org/" + orgID + "/profile";
	}
	
	public String getAppOffset(String appID) 
	{
		return url.get() + "/apps/" + appID;
	}
	public String getAppOffsetLocal(String appID) 
	{
		// Ignores the supplier and returns a host-relative path under /crm.
		return "/crm/apps/" + appID; 
	}

}
