/*
 * Signals that a project directory already exists, carrying that project's numeric ID.
 */
package solvedex.filemanager;

public class ProjectExistsException extends Exception {

	private static final long serialVersionUID = 1L;
	public final long projectID;
	ProjectExistsException(long projectID) {
		super("Project exists " + projectID);
		this.projectID = projectID;
	}
}
