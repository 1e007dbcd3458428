package solvedex.domod;

import com.vaultagemedia.io.json.GeoJSONFeature;
import com.vaultagemedia.io.json.GeoJSONFeatureCollection;

import java.util.Map;

/**
 * Reads projects and project documents from the GeoJSON the CRM sends: the feature ID is the
 * record ID, the geometry the location and the properties the other fields.
 */
public class SolveDexJSONConverter2 {

	public static SolveDexProject toProject(GeoJSONFeature f) {
		// The client project ID starts as null. The clientprojectid1 property may set it later.
		SolveDexProject result = new SolveDexProject(f.getID_AsLong(), null);
		// Features without a geometry or a centre keep the default coordinate.
		if (f.geometry != null && f.geometry.getCenter() != null) {
			double[] latLng = f.geometry.getCenter().toLatLngHeight();
			result.coordinate.setLatLng(latLng[0], latLng[1]);
		}
		// The property values are applied after the location, so the project already holds its ID
		// and coordinate here.
		toProject(result, f.copyProperties());
		return result;
	}

	public static SolveDexProjectList toProjects(GeoJSONFeatureCollection features) {
		SolveDexProjectList result = new SolveDexProjectList();
		for (GeoJSONFeature f : features) result.add(toProject(f));
		return result;
	}

	/**
	 * Sets the fields found in the properties; absent keys leave the project as it is.
	 */
	public static void toProject(SolveDexProject result, Map properties) {
		if (properties == null) return;
		result.setName(str(properties.get("name"), result.getName()));
		result.setDescription(str(properties.get("description"), result.getDescription()));
		// The owner property fills the creator user ID, which is the client's person ID
		// (client.otherID).
		result.setCreatorUserID(toLong(properties.get("owner"), result.getCreatorUserID()));
		result.setClientOrgID(toLong(properties.get("orgid"), result.getClientOrgID()));
		result.supplier.projectID = str(properties.get("internalprojectid"), result.supplier.projectID);
		result.supplier.setName(str(properties.get("suppliername"), result.supplier.getName()));
		result.client.setName(str(properties.get("clientname"), result.client.getName()));
		result.client.email = str(properties.get("clientemail"), result.client.email);
		result.client.projectID = str(properties.get("clientprojectid1"), result.client.projectID);
		result.app.ID = str(properties.get("appid"), result.app.ID);
		result.timing.setCreated(toLong(properties.get("created"), result.timing.getCreated()));
		result.radiusKm = toDouble(properties.get("radiuskm"), result.radiusKm);
		Object status = properties.get("status");
		// A status is first matched by name. If fromName gives null, the value is read as a
		// position, so "3" sets position 3. A value that is neither keeps the current position.
		if (status != null) {
			WKProjectStatusEnum e = WKProjectStatusEnum.fromName(status.toString());
			result.setStatus(e != null ? e.ordinal() : (int) toLong(status, result.getStatusOrdinal()));
		}
		Object active = properties.get("active");
		// Boolean.parseBoolean gives true only for "true", ignoring case. So "yes" or "1" makes
		// the project inactive.
		if (active != null) result.setActive(Boolean.parseBoolean(active.toString()));
	}

	public static SolveDexProjectFileList toProjectDocs(GeoJSONFeatureCollection features) {
		SolveDexProjectFileList result = new SolveDexProjectFileList();
		for (GeoJSONFeature f : features) {
			Map p = f.copyProperties();
			SolveDexProjectFile doc = new SolveDexProjectFile();
			doc.setID(f.getID_AsLong());
			// Unlike toProject, documents start empty. A missing name or text stays null, and a
			// missing created time or length stays 0.
			doc.setName(str(p.get(SolveDexProjectFileMemberEnum.filename.name()), null));
			doc.setText(str(p.get(SolveDexProjectFileMemberEnum.text.name()), null));
			doc.setCreateTime(toLong(p.get(SolveDexProjectFileMemberEnum.created.name()), 0));
			doc.length = toLong(p.get(SolveDexProjectFileMemberEnum.length.name()), 0);
			String purpose = str(p.get(SolveDexProjectFileMemberEnum.purpose.name()), null);
			// An absent purpose gives null. A purpose with no matching constant, such as "Video"
			// when the names differ in case, gives other.
			try {
				doc.purpose = purpose != null ? WKProjectFilePurposeEnum.valueOf(purpose) : null;
			} catch (IllegalArgumentException e) {
				doc.purpose = WKProjectFilePurposeEnum.other;
			}
			result.add(doc);
		}
		return result;
	}

	private static String str(Object o, String defaultValue) {
		return o != null ? o.toString() : defaultValue;
	}

	/**
	 * Long.parseLong accepts only whole numbers, so "12.5" or "" returns the default instead of
	 * throwing.
	 */
	private static long toLong(Object o, long defaultValue) {
		try {
			return o != null ? Long.parseLong(o.toString()) : defaultValue;
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	private static double toDouble(Object o, double defaultValue) {
		try {
			return o != null ? Double.parseDouble(o.toString()) : defaultValue;
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
