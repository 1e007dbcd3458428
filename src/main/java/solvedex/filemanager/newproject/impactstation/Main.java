/*
 * Project macro whose input step only opens the traffic impact station selection window and
 * returns no inputs; its headless step does nothing and returns false.
 */
package solvedex.filemanager.newproject.impactstation;

import solvedex.filemanager.newproject.ProjectMacro;

import java.util.Map;
import java.util.function.DoublePredicate;
import java.util.function.Predicate;

public class Main extends ProjectMacro<TupiRInputs> {

	@Override
	public TupiRInputs getUserInputs(Map<String, Object> commonContext) throws Exception {
		
		gcfm.popupWindows.plugins.selectTrafficImpactStations();
		
		return null;
	}

	@Override
	public boolean executeNoUI(TupiRInputs inputs, Map<String, Object> commonContext, Predicate<Object> log,
			DoublePredicate setStatus) throws Exception {
		return false;
	}

}
