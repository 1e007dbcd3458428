/*
 * Reads the relay parameters from an each-value array by index: 1 is the server id, 2 the chain
 * id, 3 the filter, 4 the credential store id and 5 the claim flag, which is turned into claimTag
 * by a GetIntValueFromTrueFalse built with -1.
 */
package solvedex.filemanager.scripts;

import com.vaultagemedia.io.json.JSONArrayFacade;

import solvedex.domod.GetIntValueFromTrueFalse;
import solvedex.security.GCCredentials;

public class Repeat_RelayUnclaimedParams {
	public final String relay_serverid;
	public String chainID;
	public String unclaimedfilter;
	public Integer claimTag;
	public final String credStoreID;
	public boolean markasclaimed(){
		// Claiming is on only when claimTag is above -1; the two-argument constructor leaves
		// claimTag null, and unboxing it here would then throw NullPointerException.
		return claimTag.intValue()>-1;
	}
	public Repeat_RelayUnclaimedParams(JSONArrayFacade eachvalue){
		this(eachvalue.getString(1), eachvalue.getString(4));
		chainID = eachvalue.getString(2);
		unclaimedfilter = eachvalue.getString(3);
		GetIntValueFromTrueFalse r = new GetIntValueFromTrueFalse(-1);
		claimTag = r.applyAsInt(eachvalue.getString(5));
	}
	public Repeat_RelayUnclaimedParams(String serverid, String credID){
		relay_serverid = serverid;
		credStoreID = credID;
	}
	public String securityKey(GCFMScriptedCommandContext context) {
		// Returns null when there is no credential store id or when the store yields no
		// credentials; otherwise it returns the stored password.
		if(credStoreID == null){
			return null;
		}
		GCCredentials creds = (GCCredentials) context.uiService.getCredentialsStore(credStoreID).get();
		if(creds == null){
			return null;
		}
		return  creds.getPassword();
	}
}
