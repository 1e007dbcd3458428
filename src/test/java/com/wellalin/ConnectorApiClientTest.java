/*
 * Runs a small HTTP server on a free loopback port that answers the sign-in, data source, survey,
 * upload and sign-out endpoints, and drives the client classes against it. The handler records
 * each request's method and path in calls, adding the query values that matter right after it, and
 * keeps the last upload body in uploaded, so a test can check afterwards what the client sent.
 * Sign-in gives a token for one user and password pair only, and every other path returns 401
 * unless that token comes back as a bearer header. settings turns three uplink values into
 * connection details the way the plugin reads them, and returns null as soon as any property
 * refuses its value.
 */
package com.wellalin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.wellalin.traffic.connectorapi.client.WellalinConnection;
import com.wellalin.traffic.connectorapi.client.actions.PostFileToDatasource;
import com.wellalin.traffic.connectorapi.client.qry.QueryDatasources;
import com.wellalin.traffic.connectorapi.client.qry.QueryUserSurveysInProject;
import com.wellalin.traffic.connectorapi.domod.DatasourceInfo;
import com.wellalin.traffic.connectorapi.domod.TrafficSurvey;

import connectorapi.client.ConnectorAPIActionResult;
import connectorapi.client.PostedFile;
import solvedex.filemanager.plugins.PluginProjectProperty;
import solvedex.filemanager.plugins.tsuplink.ServerConnectionDetails;
import solvedex.filemanager.plugins.tsuplink.UplinkPropertyID;

/**
 * The traffic server client as the uplink plugin uses it: the server address from the project's
 * uplink settings, sign-in, the data source lookup (SurveyAnalysis) and a file upload
 * (RunnableFileUploadTask), against a server started here on 127.0.0.1.
 */
class ConnectorApiClientTest {
	/**
	 * Created and started in start and stopped in stop, so each test gets its own server and port.
	 */
	HttpServer server;
	/**
	 * Order matters: the last entry must be the sign-out, and each "names=" or "format=" entry
	 * directly follows the request line it belongs to.
	 */
	final List<String> calls = new ArrayList<>();
	/**
	 * Stays null until an upload reaches the handler; it then holds the whole multipart body,
	 * decoded as UTF-8.
	 */
	String uploaded;

	@BeforeEach
	void start() throws IOException {
		// Port 0 lets the system pick a free port, which the tests read back through
		// getAddress().getPort() to build the URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Only paths under /app/api/ reach handle; any other path gets the server's own 404.
		server.createContext("/app/api/", this::handle);
		server.start();
	}

	@AfterEach
	void stop() {
		server.stop(0);
	}

	/**
	 * getPath() returns the decoded path, so a request for "P%207" compares equal to the literal
	 * "api/projects/P 7/surveys".
	 */
	void handle(HttpExchange x) throws IOException {
		// Closing the exchange ends the response, including on the early return after sign-in.
		try (x) {
			String path = x.getRequestURI().getPath().substring("/app/".length());
			String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// The raw query is decoded by form, so "names=ds%201" arrives as "ds 1".
			Map<String, String> q = form(x.getRequestURI().getRawQuery());
			// Recorded before the token check, so refused requests also appear in calls.
			calls.add(x.getRequestMethod() + " " + path);
			if (path.equals("api/signin")) {
				Map<String, String> f = form(body);
				send(x, 200, "pw".equals(f.get("password")) && "me@example.org".equals(f.get("userid")) ? "{\"token\":\"T1\"}" : "{\"error\":\"wrong password\"}");
				return;
			}
			// Every path except sign-in, sign-out included, needs exactly "Bearer T1".
			if (!"Bearer T1".equals(x.getRequestHeaders().getFirst("Authorization"))) {
				send(x, 401, "not signed in");
			} else if (path.equals("api/datasources")) {
				// A missing parameter is recorded as the text "null".
				calls.add("names=" + q.get("names") + " nocache=" + q.get("nocache"));
				// Only the name "ds 1" matches; any other name gets an empty array, which the
				// refused test expects for "nothing".
				send(x, 200, "ds 1".equals(q.get("names"))
						? "[{\"name\":\"ds 1\",\"description\":\"Depot\",\"surveyprojectid\":\"P 7\"}]" : "[]");
			} else if (path.equals("api/projects/P 7/surveys")) {
				calls.add("format=" + q.get("format") + " completed=" + q.get("completed"));
				// GeoJSON lists longitude before latitude, so the client must swap them to report
				// latitude -37.8 first.
				send(x, 200, "{\"type\":\"FeatureCollection\",\"features\":[{\"type\":\"Feature\",\"geometry\":{\"type\":\"Point\",\"coordinates\":[144.9,-37.8]},"
						+ "\"properties\":{\"surveyid\":5,\"stationid\":\"ST1\",\"invoiceid\":\"INV-1\",\"lanes\":\"2\"}}]}");
			} else if (path.equals("api/datasources/ds 1/files")) {
				uploaded = body;
				send(x, 200, "{}");
			} else if (path.equals("api/signout")) {
				x.sendResponseHeaders(204, -1);
			} else {
				// Example: an upload to data source "other" falls through to here and gets 404,
				// the code the refused test checks.
				send(x, 404, "no " + path);
			}
		}
	}

	/**
	 * The length is the UTF-8 byte count and must be sent before the body is written.
	 */
	static void send(HttpExchange x, int code, String text) throws IOException {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		x.sendResponseHeaders(code, b.length);
		x.getResponseBody().write(b);
	}

	/**
	 * Splits on '&' and keeps only pairs with a non-empty key before '='; values are URL-decoded,
	 * so '+' becomes a space. A later duplicate key overwrites an earlier one, and null input
	 * gives an empty map.
	 */
	static Map<String, String> form(String s) {
		Map<String, String> result = new HashMap<>();
		if (s != null) for (String kv : s.split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0) result.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return result;
	}

	/** The plugin's connection, read from the project's uplink settings as setConnectionProperties does. */
	ServerConnectionDetails settings(String url, String datasource) {
		List<PluginProjectProperty> props = new ArrayList<>();
		props.add(prop(UplinkPropertyID.cloudservertype, "trafficserver"));
		props.add(prop(UplinkPropertyID.cloudserverurl, url));
		props.add(prop(UplinkPropertyID.datasourceid, datasource));
		ServerConnectionDetails result = new ServerConnectionDetails();
		// Each property id reads its own value from the list. Example: settings(null, "ds 1") and
		// settings(url, "") both stop here and return null.
		for (UplinkPropertyID id : UplinkPropertyID.values()) {
			if (!id.setFromFileManager(null, props, result)) return null;
		}
		return result;
	}

	static PluginProjectProperty prop(UplinkPropertyID id, String value) {
		PluginProjectProperty p = new PluginProjectProperty(true);
		p.key = id.name();
		p.value = value;
		return p;
	}

	@Test
	void signInListDatasourcesAndUpload(@TempDir Path dir) throws Exception {
		// No trailing slash here, while the other test passes one, so both URL forms are used.
		ServerConnectionDetails c = settings("http://127.0.0.1:" + server.getAddress().getPort() + "/app", "ds 1");
		c.assertIsSet();
		// Closing the connection sends POST api/signout, which the last assertion finds at the end
		// of calls.
		try (WellalinConnection conn = WellalinConnection.open(c.cloudserverurl, "me@example.org", "pw", "gcfm-test")) {
			QueryDatasources qds = new QueryDatasources(conn);
			// Shows up on the server as nocache=true.
			qds.bustCache = true;
			qds.dsNames.add(c.datasourceid);
			List<DatasourceInfo> ds = qds.getDatsources();
			assertEquals(1, ds.size());
			assertEquals("Depot", ds.get(0).description);
			assertEquals("P 7", ds.get(0).surveyProjectId);

			QueryUserSurveysInProject qs = new QueryUserSurveysInProject(conn);
			// With this false, the recorded survey request carries format=geojson.
			qs.useTrafficServer_or_GeoJSON = false;
			// The request then carries completed=true, checked after the connection is closed.
			qs.setParams_ByProjectID(null, ds.get(0).surveyProjectId, true);
			Collection<TrafficSurvey> surveys = qs.getSurveysInProject();
			TrafficSurvey s = surveys.iterator().next();
			assertEquals(5, s.getSurveyID());
			assertEquals("ST1", s.getStationID());
			assertEquals("INV-1", s.pricing_invoiceid);
			// The server sends lanes as the string "2"; the client yields the number 2.
			assertEquals(2, s.getStationInfo().lanes);
			assertEquals(-37.8, s.toLatLngHeight()[0], 1e-9);

			Path file = dir.resolve("ST1_202403050000_1.txt");
			Files.writeString(file, "counts");
			PostFileToDatasource post = new PostFileToDatasource(conn);
			post.dsName = c.datasourceid;
			// The "north" given with the file arrives as a form field named dir.
			ConnectorAPIActionResult r = post.sendOneFileToDatasource(new PostedFile(file.toFile(), "north"), null);
			assertTrue(r.success(), r.text);
			// A multipart part puts its headers, a blank line, the value and then CRLF, so this
			// matches the dir field's whole value.
			assertTrue(uploaded.contains("name=\"dir\"\r\n\r\nnorth\r\n"));
			assertTrue(uploaded.contains("filename=\"ST1_202403050000_1.txt\""));
			assertTrue(uploaded.contains("\r\n\r\ncounts\r\n"));
		}
		assertTrue(calls.contains("names=ds 1 nocache=true"));
		assertTrue(calls.contains("format=geojson completed=true"));
		assertEquals("POST api/signout", calls.get(calls.size() - 1));
	}

	@Test
	void refusedAndMissingSettings() throws Exception {
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/app/";
		// The server answers 200 with an error body, yet open must throw, with a message that
		// names the user.
		Exception e = assertThrows(Exception.class, () -> WellalinConnection.open(url, "me@example.org", "wrong", null));
		assertTrue(e.getMessage().contains("me@example.org"));
		assertThrows(Exception.class, () -> WellalinConnection.open(null, "me@example.org", "pw", null));

		// no URL or no data source: the settings are incomplete
		assertNull(settings(null, "ds 1"));
		assertNull(settings(url, ""));
		ServerConnectionDetails partial = new ServerConnectionDetails();
		// An empty details object fails with the URL property's description as its message.
		assertEquals(UplinkPropertyID.cloudserverurl.getDescription(), assertThrows(Exception.class, partial::assertIsSet).getMessage());

		try (WellalinConnection conn = WellalinConnection.open(url, "me@example.org", "pw", null)) {
			QueryDatasources qds = new QueryDatasources(conn);
			qds.dsNames.add("nothing");
			// An unknown name yields an empty list rather than an exception.
			assertTrue(qds.getDatsources().isEmpty());
			PostFileToDatasource post = new PostFileToDatasource(conn);
			post.dsName = "other";
			// Created outside the JUnit temp folder, so the finally block deletes it.
			Path f = Files.createTempFile("up", ".txt");
			try {
				ConnectorAPIActionResult r = post.sendOneFileToDatasource(new PostedFile(f.toFile(), null), null);
				assertFalse(r.success());
				// The 404 comes from the handler's fallback for the unknown data source path.
				assertEquals(404, r.code);
			} finally {
				Files.delete(f);
			}
		}
	}
}
