package solvedex.gcfuri.browser;

import org.json.simple.parser.JSONParser;

import solvedex.gcfuri.browserimpl.GCFUriFile;
import solvedex.gcfuri.drivers.GCFReaderWebLoader;
import solvedex.gcfuri.drivers.SimpleWebPageLoader;
import solvedex.gcfuri.drivers.gctraffic.GCUrlBuilder;
import solvedex.gcfuri.get.GCFDomainCache;
import solvedex.gcfuri.get.GCFUriGetListener;
import solvedex.gcfuri.get.WKUriGetterQueries;
import solvedex.gcfuri.protocol.DomainInfo;
import solvedex.gcfuri.protocol.DomainSupplier;
import solvedex.gcfuri.protocol.GCFDomain;
import solvedex.gcfuri.protocol.GCFUri;
import solvedex.gcfuri.protocol.GCFUriFileTypeEnum;
import solvedex.gcfuri.protocol.GCFUriParser;

import java.io.File;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Fetches gcf:// addresses (and plain web addresses of count data) from the count data
 * platform into a local cache, and lists its domains and suppliers. The platform lists domains
 * as JSON: [{"id":..., "name":...}], and suppliers with their "operator" and
 * "supporteddata":{"stations":{"counts":{"annual":..,"vehicles":..,"tallies":..}}}.
 */
public class GCFWebBrowser {
	/**
	 * Used for both the connect timeout and the read timeout, because download passes one value
	 * for both.
	 */
	public static final int TIMEOUT_SEC = 60;

	private final Cache cache;
	private final GCFReaderWebLoader webLoader;
	public final Options options = new Options();

	public GCFWebBrowser(String cacheDir, GCFReaderWebLoader webLoader) {
		this.cache = new Cache(new File(cacheDir));
		this.webLoader = webLoader;
	}

	public static class Options {
		public LinkModeEnum linkMode = LinkModeEnum.html;
		public int displayVersion;
		/** where survey views are logged, null for none */
		public String surveyTracking;

		/**
		 * Sets the link mode and the display version together.
		 */
		public void setUseDisplay(LinkModeEnum mode, int version) {
			linkMode = mode;
			displayVersion = version;
		}

		public void setSurveyTracking(String url) {
			surveyTracking = url;
		}
	}

	/** The local copies of fetched addresses */
	public static class Cache {
		private final File root;

		Cache(File root) {
			this.root = root;
		}

		public GCFDomainCache getDomainDir(GCFUri uri) {
			return getDomainDir(uri.domain);
		}

		public GCFDomainCache getDomainDir(GCFDomain domain) {
			// The root domain, which has no levels, is cached in the directory "_", so the country
			// list is kept under domains/_.
			return new GCFDomainCache(new File(new File(root, "domains"), domain.numberOfLevels() > 0 ? domain.toString() : "_"));
		}

		/**
		 * Files fetched from plain web addresses go here.
		 */
		File getWebDir() {
			return new File(root, "web");
		}

		/** Deletes every cached file. */
		public void clearAll() throws Exception {
			if (!root.exists()) return;
			try (Stream<java.nio.file.Path> s = Files.walk(root.toPath())) {
				// Reverse order puts deeper paths first, so files are deleted before the
				// directories that hold them; the root directory itself is kept.
				s.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(root.toPath())).forEach(p -> p.toFile().delete());
			}
		}
	}

	public Cache getCache() {
		return cache;
	}

	private GCUrlBuilder urls() {
		return webLoader.getGCUrlBuilder();
	}

	/**
	 * Fetches the address into the cache. Never throws: the result tells how it went.
	 * 
	 * @param listener may be null
	 */
	public GCFUriFile fetch(String address, GCFUriGetListener listener) {
		String a = address.trim();
		// The scheme check ignores case and compares exactly the 7 or 8 characters of the prefix.
		boolean web = a.regionMatches(true, 0, "http://", 0, 7) || a.regionMatches(true, 0, "https://", 0, 8);
		GCFUriFile result;
		String url;
		File to;
		if (web) {
			// An address containing ".geojson" anywhere, in any case, is taken as a geo file; any
			// other web address is taken as a count file.
			result = new GCFUriFile(null, a.toLowerCase().contains(".geojson") ? GCFUriFileTypeEnum.geo : GCFUriFileTypeEnum.gcf);
			url = a;
			// The cache name is the hex hash of the address plus the type's extension, so fetching
			// the same address again overwrites the same file.
			to = new File(cache.getWebDir(), Integer.toHexString(a.hashCode()) + result.getFileType().extension);
		} else {
			GCFUri uri;
			try {
				uri = GCFUriParser.parse(a);
			} catch (Exception e) {
				// A parse failure returns at once, with no address, no file type and status 0, and
				// the listener is not called.
				result = new GCFUriFile(null, null);
				result.response.error = e;
				return result;
			}
			result = new GCFUriFile(uri, uri.getFileType());
			url = urls().getCountServerUrl(uri);
			to = cache.getDomainDir(uri).getFile(uri);
		}
		// The listener sees one item started and then finished, whatever the outcome.
		if (listener != null) listener.onStart(1);
		try {
			to.getAbsoluteFile().getParentFile().mkdirs();
			boolean found = webLoader.download(url, to, TIMEOUT_SEC);
			// A 404 still records the target file, but success() is false because it needs a 2xx
			// status.
			result.response.set(to, found ? 200 : 404);
		} catch (SimpleWebPageLoader.InvalidResponse e) {
			// Other error statuses keep their code and the server's message, and no file is
			// recorded.
			result.response.set(null, e.code);
			result.response.serverMessage = e.originalError != null ? e.originalError : e.message;
		} catch (Exception e) {
			// Network and file failures leave the status at 0.
			result.response.error = e;
		}
		if (listener != null) listener.onProgress(0, 1);
		return result;
	}

	// ---------------------------------------------------------------
	// Domains
	// ---------------------------------------------------------------

	private List getJSONList(String url, File cacheFile, boolean refresh) throws Exception {
		if (refresh || !cacheFile.exists()) {
			// A missing list (404) gives an empty list and writes no cache file, so the next call
			// tries the download again.
			if (!webLoader.download(url, cacheFile, TIMEOUT_SEC)) return new ArrayList<>();
		}
		try (Reader r = Files.newBufferedReader(cacheFile.toPath(), StandardCharsets.UTF_8)) {
			Object o = new JSONParser().parse(r);
			// JSON that is not an array also gives an empty list.
			return o instanceof List ? (List) o : new ArrayList<>();
		}
	}

	private static String str(Map m, String key) {
		// A missing or null key gives null; other values are turned into text with toString.
		return m.get(key) != null ? m.get(key).toString() : null;
	}

	public List<DomainInfo> getSubdomains(String parentDomain) throws Exception {
		return getSubdomains(GCFDomain.parse(parentDomain), false);
	}

	private List<DomainInfo> getSubdomains(GCFDomain parent, boolean refresh) throws Exception {
		List<DomainInfo> result = new ArrayList<>();
		File f = new File(cache.getDomainDir(parent).getDir(), "subdomains.json");
		for (Object o : getJSONList(urls().getSubdomains(parent), f, refresh)) {
			Map m = (Map) o;
			String id = str(m, "id");
			// Entries without an id are skipped.
			if (id == null) continue;
			// A child domain is the id followed by the parent, for example "wv" under "us" becomes
			// "wv.us"; under the root it is the id alone.
			result.add(new DomainInfo(GCFDomain.parse(parent.numberOfLevels() > 0 ? id + "." + parent : id), str(m, "name")));
		}
		return result;
	}

	public List<DomainInfo> getCountries() throws Exception {
		return getSubdomains(new GCFDomain(), false);
	}

	public List<DomainInfo> getRegions(DomainInfo country) throws Exception {
		return getSubdomains(country.domain, false);
	}

	public List<DomainSupplier> getSuppliers(DomainInfo region) throws Exception {
		return getSupplierDomainInfo(region, false);
	}

	/**
	 * @param refresh fetch the list again rather than use the cached copy
	 */
	public List<DomainSupplier> getSupplierDomainInfo(DomainInfo region, boolean refresh) throws Exception {
		List<DomainSupplier> result = new ArrayList<>();
		// A null region gives an empty list without any download.
		if (region == null) return result;
		File f = new File(cache.getDomainDir(region.domain).getDir(), "suppliers.json");
		for (Object o : getJSONList(urls().getSuppliers(region.domain), f, refresh)) {
			Map m = (Map) o;
			String id = str(m, "id");
			if (id == null) continue;
			DomainSupplier s = new DomainSupplier(GCFDomain.createSupplierDomain(region.domain.getTopLevel(), id), str(m, "name"));
			s.operator = str(m, "operator");
			Object sd = m.get("supporteddata");
			// The counts flags are read only when supporteddata.stations is an object. Each flag
			// is true only for a JSON true and false for anything else.
			Map counts = sd instanceof Map && ((Map) sd).get("stations") instanceof Map ? (Map) ((Map) ((Map) sd).get("stations")).get("counts") : null;
			if (counts != null) {
				s.supportedData.stations.counts.annual = Boolean.TRUE.equals(counts.get("annual"));
				s.supportedData.stations.counts.vehicles = Boolean.TRUE.equals(counts.get("vehicles"));
				s.supportedData.stations.counts.tallies = Boolean.TRUE.equals(counts.get("tallies"));
			}
			result.add(s);
		}
		return result;
	}

	/**
	 * @return the queries of a supplier domain, or null for any other domain
	 */
	public WKUriGetterQueries getWKUriGetterQueries(GCFDomain domain) {
		// Only supplier domains get queries; null and other domains give null.
		return domain != null && domain.isSupplier() ? new WKUriGetterQueries(this, domain) : null;
	}
}
