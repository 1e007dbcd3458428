package com.wellalin.traffic.connectorapi.client.qry;

import com.wellalin.traffic.connectorapi.client.WellalinConnection;
import com.wellalin.traffic.connectorapi.domod.DatasourceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Looks up data sources by name (GET api/datasources?names=a,b). */
public class QueryDatasources {

	private final WellalinConnection conn;
	/** The names to look up; empty for all the user may see. */
	public final List<String> dsNames = new ArrayList<>();
	/** true to have the server look again rather than answer from its cache */
	public boolean bustCache;

	public QueryDatasources(WellalinConnection conn) {
		this.conn = conn;
	}

	public List<DatasourceInfo> getDatsources() throws Exception {
		Map<String, Object> params = new HashMap<>();
		if (!dsNames.isEmpty())
			params.put("names", String.join(",", dsNames));
		if (bustCache)
			params.put("nocache", "true");
		List<DatasourceInfo> result = new ArrayList<>();
		if (conn.getJSON("api/datasources", params) instanceof List<?> list) {
			for (Object o : list)
				result.add(DatasourceInfo.fromJSON((Map<?, ?>) o));
		}
		return result;
	}
}
