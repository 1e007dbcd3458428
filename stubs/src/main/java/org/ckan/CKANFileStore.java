// Stand-in for the outside org.ckan client: adds files to a CKAN dataset through the CKAN action API.
package org.ckan;

import com.vaultagemedia.io.HttpUtils;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class CKANFileStore {
	private final String host;
	private final String apiKey;
	private final HttpUtils http;

	/** host is the CKAN site address, such as http://127.0.0.1:5000. */
	public CKANFileStore(String host, String apiKey, HttpUtils http) {
		this.host = host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
		this.apiKey = apiKey;
		this.http = http;
	}

	/** Uploads the file as a new resource of the dataset (package); an error answer throws. */
	public void postNewFile(String package_id, File file) throws Exception {
		Map<String, String> params = new LinkedHashMap<>();
		params.put("package_id", package_id);
		params.put("name", file.getName());
		Map<String, String> headers = new LinkedHashMap<>();
		if (apiKey != null) headers.put("Authorization", apiKey);
		http.postFile(null, null, "upload", file, null, host + "/api/3/action/resource_create", params, headers, null, null);
	}
}
