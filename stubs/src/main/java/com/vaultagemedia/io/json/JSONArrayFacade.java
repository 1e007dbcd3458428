// Stand-in for the outside com.vaultagemedia utility library: typed reading of a JSON array.
package com.vaultagemedia.io.json;

import java.util.List;
import java.util.Map;

@SuppressWarnings("rawtypes")
public class JSONArrayFacade {

	private final List list;

	public JSONArrayFacade(List list) {
		this.list = list;
	}

	public int size() {
		return list.size();
	}

	public String getString(int index) {
		Object v = list.get(index);
		return v == null ? null : v.toString();
	}

	public JSONObjectFacade getObject(int index) {
		Object v = list.get(index);
		return v == null ? null : new JSONObjectFacade((Map) v);
	}
}
