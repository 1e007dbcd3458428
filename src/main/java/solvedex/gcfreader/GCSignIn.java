/*
 * Signs the user in to the account server and gates operations on that sign-in. The public entry
 * points read the stored main-account credentials and call a private recursive sign-in. That
 * sign-in posts the username, password, location and timezone, then parses the key=value lines of
 * the reply. When the server answers noapp, it posts an access request for the same app ID and
 * retries, with at most three sign-in attempts in all. On success it marks the shared user as
 * signed in, may save the credentials, and runs the afterSignIn callback.
 */
package solvedex.gcfreader;

import solvedex.security.GCCredentials;

import java.security.GeneralSecurityException;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

public class GCSignIn implements BooleanSupplier {
    /**
     * Shared application state: user sign-in flag, config, credentials manager, web loader and the
     * afterSignIn callback.
     */
    private final GCFReaderApplication engine;
    
    public GCSignIn(GCFReaderApplication application) {
        this.engine = application;
    }
    /**
     * Returns quietly when already signed in; otherwise, and only if auto sign-in is configured,
     * runs the saving sign-in flow, and any outcome but ok throws SecurityException.
     */
    public void assertSignedIn() throws SecurityException {
        if(engine.user.getIsSignedIn())
            return;
        
        //try sign in automatically
        if (engine.config.autoSignIn) {
            // May be null when nothing is stored; the flow then fails inside its try block and
            // reports other.
            GCCredentials creds = engine.getCredentialsManager().getGCCredentials();
            GCSignInErrorCode result = signInToSOLVEDEXAccount(creds);
            if (result == GCSignInErrorCode.ok)
                return;
        }
        
        //failure
        String ERR = "You must sign in to perform this operation";
        throw new SecurityException(ERR);
    }
    
    
    
    /**
     * Asks the server to grant this account access to appID; true only for result=ok, while
     * network errors propagate to the caller.
     */
    private boolean requestAccess(String email, String clearTextPassword, String appID) throws Exception {
        // Stays at 0.0, 0.0 when the current coordinate can't be read; the failure is swallowed so
        // the request still goes out.
        double[] latlng = new double[2];
        
        try {
            latlng = engine.getCoordinate.get().toLatLngHeight();
        } catch(Exception ex) {
        }
        
        Properties params = new Properties();
        params.setProperty("_username", email);
        params.setProperty("_password", clearTextPassword);
        params.setProperty("_lat", Double.toString(latlng[0]));
        params.setProperty("_lng", Double.toString(latlng[1]));
        params.setProperty("_tz", Integer.toString(engine.config.getTimezoneMinutes()));
        
        params.setProperty("f", "properties");
        params.setProperty("appid", appID);
        
        List<String> values = engine.getWebLoader().simplePost(engine.config.getGCRequestAccessEndpoint(), params, 
                null,
                5, 5
        );
        
        Properties outputs = toProperties(values);
        
        String result = outputs.getProperty("result");
        
        if (result != null && (result.equals("ok")))
                return true;
        return false;
    }
    /**
     * One sign-in request returning every reply pair; any result other than ok, including a
     * missing one, is thrown as GeneralSecurityException carrying the result text.
     */
    private Properties signInToSOLVEDEXAccount(String email, String clearTextPassword, String appID)  throws Exception {
        double[] latlng = new double[2];
        
        try {
            latlng = engine.getCoordinate.get().toLatLngHeight();
        } catch(Exception ex) {
        }
        
        Properties params = new Properties();
        params.setProperty("_username", email);
        params.setProperty("_password", clearTextPassword);
        params.setProperty("_lat", Double.toString(latlng[0]));
        params.setProperty("_lng", Double.toString(latlng[1]));
        params.setProperty("_tz", Integer.toString(engine.config.getTimezoneMinutes()));
        
        params.setProperty("f", "properties");
        
        // appid is sent only when one is given.
        if (appID != null)
            params.setProperty("appid", appID);
        
        List<String> values = engine.getWebLoader().simplePost(engine.config.getGCAuthEndpoint(), params, 
                null,
                5, 5
        );
        
        Properties outputs = toProperties(values);
        
        String result = outputs.getProperty("result");
        
        if (result == null || !(result.equals("ok")))
            throw new GeneralSecurityException(result);
        
        return outputs;
    }
    /**
     * Signs in once with the stored main-account credentials, without retry, access request, state
     * change or saving, and returns the credentials used.
     */
    public GCCredentials signInToSOLVEDEXAccount(String appID) throws Exception {
        //username and password
        GCCredentials creds = engine.getCredentialsManager().getGCCredentials();
        signInToSOLVEDEXAccount(creds.getId(), creds.getPassword(), appID);
        return creds;
    }
    /**
     * Splits each line at its first '=': "a=b=c" gives a→"b=c"; lines with no '=' or starting with
     * '=' are dropped, and a later duplicate key wins.
     */
    private Properties toProperties(List<String> values) {
        Properties result = new Properties();
        for (String v : values) {
            int pos = v.indexOf('=');
            if (pos > 0)
                result.setProperty(v.substring(0,pos), v.substring(pos+1));
        }
        return result;
    }

    
    public GCSignInErrorCode signInToSOLVEDEXAccount(GCCredentials creds) {
        return signInToSOLVEDEXAccount(creds, "gcfilemanager", 1, true);
    }
    /**
     * Used by getAsBoolean: does nothing unless auto sign-in is configured, and never re-saves the
     * credentials.
     */
    public GCSignInErrorCode autoSignIn() {
        if (!engine.config.autoSignIn)
            return GCSignInErrorCode.other;
        
        GCCredentials creds = engine.getCredentialsManager().getGCCredentials();
        return signInToSOLVEDEXAccount(creds, "gcfilemanager", 1, false);
    }
    /**
     * tryID counts attempts from 1; each noapp leads to an access request and a call with tryID+1,
     * and a call with 4 returns other without contacting the server.
     */
    private GCSignInErrorCode signInToSOLVEDEXAccount(GCCredentials creds, String APP_ID, int tryID, boolean updateCreds) {
        if (tryID > 3)
            return GCSignInErrorCode.other;
        
        try {
            //try sign in
            Properties userProps = signInToSOLVEDEXAccount(creds.getId(), 
                creds.getPassword(),
                APP_ID);


            engine.user.setSignedIn(userProps);

            engine.user.setEmail(creds.getId());
        }
        catch (GeneralSecurityException gse) {
            //error
            GCSignInErrorCode result = GCSignInErrorCode.valueOf(gse.getMessage());
            
            if (result == GCSignInErrorCode.noapp) {
                //try requesting access
                try {
                    boolean isOk = requestAccess(creds.getId(), creds.getPassword(),
                        APP_ID);
                    
                    // A refused access request ends here instead of retrying.
                    if (!isOk)
                        return GCSignInErrorCode.noapp;
                    
                    //try signing in again
                    return signInToSOLVEDEXAccount(creds, APP_ID, tryID + 1, 
                            updateCreds);
                }
                catch (Exception ex) {return GCSignInErrorCode.other;}
            }
            
            return result;
        }
        catch (Exception ex) {return GCSignInErrorCode.other;}
        
        // Reached only after success; the store writes under its own ID, whatever store ID creds
        // carries.
        if (updateCreds) {
            //store id and password
            engine.getCredentialsManager().gcCredentialsStore.set(creds);
            
        }
            
        if (engine.afterSignIn != null)
            engine.afterSignIn.accept(true);
        //success
        return GCSignInErrorCode.ok;
    }
    @Override
    public boolean getAsBoolean() {
        // Already signed in counts as true without contacting the server.
        if (engine.user.getIsSignedIn())
            return true;
        
        return autoSignIn() == GCSignInErrorCode.ok;
    }
}
