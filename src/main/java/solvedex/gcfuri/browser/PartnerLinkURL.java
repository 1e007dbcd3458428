package solvedex.gcfuri.browser;

import solvedex.gcfuri.protocol.GCFDomain;
import solvedex.gcfuri.protocol.GCFUri;
import solvedex.gcfuri.protocol.GCFUriParser;

/**
 * Web links of partner services that stand for gcf:// addresses: PREFIX + SUPPLIER + "/" + PATH.
 */
public enum PartnerLinkURL {
	solvedex_touchcounter_share("https://countserver.example/touchcounter/share/");

	public final String prefix;

	PartnerLinkURL(String prefix) {
		this.prefix = prefix;
	}

	/** @return the kind of link, or null when the address is none of them */
	public static PartnerLinkURL getFromUrl(String url) {
		if (url == null) return null;
		for (PartnerLinkURL p : values()) {
			if (url.trim().toLowerCase().startsWith(p.prefix)) return p;
		}
		return null;
	}

	/**
	 * The gcf:// address in the supplier's domain that the link stands for.
	 */
	public GCFUri toGCFUri(String url) throws Exception {
		String rest = url.trim().substring(prefix.length());
		int q = rest.indexOf('?');
		String params = q > -1 ? rest.substring(q + 1) : null;
		if (q > -1) rest = rest.substring(0, q);
		int slash = rest.indexOf('/');
		if (slash < 1) throw new Exception("No supplier in " + url);
		GCFUri result = GCFUriParser.parsePathAndParams(rest.substring(slash + 1), params);
		result.domain = GCFDomain.createSupplierDomain(null, rest.substring(0, slash));
		return result;
	}
}
