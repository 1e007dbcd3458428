/*
 * Fetches the organizations of a region from the owner's /organizations endpoint as GeoJSON. Each
 * feature of the returned collection becomes one organization object.
 */
package solvedex.usersapi;

import com.vaultagemedia.io.json.GeoJSONAbstractType;
import com.vaultagemedia.io.json.GeoJSONFeature;
import com.vaultagemedia.io.json.GeoJSONFeatureCollection;

import solvedex.domod.SolveDexOrgJSONConverter;
import solvedex.domod.SolveDexOrganization;
import solvedex.domod.SolveDexOrganizationList;

import java.util.HashMap;
import java.util.Map;

public class OrganizationsAPI extends UsersAndOrgsAPIClass
{
	protected OrganizationsAPI(UsersAndOrgs owner) {super(owner);}
	
	public SolveDexOrganizationList getOrgsRelatedToUser(String regionID) throws Exception
	{
		Map<String, Object> addressParams = new HashMap<>();
		addressParams.put("region", regionID);
		// The response must be a feature collection; a single feature here makes the cast throw
		// ClassCastException.
		GeoJSONAbstractType orgsGeoJson = parent.getGeoJSON("/organizations", addressParams);
		return toSolveDexOrganizationList((GeoJSONFeatureCollection) orgsGeoJson);		
	}

	private SolveDexOrganizationList toSolveDexOrganizationList(GeoJSONFeatureCollection orgsGeoJson) 
	{
		SolveDexOrganizationList result = new SolveDexOrganizationList();
		for (GeoJSONFeature f : orgsGeoJson)
			result.add(toSolveDexOrganization(f));
		return result;
	}

	private SolveDexOrganization toSolveDexOrganization(GeoJSONFeature f) 
	{
		SolveDexOrganization result = SolveDexOrgJSONConverter.toOrg(f.copyProperties());
		// In GeoJSON the feature id sits beside the properties, not inside them, so it is set
		// separately after conversion.
		result.setOrgID(f.getID_AsLong());
		return result;
	}


}
