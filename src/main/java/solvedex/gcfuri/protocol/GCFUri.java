package solvedex.gcfuri.protocol;

import solvedex.traffic.formats.GeoType;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An address in the gcf:// protocol: gcf://DOMAIN/PATH?PARAMETERS, where the path names an
 * object (its geo type and ID) and what is asked of it. Common parameters are the security key
 * (uri_key) and free properties (uri_properties).
 */
public abstract class GCFUri {
	public static final String SCHEME = "gcf://";

	public GCFDomain domain = new GCFDomain();
	public GeoType object_type;
	public String object_id;
	private String securityKey;
	private String properties;

	protected GCFUri(GeoType type, String id) {
		object_type = type;
		object_id = id;
	}

	public String getObjectID() { return object_id; }

	public boolean hasSecurityKey() { return securityKey != null; }
	public String getSecurityKey() { return securityKey; }
	public void setSecurityKey(String value) { securityKey = value; }

	public void setProperties(String value) { properties = value; }
	public String getPropertiesAsString() { return properties; }

	/** the kind of file the address returns */
	public abstract GCFUriFileTypeEnum getFileType();

	/** the path without the domain, e.g. "station/ABC/2024/3" */
	public abstract String toURIPathString();

	/** the query parameters, in order */
	public Map<String, String> getParams() {
		Map<String, String> result = new LinkedHashMap<>();
		if (securityKey != null) result.put("uri_key", securityKey);
		if (properties != null) result.put("uri_properties", properties);
		return result;
	}

	/**
	 * Sets the parameter; returns false when this kind of address has no such parameter.
	 */
	protected boolean setParam(String key, String value) {
		switch (key) {
		case "uri_key": securityKey = value; return true;
		case "uri_properties": properties = value; return true;
		default: return false;
		}
	}

	public String getQueryString() {
		StringBuilder result = new StringBuilder();
		for (Map.Entry<String, String> e : getParams().entrySet()) {
			if (result.length() > 0) result.append('&');
			result.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
		}
		return result.toString();
	}

	static String enc(String pathPart) {
		return URLEncoder.encode(pathPart, StandardCharsets.UTF_8).replace("+", "%20");
	}

	@Override
	public String toString() {
		String q = getQueryString();
		return SCHEME + domain + "/" + toURIPathString() + (q.isEmpty() ? "" : "?" + q);
	}
}
