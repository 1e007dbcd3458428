/*
 * Holds one user's organisation ID, user ID and four groups of roles, and converts between that
 * object and a flat list of underscore-joined role strings. App roles are kept in a list in
 * insertion order, so duplicates accumulate. Project roles are keyed by project ID, social roles
 * by network name and preference roles by preference name, so a later entry with the same key
 * replaces the earlier one. The String[] constructor parses the strings that asArray produces, and
 * the nested role classes supply those strings through toString. Everything is Serializable, so
 * the whole set can be stored or sent as one object.
 */
package solvedex.tomcat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SOLVEDEXAuthRealmRoles implements Serializable  {
    private static final long serialVersionUID = 1L;
    
    private long orgID;
    private long userID;
    private ArrayList<GCAppRole> apps;
    private HashMap<Long,GCProjectRole> projects;
    private HashMap<String,GCSocialRole> socials;
    private HashMap<String,GCPreferenceRole> prefs;
    
    public SOLVEDEXAuthRealmRoles() {
        // Both IDs start at zero until set, and all four role groups start empty.
        this(0,0);
    }
    
    public SOLVEDEXAuthRealmRoles(long orgID, long userID) {
        apps = new ArrayList<>();
        projects = new HashMap<>();
        socials = new HashMap<>();
        prefs = new HashMap<>();
        
        this.orgID = orgID;
        this.userID = userID;
    }
        
    public SOLVEDEXAuthRealmRoles(String[] roles) {
        apps = new ArrayList<>();
        projects = new HashMap<>();
        socials = new HashMap<>();
        prefs = new HashMap<>();
        
        for (String role: roles) {
            // The first underscore is used only by the final app-role branch, which needs at least
            // two characters before it: "ab_x" becomes app "ab" with role "x", while "a_x" (pos 1)
            // and strings without an underscore are silently dropped.
            int pos = role.indexOf('_');
            // Prefixes are tested before the generic app-role case, so "project_…" and the like
            // never become app roles; a non-numeric org or user ID makes Long.parseLong throw
            // NumberFormatException.
            if (role.startsWith("org_"))
                orgID = Long.parseLong(role.substring(4));
            else if (role.startsWith("user_"))
                userID = Long.parseLong(role.substring(5));
            else if (role.startsWith("project_")) {
                // The search starts one past the first ID character, so the ID is at least one
                // character long: "project_42_3" gives pos2 = 10, project "42" and role "3";
                // without a second underscore pos2 is -1 and the entry is skipped.
                int pos2 = role.indexOf('_',9);
                if (pos2 > 0) {
                    String projectID = role.substring(8,pos2);
                    String roleID = role.substring(pos2+1);
                    GCProjectRole p = new GCProjectRole(Long.parseLong(projectID));
                    p.roleID = Integer.parseInt(roleID);
                    // A repeated project ID overwrites the earlier entry.
                    projects.put(p.projectID,p);
                }
            } else if (role.startsWith("pref_")) {
                // For "pref_country_US" the search from 6 finds the underscore at 12, so the name
                // is "country" and the value "US"; names cannot contain an underscore, but values
                // can, because only the first one after the name is split.
                int pos2 = role.indexOf('_',6);
                if (pos2 > 0) {
                    String nameOfPref = role.substring(5,pos2);
                    String value = role.substring(pos2+1);
                    GCPreferenceRole p = new GCPreferenceRole();
                    p.nameOfPref = nameOfPref;
                    p.value = value;
                    prefs.put(p.nameOfPref,p);
                }
            } else if (role.startsWith("social_")) {
                // For "social_net_u1" pos2 is 10, giving network "net" and account "u1"; this
                // local userID is the network account text and leaves the numeric userID field
                // untouched.
                int pos2 = role.indexOf('_',8);
                if (pos2 > 0) {
                    String nameOfNetwork = role.substring(7,pos2);
                    String userID = role.substring(pos2+1);
                    GCSocialRole p = new GCSocialRole();
                    p.nameOfNetwork = nameOfNetwork;
                    p.userID = userID;
                    socials.put(p.nameOfNetwork,p);
                }
            } else if (pos > 1) {
                GCAppRole p = new GCAppRole(role.substring(0,pos));
                p.role = role.substring(pos+1);
                apps.add(p);
            }
        }
    }

    public long getOrgID() {
        return orgID;
    }

    public long getUserID() {
        return userID;
    }

    /**
     * Returns the value of the "country" preference, or null if that preference is absent.
     */
    public String getCountryID() {
        SOLVEDEXAuthRealmRoles.GCPreferenceRole result = getPreferenceRole("country");
        return (result != null) ? result.value : null;
    }
    public String getOccupationID() {
        SOLVEDEXAuthRealmRoles.GCPreferenceRole result = getPreferenceRole("occupation");
        return (result != null) ? result.value : null;
    }

    /**
     * Emits app roles in insertion order, then the three maps in HashMap iteration order, which is
     * unspecified, and always ends with the org and user entries; each string uses the format the
     * String[] constructor parses.
     */
    public List<String> asArray() {
        ArrayList<String> result = new ArrayList<>();
        for (GCAppRole r: apps)
            result.add(r.toString());
        for (GCProjectRole p: projects.values())
            result.add(p.toString());
        for (GCSocialRole p: socials.values())
            result.add(p.toString());
        for (GCPreferenceRole p: prefs.values())
            result.add(p.toString());
        result.add("org_"+orgID);
        result.add("user_"+userID);
        return result;
    }
    
    /**
     * Appends without checking for an existing entry for the same app, so repeated calls yield
     * several roles.
     */
    public GCAppRole addAppRole(String appID, String role) {
        GCAppRole result = new GCAppRole(appID);
        result.role = role;
        apps.add(result);
        return result;
    }

    /**
     * Returns the internal list itself rather than a copy.
     */
    public Iterable<GCAppRole> getAppRoles() {
        return apps;
    }
        
    public Iterable<GCProjectRole> getProjectRoles() {
        return projects.values();
    }
        
    /**
     * Replaces any role already stored for this project ID.
     */
    public GCProjectRole addProjectRole(long projectID, int roleID) {
        GCProjectRole result = new GCProjectRole(projectID);
        result.roleID = roleID;
        projects.put(projectID, result);
        return result;
    }

    /**
     * Returns null when the user has no role in that project.
     */
    public GCProjectRole getProjectRole(long projectID) {
        return projects.get(projectID);
    }
        
    public GCSocialRole addSocialRole(String nameOfNetwork, String userID) {
        GCSocialRole result = new GCSocialRole();
        result.nameOfNetwork = nameOfNetwork;
        result.userID = userID;
        socials.put(nameOfNetwork,result);
        return result;
    }
    
    public Iterable<GCSocialRole> getSocialRoles() {
        return socials.values();
    }
            
    public GCSocialRole getSocialRole(String nameOfSocial) {
        return socials.get(nameOfSocial);
    }
    
    public GCPreferenceRole addPreferenceRole(String nameOfPref, String value) {
        GCPreferenceRole result = new GCPreferenceRole();
        result.nameOfPref = nameOfPref;
        result.value = value;
        prefs.put(nameOfPref, result);
        return result;
    }
            
    public Iterable<GCPreferenceRole> getPreferenceRoles() {
        return prefs.values();
    }
            
    public GCPreferenceRole getPreferenceRole(String nameOfPref) {
        return prefs.get(nameOfPref);
    }
            
    /**
     * The public no-arg constructor leaves projectID and roleID at 0.
     */
    public static class GCProjectRole implements Serializable {
        private static final long serialVersionUID = 1L;
        public long projectID;
        public int roleID;
        
        public GCProjectRole() {
        
        }
        
        private GCProjectRole(long pID) {
            this.projectID = pID;
        }
        
        public long getProjectID() {
            return projectID;
        }

        @Override
        public String toString() {
            return "project_"+ projectID + "_" +roleID;
        }
    }
    
    public static class GCSocialRole implements Serializable {
        private static final long serialVersionUID = 1L;
        public String nameOfNetwork;
        public String userID;
                
        @Override
        public String toString() {
            return "social_"+ nameOfNetwork + "_" + userID;
        }
    }
    
    /**
     * The ID can only be set through the private constructor, so an instance built with the public
     * no-arg constructor has a null ID.
     */
    public static class GCAppRole implements Serializable {
        private static final long serialVersionUID = 1L;
        private String id;
        public String role;
        
        public GCAppRole() {
        
        }
        
        private GCAppRole(String appID) {
            this.id = appID;
        }
        
        public String getAppID() {
            return id;
        }

        @Override
        public String toString() {
            // The string is split back at its first underscore, so an app ID containing an
            // underscore will not read back as the same ID.
            return id + "_" + role;
        }
    }
        
    public static class GCPreferenceRole implements Serializable {
        private static final long serialVersionUID = 1L;
        public String nameOfPref;
        public String value;
                
        @Override
        public String toString() {
            return "pref_"+ nameOfPref + "_" + value;
        }
    }
}
