package solvedex.relayapi;

/**
 * The known relay services, one per country. A relay elsewhere is given by its address in the
 * relay settings.
 */
public enum WKRelayServiceEnum {
	AU, NZ, US, UK, CA;

	public final String URL;

	WKRelayServiceEnum() {
		URL = "https://relay-" + name().toLowerCase() + ".countdata.example";
	}

	/**
	 * @return the service of the 2 letter country code, ignoring case, or null
	 */
	public static WKRelayServiceEnum fromCountryCode(String code) {
		if (code == null) return null;
		String c = code.trim().toUpperCase();
		if (c.equals("GB")) c = "UK";
		for (WKRelayServiceEnum e : values()) {
			if (e.name().equals(c)) return e;
		}
		return null;
	}

	/**
	 * @return the service at this address, ignoring case and a trailing '/', or null
	 */
	public static WKRelayServiceEnum fromURL(String url) {
		if (url == null) return null;
		String u = url.trim();
		if (u.endsWith("/")) u = u.substring(0, u.length() - 1);
		for (WKRelayServiceEnum e : values()) {
			if (e.URL.equalsIgnoreCase(u)) return e;
		}
		return null;
	}
}
