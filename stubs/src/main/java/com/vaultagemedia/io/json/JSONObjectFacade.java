// Stand-in for the outside com.vaultagemedia utility library: typed reading of a JSON object.
package com.vaultagemedia.io.json;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Numbers and booleans may be held as JSON values or as text; a missing key gives the default. */
@SuppressWarnings({"rawtypes", "unchecked"})
public class JSONObjectFacade {

	final Map map;

	public JSONObjectFacade(Map map) {
		this.map = map;
	}

	public Set<String> keySet() {
		return map.keySet();
	}

	public Object getAny(String key) {
		return map.get(key);
	}

	public String getString(String key) {
		return getString(key, null);
	}

	public String getString(String key, String defaultValue) {
		Object v = map.get(key);
		return v == null ? defaultValue : v.toString();
	}

	private Number number(String key) {
		Object v = map.get(key);
		return v instanceof Number ? (Number) v : new BigDecimal(v.toString().trim());
	}

	public int getInt(String key) {
		return number(key).intValue();
	}

	public int getInt(String key, int defaultValue) {
		return map.get(key) == null ? defaultValue : getInt(key);
	}

	public long getLong(String key) {
		return number(key).longValue();
	}

	public long getLong(String key, long defaultValue) {
		return map.get(key) == null ? defaultValue : getLong(key);
	}

	public double getDouble(String key) {
		return number(key).doubleValue();
	}

	public double getDouble(String key, double defaultValue) {
		return map.get(key) == null ? defaultValue : getDouble(key);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		Object v = map.get(key);
		if (v == null) return defaultValue;
		return v instanceof Boolean ? (Boolean) v : Boolean.parseBoolean(v.toString().trim());
	}

	public JSONObjectFacade getObject(String key) {
		Object v = map.get(key);
		return v == null ? null : new JSONObjectFacade((Map) v);
	}

	public JSONArrayFacade getArray(String key) {
		Object v = map.get(key);
		return v == null ? null : new JSONArrayFacade((List) v);
	}
}
