/*
 * Wizard inputs: server addressing inherited from the parent, plus a boxed project ID that stays
 * null until prompted.
 */
package solvedex.filemanager.newproject.ccsvalidation;

import solvedex.domod.TrafficServerAddressingComponents;
import solvedex.filemanager.newproject.ProjectMacroInputs;

public class ccsvalidation_Inputs extends TrafficServerAddressingComponents implements ProjectMacroInputs {
	
	Long projectID;
	
	public ccsvalidation_Inputs() { }
	
	public void setSubdomain(String value) {
		super.serverSubdomain = value;
	}

}
