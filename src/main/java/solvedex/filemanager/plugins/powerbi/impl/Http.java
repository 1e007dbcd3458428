/*
 * A small reusable HTTP client: each setter stores a value on the builder and returns it, so calls
 * chain, and get() or post() then sends everything through send(). get() turns the parameters into
 * a query string, while post() sends the content or, when there is none, the form-encoded
 * parameters. The URL, parameters, headers and content stay on the object after a request, so
 * later requests made with the same builder reuse them.
 */
package solvedex.filemanager.plugins.powerbi.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A small HTTP request builder: set the address, parameters, headers and content, then get or
 * post. Parameters go in the query of a GET, and form encoded in the body of a POST without
 * content.
 */
public class Http {
	private URL url;
	/**
	 * LinkedHashMap keeps the order in which names were added, so the encoded form lists them in
	 * that order; putting a name again replaces its value but keeps its first position.
	 */
	private final Map<String, String> params = new LinkedHashMap<>();
	private final Map<String, String> headers = new LinkedHashMap<>();
	/**
	 * When this stays null, post() sends the form-encoded parameters as the body instead.
	 */
	private String content;

	/** The answer: status code and body */
	public static class Response {
		public final int code;
		public final String body;

		Response(int code, String body) {
			this.code = code;
			this.body = body;
		}

		@Override
		public String toString() {
			return code + " " + body;
		}
	}

	public Http url(URL value) {
		url = value;
		return this;
	}

	public Http param(String name, String value) {
		params.put(name, value);
		return this;
	}

	public Http header(String name, String value) {
		headers.put(name, value);
		return this;
	}

	public Http contentType(String value) {
		return header("Content-Type", value);
	}

	public Http content(String value) {
		content = value;
		return this;
	}

	private String form() {
		StringBuilder result = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (result.length() > 0) result.append('&');
			// A null value is encoded as an empty one, so the name "a b" with a null value gives
			// "a+b=".
			result.append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
					.append(URLEncoder.encode(e.getValue() != null ? e.getValue() : "", StandardCharsets.UTF_8));
		}
		return result.toString();
	}

	public Response get() throws IOException {
		String q = form();
		String u = url.toString();
		// The parameters are added to any query the address already has: an address ending in
		// "?x=1" with the parameter y=2 gets "&y=2", one with no query gets "?y=2", and with no
		// parameters the address is left unchanged.
		return send(new URL(q.isEmpty() ? u : u + (u.contains("?") ? "&" : "?") + q), "GET", null);
	}

	public Response post() throws IOException {
		String body = content;
		if (body == null) {
			body = form();
			// putIfAbsent lets a content type set earlier through contentType() win; this header
			// then stays in the map for later requests.
			headers.putIfAbsent("Content-Type", "application/x-www-form-urlencoded");
		}
		return send(url, "POST", body);
	}

	private Response send(URL to, String method, String body) throws IOException {
		HttpURLConnection c = (HttpURLConnection) to.openConnection();
		c.setRequestMethod(method);
		// Timeouts are in milliseconds: 30 seconds to connect and 60 seconds to read.
		c.setConnectTimeout(30000);
		c.setReadTimeout(60000);
		headers.forEach(c::setRequestProperty);
		if (body != null) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		int code = c.getResponseCode();
		// A status of 400 or higher is read from the error stream, which may be null, so no
		// exception is raised for an error status and the caller must check the code.
		InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
		String text = "";
		if (in != null) {
			try (InputStream i = in) {
				text = new String(i.readAllBytes(), StandardCharsets.UTF_8);
			}
		}
		return new Response(code, text);
	}
}
