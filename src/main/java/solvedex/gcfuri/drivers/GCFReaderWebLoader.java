package solvedex.gcfuri.drivers;

import com.vaultagemedia.io.ProxyConfiguration;

import solvedex.gcfuri.drivers.gctraffic.GCUrlBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Loads web resources for the program: downloads, simple posts and the addresses of the count
 * data platform, through the configured proxy.
 */
public class GCFReaderWebLoader {
	private final String appID, gcHome, gcHomeS;
	private ProxyConfiguration proxy;
	public final Options options = new Options();

	public static class Options {
		/** added to the User-Agent of every request */
		public String addUserAgent;
		private String userAgent = "gcfilemanager";
		private String bearer;

		public void setUserAgent(String name, String version) {
			userAgent = version != null ? name + "/" + version : name;
		}

		public void setAuthorizationBearer(String token) {
			bearer = token;
		}

		String getUserAgent() {
			return addUserAgent != null ? userAgent + " " + addUserAgent : userAgent;
		}
	}

	public GCFReaderWebLoader(String appID, String gcHome, String gcHomeS) {
		this.appID = appID;
		this.gcHome = gcHome;
		this.gcHomeS = gcHomeS;
	}

	public void setProxy(ProxyConfiguration p) {
		proxy = p;
	}

	public GCUrlBuilder getGCUrlBuilder() {
		return new GCUrlBuilder(appID, gcHome, gcHomeS);
	}

	private static Proxy toProxy(ProxyConfiguration p) {
		if (p == null || !p.isActive()) return Proxy.NO_PROXY;
		return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(p.hostName, p.getPort()));
	}

	private HttpURLConnection open(String url, ProxyConfiguration p, int connectTimeoutSec, int readTimeoutSec, boolean authorize) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection(toProxy(p));
		c.setConnectTimeout(Math.max(1, connectTimeoutSec) * 1000);
		c.setReadTimeout(Math.max(1, readTimeoutSec) * 1000);
		c.setRequestProperty("User-Agent", options.getUserAgent());
		if (authorize && options.bearer != null) c.setRequestProperty("Authorization", "Bearer " + options.bearer);
		if (p != null && p.isActive() && p.userName != null && p.authMethod == ProxyConfiguration.AuthenticationMethod.basic) {
			String up = p.userName + ":" + (p.password != null ? p.password : "");
			c.setRequestProperty("Proxy-Authorization", "Basic " + Base64.getEncoder().encodeToString(up.getBytes(StandardCharsets.UTF_8)));
		}
		return c;
	}

	/**
	 * @param authorize send the user's token
	 */
	public HttpURLConnection openConnectionGet(String url, int connectTimeoutSec, int readTimeoutSec, boolean authorize) throws IOException {
		HttpURLConnection c = open(url, proxy, connectTimeoutSec, readTimeoutSec, authorize);
		c.setRequestMethod("GET");
		return c;
	}

	/**
	 * Connects to the platform home through the proxy.
	 * 
	 * @throws Exception when the home cannot be reached
	 */
	public void testConnection(ProxyConfiguration p) throws Exception {
		HttpURLConnection c = open(gcHomeS != null ? gcHomeS : gcHome, p, 10, 10, false);
		try {
			c.getResponseCode();
		} finally {
			c.disconnect();
		}
	}

	private static String readAll(InputStream in) throws IOException {
		if (in == null) return null;
		try (InputStream i = in) {
			return new String(i.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** the error of an error status, or null */
	private static SimpleWebPageLoader.InvalidResponse check(HttpURLConnection c) throws IOException {
		int code = c.getResponseCode();
		if (code >= 200 && code < 300) return null;
		return new SimpleWebPageLoader.InvalidResponse(code, c.getURL().toString(), c.getResponseMessage(), readAll(c.getErrorStream()), null);
	}

	public boolean download(String url, File toFile) throws Exception {
		return download(url, toFile, 60);
	}

	/**
	 * Saves the response to the file, replacing it.
	 * 
	 * @return false when the address does not exist (404)
	 * @throws SimpleWebPageLoader.InvalidResponse for any other error status
	 */
	public boolean download(String url, File toFile, int timeoutSec) throws Exception {
		HttpURLConnection c = openConnectionGet(url, timeoutSec, timeoutSec, true);
		try {
			SimpleWebPageLoader.InvalidResponse err = check(c);
			if (err != null) {
				if (err.code == HttpURLConnection.HTTP_NOT_FOUND) return false;
				throw err;
			}
			File parent = toFile.getAbsoluteFile().getParentFile();
			if (parent != null) parent.mkdirs();
			try (InputStream in = c.getInputStream()) {
				Files.copy(in, toFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			return true;
		} finally {
			c.disconnect();
		}
	}

	/**
	 * Saves the response in the directory, named as the server says or after the last part of
	 * the address.
	 * 
	 * @return the file, or null when the address does not exist
	 */
	public File downloadFile(String url, File toDir, int timeoutSec) throws Exception {
		HttpURLConnection c = openConnectionGet(url, timeoutSec, timeoutSec, true);
		try {
			SimpleWebPageLoader.InvalidResponse err = check(c);
			if (err != null) {
				if (err.code == HttpURLConnection.HTTP_NOT_FOUND) return null;
				throw err;
			}
			File result = new File(toDir, fileNameOf(c));
			toDir.mkdirs();
			try (InputStream in = c.getInputStream()) {
				Files.copy(in, result.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			return result;
		} finally {
			c.disconnect();
		}
	}

	private static String fileNameOf(HttpURLConnection c) {
		String cd = c.getHeaderField("Content-Disposition");
		if (cd != null) {
			int i = cd.toLowerCase().indexOf("filename=");
			if (i > -1) {
				String name = cd.substring(i + 9).trim().replace("\"", "");
				int semi = name.indexOf(';');
				if (semi > -1) name = name.substring(0, semi);
				if (!name.isEmpty()) return new File(name).getName();
			}
		}
		String path = c.getURL().getPath();
		String name = URLDecoder.decode(path.substring(path.lastIndexOf('/') + 1), StandardCharsets.UTF_8);
		return name.isEmpty() ? "download" : new File(name).getName();
	}

	/**
	 * Posts the parameters as a form.
	 * 
	 * @param cookies sent as the Cookie header, may be null
	 * @return the response body; the caller closes it
	 */
	public InputStream simplePost(String url, Properties params, Map<String, String> headers, Properties cookies, int readTimeoutSec, int connectTimeoutSec) throws Exception {
		HttpURLConnection c = open(url, proxy, connectTimeoutSec, readTimeoutSec, true);
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		if (headers != null) headers.forEach(c::setRequestProperty);
		if (cookies != null && !cookies.isEmpty()) {
			StringBuilder ck = new StringBuilder();
			for (String k : cookies.stringPropertyNames()) {
				if (ck.length() > 0) ck.append("; ");
				ck.append(k).append('=').append(cookies.getProperty(k));
			}
			c.setRequestProperty("Cookie", ck.toString());
		}
		ByteArrayOutputStream form = new ByteArrayOutputStream();
		if (params != null) {
			for (String k : params.stringPropertyNames()) {
				if (form.size() > 0) form.write('&');
				form.write((URLEncoder.encode(k, StandardCharsets.UTF_8) + "=" + URLEncoder.encode(params.getProperty(k), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
			}
		}
		try (OutputStream out = c.getOutputStream()) {
			form.writeTo(out);
		}
		SimpleWebPageLoader.InvalidResponse err = check(c);
		if (err != null) throw err;
		return c.getInputStream();
	}

	/**
	 * Posts the parameters as a form and returns the lines of the response.
	 */
	public List<String> simplePost(String url, Properties params, Map<String, String> headers, int readTimeoutSec, int connectTimeoutSec) throws Exception {
		String text = readAll(simplePost(url, params, headers, null, readTimeoutSec, connectTimeoutSec));
		return new ArrayList<>(text.lines().toList());
	}

	/**
	 * Opens a count file of a project shared on the platform; the caller closes it.
	 */
	public InputStream getGCF(long remoteProjectID, String fileName) throws Exception {
		HttpURLConnection c = openConnectionGet(getGCUrlBuilder().getProjectFile(remoteProjectID, fileName), 30, 60, true);
		SimpleWebPageLoader.InvalidResponse err = check(c);
		if (err != null) throw err;
		return c.getInputStream();
	}

	/**
	 * Downloads the manifest of a report template.
	 */
	public boolean getReportManifest(String reportID, File toFile) throws Exception {
		return download(getGCUrlBuilder().getReportManifest(reportID), toFile, 30);
	}
}
