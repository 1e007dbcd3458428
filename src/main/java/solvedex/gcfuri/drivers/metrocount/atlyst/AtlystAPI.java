package solvedex.gcfuri.drivers.metrocount.atlyst;

import org.json.simple.parser.JSONParser;

import solvedex.gcfuri.drivers.metrocount.atlyst.list_sites.AtlystStationRecord;
import solvedex.security.GCCredentials;
import solvedex.traffic.formats.RawTrafficData;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Client of the MetroCount Atlyst web service. Requests carry the account's API token as a
 * bearer token; the service address is that of the "atlyst_0" account when it has one.
 */
public class AtlystAPI {
	public static final String DEFAULT_URL = "https://api.atlyst.example/v1";

	public final Address address = new Address();
	public final ListSites list_sites = new ListSites();
	public final IndividualVehicles individual_vehicles = new IndividualVehicles();

	public static class Address {
		public String token;
		/** null for the address of the stored account, or the default */
		public String url;

		public String getUrl() {
			if (url != null) return url;
			GCCredentials creds = null;
			try {
				creds = new CredentialsProviderImpl().apply(null);
			} catch (Exception e) {
				// no application: the default address is used
			}
			return creds != null && creds.getAddress() != null ? creds.getAddress() : DEFAULT_URL;
		}
	}

	Object getJSON(String path) throws Exception {
		String base = address.getUrl();
		HttpURLConnection c = (HttpURLConnection) new URL((base.endsWith("/") ? base.substring(0, base.length() - 1) : base) + path).openConnection();
		c.setConnectTimeout(30000);
		c.setReadTimeout(120000);
		if (address.token != null) c.setRequestProperty("Authorization", "Bearer " + address.token);
		c.setRequestProperty("Accept", "application/json");
		int code = c.getResponseCode();
		if (code != 200) throw new Exception("Atlyst answered " + code + " " + c.getResponseMessage() + " to " + path);
		try (InputStream in = c.getInputStream()) {
			return new JSONParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
		}
	}

	/** GET /sites */
	public class ListSites {
		public solvedex.gcfuri.drivers.metrocount.atlyst.list_sites.Response exec() throws Exception {
			return new solvedex.gcfuri.drivers.metrocount.atlyst.list_sites.Response(getJSON("/sites"));
		}
	}

	/** GET /sites/{site_id}/vehicles */
	public class IndividualVehicles {
		public RawTrafficData exec(AtlystStationRecord site) throws Exception {
			Object json = getJSON("/sites/" + URLEncoder.encode(site.getAtlystSiteID(), StandardCharsets.UTF_8).replace("+", "%20") + "/vehicles");
			return new solvedex.gcfuri.drivers.metrocount.atlyst.individual_vehicles.Response(json).toRawTrafficData(site);
		}
	}
}
