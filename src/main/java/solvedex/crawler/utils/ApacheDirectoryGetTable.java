package solvedex.crawler.utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the entries of an Apache web server directory listing ("Index of"), in table or
 * preformatted form: name, last modified time and size.
 */
public class ApacheDirectoryGetTable {
	private static final Pattern LINK = Pattern.compile("<a href=\"([^\"?]+)\"[^>]*>", Pattern.CASE_INSENSITIVE);
	private static final Pattern DATE = Pattern.compile("(\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2})|(\\d{2}-[A-Za-z]{3}-\\d{4} \\d{2}:\\d{2})");
	private static final Pattern SIZE = Pattern.compile("^\\s*(\\d+(?:\\.\\d+)?)([KMGT]?)\\b");

	public static class ApacheDirectoryGetTableFileRecord {
		/** the name without a trailing '/' */
		public String Name;
		/** milliseconds, null when not listed */
		public Long Last_modified;
		/** bytes (rounded for sizes listed as 1.2M), null for directories */
		public Long Size;
		/** the address of the directory listed */
		public String parentDir;
		private boolean isFile;

		/** true for a file, false for a directory */
		public boolean isFileOrDir() {
			return isFile;
		}

		@Override
		public String toString() {
			return Name;
		}
	}

	/**
	 * @return the entries, without the parent directory, or null when the listing cannot be read
	 */
	public List<ApacheDirectoryGetTableFileRecord> getTable(String url) {
		String html;
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url.endsWith("/") ? url : url + "/").openConnection();
			c.setConnectTimeout(15000);
			c.setReadTimeout(30000);
			if (c.getResponseCode() != 200) return null;
			try (InputStream in = c.getInputStream()) {
				html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			return null;
		}
		return parse(html, url);
	}

	static List<ApacheDirectoryGetTableFileRecord> parse(String html, String parentDir) {
		List<ApacheDirectoryGetTableFileRecord> result = new ArrayList<>();
		Matcher m = LINK.matcher(html);
		List<int[]> links = new ArrayList<>();
		while (m.find()) links.add(new int[] { m.start(), m.end(), m.start(1), m.end(1) });
		for (int i = 0; i < links.size(); i++) {
			int[] l = links.get(i);
			String href = html.substring(l[2], l[3]);
			if (href.startsWith("/") || href.startsWith("..") || href.contains("://")) continue;
			int end = i + 1 < links.size() ? links.get(i + 1)[0] : html.length();
			String rest = html.substring(l[1], end).replaceAll("<[^>]*>", " ").replace("&nbsp;", " ");
			ApacheDirectoryGetTableFileRecord r = new ApacheDirectoryGetTableFileRecord();
			r.isFile = !href.endsWith("/");
			r.Name = URLDecoder.decode(r.isFile ? href : href.substring(0, href.length() - 1), StandardCharsets.UTF_8);
			r.parentDir = parentDir;
			Matcher d = DATE.matcher(rest);
			if (d.find()) {
				try {
					r.Last_modified = d.group(1) != null ? new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(d.group(1)).getTime()
							: new SimpleDateFormat("dd-MMM-yyyy HH:mm", Locale.ENGLISH).parse(d.group(2)).getTime();
				} catch (Exception e) {
					// no readable time
				}
				Matcher s = SIZE.matcher(rest.substring(d.end()));
				if (r.isFile && s.find()) r.Size = toBytes(Double.parseDouble(s.group(1)), s.group(2));
			}
			result.add(r);
		}
		return result;
	}

	private static long toBytes(double value, String unit) {
		int power = "KMGT".indexOf(unit.isEmpty() ? ' ' : unit.charAt(0)) + 1;
		return Math.round(value * Math.pow(1024, power));
	}
}
