/*
 * Builds the chain's track requests and turns the relay's JSON replies into lists of
 * ContentDataFile or DataPackage, or into OperationResult values. The listing methods GET through
 * the connection's getJSON and pass the parsed value to toFiles. claimFile POSTs a form. The two
 * download methods write files and report failures inside a SupplyChainResponse instead of
 * throwing. SupplyChainConnection.query drops parameters whose value is null, so a null filter or
 * claim tag is simply not sent.
 */
package solvedex.relayapi.receiving;

import org.json.simple.parser.JSONParser;

import solvedex.relayapi.ContentDataFile;
import solvedex.relayapi.ContentDataFileList;
import solvedex.relayapi.DataPackage;
import solvedex.relayapi.SupplyChainConnection;
import solvedex.relayapi.sending.SupplyChainResponse;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Looks up, fetches and claims the files of a supply chain, below {chain}/track. File lists are
 * JSON arrays of content files (or an object holding them under "files"); a claim lets each
 * receiver (claim tag) mark the files it has taken.
 */
public class TrackRequest {
	private final SupplyChainConnection conn;

	public TrackRequest(SupplyChainConnection conn) {
		this.conn = conn;
	}

	public static class OperationResult {
		public boolean result;
		public String message;

		@Override
		public String toString() {
			return (result ? "OK" : "FAILED") + (message != null ? " " + message : "");
		}
	}

	private String track() {
		return conn.getTrackEndpoint();
	}

	/**
	 * Takes key/value pairs in turn, and the LinkedHashMap keeps them in that order in the URL:
	 * params("filter", null, "claimtag", 3) ends up as "?claimtag=3". An odd number of arguments
	 * throws.
	 */
	private static Map<String, Object> params(Object... keyValues) {
		Map<String, Object> result = new LinkedHashMap<>();
		for (int i = 0; i < keyValues.length; i += 2) result.put(keyValues[i].toString(), keyValues[i + 1]);
		return result;
	}

	/**
	 * @param pathFilter only files whose path starts with this, e.g. "/2024"; null for all
	 */
	public ContentDataFileList getUnclaimed(String pathFilter, Integer claimTag) throws Exception {
		ContentDataFileList result = new ContentDataFileList();
		// A reply that is neither a list nor an object holding "files" gives an empty list.
		result.addAll(toFiles(conn.getJSON(track() + "/unclaimed", params("filter", pathFilter, "claimtag", claimTag))));
		return result;
	}

	public List<ContentDataFile> getUnclaimedInPackage(String deliveryRef, int claimTag, Function<ContentDataFile, Boolean> filter) throws Exception {
		List<ContentDataFile> result = new ArrayList<>();
		// The delivery reference is encoded as one path segment. A file is kept only when the
		// filter returns Boolean.TRUE; a null answer drops it.
		for (ContentDataFile f : toFiles(conn.getJSON(track() + "/deliveryref/" + SupplyChainConnection.enc(deliveryRef) + "/unclaimed", params("claimtag", claimTag)))) {
			if (filter == null || Boolean.TRUE.equals(filter.apply(f))) result.add(f);
		}
		return result;
	}

	public List<ContentDataFile> getAllInStation(String category, String stationID) throws Exception {
		return toFiles(conn.getJSON(getAllInStationLink(category, stationID, "json"), null));
	}

	/**
	 * The address of the station's files of one category, in a format such as "json" or
	 * "htmlimages".
	 */
	public String getAllInStationLink(String category, String stationID, String format) {
		// The format is added to the URL here by hand, so callers pass null params when they fetch
		// this link.
		return track() + "/deliveryref/" + SupplyChainConnection.enc(category) + "/station/" + SupplyChainConnection.enc(stationID) + "?f=" + SupplyChainConnection.enc(format);
	}

	/**
	 * Fetches the file into the directory under its own name; never throws, a failure is the
	 * response's error.
	 */
	public SupplyChainResponse download(ContentDataFile f, File toDir) {
		SupplyChainResponse result = new SupplyChainResponse();
		try {
			// Only the last path segment is used: a file_name of "/2024/3/5/cam1.jpg" is saved as
			// cam1.jpg directly in toDir. If both names are null, the exception is caught below
			// like any other failure.
			String name = new File(f.file_name != null ? f.file_name : f.gcpath).getName();
			result.resultFile = conn.download(conn.getFileUrl(f.gcpath), null, new File(toDir, name));
		} catch (Exception e) {
			result.error = e;
		}
		return result;
	}

	/**
	 * Fetches the files one by one; stops when the callback answers false.
	 */
	public void downloadAll(List<ContentDataFile> files, File toDir, Function<SupplyChainResponse, Boolean> callback) {
		for (ContentDataFile f : files) {
			SupplyChainResponse r = download(f, toDir);
			// With no callback, every file is fetched. A callback that returns false or null stops
			// the loop, and a failed download stops it only if the callback says so.
			if (callback != null && !Boolean.TRUE.equals(callback.apply(r))) return;
		}
	}

	public OperationResult claimFile(String gcpath, int claimTag) throws Exception {
		// An empty reply parses to null, and toOperationResult turns that into a failed result.
		String text = conn.post(track() + "/claim", params("gcpath", gcpath, "claimtag", claimTag), null);
		return toOperationResult(SupplyChainConnection.parseJSON(text));
	}

	/**
	 * The deliveries that have files not yet claimed with the tag; the relay lists them as
	 * [{"id":..., "files":n, "claimed":{"tag":n}}].
	 */
	public List<DataPackage> getUnclaimedDeliveries(int claimTag) throws Exception {
		List<DataPackage> result = new ArrayList<>();
		Object json = conn.getJSON(track() + "/deliveries/unclaimed", params("claimtag", claimTag));
		// Any reply other than a JSON array gives an empty list.
		if (json instanceof List) {
			for (Object o : (List) json) {
				Map m = (Map) o;
				DataPackage p = new DataPackage(String.valueOf(m.get("id")));
				// A missing or non-numeric "files" count reads as 0.
				p.files = m.get("files") instanceof Number ? ((Number) m.get("files")).intValue() : 0;
				if (m.get("claimed") instanceof Map) {
					for (Object e : ((Map) m.get("claimed")).entrySet()) {
						Map.Entry en = (Map.Entry) e;
						// JSON object keys are strings and are parsed as claim tags: {"7":3}
						// stores tag 7 with 3 claimed, so getUnclaimed(7) is files - 3. A
						// non-numeric key throws.
						p.claimed.put(Integer.parseInt(en.getKey().toString()), ((Number) en.getValue()).intValue());
					}
				}
				result.add(p);
			}
		}
		return result;
	}

	/**
	 * Fetches a delivery as one zip file, {packageID}.zip in the directory.
	 */
	public SupplyChainResponse deliverPackage(String packageID, boolean unclaimedOnly, boolean markAsClaimed, File toDir, int claimTag) {
		SupplyChainResponse result = new SupplyChainResponse();
		try {
			// The booleans reach the URL as "true" or "false" through String.valueOf in enc.
			result.resultFile = conn.download(track() + "/deliveryref/" + SupplyChainConnection.enc(packageID) + "/zip",
					params("claimtag", claimTag, "unclaimedonly", unclaimedOnly, "claim", markAsClaimed),
					new File(toDir, new File(packageID).getName() + ".zip"));
		} catch (Exception e) {
			result.error = e;
		}
		return result;
	}

	// ---------------------------------------------------------------
	// JSON
	// ---------------------------------------------------------------

	public static OperationResult convertMessage(InputStream in) throws Exception {
		// The reader is not closed here, so the caller still owns the stream.
		Reader r = new InputStreamReader(in, StandardCharsets.UTF_8);
		return toOperationResult(new JSONParser().parse(r));
	}

	private static OperationResult toOperationResult(Object json) {
		OperationResult result = new OperationResult();
		if (json instanceof Map) {
			Map m = (Map) json;
			// A missing result, or any value other than "true" in any letter case, reads as false.
			result.result = m.get("result") != null && Boolean.parseBoolean(m.get("result").toString());
			result.message = m.get("message") != null ? m.get("message").toString() : null;
		}
		return result;
	}

	public static ContentDataFile parseContentDataFile_SimpleJson(Map m) {
		ContentDataFile f = new ContentDataFile();
		f.gcpath = str(m, "gcpath");
		f.file_name = str(m, "file_name");
		// A missing or non-numeric length stays null, so ContentDataFileList.bytes skips it.
		// time_sent defaults to 0, which is what getFileDate returns when file_date is also
		// missing.
		f.file_length = m.get("file_length") instanceof Number ? ((Number) m.get("file_length")).longValue() : null;
		f.file_date = str(m, "file_date");
		f.time_sent = m.get("time_sent") instanceof Number ? ((Number) m.get("time_sent")).longValue() : 0;
		f.mime = str(m, "mime");
		f.delivery_ref = str(m, "delivery_ref");
		f.geo_type = str(m, "geo_type");
		f.geo_id = str(m, "geo_id");
		f.latitude = m.get("latitude") instanceof Number ? ((Number) m.get("latitude")).doubleValue() : 0;
		f.longitude = m.get("longitude") instanceof Number ? ((Number) m.get("longitude")).doubleValue() : 0;
		// Only numeric claim tags are kept.
		if (m.get("claims") instanceof List) {
			for (Object o : (List) m.get("claims")) {
				if (o instanceof Number) f.claims.add(((Number) o).intValue());
			}
		}
		return f;
	}

	public static List<ContentDataFile> parseContentDataFiles_SimpleJson(File f) throws Exception {
		try (Reader r = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
			return toFiles(new JSONParser().parse(r));
		}
	}

	private static List<ContentDataFile> toFiles(Object json) {
		List<ContentDataFile> result = new ArrayList<>();
		// An object reply is unwrapped to its "files" member. Each list element has to be a JSON
		// object, or the cast throws.
		if (json instanceof Map) json = ((Map) json).get("files");
		if (json instanceof List) {
			for (Object o : (List) json) result.add(parseContentDataFile_SimpleJson((Map) o));
		}
		return result;
	}

	private static String str(Map m, String key) {
		Object o = m.get(key);
		return o != null ? o.toString() : null;
	}
}
