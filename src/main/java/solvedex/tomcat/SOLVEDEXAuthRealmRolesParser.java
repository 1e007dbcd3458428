/*
 * Builds a roles object from a Properties set. The numeric properties "userid" and "orgid" are
 * required, because Long.parseLong throws NumberFormatException when either is missing or not a
 * number. Keys starting with "app.", "project." or "social." become roles, using the key suffix as
 * the ID and the property value as the role. The fixed keys country, region and occupation become
 * preference roles.
 */
package solvedex.tomcat;

import java.util.Enumeration;
import java.util.Properties;

public class SOLVEDEXAuthRealmRolesParser {
    public static SOLVEDEXAuthRealmRoles parse(Properties props) {
        long userID = Long.parseLong(props.getProperty("userid"));
        long orgID = Long.parseLong(props.getProperty("orgid"));
        SOLVEDEXAuthRealmRoles roles = new SOLVEDEXAuthRealmRoles(orgID,userID);
        // propertyNames also lists keys that come from the Properties defaults.
        Enumeration<?> names = props.propertyNames();
        while (names.hasMoreElements()) {
            String key = (String) names.nextElement();
            if (key.startsWith("app.")) {
                String appID = key.substring(4);
                String role = props.getProperty(key);
                roles.addAppRole(appID, role);
            } else if (key.startsWith("project.")) {
                String projectID = key.substring(8);
                String roleID = props.getProperty(key);
                // For "project.42=3" this adds project 42 with role 3; both parts must be numeric,
                // or parsing throws.
                roles.addProjectRole(Long.parseLong(projectID),Integer.parseInt(roleID));    
            } else if (key.startsWith("social.")) {
                String socialNetwork = key.substring(7);
                String socialName = props.getProperty(key);
                roles.addSocialRole(socialNetwork,socialName);
            }
        }
        
        // Each of these three preferences is added only when its property is present; other keys
        // that match no prefix are ignored.
        String country = props.getProperty("country");
        String region = props.getProperty("region");
        String occupation = props.getProperty("occupation");
        if (country != null)
            roles.addPreferenceRole("country", country);
        if (region != null)
            roles.addPreferenceRole("region", region);
        if (occupation != null)
            roles.addPreferenceRole("occupation", occupation);
        return roles;
    }
}
