/*
 * Reads and writes a project's documents through the owner's request methods, with every URL built
 * from the project ID. The read calls join any requested purposes into one filter_purpose
 * parameter through a shared function object, fetch GeoJSON, and convert the feature collection
 * into a document list. The write calls post to per-project offsets.
 */
package solvedex.usersapi;

import com.vaultagemedia.io.json.GeoJSONAbstractType;
import com.vaultagemedia.io.json.GeoJSONFeatureCollection;

import solvedex.domod.SolveDexJSONConverter2;
import solvedex.domod.SolveDexProjectFile;
import solvedex.domod.SolveDexProjectFileList;
import solvedex.domod.SolveDexProjectFileMemberEnum;
import solvedex.domod.WKProjectFilePurposeEnum;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class ProjectDocsAPI extends UsersAndOrgsAPIClass
{
	protected ProjectDocsAPI(UsersAndOrgs owner) {super(owner);}
	@Override public String toString() {return "ProjectDocsAPI";}
	
	/**
	 * Returns the projectdocs of a project, optionally filtered by purpose.
	 */
	public SolveDexProjectFileList getAll(long projectID, WKProjectFilePurposeEnum... purposes) throws Exception
	{
		Map<String, Object> addressParams = new HashMap<>();
		// With projectID 42 the offset is /42/projectdocs, which the owner appends to its app URL
		// stem.
		String url = "/" + projectID + "/projectdocs";
		String purposeFilter = toPurposeFilterString.apply(purposes);
		// When no purposes are given no filter parameter is added, so the server is asked for all
		// documents.
		if (purposeFilter != null) addressParams.put("filter_purpose" , purposeFilter);
		GeoJSONAbstractType geoJson = parent.getGeoJSON(url, addressParams);
		return SolveDexJSONConverter2.toProjectDocs((GeoJSONFeatureCollection) geoJson);		
	}
	
	private final Function<WKProjectFilePurposeEnum[], String> toPurposeFilterString = new ToPurposeFilterString();
	
	static class ToPurposeFilterString implements Function<WKProjectFilePurposeEnum[], String>
	{
		/**
		 * Joins the enum constant names with dots, so two constants named A and B give A.B. Null
		 * or empty input, or a single null element, yields null, and callers then leave the filter
		 * out.
		 */
		@Override public String apply(WKProjectFilePurposeEnum[] purposes) 
		{
			if (purposes == null) return null;
			if (purposes.length == 0) return null;
			if (purposes.length == 1)
			{
				if (purposes[0] == null) return null;
				return purposes[0].name();
			}
			
			StringBuilder result = new StringBuilder(purposes[0].name());
			for (int i = 1; i<purposes.length; i++)
			{
				result.append('.');
				result.append(purposes[i].name());
			}
			return result.toString();
		}
	}
	
	/**
	 * Returns a list of projectdocs associated with a specific geocode. 
	 */
	public SolveDexProjectFileList getStation(long projectID, String geoID, String projectset, WKProjectFilePurposeEnum... purposes) throws Exception
	{
		Map<String, Object> addressParams = new HashMap<>();
		// geoID goes into the path, while projectset is sent only when it is non-null.
		String url = "/" + projectID + "/projectdocs/" + geoID;
		String purposeFilter = toPurposeFilterString.apply(purposes);
		if (purposeFilter != null) addressParams.put("filter_purpose" , purposeFilter);
		if (projectset != null) addressParams.put("projectset" , projectset);
		GeoJSONAbstractType geoJson = parent.getGeoJSON(url, addressParams);
		return SolveDexJSONConverter2.toProjectDocs((GeoJSONFeatureCollection) geoJson);		
	}
	
	public void setFileAttribute(long projectID, long fileID, SolveDexProjectFileMemberEnum attr, Object value) throws Exception
	{
		Map<String, Object> addressParams = new HashMap<>();
		// Targets the singular projectdoc offset with the file ID in the path, for example
		// /42/projectdoc/7.
		String url = "/" + projectID + "/projectdoc/" + fileID;
		parent.post(url, addressParams);
	}
	
	public long createFile(long projectID, SolveDexProjectFile value) throws Exception
	{
		Map<String, Object> addressParams = new HashMap<>();
		addressParams.put("filename", value.getName());
		String url = "/" + projectID + "/createdoc";
		parent.post(url, addressParams);
		return -1;
	}
}
