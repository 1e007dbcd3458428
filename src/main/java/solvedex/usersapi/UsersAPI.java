/*
 * Fetches users as plain JSON maps through the owner and maps each one onto a user object with one
 * shared converter. A single user comes from the user offset. A project team comes as a JSON
 * array, and its elements are converted in order.
 */
package solvedex.usersapi;

import solvedex.domod.SolveDexUser;
import solvedex.domod.SolveDexUserList;
import solvedex.domod.UserProfileKeyEnum;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UsersAPI extends UsersAndOrgsAPIClass
{
	public UsersAPI(UsersAndOrgs owner) {super(owner);}
	
	public SolveDexUser getUser(long userID) throws Exception
	{
		Map<String, Object> addressParams = new HashMap<>();
		addressParams.put("userid", userID);
		Map props = parent.getJSON("user", addressParams);
		return toSolveDexUser(props);
	}
	
	public SolveDexUserList getUsersInProject(long projectID) throws Exception
	{
		Map<String, Object> addressParams = new HashMap<>();
		addressParams.put("projectid", projectID);
		List users = parent.getJSONList("projectteam", addressParams);

		SolveDexUserList result = new SolveDexUserList();
		for (Object u : users)
		{
			// Each array element must be a JSON object, otherwise the cast throws.
			SolveDexUser user = toSolveDexUser((Map) u);
			result.add(user);
		}
		return result;
	}

	private SolveDexUser toSolveDexUser(Map json) 
	{
		SolveDexUser result = new SolveDexUser();
		// The ID is read through toString, so both a numeric value and a numeric string parse; a
		// missing id key throws NullPointerException and a non-numeric one throws
		// NumberFormatException.
		result.setUserID(Long.parseLong(json.get(UserProfileKeyEnum.id.name()).toString()));
		result.setFullname((String) json.get(UserProfileKeyEnum.firstname.name()), (String) json.get(UserProfileKeyEnum.lastname.name()));
		result.setEmail((String) json.get(UserProfileKeyEnum.email.name()));
		result.setPhoneMobile((String) json.get(UserProfileKeyEnum.phone1.name()));
		result.setPhoneOffice((String) json.get(UserProfileKeyEnum.phoneoffice.name()));
		result.setRegionOrCountryID((String) json.get(UserProfileKeyEnum.region.name()), (String) json.get(UserProfileKeyEnum.country.name()));
		result.orgID = Long.parseLong(json.get(UserProfileKeyEnum.orgid.name()).toString());
		return result;
	}
}
