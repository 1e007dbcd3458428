package solvedex.gcfreader;

import com.vaultagemedia.io.json.SimpleJSONParser;

import solvedex.gcfuri.protocol.ProjectCoverageData;
import solvedex.gcfuri.protocol.StationCoverageDataDecoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class ProjectCoverageDataDecoder {
	
 
	/**
	 * @param geojson A valid count GeoJSON file for which to populate a portable version
	 * of the project coverage data.
	 * 
	 * @return The data.
	 * 
	 * @throws Exception If a problem occurs in the parse.
	 */
	public ProjectCoverageData parseProjectCoverage(File geojson) throws Exception {
		 // The stream is closed in finally, even if parsing throws.
		 FileInputStream reader = new FileInputStream(geojson);
		 try {
			 return parseProjectCoverage(reader);
		 }
		 finally {
			 reader.close();
		 }
	}
	
	/**
	 * @param input Input Java stream with the input.
	 * 
	 * @return The populated RW POJO.
	 * 
	 * @throws Exception If a problem occurs in the parse.
	 */
	@SuppressWarnings("unchecked")
	public ProjectCoverageData parseProjectCoverage(InputStream input) throws Exception {
		// A missing "features" array or a non-object root ends in a null or cast exception, not an
		// empty result.
		Map<String, Object> root = (Map<String, Object>) SimpleJSONParser.parseObject(input, null);	

		
		//  Start the parse.
		List<Map<String, Object>> features = (List<Map<String, Object>>) root.get("features");
		ProjectCoverageData result = new ProjectCoverageData();
		
		// Features are added in file order, and one bad feature aborts the whole parse.
		for (int i=0; i < features.size(); i++) {
			addProject(features.get(i), result);
		}

		return result;
     


	}
	
	
	
	
	/**
	 * Add one feature of the top-level geoJSON file describing the coverage, see
	 * {@link #parseProjectCoverage(InputStream)}.
	 * 
	 * @param feature The JSON representation of the feature.
	 * @param result The result to populate using the geoJSON.
	 * 
	 */
	@SuppressWarnings("unchecked")
	private void addProject(Map<String, Object> feature, ProjectCoverageData result) {
		
		// Each feature needs id, properties.name, properties.yearmin and properties.yearmax; the
		// years may be any Number.
		Map<String, Object> properties = (Map<String, Object>) feature.get("properties");
		
		
		//  Need everything in the project.
		result.addProject((String) feature.get("id"),
				StationCoverageDataDecoder.parseShape(feature).getLngLat(), 
				(String) properties.get("name"),
				(Number) properties.get("yearmin"),
				(Number) properties.get("yearmax"));
	
	}


}
