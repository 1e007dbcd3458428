/*
 * Serializes a project's identity, client, timing, location and radius fields into one JSON object
 * and rebuilds a project from a parsed JSON map using those keys. Reading is lenient: each value
 * goes through a converter that falls back to a default when the key is absent or unparsable.
 */
package solvedex;

import solvedex.domod.SolveDexProject;
import solvedex.json.GCJSONWriter;

import java.util.Map;

public class SolveDexJSONConverter {

	public static String toJSON_PSPROJECTS(SolveDexProject project) throws Exception {
		StringBuilder json = new StringBuilder();
		GCJSONWriter writer = GCJSONWriter.create(json);
		toJSON_PSPROJECTS(project, writer);
		return json.toString();
	}

	/**
	 * closeLast runs in finally so the object opened here is closed even if a getter throws
	 * midway.
	 */
	public static void toJSON_PSPROJECTS(SolveDexProject project, GCJSONWriter writer) {
		writer.openObject();
		try {
			writer.write("projectID", project.getGCProjectID());
			writer.write("owner", project.client.otherID);
			writer.write("orgid", project.getClientOrgID());
			writer.write("name", project.getName());
			writer.write("description", project.getDescription());
			writer.write("internalprojectid", project.supplier.projectID);
			writer.write("created", project.timing.getCreated());
			writer.write("clientname", project.client.getName());
			writer.write("clientemail", project.client.email);
			writer.write("clientprojectid1", project.client.projectID);
			writer.write("latitude", project.coordinate.getLatitude());
			writer.write("longitude", project.coordinate.getLongitude());
			writer.write("radiuskm", project.radiusKm);
		} finally {
			writer.closeLast();
		}
	}

	/**
	 * Missing keys keep the values the new project already holds; projectID defaults to -1,
	 * created to 0, and active, which serialization never writes, to true.
	 */
	public static SolveDexProject toProject(Map JSONObj) {

		long gcID = toLong(JSONObj.get("projectID"), -1l);
		String clientProjectID1 = toString(JSONObj.get("clientprojectid1"), null);

		SolveDexProject result = new SolveDexProject(gcID, clientProjectID1);

		result.setCreatorUserID(toLong(JSONObj.get("owner"), result.getCreatorUserID()));
		result.setClientOrgID(toLong(JSONObj.get("orgid"), result.getClientOrgID()));
		result.setName(toString(JSONObj.get("name"), result.getName()));
		result.supplier.projectID = toString(JSONObj.get("internalprojectid"), result.supplier.projectID);
		result.setDescription(toString(JSONObj.get("description"), result.getDescription()));
		result.client.setName(toString(JSONObj.get("clientname"), result.client.getName()));
		result.client.email = toString(JSONObj.get("clientemail"), result.client.email);
		result.setActive(toBoolean(JSONObj.get("active"), true));
		result.timing.setCreated(toLong(JSONObj.get("created"), 0l));
		setSurveyInformation(JSONObj, result);
		return result;
	}

	/**
	 * Both coordinates are read before being set together, each falling back to the current value.
	 */
	private static void setSurveyInformation(Map JSONObj, SolveDexProject result) {
		result.coordinate.setLatLng(toDouble(JSONObj.get("latitude"), result.coordinate.getLatitude()), toDouble(JSONObj.get("longitude"), result.coordinate.getLongitude()));
		result.radiusKm = toDouble(JSONObj.get("radiuskm"), result.radiusKm);
		String temp = (String) JSONObj.get("supplierSourceMethod");
	}

	protected static String toString(Object obj, String defaultValue) {
		return obj != null ? obj.toString() : defaultValue;
	}

	/**
	 * Values are parsed from their string form, so 5 and "5" give 5, while "5.0" or "abc" give the
	 * default.
	 */
	protected static long toLong(Object obj, long defaultValue) {
		try {
			return obj != null ? Long.parseLong(obj.toString()) : defaultValue;
		} catch (Exception ex) {
			return defaultValue;
		}
	}

	/**
	 * Any parse failure returns the default instead of throwing.
	 */
	protected static double toDouble(Object obj, double defaultValue) {
		try {
			return obj != null ? Double.parseDouble(obj.toString()) : defaultValue;
		} catch (Exception ex) {
			return defaultValue;
		}
	}

	/**
	 * Only "true" in any letter case gives true; any other non-null value gives false.
	 */
	private static Boolean toBoolean(Object obj, boolean defaultValue) {
		return obj != null ? Boolean.parseBoolean(obj.toString()) : defaultValue;
	}

}
