/*
 * Builds an organisation from a feature's properties map and sets each field from one key.
 */
package solvedex.domod;

import java.util.Map;

/**
 * Reads an organisation from the properties of its GeoJSON feature.
 */
public class SolveDexOrgJSONConverter {

	public static SolveDexOrganization toOrg(Map properties) {
		SolveDexOrganization result = new SolveDexOrganization();
		Object id = properties.get("orgid");
		// A missing or non-numeric orgid leaves the ID at 0.
		if (id != null) {
			try {
				result.setOrgID(Long.parseLong(id.toString()));
			} catch (NumberFormatException e) {
				// the caller sets the ID from the feature
			}
		}
		// Unlike the project converter, an absent key sets the field to null.
		result.setName(str(properties.get("name")));
		result.setDescription(str(properties.get("description")));
		result.setRegion(str(properties.get("country")));
		result.website = str(properties.get("website"));
		result.logo = str(properties.get("logo"));
		result.getHQ().setEmail(str(properties.get("email")));
		result.getHQ().setPhoneOffice(str(properties.get("phone")));
		// The address is stored as one raw text. Address.getFullText later puts it on one line.
		result.getHQ().homeAddress().setText(str(properties.get("address")));
		return result;
	}

	private static String str(Object o) {
		return o != null ? o.toString() : null;
	}
}
