/*
 * Scripted command that either stores a credential set for a store ID or reports the one already
 * stored, depending on whether a "username" parameter is present. Both paths reach the same
 * credentials store through the context's UI service, keyed by "storeid".
 */
package solvedex.filemanager.scripts;

import com.vaultagemedia.io.json.JSONObjectFacade;

import solvedex.security.GCCredentials;
import solvedex.security.GCCredentialsSimpleImpl;
import solvedex.traffic.formats.RawFmtUtils;

public class linkaccount extends GCFMScriptedCommand {

    public linkaccount() {
        super.setDescription(false, false, "Link Account");
    }
    
    public void setTypicalParams(TypicalParams result) {
        result.group = CommandGroup.project;
        result.add("storeid", "Store ID");
        result.add("username", "User name");
        result.add("password", "Password");
        result.add("address", "Address (optional)");
        result.add("description", "Description (optional)");
    }

    @Override
    protected Object doExec(GCFMScriptedCommandContext context, JSONObjectFacade params) throws Exception {
        String username = params.getString("username");
        // Any non-null username, even an empty one, selects the write path; password, address and
        // description are then taken as given, possibly null.
        if (username != null) {
            return addNewAccount(context.uiService, params);            
        }
        return getAccount(context.uiService, params);
    }

    private GCCredentials addNewAccount(GCFMScriptedCommandContextUIService uiService, JSONObjectFacade params) {
        String storeID = params.getString("storeid");
        GCCredentialsSimpleImpl creds = new GCCredentialsSimpleImpl(storeID, params.getString("username"), params.getString("password"));
        creds.address = params.getString("address");
        creds.description = params.getString("description");
        uiService.getCredentialsStore(storeID).set(creds);
        // The result is read back from the store after setting, so the caller gets whatever get()
        // returns for that store ID, not creds itself.
        return uiService.getCredentialsStore(storeID).get();
    }

    private String getAccount(GCFMScriptedCommandContextUIService uiService, JSONObjectFacade params) {
        String storeID = params.getString("storeid");
        GCCredentials creds = uiService.getCredentialsStore(storeID).get();
        // Builds text of the form "storeID: id description [update time]", with the time formatted
        // as ISO 8601 with milliseconds.
        return storeID + ": " + creds.getId() + " " + creds.getDescription() + " [" + RawFmtUtils.ISO8601_MSECS_format(creds.getUpdateTime()) + "]";
    }

}
