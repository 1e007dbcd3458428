package solvedex.gcfuri.protocol;

import solvedex.traffic.formats.GeoType;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Reads gcf:// addresses; the scheme may be left out.
 */
public class GCFUriParser {

	public static GCFUri parse(String address) throws Exception {
		if (address == null) throw new Exception("No address");
		String s = address.trim();
		if (s.regionMatches(true, 0, GCFUri.SCHEME, 0, GCFUri.SCHEME.length())) s = s.substring(GCFUri.SCHEME.length());
		String params = null;
		int q = s.indexOf('?');
		if (q > -1) {
			params = s.substring(q + 1);
			s = s.substring(0, q);
		}
		int slash = s.indexOf('/');
		// Without a '/' there is no path, so a domain alone such as "vic.au" is refused.
		if (slash < 0) throw new Exception("No path in " + address);
		GCFUri result = parsePathAndParams(s.substring(slash + 1), params);
		result.domain = GCFDomain.parse(s.substring(0, slash));
		return result;
	}

	/**
	 * @param path the path without the domain, with or without a leading '/'
	 * @param params the query string, or null
	 */
	public static GCFUri parsePathAndParams(String path, String params) throws Exception {
		// Leading and trailing slashes are trimmed before splitting, so "/station/ABC/" gives
		// [station, ABC]; decoding after the split keeps an encoded %2F inside one segment.
		String[] parts = path.replaceAll("^/+|/+$", "").split("/");
		for (int i = 0; i < parts.length; i++) parts[i] = URLDecoder.decode(parts[i], StandardCharsets.UTF_8);
		GCFUri result;
		// The first segment decides the kind: index, survey, or otherwise a geo type name for
		// counts of a selected period; GeoType.valueOf throws on an unknown name.
		if (parts[0].equals("index")) {
			if (parts.length < 2) throw new Exception("No type in " + path);
			GeoType type = GeoType.valueOf(parts[1]);
			if (parts.length == 2) result = new GCFIndexAllOfTypeUri(type);
			else if (parts.length == 3) result = new GCFIndexCoverageUri(type, parts[2]);
			else result = new GCFIndexRelatedUri(type, parts[2], GeoType.valueOf(parts[3]));
		} else if (parts[0].equals("survey")) {
			if (parts.length < 3) throw new Exception("No survey ID or type in " + path);
			result = new GCFCountsSurveyUri(GeoType.valueOf(parts[2]), parts[1]);
		} else {
			if (parts.length < 2) throw new Exception("No object ID in " + path);
			GCFCountsSelectedPeriodUri p = new GCFCountsSelectedPeriodUri(GeoType.valueOf(parts[0]), parts[1]);
			// At most the next three segments are read, as year, month and day, and any more are
			// ignored; setTimePart checks ranges, so a month of 13 throws.
			for (int i = 2; i < parts.length && i < 5; i++) p.setTimePart(i - 2, Integer.parseInt(parts[i]));
			result = p;
		}
		if (params != null) {
			for (String kv : params.split("&")) {
				if (kv.isEmpty()) continue;
				int eq = kv.indexOf('=');
				String key = eq < 0 ? kv : kv.substring(0, eq);
				// A key with no '=' is taken as true, so "?uri_response_vv" turns observations on;
				// keys themselves are not decoded.
				String value = eq < 0 ? "true" : URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8);
				// A key that no class in the chain accepts fails the whole parse.
				if (!result.setParam(key, value)) throw new Exception("Unknown parameter " + key);
			}
		}
		return result;
	}
}
