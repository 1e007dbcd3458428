/*
 * Talks to one station over HTTP through the owner's web loader. Each listing call downloads a
 * JSON document into the temp folder, then parses it. getSystemStatus fills a TupiRSystemStatus
 * and its file summaries. The camera file calls build TUPIVideoCameraFileInformation entries whose
 * url and station id downloadSet later uses to fetch each file into the owner's per-station temp
 * tree. Without setLocalTempDir, the listing JSON goes straight into the owner's temp folder.
 */
package solvedex.filemanager.impactstation;

import solvedex.JSONUtils;
import solvedex.crm.trafficimpactstation.InStationCheckin;
import solvedex.crm.trafficimpactstation.TrafficImpactStationIO;
import solvedex.relayapi.ContentDataFile;
import solvedex.traffic.formats.RawFmtUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.DoublePredicate;
import java.util.function.Predicate;

public class TupiRSystem {
	public final TupiRAddressing addressing;
	public final TrafficImpactStationLocalApp owner;
	
	File tempDir;
	
	public TupiRSystem(TupiRAddressing addressing, TrafficImpactStationLocalApp owner) {
		super();
		this.addressing = addressing;
		this.owner = owner;
	}

	/**
	 * mkdirs creates any missing parents, and listing JSON written afterwards goes into this
	 * subfolder.
	 */
	public void setLocalTempDir(String id) {
		tempDir = new File(owner.tempDir, id);
		tempDir.mkdirs();
	}
	
	/**
	 * The whole status document is converted as a checkin, and its "files" object then fills the
	 * per-kind summaries.
	 */
	public TupiRSystemStatus getSystemStatus() throws Exception {
		String url = addressing.getJSONUrl("/status");
		File toFile = getTempFile("status.json");
		owner.getWebLoader().download(url, toFile, 5);
		Map details = JSONUtils.fileToJSONObj(toFile);
		
		TupiRSystemStatus result = convertCRMCheckin(details, owner);
		addToSummaries(result, (Map)details.get("files"));
		return result;
	}
	
	protected static TupiRSystemStatus convertCRMCheckin(Map<String, Object> data, TrafficImpactStationLocalApp app) {
		TrafficImpactStationIO io = new TrafficImpactStationIO();
		InStationCheckin checkin = io.fromMap(data);
		return new TupiRSystemStatus(checkin, app);
	}

	/**
	 * Kinds absent from the files object leave their summary at zero.
	 */
	private void addToSummaries(TupiRSystemStatus result, Map files) {
		if (files == null) return;
		addToSummaries(result.h264, (Map)files.get("h264"));
		addToSummaries(result.images, (Map)files.get("images"));
		addToSummaries(result.imagesets, (Map)files.get("imagesets"));
		addToSummaries(result.videos, (Map)files.get("videos"));
		addToSummaries(result.gcf, (Map)files.get("gcf"));
	}

	/**
	 * Each of count, size and recent is copied only when present, and any JSON number type is
	 * accepted through Number.
	 */
	private void addToSummaries(TupiRSystemStatus.FileSummary result, Map summary) {
		if (summary == null) return;
		Number count = (Number)summary.get("count");
		if (count != null)
			result.count = count.longValue();
		Number size = (Number)summary.get("size");
		if (size != null)
			result.size = size.longValue();
		Number recent = (Number)summary.get("recent");
		if (recent != null)
			result.recent = recent.longValue();
	}
	
	
	/**
	 * An unsuccessful download returns an empty list instead of throwing.
	 */
	public List<ContentDataFile> getGCFiles() throws Exception {
		String url = addressing.getJSONUrl("/gcf");
		File toFile = getTempFile("gcf.json");
		boolean didDownload = owner.getWebLoader().download(url, toFile, 5);
		List<ContentDataFile> result = new ArrayList();
		if (!didDownload) return result;
		List items = JSONUtils.fileToJSONArr(toFile);
		for (Object o : items) {
			ContentDataFile counterFile = toCounterFileInformation((Map)o);
			result.add(counterFile);
		}
		return result;
	}
	
	public File getTempFile(String name) {
		return new File(getTempDir(), name);
	}
	
	/**
	 * Falls back to the owner's folder when setLocalTempDir was never called.
	 */
	public File getTempDir() {
		return tempDir != null ? tempDir : owner.tempDir;
	}
	
	public List<solvedex.filemanager.impactstation.TUPIVideoCameraFileInformation> getImages() throws Exception {
		return getCameraFiles("cameraimages", "jpg");
	}

	public List<solvedex.filemanager.impactstation.TUPIVideoCameraFileInformation> getImageSets() throws Exception {
		return getCameraFiles("cameraimagesets", "imageset");
	}

	public List<solvedex.filemanager.impactstation.TUPIVideoCameraFileInformation> getVideos() throws Exception {
		return getCameraFiles("cameravideos", "mp4");
	}

	public List<solvedex.filemanager.impactstation.TUPIVideoCameraFileInformation> getH264() throws Exception {
		return getCameraFiles("camerah264", "h264");
	}

	/**
	 * name is both the JSON path and the local file name, so "cameraimages" fetches
	 * /json/cameraimages into cameraimages.json. type is recorded on each entry and later becomes
	 * its download subfolder. A failed download gives an empty list.
	 */
	private List<solvedex.filemanager.impactstation.TUPIVideoCameraFileInformation> getCameraFiles(String name, String type) throws Exception {
		String url = addressing.getJSONUrl("/" + name);
		File toFile = getTempFile(name + ".json");
		boolean didDownload = owner.getWebLoader().download(url, toFile, 5);
		List<solvedex.filemanager.impactstation.TUPIVideoCameraFileInformation> result = new ArrayList();
		if (!didDownload) return result;
		List items = JSONUtils.fileToJSONArr(toFile);
		for (Object o : items) {
			TUPIVideoCameraFileInformation camFile = toVideoCameraFileInformation((Map)o, type);
			result.add(camFile);
		}
		return result;
	}

	/**
	 * starttime is cut to characters 0 to 9 for the date and 11 to 18 for the time, so the
	 * character at index 10 and anything after the seconds are ignored. The result is parsed with
	 * the formatter RawFmtUtils returns. size must already be a Long in the parsed map, and a
	 * missing starttime, duration, cameraid or stationid throws.
	 */
	private solvedex.filemanager.impactstation.TUPIVideoCameraFileInformation toVideoCameraFileInformation(Map map, String type) throws Exception {
		String dateTime = map.get("starttime").toString();
		String date = dateTime.substring(0, 10);
		String time = dateTime.substring(11, 19);
		Date parsed = RawFmtUtils.simpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date + " " + time);
		TUPIVideoCameraFileInformation result = new TUPIVideoCameraFileInformation(type, (String)map.get("name"), parsed.getTime());
		result.setDurationSecs(Long.parseLong(map.get("duration").toString()));
		result.setLength((Long)map.get("size"));
		result.setCameraID(map.get("cameraid").toString());
		result.setStationID(map.get("stationid").toString());
		result.url = (String)map.get("url");
		
		return result;
	}

	private ContentDataFile toCounterFileInformation(Map map) {
		ContentDataFile result = new ContentDataFile();
		return result;
	}
	
	/**
	 * The consumer sees each file name before its download, and the progress function sees the
	 * running fraction after it; either returning false stops the set and returns null.
	 * startCountFrom is a local copy, so the caller must add the list size itself. Failed
	 * downloads are left out of the list but still count toward progress, e.g. total 10 and start
	 * 3 report 0.4 after the first file.
	 */
	public List<File> downloadSet(List<TUPIVideoCameraFileInformation> files, int timeoutSeconds, String addExtension, double total, int startCountFrom, boolean deleteAfterDownload, Predicate<Object> consumer, DoublePredicate progress) throws Exception {
		List<File> result = new ArrayList();
		for (TUPIVideoCameraFileInformation img : files) {
			boolean shouldContinue = true;
			if (consumer != null)
				shouldContinue = consumer.test(img.getName());
			if (!shouldContinue) return null;
			// A name is passed only when addExtension is given; null lets download fall back to
			// the file's own name.
			String name = addExtension != null ? img.getName() + addExtension : null;
			File imgFile = download(img, name, timeoutSeconds, deleteAfterDownload);
			if (imgFile != null) result.add(imgFile);
			startCountFrom++;
			if (progress != null) shouldContinue = progress.test(startCountFrom / total);
			if (!shouldContinue) return null;
		}
		return result;
	}

	/**
	 * The target is the owner's tempDir/stationID/type/name, and the entry's url path is appended
	 * to the station address.
	 */
	private File download(TUPIVideoCameraFileInformation camFile, String overrideFilename, int timeoutSeconds, boolean deleteAfterDownload) throws Exception {
		File imgFile = owner.getTempFile(camFile.type, camFile.getStationID(), overrideFilename != null ? overrideFilename : camFile.getName());
		imgFile.getParentFile().mkdirs();
		String url = addressing.getDownloadUrl(camFile.url);
		boolean didDownload = owner.getWebLoader().download(url, imgFile, timeoutSeconds);
		return didDownload ? imgFile : null;
	}
}
