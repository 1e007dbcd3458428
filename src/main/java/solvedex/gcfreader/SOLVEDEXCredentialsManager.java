/*
 * Looks up, creates and lists credential stores kept in the shared preferences node. The main "gc"
 * store keeps its username under email and is one shared instance. Other stores are built on each
 * call and are found by scanning preference keys that end in .password. The nested enum adds
 * stores for other services, each under the first free ID of the form prefix_n, and hands them to
 * storeCredentials, which routes each set by its store ID.
 */
package solvedex.gcfreader;

import solvedex.domod.SupplyChainFormat;
import solvedex.security.GCCredentials;
import solvedex.security.GCCredentialsSimpleImpl;
import solvedex.security.GCCredentialsStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps store IDs to credential stores; "gc" is the main account store, and any other ID gets a
 * fresh SOLVEDEXCredentials on each call.
 */
public class SOLVEDEXCredentialsManager {


    
    /**
     * ID of the main account store, compared ignoring case.
     */
    private final String GC_STORE = "gc";
    /**
     * Every store holding a password has a key ending in this, which is how stores are discovered.
     */
    private final String PASSWORD_SUFFIX = ".password";

    
    
    
    /**
     * Null when no email is stored.
     */
    public GCCredentials getGCCredentials() {
        return getCredentialsStore(GC_STORE).get();
    }
    
    public String getGCPassword() {
        GCCredentials gc = getGCCredentials();
        if (gc == null)
            return null;
        
        return gc.getPassword();
    }
    
    
    
    //the default credentials store
    public final GCCredentialsStore gcCredentialsStore = new SOLVEDEXCredentials(GC_STORE, "email");
    
    
    /**
     * Keeps the stored password and replaces only the email.
     */
    public void storeGCEmail(String email) {
        GCCredentials creds = newGCCredentialsObject(email, getGCPassword());
        
        gcCredentialsStore.set(creds);
    }
    public GCCredentials newGCCredentialsObject(String email, String password) {
        // When written through gcCredentialsStore, the store ID given here does not decide the
        // keys, because that store always writes under gc.
        return new GCCredentialsSimpleImpl("text", email, password);
    }
    
    
    
    /**
     * Matching "gc" ignores case and returns the shared instance; other IDs are normalised by the
     * SOLVEDEXCredentials constructor.
     */
    public GCCredentialsStore getCredentialsStore(String storeid) {
        if (storeid.equalsIgnoreCase(GC_STORE))
            return gcCredentialsStore;
        
        //else other
        return new SOLVEDEXCredentials(storeid);
    }
    
    //default store chosen based on storeID
    public void storeCredentials(GCCredentials s) {
        // Routes by the credentials' own store ID, so a set with ID gc reaches the shared main
        // store.
        getCredentialsStore(s.getStoreID()).set(s);
    }
    
    public GCCredentials storeCredentials(
            WK_Prefixes system,
            String name,
            String password,
            String description) throws Exception {
        // Delegates to the chosen constant, which checks the input and picks a free store ID.
        return system.storeCredentials(this, name, password, description);
    }
    
    public boolean deleteCredentialsStore(String storeid) {
        // The main store is never deleted here, and false tells the caller so.
        if (storeid.equalsIgnoreCase(GC_STORE))
            return false;
        
        SOLVEDEXCredentials creds = new SOLVEDEXCredentials(storeid);
        return creds.delete();
    }
    
    
    public List<String> getOtherCredentialStoreIDs() throws Exception {
        ArrayList<String> result = new ArrayList();
        // Example: keys sftp_1.password and ckan_2.password give sftp_1 and ckan_2; a store
        // without a password is not listed.
        for (String n : SOLVEDEXCredentials.preferences.keys()) {
            if (n.endsWith(PASSWORD_SUFFIX)) {
                int i = n.indexOf(PASSWORD_SUFFIX);
                result.add(n.substring(0, i));
            }
        }
        return result;
    }
    public GCCredentials[] getCredentials(WK_Prefixes prefix) throws Exception {
        ArrayList<String> storeIDs = new ArrayList();
        for (String n : SOLVEDEXCredentials.preferences.keys()) {
            // The prefix is tested on the raw key, e.g. sftp_ matches sftp_1.password.
            if (prefix.matches(n)) {
                if (n.endsWith(PASSWORD_SUFFIX)) {
                    int i = n.indexOf(PASSWORD_SUFFIX);
                    storeIDs.add(n.substring(0, i));
                }
            }
        }
        
        // Each found ID is reloaded through its store.
        GCCredentials[] c = new GCCredentials[storeIDs.size()];
        for (int i=0; i < c.length; i++)
            c[i] = getCredentialsStore(storeIDs.get(i)).get();
        return c;
    }
    
    /**
     * Store IDs are compared ignoring case; returns null when none matches.
     */
    public GCCredentials getCredentials(WK_Prefixes prefix, String name) throws Exception {
        GCCredentials[] creds = getCredentials(prefix);
        
        for (GCCredentials c : creds) {
            if (c.getStoreID() != null && c.getStoreID().equalsIgnoreCase(name))
                return c;
        }
        return null;
    }
    
    
    /**
     * Each constant stores one kind of external credential; the comment above it names what its
     * name and password arguments hold.
     */
    public enum WK_Prefixes {
        //               password
        relay {
            @Override
            public GCCredentials storeCredentials(SOLVEDEXCredentialsManager manager,
                    String chainID, 
                    String securityKey,
                    String description) throws Exception {
                // Rejects the chain ID before any store ID is taken.
                if (!SupplyChainFormat.isOK(chainID))
                    throwException("Not a valid supply chain ID");


                String storeID = _getNextAvailableStoreID(manager);

                if (storeID == null)
                    throwCannotGetNextStoreIDException();

                GCCredentialsSimpleImpl result = new GCCredentialsSimpleImpl(storeID,
                    chainID,
                    securityKey);
                result.description = description;
                manager.storeCredentials(result);
                return result;

            }
        },
        
        //               name  password
        ckan {
            @Override
            public GCCredentials storeCredentials(SOLVEDEXCredentialsManager manager,
                    String IGNORED, 
                    String apiKey,
                    String description) throws Exception {
                
                // Only the key's length is checked: it must be 36 characters.
                if (apiKey.length() != 36)
                    throwException("Not a valid API Key");

                String storeID = _getNextAvailableStoreID(manager);

                if (storeID == null)
                    throwCannotGetNextStoreIDException();

                // An empty name is written because get treats a missing name as no credentials at
                // all.
                GCCredentialsSimpleImpl result = new GCCredentialsSimpleImpl(storeID,
                    "",
                    apiKey);
                result.description = description;

                manager.storeCredentials(result);

                return result;

            }
        },
        
        //           username password
        sftp {
            @Override
            public GCCredentials storeCredentials(SOLVEDEXCredentialsManager manager,
                    String userName, 
                    String password,
                    String description) throws Exception {
                
                String storeID = _getNextAvailableStoreID(manager);

                if (storeID == null)
                    throwCannotGetNextStoreIDException();

                GCCredentialsSimpleImpl result = new GCCredentialsSimpleImpl(storeID,
                    userName,
                    password);
                result.description = description;

                manager.storeCredentials(result);

                return result;

            }
        },
        
        //               email  password
        emailinbox {
            @Override
            public GCCredentials storeCredentials(SOLVEDEXCredentialsManager manager,
                    String userName, 
                    String password,
                    String description) throws Exception {
                
                String storeID = _getNextAvailableStoreID(manager);

                if (storeID == null)
                    throwCannotGetNextStoreIDException();

                GCCredentialsSimpleImpl result = new GCCredentialsSimpleImpl(storeID,
                    userName,
                    password);
                result.description = description;

                manager.storeCredentials(result);

                return result;

            }
        };
        
        /**
         * Tries prefix_1 up to prefix_99 and takes the first whose store reads back null; with
         * sftp_1 and sftp_2 in use it returns sftp_3, and with all 99 taken it returns null.
         */
        protected String _getNextAvailableStoreID(SOLVEDEXCredentialsManager manager) {
            String storeID = null;
            for (int i=1; i < 100; i++) {
                storeID = getID() + i;
                GCCredentialsStore store = manager.getCredentialsStore(storeID);
                if (store.get() == null) {
                    return storeID;
                }
            }
            return null;
        }
        /**
         * Each constant calls this when the search returns null, so storing fails with a plain
         * Exception.
         */
        protected void throwCannotGetNextStoreIDException() throws Exception {
            throwException("Cannot get the next store ID");
        }
        protected void throwException(String msg) throws Exception {
            throw new Exception(msg);
        }

        public abstract GCCredentials storeCredentials(SOLVEDEXCredentialsManager manager,
                    String name, String id, String description) throws Exception;
        
        /**
         * E.g. ckan gives "ckan_", the prefix of every store ID this constant creates.
         */
        public String getID() {
            return name() + "_";
        }
        public boolean matches(String n) {
            return n.startsWith(getID());
        }
    }
}
