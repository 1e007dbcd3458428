/*
 * Inputs for the impact station macro, holding the IP and port passed to the addressing parent.
 */
package solvedex.filemanager.newproject.impactstation;

import solvedex.filemanager.impactstation.TupiRAddressing;
import solvedex.filemanager.newproject.ProjectMacroInputs;

public class TupiRInputs extends TupiRAddressing implements ProjectMacroInputs {
	public TupiRInputs(String ip,long port) {
		super(ip, port);
	}
}
