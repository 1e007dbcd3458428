/*
 * Fetches projects through the owner's GeoJSON request method and converts them with a shared
 * converter. A single project comes back as one feature and lists come back as feature
 * collections. The app scope comes from the owner's URL stem, so the app-wide call sends no
 * parameters.
 */
package solvedex.usersapi;

import com.vaultagemedia.io.json.GeoJSONFeature;
import com.vaultagemedia.io.json.GeoJSONFeatureCollection;

import solvedex.domod.SolveDexJSONConverter2;
import solvedex.domod.SolveDexProject;
import solvedex.domod.SolveDexProjectList;

import java.util.HashMap;
import java.util.Map;

public class ProjectsAPI extends UsersAndOrgsAPIClass
{
	protected ProjectsAPI(UsersAndOrgs owner) {super(owner);}
	
	/**
	 * Returns the project with the given ID.
	 */
	public SolveDexProject getProject(long projectID) throws Exception
	{
		Map<String, Object> addressParams = new HashMap<>();
		addressParams.put("projectid", projectID);
		// The /project offset must return a single feature rather than a collection, or the cast
		// fails.
		GeoJSONFeature projectGeoJson = (GeoJSONFeature) parent.getGeoJSON("/project", addressParams);
		return SolveDexJSONConverter2.toProject(projectGeoJson);		
	}
	/**
	 * Returns the projects of the given user.
	 */
	public SolveDexProjectList getProjects(long userID) throws Exception
	{
		Map<String, Object> addressParams = new HashMap<>();
		addressParams.put("userid", userID);
		GeoJSONFeatureCollection projectsGeoJson = (GeoJSONFeatureCollection) parent.getGeoJSON("/projects", addressParams);
		return SolveDexJSONConverter2.toProjects(projectsGeoJson);		
	}
	
	public SolveDexProjectList getProjects(long userID, String appID) throws Exception
	{
		// Filtering by app ID happens on the client, after all of the user's projects have been
		// fetched.
		SolveDexProjectList values = getProjects(userID);
		return values.getWithAppID(appID);
	}

	/**
	 * Returns all projects in this app, without a user filter.
	 */
	public SolveDexProjectList getAllProjectsInApp() throws Exception 
	{
		Map<String, Object> addressParams = new HashMap<>();
		// An empty parameter map sends no user filter.
		GeoJSONFeatureCollection projectsGeoJson = (GeoJSONFeatureCollection) parent.getGeoJSON("/projects", addressParams);
		return SolveDexJSONConverter2.toProjects(projectsGeoJson);		
	}
}
