/*
 * Sends one file through the connection's HTTP helper as the multipart field "file", with the
 * file's parent directory as the dir parameter and the session headers. The response status is
 * turned into a ConnectorAPIActionResult. That result is handed to the tracking callback when one
 * is given, and it is also returned.
 */
package com.wellalin.traffic.connectorapi.client.actions;

import com.wellalin.traffic.connectorapi.client.WellalinConnection;

import connectorapi.client.ConnectorAPIActionResult;
import connectorapi.client.PostedFile;
import connectorapi.utils.CompletionCallback;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** Uploads files into a data source of the traffic server (POST api/datasources/{dsName}/files). */
public class PostFileToDatasource {

	private final WellalinConnection conn;
	/** The data source the files go to. */
	public String dsName;

	public PostFileToDatasource(WellalinConnection conn) {
		this.conn = conn;
	}

	/** Sends the file, reporting the bytes sent to tracking; the result carries the server's answer. */
	public ConnectorAPIActionResult sendOneFileToDatasource(PostedFile postedFile, CompletionCallback.SubtaskTracking tracking) throws Exception {
		Map<String, Object> params = new HashMap<>();
		params.put("dir", postedFile.parentDir);
		// These are one-element arrays so the lambda can write the status back; a code of 0 means
		// no response was read.
		int[] code = { 0 };
		String[] message = { null };
		ConnectorAPIActionResult result;
		try {
			// dsName must be set first. URLEncoder turns spaces into '+', which a path segment
			// does not read as a space, so "My DS" is sent as "My%20DS".
			conn.getHttp().postFile(null, conn.getUserAgent(), "file", postedFile.file, null,
					conn.url("api/datasources/" + URLEncoder.encode(dsName, StandardCharsets.UTF_8).replace("+", "%20") + "/files"), params, conn.headers(), tracking,
					c -> {
						try {
							// Reading the status can fail; the exception is returned to postFile
							// rather than thrown from the lambda.
							code[0] = ((HttpURLConnection) c).getResponseCode();
							message[0] = ((HttpURLConnection) c).getResponseMessage();
						} catch (Exception e) {
							return e;
						}
						return null;
					});
			result = new ConnectorAPIActionResult(code[0], message[0]);
		} catch (Exception ex) {
			// A failure before any status was read is rethrown. Once a status is known, the
			// failure becomes a result that carries that status and the exception message.
			if (code[0] == 0)
				throw ex;
			result = new ConnectorAPIActionResult(code[0], ex.getMessage());
		}
		if (tracking != null)
			tracking.complete(result);
		return result;
	}
}
