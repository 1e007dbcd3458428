/*
 * Runs the Atlyst client against a local HTTP server that answers only requests with the bearer
 * token "TOKEN", serving a site list and the vehicles of one site. The test keeps whatever the
 * atlyst_0 credentials store holds and writes an account whose address points at the local server.
 * It then reads the token back from the store into the client, as the import wizard does. It
 * checks sites, vehicles, a 404 for an unknown site and a refused wrong token, and finally stops
 * the server, deletes the store and restores the saved account.
 */
package solvedex.gcfuri;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import solvedex.gcfreader.GCFReaderApplication;
import solvedex.gcfreader.GCFReaderConfiguration;
import solvedex.gcfuri.drivers.metrocount.atlyst.AtlystAPI;
import solvedex.gcfuri.drivers.metrocount.atlyst.individual_vehicles.Response;
import solvedex.gcfuri.drivers.metrocount.atlyst.list_sites.AtlystStationRecord;
import solvedex.security.GCCredentials;
import solvedex.security.GCCredentialsSimpleImpl;
import solvedex.security.GCCredentialsStore;
import solvedex.traffic.formats.RawTrafficData;

/**
 * The Atlyst client as the Atlyst import wizard uses it: the service address and API token come
 * from the linked "atlyst_0" account, here pointed at a server started on 127.0.0.1.
 */
class AtlystClientTest {
	static {
		// keep the preferences in a temporary folder when no test has opened them yet
		if (System.getProperty("java.util.prefs.userRoot") == null) {
			try {
				System.setProperty("java.util.prefs.userRoot", Files.createTempDirectory("prefs").toString());
			} catch (Exception e) {
				// A static initializer cannot throw checked exceptions, so a failure to create the
				// folder is rethrown unchecked.
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * Reuses the application another test in the same JVM already started, since
	 * GCFReaderApplication.instance is shared. Otherwise it builds a configuration whose storage
	 * path is a fresh temporary folder and ignores every load error.
	 */
	static GCFReaderApplication app() throws Exception {
		if (GCFReaderApplication.instance != null) return GCFReaderApplication.instance;
		Properties p = new Properties();
		p.setProperty("solvedex.storage.path", Files.createTempDirectory("atlysttest").toString());
		GCFReaderConfiguration c = new GCFReaderConfiguration();
		c.loadFromProperties(p, e -> {});
		return GCFReaderApplication.initFromConfigObject(c);
	}

	@Test
	void sitesAndVehiclesFromTheLinkedAccount() throws Exception {
		List<String> paths = new ArrayList<>();
		// Port 0 lets the system choose a free port; the account address below is built from the
		// port actually bound.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/v1/", x -> {
			// try (x) closes the exchange after each response, whichever branch produced it.
			try (x) {
				String path = x.getRequestURI().getPath();
				paths.add(path);
				// The body is chosen in order: a missing or different Authorization header gives
				// null, then the path picks the site list or the vehicles of "A 1", and any other
				// path gives null. A null body becomes a 404 with the body "no". getPath() returns
				// the decoded path, so the space in "A 1" matches even when the client sends it as
				// %20.
				String body = !"Bearer TOKEN".equals(x.getRequestHeaders().getFirst("Authorization")) ? null
						: path.equals("/v1/sites") ? "{\"sites\":[{\"site_id\":\"A 1\",\"client_site_id\":\"ST9\",\"latitude\":-37.8,\"longitude\":144.9},{\"site_id\":\"B2\"}]}"
						: path.equals("/v1/sites/A 1/vehicles") ? "[{\"time\":1709600000000,\"lane\":2,\"speed_kph\":61.5,\"axles\":2,\"class\":1},"
								+ "{\"time\":1709590000000,\"lane\":1,\"speed_kph\":50,\"axles\":2,\"class\":1}]"
						: null;
				byte[] b = (body != null ? body : "no").getBytes(StandardCharsets.UTF_8);
				x.sendResponseHeaders(body != null ? 200 : 404, b.length);
				x.getResponseBody().write(b);
			}
		});
		server.start();
		GCCredentialsStore store = app().getCredentialsManager().getCredentialsStore("atlyst_0");
		// The account already stored, possibly null, is kept so the finally block can put it back.
		GCCredentials saved = store.get();
		try {
			GCCredentialsSimpleImpl account = new GCCredentialsSimpleImpl(store.getStoreID(), "me", "TOKEN");
			account.address = "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/";
			store.set(account);

			// as atlystdata.Main.getUserInputs: the account's secret is the API token
			AtlystAPI api = new AtlystAPI();
			api.address.token = store.get().getPassword();
			// Copied into a list so sites can be read by index; site B2 has no client_site_id in
			// the JSON yet reports "B2".
			List<AtlystStationRecord> sites = new ArrayList<>(api.list_sites.exec().getStations());
			assertEquals(2, sites.size());
			assertEquals("ST9", sites.get(0).getClientSiteID());
			assertEquals("B2", sites.get(1).getClientSiteID());

			RawTrafficData rtd = api.individual_vehicles.exec(sites.get(0));
			assertEquals(2, rtd.numberOfObservations());
			assertEquals("ST9", rtd.header.S.SI.getValue());
			// The service sent the 61.5 km/h vehicle first, but observation 0 is the 50 km/h one
			// with the earlier time 1709590000000.
			assertEquals(50, rtd.observations().get(0).speedKph, 1e-9);
			assertTrue(Response.newFilename(rtd).toString().startsWith("ST9_"));

			// a site the service does not know
			assertThrows(Exception.class, () -> api.individual_vehicles.exec(sites.get(1)));
			// With a wrong token the handler answers 404 to every request, so listing sites must
			// throw.
			api.address.token = "wrong";
			assertThrows(Exception.class, () -> api.list_sites.exec());
		} finally {
			server.stop(0);
			app().getCredentialsManager().deleteCredentialsStore(store.getStoreID());
			// The saved account is written back only when there was one.
			if (saved != null) store.set(saved);
		}
	}
}
