/*
 * Read access to project directories, project IDs, template and video root locations.
 */
package solvedex;

import java.io.File;
import java.util.List;

public interface SolveDexProjectDataConfiguration {
    
    File getProjectDir(long projectID);
    
	public List<Long> listProjectIDs();

	public File getTemplateDir();

	public File getVideoRootDir();

}
