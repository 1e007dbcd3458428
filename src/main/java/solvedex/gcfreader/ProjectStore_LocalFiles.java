/*
 * Serves projects from the project directories under the configured repository folder, loading
 * each one by its numeric directory name. getProjects loads and filters every directory,
 * hasProject(long) only checks that the project's directory exists, and getProject loads a single
 * project without filtering.
 */
package solvedex.gcfreader;

import solvedex.project.PsSingleProject;
import solvedex.project.dbimpl.PsSingleProjectDBImpl;
import solvedex.ps.ProjectFileIndex;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

public class ProjectStore_LocalFiles implements ProjectStore {
	
	final private GCFReaderApplication app; 
	
	public ProjectStore_LocalFiles(GCFReaderApplication app) {
		this.app = app;
	}

	@Override
	public List<PsSingleProject> getProjects(Predicate<PsSingleProject> filter, BiConsumer<Long, Exception> onProjectLoadError) {
		ArrayList<PsSingleProject> result = new ArrayList<>();
		
		File dir = this.app.config.projectsRepository.getDir();

		for (File f: ProjectFileIndex.getAllProjectDirs(dir)) {
			
			// Stays -1 when a directory name is not a number, so the error callback then receives
			// -1.
			long projectID = -1; 

			try {

				
				projectID = Long.parseLong(f.getName());

				
				//  Load the project, then pass it through the filter.
				PsSingleProject psProject = getProjectFromRepository(projectID);
				// Load failures and exceptions thrown by the filter reach the same catch, and the
				// loop continues with the next directory.
				boolean canUse = filter.test(psProject);
	
				
				//  User has access to it?
				if (canUse) {
					result.add(psProject);
				}

			}
			catch (Exception ex) {
				// With a null callback, failing projects are skipped without any notice.
				if (onProjectLoadError != null) {
					onProjectLoadError.accept(projectID, ex);
				}
			}
		}
		
		return result;
	}
	

	@Override
	public boolean hasProject(long projectID) {
		return app.config.getProjectDir(projectID).exists();
	}


	
	
	@Override
	public PsSingleProject getProject(long projectID) throws Exception {
		
		return getProjectFromRepository(projectID);
	
			

	}
	
	public PsSingleProject getProjectFromRepository(long projectID) throws Exception {

		return PsSingleProjectDBImpl.createProject_PartialMigration(projectID, app.config, app.keyGen, app.config.getWorkbenchConfig().projectLoadFileTimeout, 
				app.config.getWorkbenchConfig().projectLoadFileMaxThreads());
		
	}


	@Override
	public boolean hasProject() {
		File dir = app.config.projectsRepository.getDir();

		for (File f: ProjectFileIndex.getAllProjectDirs(dir)) {
			// Returns true at the first directory found, without loading it or parsing its name.
			return true;
		}
		
		return false;
	}
	


}
