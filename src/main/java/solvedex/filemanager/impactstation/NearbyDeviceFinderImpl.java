/*
 * Adapts the NearbyDeviceFinder base scanner to this application by supplying the port, the local
 * address to start from, the subnets to scan and a downloader that fetches JSON through the
 * engine. Errors, debug messages and progress from the scan are forwarded to the two functions
 * given to the constructor, which are kept for the finder's lifetime.
 */
package solvedex.filemanager.impactstation;

import solvedex.gcfreader.Downloader;
import solvedex.gcfreader.GCFReaderApplication;
import solvedex.tupir.nearbydevices.GetOneUrl;
import solvedex.tupir.nearbydevices.NearbyDeviceFinder;

import java.net.BindException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.function.DoublePredicate;
import java.util.function.Predicate;

/**
 * Gets IP addresses locally then scans the range of all IP addresses looking for a response to JSON on the port specified
 */
public class NearbyDeviceFinderImpl extends NearbyDeviceFinder {
	public static final int DEFAULT_PORT = 8887;

	private Predicate<Object> callback;
	private DoublePredicate progress;

	protected GCFReaderApplication getEngine() {
		return downloader().engine;
	}

	/**
	 * The cast holds because the constructor passes a NearbyDeviceFinderImplDownload to the base
	 * class.
	 */
	private NearbyDeviceFinderImplDownload downloader() {
		return (NearbyDeviceFinderImplDownload)super.downloader;
	}
	
	public NearbyDeviceFinderImpl(
		GCFReaderApplication engine,
		String[] subnets, 
		Predicate<Object> callback, 
		DoublePredicate progress
	) {
		super(DEFAULT_PORT, 50, new NearbyDeviceFinderImplDownload(engine));
		this.callback = callback;
		this.progress = progress;
		for (String subnet : subnets) {
			addSubnet(subnet);
		}
	}
	
	@Override
	protected int[] getCurrentIP() throws Exception {
		return toInt(InetAddress.getLocalHost());
	}


	/**
	 * Timeouts, refused connections and bind failures are expected when probing addresses with
	 * nothing listening, so they are dropped silently. Any other error reaches the callback twice:
	 * first as a message with the formatted address, then as the exception itself.
	 */
	@Override
	protected void error(GetOneUrl getOne, Exception e) {
		if (e instanceof SocketTimeoutException)
			return;
		if (e instanceof ConnectException)
			return;
		if (e instanceof BindException)
			return;
		
		callback.test(e.getMessage() + ": " + getIPFormatter().apply(getOne.getIP4()));
		callback.test(e);
	}

	
	@Override
	protected boolean startedSearch() {
		// The boolean from the progress function is handed back to the base class as this method's
		// result.
		return progress.test(status.getFractionSearched());
	}

	
	@Override
	protected void completedCycle() {
		// Resets the reported progress to zero at the end of each scan cycle.
		progress.test(0);
	}

	
	@Override
	protected void debug(String msg) {
		callback.test(msg);
	}

	
	static class NearbyDeviceFinderImplDownload implements NearbyDeviceFinder.DownloaderWrapper {
		private final GCFReaderApplication engine;
		private Downloader download;

		NearbyDeviceFinderImplDownload(GCFReaderApplication engine) {
			this.engine = engine;
			// One Downloader is created here and reused for every probe.
			download = engine.newDownloader();
		}
		
		public Map get(String url) throws Exception {
			return download.getJSONObject(url, null, -1);
		}
		
	}
}
