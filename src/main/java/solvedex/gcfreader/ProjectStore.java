package solvedex.gcfreader;

import solvedex.project.PsSingleProject;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

/**
 * A source of projects that can be listed through a filter or loaded by id.
 */
public interface ProjectStore {
	
	/**
	 * All projects in the project store that pass the filter.
	 * 
	 * @param filter Note that the filter may
	 * check through the instance.
	 * @param onProjectLoadError Perhaps logging of an issue.
	 * 
	 * @return The list of loaded projects.
	 */
	List<PsSingleProject> getProjects(Predicate<PsSingleProject> filter, BiConsumer<Long, Exception> onProjectLoadError);
	
	
	/**
	 * 
	 * @param projectID Valid project id.
	 * @return True when supported.
	 */
	boolean hasProject(long projectID);
	
	/**
	 * 
	 * @return True when there is at least one project available from this store.
	 */
	boolean hasProject();
	
	
	/**
	 * See {@link #getProjects(Predicate, BiConsumer)}.
	 * 
	 * @param projectID Valid project id.
	 * @return The project.
	 */
	PsSingleProject getProject(long projectID) throws Exception;


}
