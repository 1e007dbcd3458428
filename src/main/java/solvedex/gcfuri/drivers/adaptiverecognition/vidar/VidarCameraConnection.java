/*
 * Fetches licence plate reads from a VIDAR camera over HTTP and copies them into traffic data. The
 * constructor fixes the camera address so that relative paths resolve beneath it. The private get
 * fetches a path and parses its JSON, and list turns a JSON array into maps. The public methods
 * turn those maps into GetDataRecord or DBEventRec objects. toRawTrafficData then adds the reads
 * to a RawTrafficData.
 */
package solvedex.gcfuri.drivers.adaptiverecognition.vidar;

import org.json.simple.parser.JSONParser;

import solvedex.gcfuri.drivers.adaptiverecognition.vidar.lpr.GetDataRecord;
import solvedex.gcfuri.get.GCFUriGetListener;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.VehicleRec;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The HTTP interface of a VIDAR camera: lpr/data?last=N (the latest reads), lpr/data/ID (one
 * read) and lpr/events?after=ID (the reads after one), all JSON.
 */
public class VidarCameraConnection {
	private final URI camera;

	public VidarCameraConnection(URI camera) {
		String s = camera.toString();
		this.camera = URI.create(s.endsWith("/") ? s : s + "/");
	}

	private Object get(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) camera.resolve(path).toURL().openConnection();
		c.setConnectTimeout(10000);
		c.setReadTimeout(30000);
		int code = c.getResponseCode();
		// Only 200 is accepted; any other status, including other 2xx codes, throws before the
		// body is read.
		if (code != 200) throw new Exception("The camera " + camera + " answered " + code + " to " + path);
		try (InputStream in = c.getInputStream()) {
			return new JSONParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
		}
	}

	private static List<Map> list(Object json) {
		List<Map> result = new ArrayList<>();
		// JSON that is not an array gives an empty list; each element must be a JSON object, or
		// the cast fails.
		if (json instanceof List) for (Object o : (List) json) result.add((Map) o);
		return result;
	}

	/**
	 * @param listener may be null
	 */
	public List<GetDataRecord> getData(int lastCount, GCFUriGetListener listener) throws Exception {
		// The whole fetch counts as one step, reported done at fraction 0 of step 1 once all reads
		// are parsed.
		if (listener != null) listener.onStart(1);
		List<GetDataRecord> result = new ArrayList<>();
		for (Map m : list(get("lpr/data?last=" + lastCount))) result.add(GetDataRecord.fromJSON(m));
		if (listener != null) listener.onProgress(0, 1);
		return result;
	}

	public GetDataRecord getDataRecord(long id) throws Exception {
		return GetDataRecord.fromJSON((Map) get("lpr/data/" + id));
	}

	public List<DBEventRec> getDBEventRecsAfterID(long id) throws Exception {
		List<DBEventRec> result = new ArrayList<>();
		for (Map m : list(get("lpr/events?after=" + id))) {
			// A missing or non-numeric time becomes 0, while a missing id fails the cast.
			result.add(new DBEventRec(((Number) m.get("id")).longValue(), m.get("time") instanceof Number ? ((Number) m.get("time")).longValue() : 0));
		}
		return result;
	}

	/**
	 * Adds one vehicle per read, on the channel of its lane, and a channel for each lane. The
	 * station ID is the camera name of the reads.
	 */
	public void toRawTrafficData(List<GetDataRecord> reads, RawTrafficData target) {
		for (GetDataRecord r : reads) {
			VehicleRec v = VehicleRec.createNoTZ(r.lane, r.time);
			v.id = r.id;
			v.speedKph = r.speedKph;
			v.img = r.image;
			v.setLicensePlate(r.country, r.plate);
			target.addObservation(v);
			if (target.header.S.getChannel(r.lane) == null) target.header.S.addChannel(r.lane);
			// Only the first read with a camera name sets the station ID; later names never
			// overwrite it.
			if (r.camera != null && target.header.S.SI.getValue() == null) target.header.S.SI.set(r.camera);
		}
		// Start and stop come from the observations, so they are only set when there is at least
		// one read.
		if (!reads.isEmpty()) target.setStationStartStopFromObservations();
	}
}
