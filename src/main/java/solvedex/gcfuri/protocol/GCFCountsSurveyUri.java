/*
 * Addresses the counts of one survey of a geo type; the path is built from the survey ID instead
 * of an object ID.
 */
package solvedex.gcfuri.protocol;

import solvedex.traffic.formats.GeoType;

/**
 * The counts of one survey: survey/SURVEYID/TYPE.
 */
public class GCFCountsSurveyUri extends GCFCountsBaseUri {
	private final String surveyID;

	public GCFCountsSurveyUri(GeoType type, String surveyID) {
		// No object ID is kept, so getObjectID returns null for these addresses.
		super(type, null);
		this.surveyID = surveyID;
	}

	public String getSurveyID() { return surveyID; }

	@Override
	public String toURIPathString() {
		return "survey/" + enc(surveyID) + "/" + object_type.name();
	}
}
