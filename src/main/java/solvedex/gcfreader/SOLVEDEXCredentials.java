/*
 * Keeps one named set of credentials in the user's Java preferences, under keys built from the
 * store ID, a dot and a field name. get rebuilds a credentials object from those keys and returns
 * null when no username is stored. set writes the keys and stamps the time, and delete removes
 * them.
 */
package solvedex.gcfreader;

import solvedex.domod.LowerCaseNoSpacesOperator;
import solvedex.security.GCCredentials;
import solvedex.security.GCCredentialsSimpleImpl;
import solvedex.security.GCCredentialsStore;

import java.util.prefs.Preferences;

public class SOLVEDEXCredentials implements GCCredentialsStore {

    
    /**
     * One preferences node is shared by every store; the ID prefix keeps stores apart, and the
     * manager scans this node's keys to find them.
     */
    protected static final Preferences preferences = Preferences.userNodeForPackage(SOLVEDEXCredentials.class);
    
    private final String id;
    private final String nameOfUsernameField;
    
    /**
     * Plain stores keep the username under "name".
     */
    public SOLVEDEXCredentials(String ID) {
        this(ID, "name");
    }
    protected SOLVEDEXCredentials(String ID, String nameOfUsernameField) {
        LowerCaseNoSpacesOperator lowerCaseTrim = new LowerCaseNoSpacesOperator();
        // The ID goes through LowerCaseNoSpacesOperator once, before it prefixes any key.
        this.id = lowerCaseTrim.apply(ID);
        this.nameOfUsernameField = nameOfUsernameField.toLowerCase();
    }

    @Override
    public String getStoreID() {
        return id;
    }

    
    
    @Override
    public GCCredentials get() {
        GCCredentialsSimpleImpl result = new GCCredentialsSimpleImpl(
            id,
                preferences.get(id + "." + nameOfUsernameField, null),
                preferences.get(id + ".password", null));
        
        // A missing username means nothing is stored for this ID; the manager's free-ID search
        // relies on this null.
        if (result.getId() == null)
            return null;
        
        //get timestamp, description, address
        result.lastUpdateTime = preferences.getLong(id + ".time", 0L);
        result.description = preferences.get(id + ".description", null);
        result.address = preferences.get(id + ".address", null);
        
        return result;
    }

    @Override
    public void set(GCCredentials creds) {
        preferences.put(id + "." + nameOfUsernameField, creds.getId());
        
        // A null password leaves any earlier stored password in place; description and address
        // follow the same rule.
        if (creds.getPassword() != null)
            preferences.put(id + ".password", creds.getPassword());
        
        preferences.put(id + ".time", Long.toString(System.currentTimeMillis()));
        
        //store description
        if (creds.getDescription() != null)
            preferences.put(id + ".description", creds.getDescription());
        if (creds.getAddress() != null)
            preferences.put(id + ".address", creds.getAddress());
    }

    /**
     * Removes all five keys and always returns true.
     */
    public boolean delete() throws SecurityException {
        preferences.remove(id + "." + nameOfUsernameField);
        preferences.remove(id + ".password");
        preferences.remove(id + ".time");
        preferences.remove(id + ".description");
        preferences.remove(id + ".address");
        return true;
    }

    
}
