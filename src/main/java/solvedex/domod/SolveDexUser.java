package solvedex.domod;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A user of the platform, with the organisation, applications and projects the user belongs to.
 */
public class SolveDexUser implements Serializable {
	private static final long serialVersionUID = 1L;

	private long userID;
	private String email;
	public String firstName, lastName;
	private String phoneMobile, phoneOffice;
	private String regionID, countryID;

	public long orgID;
	public SolveDexOrganization org;

	public final UserPrefs prefs = new UserPrefs();
	public final Map<OnlineServiceEnum, String> onlineServices = new HashMap<>();
	public final Map<String, SolveDexUserRoleEnum> apps = new HashMap<>();
	public final Map<Long, ProjectUserRole> projects = new HashMap<>();

	public SolveDexUser() {
		this(null);
	}

	public SolveDexUser(String email) {
		this.email = email;
	}

	public long getUserID() { return userID; }
	public void setUserID(long value) { userID = value; }

	public String getEmail() { return email; }
	public void setEmail(String value) { email = value; }

	public long getOrgID() { return orgID; }

	public void setFullname(String first, String last) {
		firstName = first;
		lastName = last;
	}

	/**
	 * First and last name joined by a space, or null when neither is known.
	 */
	public String getName() {
		if (firstName == null) return lastName;
		return lastName == null ? firstName : firstName + " " + lastName;
	}

	public String getPhoneMobile() { return phoneMobile; }
	public void setPhoneMobile(String value) { phoneMobile = value; }

	public String getPhoneOffice() { return phoneOffice; }
	public void setPhoneOffice(String value) { phoneOffice = value; }

	public String getRegionID() { return regionID; }
	public String getCountryID() { return countryID; }

	/**
	 * Sets both; a region ID is specific to its country.
	 */
	public void setRegionOrCountryID(String region, String country) {
		regionID = region;
		countryID = country;
	}

	public static class UserPrefs implements Serializable {
		private static final long serialVersionUID = 1L;
		public String jobtitle;
		public SolveDexUserOccupationEnum occupation;

		/**
		 * An unknown or null ID leaves the occupation unchanged.
		 */
		public void setOccupation(String occupationID) {
			SolveDexUserOccupationEnum o = SolveDexUserOccupationEnum.fromID(occupationID);
			if (o != null) occupation = o;
		}
	}

	@Override
	public String toString() {
		return getName() != null ? getName() : email;
	}
}
