/*
 * Talks HTTP to one supply chain on a relay. It builds the chain's addresses, opens each request
 * with the bearer key, timeouts and a User-Agent, and turns any non-2xx reply into a
 * RelayHttpException that carries the status and the error body. getText, getJSON, post and
 * download all open their requests through open and read the reply through response. Send and
 * Receive hand this connection to the request objects they create. close only sets a flag: after
 * it, open refuses new requests, while requests already under way carry on.
 */
package solvedex.relayapi;

import com.vaultagemedia.io.HttpUtils;

import org.json.simple.parser.JSONParser;

import solvedex.relayapi.receiving.TrackRequest;
import solvedex.relayapi.sending.PostData;
import solvedex.relayapi.sending.RelayAPIFieldTeamTracking;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

/**
 * A connection to one supply chain of a relay service. Files are sent to the chain with
 * {@link #send}, looked up and fetched with {@link #receive}, and field team messages go through
 * {@link #fieldTeam}. Requests carry the chain's security key as a bearer token.
 */
public class SupplyChainConnection implements AutoCloseable {
	public final RelayService service;
	public final String chainID;
	private final String securityKey;
	private final String appID, appVersion;
	/**
	 * volatile, so a close from another thread is seen by the next call to open.
	 */
	private volatile boolean closed;

	public final Send send = new Send();
	public final Receive receive = new Receive();
	/**
	 * Field initializers run before the constructor's assignments, so the tracker sees service,
	 * chainID and the key as null if it reads them while it is being built.
	 */
	public final RelayAPIFieldTeamTracking fieldTeam = new RelayAPIFieldTeamTracking(this);

	public SupplyChainConnection(RelayService service, String chainID, String securityKey, String appID, String appVersion) {
		this.service = service;
		this.chainID = chainID;
		this.securityKey = securityKey;
		this.appID = appID;
		this.appVersion = appVersion;
	}

	/** The relay server */
	public static class RelayService {
		public final String URL;
		/**
		 * Only its default User-Agent is used here, as a prefix in open.
		 */
		final HttpUtils http;

		public RelayService(String url, HttpUtils http) {
			this.URL = url;
			this.http = http;
		}

		@Override
		public String toString() {
			return URL;
		}
	}

	public class Send {
		/**
		 * @param deliveryRef groups the posted files into one delivery
		 */
		public PostData newPost(String deliveryRef) {
			return new PostData(SupplyChainConnection.this, deliveryRef);
		}
	}

	public class Receive {
		public TrackRequest newTrack() {
			return new TrackRequest(SupplyChainConnection.this);
		}
	}

	public String getChainUrl() {
		// The chain ID is encoded as a single path segment, so "north 1" gives
		// ".../chain/north%201".
		return service.URL + "/chain/" + enc(chainID);
	}

	public String getTrackEndpoint() {
		return getChainUrl() + "/track";
	}

	/** The address of a file on the relay */
	public String getFileUrl(String gcpath) {
		// gcpath is appended as given, without encoding, so its slashes stay path separators.
		return service.URL + '/' + gcpath;
	}

	@Override
	public void close() {
		closed = true;
	}

	// ---------------------------------------------------------------
	// HTTP
	// ---------------------------------------------------------------

	public static String enc(Object s) {
		// URLEncoder does form encoding, where a space becomes '+'. Swapping that for %20 lets the
		// result serve in paths too. A literal '+' is already %2B, so it is not touched: enc("a
		// b+c") gives "a%20b%2Bc". A null becomes the text "null".
		return URLEncoder.encode(String.valueOf(s), StandardCharsets.UTF_8).replace("+", "%20");
	}

	public static String query(String url, Map<String, ?> params) {
		if (params == null || params.isEmpty()) return url;
		StringBuilder result = new StringBuilder(url);
		// The separator depends on whether the URL already has a query: query("x?a=1", {b=2})
		// gives "x?a=1&b=2". Null values are skipped, so if every value is null the URL comes back
		// unchanged.
		char sep = url.indexOf('?') < 0 ? '?' : '&';
		for (Map.Entry<String, ?> e : params.entrySet()) {
			if (e.getValue() == null) continue;
			result.append(sep).append(enc(e.getKey())).append('=').append(enc(e.getValue()));
			sep = '&';
		}
		return result.toString();
	}

	private HttpURLConnection open(String url, String method) throws IOException {
		if (closed) throw new IllegalStateException("The connection to " + chainID + " is closed");
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod(method);
		// The connect wait is 30 seconds. The read timeout of 120 seconds applies to each wait for
		// data, not to the whole transfer.
		c.setConnectTimeout(30000);
		c.setReadTimeout(120000);
		if (securityKey != null) c.setRequestProperty("Authorization", "Bearer " + securityKey);
		// The agent is "appID/appVersion", or "gcfilemanager" when no app ID is given, with the
		// shared HttpUtils agent put in front when one is set.
		String agent = (appID != null ? appID : "gcfilemanager") + (appVersion != null ? "/" + appVersion : "");
		if (service.http != null && service.http.defaultValues.UserAgent != null) agent = service.http.defaultValues.UserAgent + " " + agent;
		c.setRequestProperty("User-Agent", agent);
		return c;
	}

	/**
	 * The response stream; for an error status the error body is read and thrown as a
	 * {@link RelayHttpException}.
	 */
	private static InputStream response(HttpURLConnection c) throws IOException {
		int code = c.getResponseCode();
		// Only 2xx counts as success. Every other status throws, so callers never read an error
		// page as data.
		if (code >= 200 && code < 300) return c.getInputStream();
		String body = null;
		InputStream err = c.getErrorStream();
		if (err != null) {
			// The error stream is read in full and closed before the exception is built.
			try (InputStream in = err) {
				body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		}
		throw new RelayHttpException(code, c.getURL().toString(), body);
	}

	public String getText(String url, Map<String, ?> params) throws IOException {
		HttpURLConnection c = open(query(url, params), "GET");
		try (InputStream in = response(c)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	public Object getJSON(String url, Map<String, ?> params) throws Exception {
		return parseJSON(getText(url, params));
	}

	public static Object parseJSON(String text) throws Exception {
		// A blank reply parses to null, which the callers' type checks treat as an empty result.
		if (text == null || text.isBlank()) return null;
		return new JSONParser().parse(text);
	}

	/**
	 * Posts the parameters as a form, or as multipart form data with the file under "file" when
	 * a file is given, and returns the response body.
	 */
	public String post(String url, Map<String, ?> params, File file) throws IOException {
		HttpURLConnection c = open(url, "POST");
		c.setDoOutput(true);
		if (file == null) {
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// query("", params) gives "?a=1&b=2", and the leading '?' is cut off to form the body.
			// With no non-null params the body is empty.
			String form = query("", params);
			try (OutputStream out = c.getOutputStream()) {
				out.write((form.startsWith("?") ? form.substring(1) : form).getBytes(StandardCharsets.UTF_8));
			}
		} else {
			// The boundary comes from nanoTime. Chunked streaming sends the file as it is read,
			// instead of HttpURLConnection buffering the whole body to work out its length.
			String boundary = "----relay" + System.nanoTime();
			c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			c.setChunkedStreamingMode(64 * 1024);
			try (OutputStream out = c.getOutputStream()) {
				ByteArrayOutputStream head = new ByteArrayOutputStream();
				if (params != null) {
					for (Map.Entry<String, ?> e : params.entrySet()) {
						if (e.getValue() == null) continue;
						// Parameter names and values go into the part as they are, without
						// escaping.
						head.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes(StandardCharsets.UTF_8));
					}
				}
				// Quotes are removed from the file name so it cannot close the quoted filename
				// value early.
				head.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + file.getName().replace("\"", "")
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
				out.write(head.toByteArray());
				Files.copy(file.toPath(), out);
				// The closing boundary, with its trailing "--", ends the multipart body after the
				// file bytes.
				out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
			}
		}
		// The reply is read only after the output stream is closed, which completes the request.
		try (InputStream in = response(c)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Saves the response to the file, replacing it.
	 */
	public File download(String url, Map<String, ?> params, File toFile) throws IOException {
		HttpURLConnection c = open(query(url, params), "GET");
		// getAbsoluteFile gives even a bare file name a parent, so the target directory can be
		// created.
		File parent = toFile.getAbsoluteFile().getParentFile();
		if (parent != null) parent.mkdirs();
		// response throws on an error status before Files.copy runs, so an existing file is kept,
		// though the parent directories may already have been made.
		try (InputStream in = response(c)) {
			Files.copy(in, toFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return toFile;
	}

	public static class RelayHttpException extends IOException {
		private static final long serialVersionUID = 1L;
		public final int status;
		public final String body;

		RelayHttpException(int status, String url, String body) {
			// The body is added to the message only when it has text, for example "HTTP 404 from
			// <url>: not found".
			super("HTTP " + status + " from " + url + (body != null && !body.isBlank() ? ": " + body : ""));
			this.status = status;
			this.body = body;
		}
	}

	@Override
	public String toString() {
		return getChainUrl();
	}
}
