/*
 * Picks the relay server to post to. setAddress resolves a known server from a RELAY_ id, a
 * country code or a URL, and otherwise keeps the raw text as a custom address. postUrl prefers the
 * known server's URL.
 */
package solvedex.gcfreader.config;

import solvedex.relayapi.WKRelayServiceEnum;

public class RelayService_Config {
	private WKRelayServiceEnum knownServer;
	public String otherAddress;

	public String postUrl() {
		return knownServer != null ? knownServer.URL : otherAddress;
	}

	public void setAddress(String value) {
		// Both fields are cleared first, so after this call at most one of them is set.
		knownServer = null;
		otherAddress = null;

		WKRelayServiceEnum r = fromValue(value);
		if (r != null) {
			knownServer = r;
		} else {
			otherAddress = value;
		}
	}

	public static WKRelayServiceEnum fromID(String code) {
		// The prefix is matched ignoring case, so "relay_nz " passes "nz" on after the
		// six-character prefix is cut and the rest trimmed; a null code throws.
		if (code.toUpperCase().startsWith("RELAY_")) {
			return WKRelayServiceEnum.fromCountryCode(code.substring(6).trim());
		}
		return null;
	}

	/**
	 * Lookups run in the order id, country code, URL, and the first non-null result wins.
	 */
	private static WKRelayServiceEnum fromValue(String serverid_or_address) {
		WKRelayServiceEnum r = fromID(serverid_or_address);
		if (r != null) {
			return r;
		}

		r = WKRelayServiceEnum.fromCountryCode(serverid_or_address);
		if (r != null) {
			return r;
		}

		r = WKRelayServiceEnum.fromURL(serverid_or_address);
		if (r != null) {
			return r;
		}

		return null;
	}

	public WKRelayServiceEnum getWKRelayService() {
		return knownServer;
	}

	public String getServerID() {
		// Built from the enum constant name, not from whatever text setAddress received.
		return knownServer != null
				? "RELAY_" + knownServer.name()
				: null;
	}
	
	public String defaultSecurityKey = null;

	public String photoSupplyChain_KLUDGE = "00000000-0000-0000-0000-000000000000";
}
