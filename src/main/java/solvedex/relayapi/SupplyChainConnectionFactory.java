/*
 * Resolves a relay service from a country code, a configured relay ID or an http(s) address, then
 * makes connections to chains on it. The address is stored without a trailing slash, so paths that
 * SupplyChainConnection appends, such as "/chain/...", don't end up with a double slash.
 */
package solvedex.relayapi;

import com.vaultagemedia.io.HttpUtils;

import solvedex.gcfreader.config.RelayService_Config;

/**
 * Opens connections to the supply chains of one relay service.
 */
public class SupplyChainConnectionFactory {
	private final String url;
	private final HttpUtils http;

	private SupplyChainConnectionFactory(String url, HttpUtils http) {
		this.url = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
		this.http = http;
	}

	/**
	 * @param serverID a country code, a relay ID such as "RELAY_AU", or the address of a relay
	 */
	public static SupplyChainConnectionFactory initDefault(HttpUtils http, String serverID) throws Exception {
		if (serverID == null) throw new Exception("No relay service was given");
		// Country codes are tried first, so "gb" resolves to the UK service before configured IDs
		// are checked.
		WKRelayServiceEnum known = WKRelayServiceEnum.fromCountryCode(serverID);
		if (known == null) known = RelayService_Config.fromID(serverID);
		if (known != null) return new SupplyChainConnectionFactory(known.URL, http);
		String lower = serverID.toLowerCase();
		// Any other http or https text is taken as the relay's address, unchecked.
		if (lower.startsWith("http://") || lower.startsWith("https://")) return new SupplyChainConnectionFactory(serverID, http);
		throw new Exception("Unknown relay service: " + serverID);
	}

	public SupplyChainConnection connect(String chainID, String securityKey, String appID, String appVersion) throws Exception {
		if (chainID == null) throw new Exception("No supply chain ID was given");
		// Each connection gets its own RelayService that shares the factory's HttpUtils.
		return new SupplyChainConnection(new SupplyChainConnection.RelayService(url, http), chainID, securityKey, appID, appVersion);
	}

	@Override
	public String toString() {
		return url;
	}
}
