package solvedex.gcfreader;

import solvedex.project.PsSingleProject;

/**
 * allows simple calling of a method by selecting a given option in the user-interface
 *
 */
public interface GCFReaderProjectAction {

	/**
	 * Runs one user-interface option against a project; progress is reported through the
	 * background activity.
	 */
	public Object doAction(GCFReaderApplication app, PsSingleProject proj, BackgroundActivity progress) throws Exception;
	
}
