// Stand-in for the outside connectorapi library: makes HTTP helpers that share one proxy setting.
package connectorapi.utils;

import com.vaultagemedia.io.HttpUtils;
import com.vaultagemedia.io.ProxyConfiguration;

public class HttpUtilsFactory {
	public static final ProxyConfiguration proxy = new ProxyConfiguration();

	public static HttpUtils createHttpUtils() {
		return new HttpUtils(proxy);
	}
}
