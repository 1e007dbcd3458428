package com.wellalin.traffic.connectorapi.client.qry;

import com.wellalin.traffic.connectorapi.client.WellalinConnection;
import com.wellalin.traffic.connectorapi.domod.TrafficSurvey;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The surveys of a survey project (GET api/projects/{projectID}/surveys), as a list of survey
 * objects or as a GeoJSON feature collection.
 */
public class QueryUserSurveysInProject {

	private final WellalinConnection conn;
	/** true for the traffic server's survey list, false for GeoJSON */
	public boolean useTrafficServer_or_GeoJSON = true;
	/** true for the full survey records, false for the short ones made for mobile devices */
	public boolean normalOrMobile = true;
	private String userID;
	private String projectID;
	private boolean includeCompleted;

	public QueryUserSurveysInProject(WellalinConnection conn) {
		this.conn = conn;
	}

	/**
	 * @param userID only the surveys of this user; null for those of every user
	 * @param includeCompleted true to include completed surveys
	 */
	public void setParams_ByProjectID(String userID, String projectID, boolean includeCompleted) {
		this.userID = userID;
		this.projectID = projectID;
		this.includeCompleted = includeCompleted;
	}

	public Collection<TrafficSurvey> getSurveysInProject() throws Exception {
		Map<String, Object> params = new HashMap<>();
		params.put("user", userID);
		params.put("format", useTrafficServer_or_GeoJSON ? "list" : "geojson");
		params.put("view", normalOrMobile ? "normal" : "mobile");
		params.put("completed", Boolean.toString(includeCompleted));
		Object answer = conn.getJSON("api/projects/" + URLEncoder.encode(projectID, StandardCharsets.UTF_8).replace("+", "%20") + "/surveys", params);
		List<TrafficSurvey> result = new ArrayList<>();
		if (answer instanceof List<?> list) {
			for (Object o : list)
				result.add(TrafficSurvey.fromJSON((Map<?, ?>) o));
		} else if (answer instanceof Map<?, ?> fc && fc.get("features") instanceof List<?> features) {
			for (Object f : features)
				result.add(TrafficSurvey.fromGeoJSONFeature((Map<?, ?>) f));
		}
		return result;
	}
}
