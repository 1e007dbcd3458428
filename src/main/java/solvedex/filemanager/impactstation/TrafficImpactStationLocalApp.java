/*
 * Coordinates work with stations from the local side: it finds devices on the network, turns
 * status and checkin data into TupiRSystemStatus lists, creates TupiRSystem handles and lays out
 * the temporary folder that downloads go into. Downloaded files are stored under tempDir by
 * station id and then file kind, with a check that the resolved path stays inside tempDir.
 * downloadAllFilesFromDevice walks one station's four file lists in a fixed order and stops at the
 * first stage the caller cancels.
 */
package solvedex.filemanager.impactstation;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.crm.trafficimpactstation.TrafficImpactStationIO;
import solvedex.gcfreader.GCFReaderApplication;
import solvedex.gcfuri.drivers.GCFReaderWebLoader;
import solvedex.tupir.nearbydevices.NearbyDeviceFinder;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.DoublePredicate;
import java.util.function.Predicate;

public class TrafficImpactStationLocalApp {
	private final GCFReaderApplication engine;
	protected final File tempDir;
	private NearbyDeviceFinderImpl deviceFinder;

	private TrafficImpactStationLocalApp(GCFReaderApplication engine, File tempD) {
		this.engine = engine;
		tempDir = tempD;
		if (tempDir != null) {
			tempDir.mkdir();
		}
	}
	
	public GCFReaderWebLoader getWebLoader() {
		return engine.getWebLoader();
	}

	public static TrafficImpactStationLocalApp create(GCFReaderApplication engine, File tempDir) {
		return new TrafficImpactStationLocalApp(engine, tempDir);
	}

	/**
	 * Reads one subnet per entry from the configured local networks file. A missing file or any
	 * read failure yields an empty array rather than an exception.
	 */
	public String[] getLocalNetworkSubnets() {
		File f = engine.config.getLocalNetworksFile();
		if ( f.exists() ) {
			try {
				List<String> items = CopyUtils.loadStrings(f, false);
				String[] result = new String[items.size()];
				items.toArray(result);
				return result;
			} catch (Exception e) {
			}
		}
		return new String[0];
	}
	
	/**
	 * The finder is built on the first call only. Later calls reuse the first call's callback,
	 * progress function and subnet list and just restart the search.
	 */
	public NearbyDeviceFinder executeSearch(Predicate<Object> callback, DoublePredicate progress) {
		if (deviceFinder == null) {deviceFinder = new NearbyDeviceFinderImpl(engine, getLocalNetworkSubnets(), callback, progress);}
		deviceFinder.includeSelfInSearch = true;
		deviceFinder.startNewSearch();
		return deviceFinder;
	}
	
	public TupiRSystemStatusList convertSystemDataToCheckins(Collection<Map<String, Object>> data) {
		TupiRSystemStatusList result = new TupiRSystemStatusList();
		for (Map<String, Object> map : data) {
			TupiRSystemStatus checkin = convertSystemData(map);
			result.add(checkin);
		}
		return result;
	}
	
	/**
	 * Each CRM checkin map goes through the same conversion TupiRSystem uses for live status. The
	 * list is then sorted with asc set to false, whereas convertSystemDataToCheckins keeps the
	 * input order.
	 */
	public TupiRSystemStatusList getCheckins() throws Exception {
		TupiRSystemStatusList result = new TupiRSystemStatusList();
		List checkinJSON = engine.crm.getImpactStationCheckins();
		for (Object m : checkinJSON) {
			TupiRSystemStatus checkin = TupiRSystem.convertCRMCheckin((Map)m, this);
			result.add(checkin);
		}
		result.sortByTime(false);
		return result;
	}

	private TupiRSystemStatus convertSystemData(Map<String, Object> data) {
		TrafficImpactStationIO io = new TrafficImpactStationIO();
		return new TupiRSystemStatus(io.convertJSON(data), this);
	}
	
	public TupiRSystem getTupiRSystem(TupiRAddressing addressing) {
		return new TupiRSystem(addressing, this);
	}

	/**
	 * Builds tempDir/stationID/fileType/fileName. The containment check runs on canonical paths,
	 * so a station id or name containing ".." that climbs out of tempDir throws
	 * IllegalArgumentException before any file is written.
	 */
	protected File getTempFile(String fileType, String stationID, String fileName) {
		File result = new File(new File(new File(tempDir, stationID), fileType), fileName);
		requireInsideTempDir(result);
		return result;
	}

	private void requireInsideTempDir(File file) {
		try {
			// With no tempDir, the current working directory is the base. Path.startsWith compares
			// whole name elements, so a sibling folder whose name merely begins with the same
			// letters is not counted as inside.
			File base = (tempDir != null ? tempDir : new File("")).getCanonicalFile();
			File target = file.getCanonicalFile();
			if (!target.toPath().startsWith(base.toPath())) {
				throw new IllegalArgumentException("File path outside of temporary folder: " + file.getPath());
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
	
	protected File getTempFile(String fileName) {
		return new File(tempDir, fileName);
	}
	
	protected File tempDir() {
		return tempDir;
	}
	
	
	/**
	 * Outcome of downloadAllFilesFromDevice. total and count track files across all four stages so
	 * progress can be reported as a fraction of the whole. lastFiles holds the result of the
	 * latest non-h264 stage, and h264Files holds that of the final stage.
	 */
	public static class DownloadFilesFromDeviceResult {
		public List<File> lastFiles = null;
		double total;
		int count = 0;
		public boolean result;
		public List<File> h264Files;
		
		private DownloadFilesFromDeviceResult TRUE() {
			result = true; return this;
		}
		private DownloadFilesFromDeviceResult FALSE() {
			result = false; return this;
		}
	}
	
	/**
	 * Stages run as images, image sets, videos, then h264, each with a 5 second timeout except
	 * image sets, which get 60 and have ".zip" appended to their saved names. count advances by
	 * each stage's list size: with 3 images and 2 image sets, the image set stage starts at 3 of 5
	 * and reports 0.8 after its first file. A null from any stage means the caller stopped it, and
	 * the method returns at once with result false.
	 */
	public DownloadFilesFromDeviceResult downloadAllFilesFromDevice(TupiRSystem tupirDevice, boolean deleteAfterDownload, Predicate<Object> consumer, DoublePredicate progress) throws Exception {
		DownloadFilesFromDeviceResult result = new DownloadFilesFromDeviceResult();
		
		final List<TUPIVideoCameraFileInformation> images = tupirDevice.getImages();
		final List<TUPIVideoCameraFileInformation> imagesets = tupirDevice.getImageSets();
		final List<TUPIVideoCameraFileInformation> videos = tupirDevice.getVideos();
		final List<TUPIVideoCameraFileInformation> h264 = tupirDevice.getH264();
		result.total = images.size() + imagesets.size() + videos.size() + h264.size();
		
		result.lastFiles = tupirDevice.downloadSet(images, 5, null, result.total, result.count, deleteAfterDownload, consumer, progress);
		if (result.lastFiles == null) return result.FALSE();
		result.count += images.size();
		result.lastFiles = tupirDevice.downloadSet(imagesets, 60, ".zip", result.total, result.count, deleteAfterDownload, consumer, progress);
		if (result.lastFiles == null) return result.FALSE();
		result.count += imagesets.size();
		result.lastFiles = tupirDevice.downloadSet(videos, 5, null, result.total, result.count, deleteAfterDownload, consumer, progress);
		if (result.lastFiles == null) return result.FALSE();
		result.count += videos.size();
		result.h264Files = tupirDevice.downloadSet(h264, 5, null, result.total, result.count, deleteAfterDownload, consumer, progress);
		if (result.h264Files == null) return result.FALSE();
		result.count += h264.size();
		return result.TRUE();
	}
}
