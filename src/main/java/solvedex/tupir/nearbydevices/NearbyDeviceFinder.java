/*
 * Scans each subnet registered in allResults, hosts 1..255, and starts one GetOneUrl per address
 * through a bounded set of thread slots; the workers write into allResults. The constructor
 * registers the subnet of the address given by getCurrentIP, and addSubnet registers more.
 * Subclasses supply getCurrentIP and may override the hooks debug, error, startedSearch and
 * completedCycle. startNewSearch runs the scan on its own thread, and close interrupts that
 * thread.
 */
package solvedex.tupir.nearbydevices;

import java.net.InetAddress;
import java.util.Collection;
import java.util.Map;

/**
 * Search the 255 addresses of a subnet to see if any of them are devices
 * matching you are looking for
 * 
 *
 */
public abstract class NearbyDeviceFinder implements Runnable, AutoCloseable {
	public final AllSubnetResults allResults = new AllSubnetResults();

	final DeviceUrlFormatter getUrl;

	public IPAddressFormatter getIPFormatter() {
		return allResults.ipFormatter;
	}

	/**
	 * Delay in milliseconds before scanning, set by startNewSearch.
	 */
	long pauseBeforeRun = 0;

	public boolean includeSelfInSearch = false;

	/**
	 * Slots per subnet table, covering last parts 0..255.
	 */
	public static final int MAX_SUBNET_256 = 256;

	final GetOneUrlThreadSlots threadSlots;

	public final NearbyDeviceFinderStatus status = new NearbyDeviceFinderStatus();
	final NearbyDeviceFinderDebugger debugger;

	/**
	 * My current IP
	 */
	int[] myIP4 = new int[4];

	protected final DownloaderWrapper downloader;

	private Thread nearbyDevicesThread;

	public NearbyDeviceFinder(int HttpPort, int SimultaneousThreads, DownloaderWrapper downloader) {
		this.debugger = new NearbyDeviceFinderDebugger(this);
		this.downloader = downloader;
		this.getUrl = new DeviceUrlFormatter(HttpPort);

		this.threadSlots = new GetOneUrlThreadSlots(SimultaneousThreads);

		try {
			// If this throws, myIP4 keeps its initial array and no subnet is registered.
			myIP4 = getCurrentIP();
			allResults.addSubnet(myIP4, MAX_SUBNET_256);
		} catch (Exception e) {
			// no current ip found
		}
	}

	public final Collection<Map<String, Object>> getAll() {
		return allResults.getAll();
	}

	protected abstract int[] getCurrentIP() throws Exception;

	@SuppressWarnings("unused")
	protected void debug(String name) {
	}

	@SuppressWarnings("unused")
	protected void error(GetOneUrl g, Exception e) {
	}

	/**
	 * 
	 * @return are we still running?
	 */
	@SuppressWarnings("unused")
	protected boolean startedSearch() {
		return true;
	}

	protected void completedCycle() {
	}

	/**
	 * Compares only as many parts as a has; both arrays here have four.
	 */
	private boolean equals(int[] a, int[] b) {
		for (int i = 0; i < a.length; i++) {
			if (a[i] != b[i]) {
				return false;
			}
		}

		return true;
	}

	protected int[] toInt(InetAddress inet) {
		byte[] values = inet.getAddress();

		int[] result = new int[values.length];
		for (int i = 0; i < result.length; i++) {
			// Java bytes are signed, so the byte -64 becomes 192.
			result[i] = Byte.toUnsignedInt(values[i]);
		}

		return result;
	}

	/**
	 * Loop through each 255 addresses and add to thread pool to return results.
	 * Can be interrupted.
	 */
	@Override
	public void run() {
		// Expected count is subnets × 255 hosts; for example, 2 subnets give 510.
		status.startSearchCycle(this.allResults.size() * 255);

		try {
			try {
				if (pauseBeforeRun > 0) {
					Thread.sleep(pauseBeforeRun);
				}
			} catch (Exception _sleep) {
				// An interrupt during the pause ends the scan; the finally block still runs.
				return;
			}

			for (int[] nextIP3Range : allResults.getIP3Ranges()) {
				status.startSearchRange(nextIP3Range);

				debugger.println(nextIP3Range);

				// One array per range, with the last part changed at each step.
				int[] checkIP4 = AllSubnetResults.toIP4.apply(nextIP3Range);
				int ID = 1;

				while (ID < 256) {
					// start thread
					checkIP4[3] = ID;

					// Drops the last cycle's result for this address, so a device that no longer
					// answers drops out.
					allResults.clear(checkIP4);

					// Checked once per address; workers already started keep running.
					if (Thread.currentThread().isInterrupted()) {
						// stop immediately
						return;
					}

					boolean didStart = false;
					// The own address counts as searched without starting a thread.
					if (!includeSelfInSearch && equals(myIP4, checkIP4)) {
						// skip
						didStart = true;
					} else {
						// The worker gets a copy because checkIP4 changes on the next step while
						// the worker still uses its array.
						final int[] checkIP4_copy = new int[checkIP4.length];
						System.arraycopy(checkIP4, 0, checkIP4_copy, 0, checkIP4.length);
						GetOneUrl get = new GetOneUrl(checkIP4_copy, this);
						didStart = threadSlots.start(get);
					}

					// With no free slot, ID stays the same and the loop tries this address again
					// until a worker releases a slot.
					if (didStart) {
						ID++;
						status.incSearchedIP();

						// A subclass can end the scan after any started address by returning
						// false.
						boolean keepGoing = startedSearch();
						if (!keepGoing) {
							return;
						}
					}
				}
			}
		} finally {
			// Runs on every exit, including an interrupt or a stop from startedSearch, even while
			// workers may still be running.
			status.finishSearchCycle();
			completedCycle();
		}
	}

	protected final void addSubnet(String additionalNetwork) {
		// A null network is ignored; a prefix already present replaces its earlier table.
		if (additionalNetwork != null) {
			allResults.addSubnet(additionalNetwork, MAX_SUBNET_256);
		}
	}

	public boolean isActive() {
		if (nearbyDevicesThread != null) {
			return nearbyDevicesThread.isAlive();
		} else {
			return false;
		}
	}

	public void assertNotActive() {
		if (isActive()) {
			throw new RuntimeException(nearbyDevicesThread.getName() + " is running");
		}
	}

	/**
	 * Empty results and search again in a separate thread. If currently
	 * running, then just observe the existing thread
	 */
	public synchronized void startNewSearch() {
		startNewSearch(0);
	}

	/**
	 * Empty results and search again in a separate thread. If currently
	 * running, then just observe the existing thread
	 */
	public synchronized void startNewSearch(int startSearchAfterSeconds) {
		// A call made while the scan thread is alive is ignored, together with its delay.
		if (isActive()) {
			// active
			return;
		}

		// Seconds to milliseconds, for example 5 becomes 5000.
		pauseBeforeRun = startSearchAfterSeconds * 1000;

		nearbyDevicesThread = new Thread(this, "SearchNearbyDevices");
		nearbyDevicesThread.start();
	}

	@Override
	public void close() {
		if (nearbyDevicesThread != null) {
			// run sees this during its pause or at its per-address check; the worker threads are
			// not interrupted.
			nearbyDevicesThread.interrupt();
		}
	}

	public interface DownloaderWrapper {
		Map get(String url) throws Exception;
	}

	/**
	 * Only println(String) and printFound produce output, through the finder's debug hook; the
	 * other methods do nothing.
	 */
	static class NearbyDeviceFinderDebugger {
		private final IPAddressFormatter ipF = new IPAddressFormatter('-');
		private final NearbyDeviceFinder f;

		NearbyDeviceFinderDebugger(NearbyDeviceFinder d) {
			this.f = d;
		}

		public void println(int[] ip) {
		}

		public synchronized void println(String msg) {
			f.debug("Nearby device " + msg);
		}

		public void printStart(GetOneUrl getOneUrl) {
		}

		public void printFinish(GetOneUrl getOneUrl) {
		}

		public void printFound(GetOneUrl getOneUrl) {
			println("FOUND " + f.getIPFormatter().apply(getOneUrl.checkIP4));
		}

	}
}
