/*
 * Extends a general user with sign-in state filled from a Properties map of profile fields and
 * role codes. The user counts as signed in exactly when its user ID is positive: the constructors
 * and signOut set the ID to 0, and setSignedIn takes it from the parsed roles. setSignedIn also
 * records online service IDs, app roles and project roles. AddressData holds postal lines and
 * reads and writes the country through the owning user.
 */
package solvedex.gcfreader;

import solvedex.domod.SolveDexUser;
import solvedex.domod.SolveDexUserOccupationEnum;
import solvedex.domod.SolveDexUserRoleEnum;
import solvedex.domod.OnlineServiceEnum;
import solvedex.domod.ProjectUserRole;
import solvedex.tomcat.SOLVEDEXAuthRealmRoles;
import solvedex.tomcat.SOLVEDEXAuthRealmRolesParser;

import java.util.Properties;

/**
 * Uses a SOLVEDEXAuthRealmRolesParser, which is Tomcat-specific.
 *
 */
public class GCFReaderApplicationUser extends SolveDexUser {

  private static final long serialVersionUID = 1L;

  public GCFReaderApplicationUserExperienceLevelEnum experienceLevel;
  public String sso_code;

  public GCFReaderApplicationUser() {
    this(null);
  }

  public GCFReaderApplicationUser(String email) {
    super(email);

    // New users start as "Unregistered User" with ID 0, so getIsSignedIn returns false until
    // setSignedIn assigns a positive ID.
    super.firstName = "Unregistered";
    super.lastName = "User";

    super.setUserID(0);

  }

  public void setSignedIn(Properties p){
    SOLVEDEXAuthRealmRoles roles = SOLVEDEXAuthRealmRolesParser.parse(p);
    super.firstName=(p.getProperty("firstname"));
    super.lastName=(p.getProperty("lastname"));
    super.prefs.jobtitle=(p.getProperty("title"));
    
    try{
      // valueOf throws for an unknown name and for a missing property (null). The exception is
      // swallowed, so occupation keeps its previous value.
      super.prefs.occupation = SolveDexUserOccupationEnum.valueOf(p.getProperty("occupation"));
    }catch(Exception e){}
    
    super.setPhoneMobile(p.getProperty("phone"));
    this.sso_code=(p.getProperty("code"));
    
    super.setUserID(roles.getUserID());
    super.orgID=(roles.getOrgID());
    super.setRegionOrCountryID(null, roles.getCountryID());
    
    super.prefs.setOccupation(roles.getOccupationID());
    
    //Grab social info
    for (OnlineServiceEnum sme : OnlineServiceEnum.values()) {
      // Every OnlineServiceEnum value gets an entry, which is null when the roles hold no social
      // role under that name.
      this.onlineServices.put(sme,getSocial(roles,sme.name()));
    }
    
    //App role codes have prefix
    for(SOLVEDEXAuthRealmRoles.GCAppRole appRole : roles.getAppRoles()){
      // App role values get a "_" prefix before lookup, so role value R is looked up as "_R".
      super.apps.put(appRole.getAppID(), SolveDexUserRoleEnum.fromRoleID("_"+appRole.role));
    }
    
    //Project role codes have a simple position
    for(SOLVEDEXAuthRealmRoles.GCProjectRole proj : roles.getProjectRoles()){
      // roleID is used as an index into ProjectUserRole.values(). A value outside 0 to count-1
      // throws ArrayIndexOutOfBoundsException and skips the remaining project roles.
      super.projects.put(proj.getProjectID(), ProjectUserRole.values()[proj.roleID]);
    }
  }
  
  private String getSocial(SOLVEDEXAuthRealmRoles roles,String ID) {
    SOLVEDEXAuthRealmRoles.GCSocialRole sr = roles.getSocialRole(ID);
    return sr!=null?sr.userID:null;
  }
  
  public final String getToken() {
    // Returns the "code" property stored by setSignedIn, or null before the first sign-in.
    return sso_code;
  }

  /**
   * Not signed in if userId unassigned.
   */
  public boolean getIsSignedIn() {
    // An ID of zero or below means the user is not signed in.
    return super.getUserID() > 0;
  }

  /**
   * Signs out by resetting the user ID.
   */
  public void signOut() {
    setUserID(0);
  }

  /**
   * Postal address of the user.
   **/

  public final AddressData address = new AddressData(this);

  public String getFullName() {
    StringBuilder result = new StringBuilder();
    if (this.firstName != null)
      result.append(firstName);

    if (this.lastName != null) {
      // The space is added only when both names are present. A first name alone or a last name
      // alone is returned without padding, and two nulls give "".
      if (result.length() > 0)
        result.append(' ');
      result.append(lastName);
    }
    return result.toString();
  }

  public static class AddressData {

    private final SolveDexUser user;
    public String line1, line2;
    public String city;
    public String zipCode;

    /**
     * The constructor is private, so an AddressData exists only as the address field of its user.
     */
    private AddressData(SolveDexUser user) {
      this.user = user;
    }

    public String getCountryID() {
      return user.getCountryID();
    }

    public void setCountryID(String value_2digit) {
      // Passes null for the region, so only the country is set.
      user.setRegionOrCountryID(null,value_2digit);
    }

  }

}
