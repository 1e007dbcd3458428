package solvedex.gcfuri.get;

import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.gcfuri.browser.GCFWebBrowser;
import solvedex.gcfuri.browserimpl.GCFUriFile;
import solvedex.gcfuri.protocol.GCFCountsSelectedPeriodUri;
import solvedex.gcfuri.protocol.GCFDomain;
import solvedex.traffic.formats.GeoType;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.TallyDurationEnum;

/**
 * Common queries on the counts of a supplier domain.
 */
public class WKUriGetterQueries {
	private final GCFWebBrowser browser;
	public final GCFDomain domain;

	public WKUriGetterQueries(GCFWebBrowser browser, GCFDomain domain) {
		this.browser = browser;
		this.domain = domain;
	}

	/**
	 * The most recent annual counts of the object: gcf://DOMAIN/TYPE/ID?uri_response_td=year.
	 * 
	 * @return null when there are none
	 */
	public RawTrafficData getAnnual(GeoType type, String id) throws Exception {
		GCFCountsSelectedPeriodUri uri = new GCFCountsSelectedPeriodUri(type, id);
		// The domain is set before toString, so the fetched address names this object's domain.
		uri.domain = domain;
		uri.responseTD = TallyDurationEnum.year;
		GCFUriFile file = browser.fetch(uri.toString(), null);
		// A failed fetch throws the error carried by its response, if it has one; with no error,
		// the fetch counts as finding no annual counts and returns null.
		if (!file.success()) {
			if (file.getResponseContainsError()) throw file.response.error;
			return null;
		}
		return RawTrafficDataFileTXTDecoder.loadFromFile(file.response.getRawFile(), true);
	}
}
