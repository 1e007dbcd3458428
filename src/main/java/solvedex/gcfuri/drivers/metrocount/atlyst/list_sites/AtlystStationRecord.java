package solvedex.gcfuri.drivers.metrocount.atlyst.list_sites;

import java.util.Map;

/**
 * A site of the Atlyst account. JSON fields: site_id, client_site_id, description, latitude,
 * longitude.
 */
public class AtlystStationRecord {
	private final String atlystSiteID, clientSiteID;
	public final String description;
	public final double latitude, longitude;

	public AtlystStationRecord(Map m) {
		atlystSiteID = str(m.get("site_id"));
		clientSiteID = str(m.get("client_site_id"));
		description = str(m.get("description"));
		latitude = m.get("latitude") instanceof Number ? ((Number) m.get("latitude")).doubleValue() : 0;
		longitude = m.get("longitude") instanceof Number ? ((Number) m.get("longitude")).doubleValue() : 0;
	}

	private static String str(Object o) {
		return o != null ? o.toString() : null;
	}

	public String getAtlystSiteID() { return atlystSiteID; }

	/** the client's ID of the site, or the Atlyst ID when the client gave none */
	public String getClientSiteID() { return clientSiteID != null ? clientSiteID : atlystSiteID; }

	@Override
	public String toString() { return getClientSiteID(); }
}
