/*
 * Inputs for the relay sync actions; claimTag defaults to 0, and the other fields start unset.
 */
package solvedex.filemanager.newproject.axletubeconverters;

import java.io.File;

public class SynchGCFMWithRelayParams {
	long orgID;
	String assetID;
	int claimTag = 0;
	String counterTypeID;
	String file_name;
	File toDir;


}
