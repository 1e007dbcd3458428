package com.wellalin.traffic.connectorapi.domod;

import java.util.Map;

/** A data source of the traffic server: where uploaded files go, and the survey project it feeds. */
public class DatasourceInfo {
	public String name;
	public String description;
	public String surveyProjectId;

	public static DatasourceInfo fromJSON(Map<?, ?> json) {
		DatasourceInfo result = new DatasourceInfo();
		result.name = TrafficSurvey.text(json, "name");
		result.description = TrafficSurvey.text(json, "description");
		result.surveyProjectId = TrafficSurvey.text(json, "surveyprojectid");
		return result;
	}
}
