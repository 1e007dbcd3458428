/*
 * Project macro that runs the realtime ANPR extension during its input step, checking it against
 * the file manager with assertValid before execute. It returns no inputs, and its headless step
 * just returns false.
 */
package solvedex.filemanager.newproject.realtimevidar;

import solvedex.filemanager.newproject.ProjectMacro;
import solvedex.filemanager.newproject.ProjectMacroInputs;
import solvedex.gcfreader.extensions.vidar.VidarANPRRealtime;

import java.util.Map;
import java.util.function.DoublePredicate;
import java.util.function.Predicate;

public class Main extends ProjectMacro<ProjectMacroInputs> {
	@Override
	public ProjectMacroInputs getUserInputs(Map<String, Object> commonContext) throws Exception {
		VidarANPRRealtime vidar = new VidarANPRRealtime();
		vidar.assertValid(gcfm);
		
		vidar.execute(gcfm);
		return null;
	}

	@Override
	public boolean executeNoUI(ProjectMacroInputs inputs, Map<String, Object> commonContext, Predicate<Object> consumer,
			DoublePredicate progress) throws Exception {
		return false;
	}
}
