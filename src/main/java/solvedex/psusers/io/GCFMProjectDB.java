/*
 * Keeps one project's data as a single JSON object held in memory and rewritten in full to the
 * database file after each change: the project record under one key, three arrays of file records
 * (images, videos, time lapses) and a counter that hands out record IDs. The synchronized public
 * methods read or change the in-memory object and call save, which writes a temporary file and
 * moves it over the database file. File records are turned to and from SolveDexProjectVideoFile
 * objects by toRec and fromRec, and selected with predicates built by match and byID.
 */
package solvedex.psusers.io;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import solvedex.domod.SolveDexProject;
import solvedex.domod.SolveDexProjectVideoFile;
import solvedex.domod.TimeframeIO;
import solvedex.ps.ProjectFileIndex;
import solvedex.traffic.formats.Timeframe;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The database of one project, kept as a JSON document in the project's database file: the
 * project details and the images, videos and time lapse videos of its cameras. Every change is
 * written to the file straight away.
 */
public class GCFMProjectDB {
	private static final String PROJECT = "project", IMAGES = "images", VIDEOS = "videos", TIMELAPSES = "timelapses", NEXTID = "nextid";

	private final File dbFile;
	/**
	 * Replaced whole by create; otherwise changed in place and written out by save.
	 */
	private JSONObject db;

	public GCFMProjectDB(File dbFile) throws Exception {
		this.dbFile = dbFile;
		// A missing or empty file starts a fresh database in memory only; nothing is written until
		// the first change. A file whose top value is not a JSON object fails the cast.
		if (dbFile.exists() && dbFile.length() > 0) {
			try (Reader r = Files.newBufferedReader(dbFile.toPath(), StandardCharsets.UTF_8)) {
				db = (JSONObject) new JSONParser().parse(r);
			}
		} else {
			db = newDB();
		}
	}

	private static JSONObject newDB() {
		JSONObject result = new JSONObject();
		result.put(IMAGES, new JSONArray());
		result.put(VIDEOS, new JSONArray());
		result.put(TIMELAPSES, new JSONArray());
		// Record IDs start at 1.
		result.put(NEXTID, 1L);
		return result;
	}

	/**
	 * Writes an empty database, replacing whatever the file held.
	 */
	public synchronized void create() throws Exception {
		db = newDB();
		save();
	}

	private void save() throws Exception {
		// The absolute file is used so that a bare file name still has a parent directory; mkdirs
		// creates it when missing.
		File parent = dbFile.getAbsoluteFile().getParentFile();
		parent.mkdirs();
		// Writing a sibling .tmp file and then moving it over the database means a failed write
		// leaves the earlier file in place.
		File tmp = new File(parent, dbFile.getName() + ".tmp");
		try (Writer w = Files.newBufferedWriter(tmp.toPath(), StandardCharsets.UTF_8)) {
			db.writeJSONString(w);
		}
		Files.move(tmp.toPath(), dbFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	private long nextID() {
		// A missing counter counts from 1; the raised value reaches the file with the save that
		// follows in insert.
		long result = ((Number) db.getOrDefault(NEXTID, 1L)).longValue();
		db.put(NEXTID, result + 1);
		return result;
	}

	/**
	 * Creates a missing array on first use, so a file lacking one of the tables still works; the
	 * new array is written with the next save.
	 */
	private JSONArray table(String name) {
		JSONArray result = (JSONArray) db.get(name);
		if (result == null) {
			result = new JSONArray();
			db.put(name, result);
		}
		return result;
	}

	// ---------------------------------------------------------------
	// Project
	// ---------------------------------------------------------------

	/**
	 * @return the stored project, or a new empty one when none was stored
	 */
	public synchronized SolveDexProject getProject() {
		Map m = (Map) db.get(PROJECT);
		// With no stored project the result has ID 0, no client project ID and every other field
		// left at the project's defaults.
		SolveDexProject result = new SolveDexProject(m == null ? 0 : lng(m, "projectid"), m == null ? null : str(m, "clientprojectid"));
		if (m == null) return result;
		result.setName(str(m, "name"));
		result.setDescription(str(m, "description"));
		// The status is stored as a long ordinal and narrowed back to int.
		result.setStatus((int) lng(m, "status"));
		// A missing active flag counts as active; a stored value other than true reads as
		// inactive.
		result.setActive(m.get("active") == null || Boolean.TRUE.equals(m.get("active")));
		result.timing.setCreated(lng(m, "created"));
		result.setCreatorUserID(lng(m, "owner"));
		result.setClientOrgID(lng(m, "orgid"));
		result.client.setName(str(m, "clientname"));
		result.client.email = str(m, "clientemail");
		result.supplier.setName(str(m, "suppliername"));
		result.supplier.projectID = str(m, "supplierprojectid");
		result.app.ID = str(m, "appid");
		result.coordinate.setLatLng(dbl(m, "latitude"), dbl(m, "longitude"));
		result.radiusKm = dbl(m, "radiuskm");
		return result;
	}

	public synchronized void storeProject(SolveDexProject p) throws Exception {
		JSONObject m = new JSONObject();
		m.put("projectid", p.getGCProjectID());
		m.put("name", p.getName());
		m.put("description", p.getDescription());
		m.put("status", (long) p.getStatusOrdinal());
		m.put("active", p.isActive());
		m.put("created", p.timing.getCreated());
		m.put("owner", p.getCreatorUserID());
		m.put("orgid", p.getClientOrgID());
		m.put("clientname", p.client.getName());
		m.put("clientemail", p.client.email);
		// Read back through the constructor in getProject, not by a setter.
		m.put("clientprojectid", p.client.projectID);
		m.put("suppliername", p.supplier.getName());
		m.put("supplierprojectid", p.supplier.projectID);
		m.put("appid", p.app.ID);
		m.put("latitude", p.coordinate.getLatitude());
		m.put("longitude", p.coordinate.getLongitude());
		m.put("radiuskm", p.radiusKm);
		// Replaces the whole project record.
		db.put(PROJECT, m);
		save();
	}

	/**
	 * The timeframes of the project, read from its timeframe files.
	 */
	public List<Timeframe> getTimeframes() throws Exception {
		// The project directory is taken to be the database file's parent directory.
		return TimeframeIO.fromFiles(new ProjectFileIndex(0, dbFile.getAbsoluteFile().getParentFile()).getTimeframeFiles());
	}

	/**
	 * Removes every image, video and time lapse record; the files themselves stay.
	 */
	public synchronized void clearAllSurveys() throws Exception {
		// The tables are emptied in place and the ID counter is kept, so later records still get
		// higher IDs.
		table(IMAGES).clear();
		table(VIDEOS).clear();
		table(TIMELAPSES).clear();
		save();
	}

	// ---------------------------------------------------------------
	// Files
	// ---------------------------------------------------------------

	private static JSONObject toRec(long id, SolveDexProjectVideoFile f) {
		JSONObject r = new JSONObject();
		r.put("id", id);
		r.put("station", f.getStationID());
		r.put("camera", f.getCameraID());
		r.put("name", f.getName());
		// The directory is stored as an absolute path, or null when the file has none.
		r.put("dir", f.getOriginalDirectory() != null ? f.getOriginalDirectory().getAbsolutePath() : null);
		r.put("time", f.getTime());
		r.put("text", f.getText());
		r.put("length", f.length);
		r.put("duration", (long) f.getDurationSeconds());
		return r;
	}

	private static SolveDexProjectVideoFile fromRec(Map r) {
		SolveDexProjectVideoFile f = new SolveDexProjectVideoFile();
		f.setID(lng(r, "id"));
		f.stationID.set(str(r, "station"));
		f.setCameraID(str(r, "camera"));
		f.setName(str(r, "name"));
		String dir = str(r, "dir");
		f.setOriginalDirectory(dir != null ? new File(dir) : null);
		f.setCreateTime(lng(r, "time"));
		f.setText(str(r, "text"));
		f.length = lng(r, "length");
		f.setDurationSeconds((int) lng(r, "duration"));
		return f;
	}

	private static Predicate<Map> match(String station, String camera, String name, String text) {
		// A null argument matches every record; the station compares without case and the others
		// exactly, so station ABC matches abc but camera C1 does not match c1.
		return r -> (station == null || station.equalsIgnoreCase(str(r, "station")))
				&& (camera == null || camera.equals(str(r, "camera")))
				&& (name == null || name.equals(str(r, "name")))
				&& (text == null || text.equals(str(r, "text")));
	}

	private List<SolveDexProjectVideoFile> find(String table, Predicate<Map> p) {
		List<SolveDexProjectVideoFile> result = new ArrayList<>();
		for (Object o : table(table)) {
			// Each match is built fresh by fromRec, so changing the returned object leaves the
			// stored record as it was.
			if (p.test((Map) o)) result.add(fromRec((Map) o));
		}
		return result;
	}

	private SolveDexProjectVideoFile findFirst(String table, Predicate<Map> p) {
		List<SolveDexProjectVideoFile> l = find(table, p);
		return l.isEmpty() ? null : l.get(0);
	}

	private boolean delete(String table, Predicate<Map> p) throws Exception {
		boolean result = false;
		for (Iterator it = table(table).iterator(); it.hasNext();) {
			// Every matching record is removed, not just the first; the file is written only when
			// something was removed.
			if (p.test((Map) it.next())) {
				it.remove();
				result = true;
			}
		}
		if (result) save();
		return result;
	}

	private long insert(String table, SolveDexProjectVideoFile f) throws Exception {
		// The ID is taken before the record is added, and the one save writes both the record and
		// the raised counter.
		long id = nextID();
		table(table).add(toRec(id, f));
		save();
		return id;
	}

	private static Predicate<Map> byID(long id) {
		return r -> lng(r, "id") == id;
	}

	// images

	public synchronized long createImageFile(SolveDexProjectVideoFile f) throws Exception {
		long id = insert(IMAGES, f);
		f.setID(id);
		return id;
	}

	public synchronized boolean hasImageFiles() {
		return !table(IMAGES).isEmpty();
	}

	public synchronized SolveDexProjectVideoFile getImageFile(long id) {
		return findFirst(IMAGES, byID(id));
	}

	public synchronized SolveDexProjectVideoFile getImageFile(String stationID, String cameraID, String label) {
		return findFirst(IMAGES, match(stationID, cameraID, null, label));
	}

	public synchronized List<SolveDexProjectVideoFile> getAllImages(String stationID, String cameraID) {
		return find(IMAGES, match(stationID, cameraID, null, null));
	}

	public synchronized boolean deleteImageFile(long id) throws Exception {
		return delete(IMAGES, byID(id));
	}

	public synchronized boolean deleteImageFile(String stationID, String cameraID, String label) throws Exception {
		return delete(IMAGES, match(stationID, cameraID, null, label));
	}

	public synchronized boolean updateImageFile(long id, String fileName, String label, long time) throws Exception {
		for (Object o : table(IMAGES)) {
			Map r = (Map) o;
			// Only the first record with the ID is changed; its station, camera and directory
			// stay.
			if (lng(r, "id") == id) {
				r.put("name", fileName);
				r.put("text", label);
				r.put("time", time);
				save();
				return true;
			}
		}
		return false;
	}

	/**
	 * Opens the image file; null when the image is not known.
	 */
	public synchronized InputStream getImageFileData(long id) throws Exception {
		SolveDexProjectVideoFile f = getImageFile(id);
		if (f == null) return null;
		// The caller must close the stream; a null directory makes File use the name alone.
		return new FileInputStream(new File(f.getOriginalDirectory(), f.getName()));
	}

	// videos

	public synchronized long registerVideoFile(SolveDexProjectVideoFile f) throws Exception {
		// Registering the same station, camera and file name again replaces the earlier record, so
		// the video gets a new ID.
		delete(VIDEOS, match(f.getStationID(), f.getCameraID(), f.getName(), null));
		long id = insert(VIDEOS, f);
		f.setID(id);
		return id;
	}

	/**
	 * @param stationID null for every station
	 */
	public synchronized List<SolveDexProjectVideoFile> getAllVideos(String stationID, String cameraID) {
		return find(VIDEOS, match(stationID, cameraID, null, null));
	}

	public synchronized SolveDexProjectVideoFile getVideoFile(String stationID, String cameraID, String fileName) {
		return findFirst(VIDEOS, match(stationID, cameraID, fileName, null));
	}

	public synchronized boolean deleteVideoFile(String stationID, String cameraID, String fileName) throws Exception {
		return delete(VIDEOS, match(stationID, cameraID, fileName, null));
	}

	/**
	 * Sets the directory of a video; a null path clears it, so the project's default video
	 * directory is used.
	 */
	public synchronized boolean setVideoPath(String stationID, String cameraID, String fileName, String path) throws Exception {
		boolean result = false;
		for (Object o : table(VIDEOS)) {
			Map r = (Map) o;
			// Every matching record gets the path, so with a null station several videos can
			// change at once.
			if (match(stationID, cameraID, fileName, null).test(r)) {
				r.put("dir", path);
				result = true;
			}
		}
		if (result) save();
		return result;
	}

	/**
	 * Moves the images, videos and time lapses of a station from one camera ID to another.
	 */
	public synchronized void renameCamera(String stationID, String fromCameraID, String toCameraID) throws Exception {
		for (String t : new String[] { IMAGES, VIDEOS, TIMELAPSES }) {
			for (Object o : table(t)) {
				Map r = (Map) o;
				// A null station renames the camera at every station; the file is written even
				// when no record matched.
				if (match(stationID, fromCameraID, null, null).test(r)) r.put("camera", toCameraID);
			}
		}
		save();
	}

	// time lapses, one per station and camera

	public synchronized SolveDexProjectVideoFile getTimelapseVideo(String stationID, String cameraID) {
		return findFirst(TIMELAPSES, match(stationID, cameraID, null, null));
	}

	public synchronized void storeTimelapseVideo(SolveDexProjectVideoFile f) throws Exception {
		// Any earlier time lapse of the same station and camera is deleted first, keeping one per
		// pair.
		delete(TIMELAPSES, match(f.getStationID(), f.getCameraID(), null, null));
		f.setID(insert(TIMELAPSES, f));
	}

	public synchronized boolean deleteTimelapseVideo(String stationID, String cameraID) throws Exception {
		return delete(TIMELAPSES, match(stationID, cameraID, null, null));
	}

	public synchronized boolean deleteTimelapseVideo(SolveDexProjectVideoFile f) throws Exception {
		// Deletes by the file's station and camera, not by its ID.
		return deleteTimelapseVideo(f.getStationID(), f.getCameraID());
	}

	// ---------------------------------------------------------------

	private static String str(Map m, String key) {
		Object o = m.get(key);
		// Any stored value is turned into text, so a number stored under a text key reads back as
		// its digits.
		return o != null ? o.toString() : null;
	}

	private static long lng(Map m, String key) {
		Object o = m.get(key);
		// Missing or non-numeric values read as 0; numbers parsed from the file may be Long or
		// Double, both read through Number.
		return o instanceof Number ? ((Number) o).longValue() : 0;
	}

	private static double dbl(Map m, String key) {
		Object o = m.get(key);
		return o instanceof Number ? ((Number) o).doubleValue() : 0;
	}

	@Override
	public String toString() {
		return dbFile.getAbsolutePath();
	}
}
