/*
 * Inputs for the relay download macro, built from a relay credential, with a start date turned
 * into a year path filter.
 */
package solvedex.filemanager.newproject.relaydata;

import solvedex.filemanager.newproject.ProjectMacroInputs;
import solvedex.filemanager.scripts.Repeat_RelayUnclaimedParams;
import solvedex.security.GCCredentials;
import solvedex.traffic.formats.RawFmtUtils;

import java.io.File;

public class RelayDataMacroInputs extends Repeat_RelayUnclaimedParams implements ProjectMacroInputs {
	String securityKey;
	File downloadDir;
	
	public RelayDataMacroInputs(String countryCode,GCCredentials creds) {
		super(countryCode, creds.getStoreID());
		
		// The credential ID is the chain ID and its password is the security key used to open the
		// chain.
		this.chainID = creds.getId();
		this.securityKey = creds.getPassword();
	}
	
	/**
	 * A null date leaves the filter unchanged. Otherwise the filter is a slash plus the first four
	 * characters of the ISO date, so 2024-05-15 gives /2024.
	 */
	public void setStartDate(Long dateFilter) {
		if (dateFilter == null) {
			return;
		}
		String date = RawFmtUtils.ISO8601_DATEONLY_format(dateFilter);
		this.unclaimedfilter = "/" + date.substring(0,4);
	}
}
