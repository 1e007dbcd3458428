package solvedex.gcfuri.drivers.gctraffic;

import solvedex.gcfuri.protocol.GCFDomain;
import solvedex.gcfuri.protocol.GCFUri;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Builds the web addresses of the count data platform from its home address (the program's
 * settings) and application ID. Unset values take the program's defaults.
 */
public class GCUrlBuilder {
	public static final String DEFAULT_HOME = "https://countdata.example";
	public static final String DEFAULT_APP = "traffic";

	private final String appID, home;

	/**
	 * @param gcHome the plain http home, used when no secure one is given
	 * @param gcHomeS the https home
	 */
	public GCUrlBuilder(String appID, String gcHome, String gcHomeS) {
		this.appID = appID != null ? appID : DEFAULT_APP;
		String h = gcHomeS != null ? gcHomeS : gcHome != null ? gcHome : DEFAULT_HOME;
		this.home = h.endsWith("/") ? h.substring(0, h.length() - 1) : h;
	}

	private static String enc(Object o) {
		return URLEncoder.encode(String.valueOf(o), StandardCharsets.UTF_8);
	}

	public String getAppHome() {
		return home + "/" + appID;
	}

	/**
	 * The HTTP address of a gcf:// address: count data of a supplier is under
	 * APP/COUNTRY/SUPPLIER/PATH (as the station pages), everything else under
	 * APP/domains/DOMAIN/PATH.
	 */
	public String getCountServerUrl(GCFUri uri) {
		String q = uri.getQueryString();
		return getDomainUrl(uri.domain) + "/" + uri.toURIPathString() + (q.isEmpty() ? "" : "?" + q);
	}

	public String getDomainUrl(GCFDomain domain) {
		if (domain.isSupplier()) {
			String country = domain.getCountryCode();
			return getAppHome() + "/" + (country != null ? country + "/" : "") + domain.getBottomLevel();
		}
		return getAppHome() + "/domains" + (domain.numberOfLevels() > 0 ? "/" + domain : "");
	}

	/** The sub domains of a domain (the countries for none), JSON */
	public String getSubdomains(GCFDomain domain) {
		return getDomainUrl(domain) + "/subdomains?f=json";
	}

	/** The suppliers of a domain, JSON */
	public String getSuppliers(GCFDomain domain) {
		return getDomainUrl(domain) + "/suppliers?f=json";
	}

	public String getTouchCounterSurveyScript(long remoteProjectID) {
		return home + "/touchcounter/projects/" + remoteProjectID + "/script.gcfm";
	}

	public String getFactorStoreSearch(long remoteProjectID, int year, double lat, double lng, String routeID, int RFC) {
		return getAppHome() + "/factorstore/search?projectid=" + remoteProjectID + "&year=" + year + "&lat=" + lat + "&lng=" + lng
				+ (routeID != null ? "&routeid=" + enc(routeID) : "") + "&rfc=" + RFC + "&f=json";
	}

	public String getFactorStoreFactors(long remoteProjectID, String factorSetID) {
		return getAppHome() + "/factorstore/" + enc(factorSetID) + "?projectid=" + remoteProjectID + "&f=csv";
	}

	/** A count file of a project shared on the platform */
	public String getProjectFile(long remoteProjectID, String fileName) {
		return getAppHome() + "/projects/" + remoteProjectID + "/files/" + enc(fileName);
	}

	public String getReportManifest(String reportID) {
		return getAppHome() + "/reports/" + enc(reportID) + "/manifest.properties";
	}
}
