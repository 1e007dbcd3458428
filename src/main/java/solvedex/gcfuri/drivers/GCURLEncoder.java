package solvedex.gcfuri.drivers;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.UnaryOperator;

/**
 * Encodes a value for a URL query (UTF-8, space as %20).
 */
public class GCURLEncoder implements UnaryOperator<String> {
	@Override
	public String apply(String t) {
		return t == null ? null : URLEncoder.encode(t, StandardCharsets.UTF_8).replace("+", "%20");
	}
}
