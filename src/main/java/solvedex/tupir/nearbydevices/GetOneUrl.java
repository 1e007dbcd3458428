/*
 * Probes one address on its own thread. The URL is built once at construction from the parent's
 * formatter. run fetches the JSON map through the parent's downloader, stores it in the parent's
 * results, adds an ipFound entry to its "system" map, then frees the thread slot that
 * GetOneUrlThreadSlots.start assigned.
 */
package solvedex.tupir.nearbydevices;

import java.util.Map;

/**
 * Do the thread: Read the config JSON of one device
 *
 */
public class GetOneUrl implements Runnable {
	public int threadSlot;

	final int[] checkIP4;

	final NearbyDeviceFinder parent;

	final String url;

	public GetOneUrl(int[] checkIP4, NearbyDeviceFinder p) {
		this.parent = p;
		this.checkIP4 = checkIP4;

		this.url = parent.getUrl.apply(checkIP4);
	}

	public int[] getIP4() {
		return checkIP4;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void run() {
		parent.debugger.printStart(this);

		// Any exception, including one from data lacking a "system" map, goes to parent.error; by
		// then addResult has already stored the map.
		try {
			Map<String, Object> data = parent.downloader
					.get(url);
			if (data != null) {
				parent.allResults.addResult(checkIP4, data);

				Map system = (Map) data.get("system");
				// The results table holds this same map object, so the ipFound entry shows up in
				// getAll.
				system.put("ipFound", parent.getIPFormatter().apply(checkIP4));

				parent.debugger.printFound(this);
			}
			
		} catch (Exception e) {
			parent.error(this, e);
		}

		parent.debugger.printFinish(this);

		// Reached after both success and a caught failure, so the search loop can reuse the slot.
		parent.threadSlots.release(this);
	}

	@Override
	public String toString() {
		return url;
	}

}
