// Stand-in for the outside com.vaultagemedia utility library: HTTP GET, form POST and multipart upload on java.net.
package com.vaultagemedia.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

public class HttpUtils {

	/** Settings used when a call does not give its own. */
	public static class DefaultValues {
		public String UserAgent;
		public int WaitConnectSeconds = 30;
		public int WaitReadSeconds = 60;
	}

	public final DefaultValues defaultValues = new DefaultValues();
	private final ProxyConfiguration proxy;

	/** proxy may be null; it is read at every request, so later changes to it apply. */
	public HttpUtils(ProxyConfiguration proxy) {
		this.proxy = proxy;
	}

	public InputStream get(String url, Map<String, ?> params) throws IOException {
		return get(url, params, null, null, null, 0, null, true);
	}

	/**
	 * A GET with params in the query string. cookie (may be null) is sent; cookies the server sets are added to outputCookies
	 * (may be null). timeoutSeconds 0 takes the default wait.
	 */
	public InputStream get(String url, Map<String, ?> params, Map<String, String> headers, String userAgent, HttpCookie cookie,
			int timeoutSeconds, List<HttpCookie> outputCookies, boolean followRedirects) throws IOException {
		String query = encode(params);
		String address = query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query;
		HttpURLConnection conn = open(address, headers, userAgent, cookie, timeoutSeconds);
		conn.setInstanceFollowRedirects(followRedirects);
		return response(conn, outputCookies);
	}

	public InputStream post(String url, Map<String, ?> params) throws IOException {
		return post(url, params, null, null, null, 0, null);
	}

	/** A POST of params as an application/x-www-form-urlencoded body. */
	public InputStream post(String url, Map<String, ?> params, Map<String, String> headers, String userAgent, HttpCookie cookie,
			int timeoutSeconds, List<HttpCookie> outputCookies) throws IOException {
		HttpURLConnection conn = open(url, headers, userAgent, cookie, timeoutSeconds);
		byte[] body = encode(params).getBytes(StandardCharsets.UTF_8);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		conn.setFixedLengthStreamingMode(body.length);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(body);
		}
		return response(conn, outputCookies);
	}

	/**
	 * A multipart/form-data POST of params and the file under fieldName (named renamedFilename, or the file's own name).
	 * errorDetector, if given, sees the connection once answered and may return an exception to throw.
	 */
	public void postFile(List<HttpCookie> cookies, String userAgent, String fieldName, File file, String renamedFilename, String url,
			Map<String, ?> params, Map<String, String> headers, CompletionCallback_SubtaskTracking callback,
			Function<Object, Exception> errorDetector) throws Exception {
		HttpURLConnection conn = open(url, headers, userAgent, null, 0);
		if (cookies != null && !cookies.isEmpty())
			conn.setRequestProperty("Cookie", String.join("; ", cookies.stream().map(HttpCookie::toString).toList()));
		String boundary = "----" + UUID.randomUUID();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setChunkedStreamingMode(65536);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		try (OutputStream out = conn.getOutputStream()) {
			StringBuilder sb = new StringBuilder();
			if (params != null)
				for (Map.Entry<String, ?> e : params.entrySet())
					if (e.getValue() != null)
						sb.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(e.getKey())
								.append("\"\r\n\r\n").append(e.getValue()).append("\r\n");
			sb.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(fieldName)
					.append("\"; filename=\"").append(renamedFilename != null ? renamedFilename : file.getName())
					.append("\"\r\nContent-Type: application/octet-stream\r\n\r\n");
			out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
			long total = file.length(), done = 0;
			try (InputStream in = Files.newInputStream(file.toPath())) {
				byte[] buf = new byte[65536];
				for (int n = in.read(buf); n > 0; n = in.read(buf)) {
					out.write(buf, 0, n);
					done += n;
					if (callback != null) callback.progress(done, total);
				}
			}
			out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		}
		conn.getResponseCode();
		if (errorDetector != null) {
			Exception e = errorDetector.apply(conn);
			if (e != null) throw e;
		}
		if (conn.getResponseCode() >= 400) response(conn, null);
		try (InputStream in = conn.getInputStream()) {
			in.readAllBytes();
		}
	}

	private HttpURLConnection open(String address, Map<String, String> headers, String userAgent, HttpCookie cookie, int timeoutSeconds)
			throws IOException {
		URL url = new URL(address);
		boolean viaProxy = proxy != null && proxy.isActive();
		HttpURLConnection conn = (HttpURLConnection) (viaProxy
				? url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxy.hostName, proxy.getPort())))
				: url.openConnection());
		if (viaProxy && proxy.authMethod == ProxyConfiguration.AuthenticationMethod.basic && proxy.userName != null && !proxy.userName.isEmpty()) {
			String pair = proxy.userName + ":" + (proxy.password == null ? "" : proxy.password);
			conn.setRequestProperty("Proxy-Authorization", "Basic " + Base64.getEncoder().encodeToString(pair.getBytes(StandardCharsets.UTF_8)));
		}
		conn.setConnectTimeout(defaultValues.WaitConnectSeconds * 1000);
		conn.setReadTimeout((timeoutSeconds > 0 ? timeoutSeconds : defaultValues.WaitReadSeconds) * 1000);
		String agent = userAgent != null ? userAgent : defaultValues.UserAgent;
		if (agent != null) conn.setRequestProperty("User-Agent", agent);
		if (cookie != null) conn.setRequestProperty("Cookie", cookie.toString());
		if (headers != null)
			for (Map.Entry<String, String> h : headers.entrySet()) conn.setRequestProperty(h.getKey(), h.getValue());
		return conn;
	}

	/** The body of a successful answer; an error status throws with the server's message. */
	private static InputStream response(HttpURLConnection conn, List<HttpCookie> outputCookies) throws IOException {
		int code = conn.getResponseCode();
		if (outputCookies != null) {
			List<String> set = conn.getHeaderFields().get("Set-Cookie");
			if (set != null)
				for (String s : set) outputCookies.addAll(HttpCookie.parse(s));
		}
		if (code >= 400) {
			InputStream err = conn.getErrorStream();
			String msg = err == null ? "" : new String(err.readAllBytes(), StandardCharsets.UTF_8);
			throw new IOException("HTTP " + code + " " + conn.getResponseMessage() + " from " + conn.getURL() + (msg.isEmpty() ? "" : ": " + msg));
		}
		if (code == HttpURLConnection.HTTP_NO_CONTENT || conn.getContentLengthLong() == 0)
			throw new StreamHadNoDataException("No data from " + conn.getURL());
		return conn.getInputStream();
	}

	private static String encode(Map<String, ?> params) {
		StringBuilder sb = new StringBuilder();
		if (params != null)
			for (Map.Entry<String, ?> e : params.entrySet()) {
				if (e.getValue() == null) continue;
				if (sb.length() > 0) sb.append('&');
				sb.append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
						.append(URLEncoder.encode(e.getValue().toString(), StandardCharsets.UTF_8));
			}
		return sb.toString();
	}
}
