/*
 * A serializable list of projects that can pick out the projects of one application.
 */
package solvedex.domod;

import java.util.ArrayList;

public class SolveDexProjectList extends ArrayList<SolveDexProject> {
	private static final long serialVersionUID = 1L;

	public SolveDexProjectList getWithAppID(String appID) {
		SolveDexProjectList result = new SolveDexProjectList();
		for (SolveDexProject p : this) {
			// A null appID selects the projects that have no app ID. Otherwise the IDs must be
			// equal.
			if (appID == null ? p.app.ID == null : appID.equals(p.app.ID)) result.add(p);
		}
		return result;
	}
}
