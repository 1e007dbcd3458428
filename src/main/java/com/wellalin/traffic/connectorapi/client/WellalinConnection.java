package com.wellalin.traffic.connectorapi.client;

import com.vaultagemedia.io.HttpUtils;

import connectorapi.utils.HttpUtilsFactory;

import org.json.simple.JSONValue;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A signed-in session with a traffic server, at the address the caller takes from its settings.
 * The server answers JSON; sign-in (POST api/signin with userid and password) returns
 * {"token": "..."}, which every later request sends as a bearer token.
 */
public class WellalinConnection implements AutoCloseable {

	private final String serverUrl;
	private final HttpUtils http;
	private final String userAgent;
	private String token;

	private WellalinConnection(String serverUrl, String userAgent) {
		this.serverUrl = serverUrl.endsWith("/") ? serverUrl : serverUrl + "/";
		this.userAgent = userAgent;
		this.http = HttpUtilsFactory.createHttpUtils();
	}

	public static WellalinConnection open(String serverUrl, String userID, String password, String userAgent) throws Exception {
		if (serverUrl == null || serverUrl.isBlank())
			throw new Exception("No traffic server address is set");
		WellalinConnection result = new WellalinConnection(serverUrl, userAgent);
		Map<String, Object> params = new HashMap<>();
		params.put("userid", userID);
		params.put("password", password);
		try (InputStream in = result.http.post(result.url("api/signin"), params, null, userAgent, null, 0, null)) {
			Object answer = JSONValue.parseWithException(new InputStreamReader(in, StandardCharsets.UTF_8));
			Object token = answer instanceof Map<?, ?> m ? m.get("token") : null;
			if (token == null)
				throw new Exception("The traffic server did not sign in " + userID);
			result.token = token.toString();
		}
		return result;
	}

	/** The full address of a path of the server's API. */
	public String url(String path) {
		return serverUrl + path;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public HttpUtils getHttp() {
		return http;
	}

	/** The headers every request of the session sends. */
	public Map<String, String> headers() {
		Map<String, String> result = new HashMap<>();
		if (token != null)
			result.put("Authorization", "Bearer " + token);
		return result;
	}

	/** GET of a path of the API, the answer parsed as JSON. */
	public Object getJSON(String path, Map<String, ?> params) throws Exception {
		try (InputStream in = http.get(url(path), params, headers(), userAgent, null, 0, null, true)) {
			return JSONValue.parseWithException(new InputStreamReader(in, StandardCharsets.UTF_8));
		}
	}

	/** Signs out; the session cannot be used after. */
	@Override
	public void close() throws Exception {
		if (token == null)
			return;
		try (InputStream in = http.post(url("api/signout"), null, headers(), userAgent, null, 0, null)) {
			in.readAllBytes();
		} catch (Exception ignored) {
			// signing out of an expired session fails; the session ends either way
		} finally {
			token = null;
		}
	}
}
