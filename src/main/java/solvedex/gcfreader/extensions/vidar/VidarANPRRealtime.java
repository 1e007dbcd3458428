/*
 * Starts a live VIDAR vehicle feed from the file manager. It reads camera lines from vidar.txt in
 * the config directory and picks one, automatically when there is only one and by prompt
 * otherwise. It then loads the lookup class configured for that line's region code, if any, opens
 * a realtime vehicle window and starts a supplier that feeds it. Closing the window stops the
 * supplier through UserHasClosedCallback.
 */
package solvedex.gcfreader.extensions.vidar;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.filemanager.ExecuteOnGCFM;
import solvedex.filemanager.GCFileManager;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.VehicleRec;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

public class VidarANPRRealtime implements ExecuteOnGCFM {	

	@Override
	public String assertValid(GCFileManager gcfm) throws Exception {
		File vidarFiles = new File(gcfm.engine.config.getConfigDir(), "vidar.txt");
		// A missing file is created empty, so the check still fails this time but leaves a file to
		// fill in.
		if (!vidarFiles.exists()) {
			vidarFiles.createNewFile();
			throw new FileNotFoundException(vidarFiles.getAbsolutePath());
		}
		return "VIDAR";
	}
		
	@Override
	public void execute(GCFileManager gcfm) throws Exception {

		File vidarFiles = new File(gcfm.engine.config.getConfigDir(), "vidar.txt");
		if (!vidarFiles.exists())
			throw new FileNotFoundException(vidarFiles.getAbsolutePath());
		VidarSetup connectTo = null;
		List<VidarSetup> devices = getVidarSetups(vidarFiles);
		if (devices.size() == 0)
			throw new IOException("No devices registered in configuration file: " + vidarFiles.getAbsolutePath());
		if (devices.size() == 1) {
			// select the device by default
			connectTo = devices.get(0);
		} else {
			// prompt the user to select the device from a list.
			String selectedLine = gcfm.popup.prompt("Connect to VIDAR", "Choose a site", devices, null, null);
			if (selectedLine != null) {		
				// Matches the chosen text against each host URL ignoring case; with duplicate URLs
				// the last match wins.
				for (VidarSetup v : devices)
					if (v.toString().equalsIgnoreCase(selectedLine))
						connectTo = v;
			}
		}

		// Reached when the prompt is cancelled or nothing matched.
		if (connectTo == null)
			return;

		URI url = URI.create(connectTo.hostUrl);
		Predicate<VehicleRec> lookup_rego = null;
		// Any failure, including a null region code or a missing class, leaves lookup_rego null,
		// and the feed runs without lookups.
		try {
			lookup_rego = (Predicate<VehicleRec>) 
					Class.forName(gcfm.engine.config.getRegoLookupClassname(connectTo.regionCode)).newInstance();
		} catch (Exception e) {}
		
		// Start with the last 40 records
		VIDARRealtimeVehicleSupplier supplier = new VIDARRealtimeVehicleSupplier(url, 40, lookup_rego);
		
		// The window is built first so its consumer exists before the thread starts delivering.
		Consumer<VehicleRec> consumer = gcfm.popupWindows.showVehicleListRealtime(supplier.getStation(), new UserHasClosedCallback(supplier));
		supplier.startRealtime(consumer, gcfm.messageLog.newCallback());
	}
	
	// Stops the realtime supplier when the user closes the vehicle list.
	static class UserHasClosedCallback implements Runnable {
		private final VIDARRealtimeVehicleSupplier parent;
		public UserHasClosedCallback(VIDARRealtimeVehicleSupplier p) {
			parent = p;
		}
		@Override
		public void run() {
			parent.stop();
		}
	}
	
	/**
	 * Each line needs a first field starting with "http" in any case; other lines are skipped. An
	 * optional second field becomes a lowercase region code, so "<url>, QLD" gives "qld"; further
	 * fields are ignored.
	 */
	private List<VidarSetup> getVidarSetups(File vidarFiles) throws Exception {
		List<String> config = CopyUtils.loadStrings(vidarFiles);
		List<VidarSetup> result = new ArrayList<VidarSetup>();
		for (String line : config) {
			String items[] = RawFmtUtils.split(line, ',');
			if (items.length <= 0)
				continue;
			String hostUrl = items[0].trim();
			if (!hostUrl.toLowerCase().startsWith("http"))
				continue;
			VidarSetup setup = new VidarSetup();
			setup.hostUrl = hostUrl;
			
			if (items.length > 1)
				setup.regionCode = items[1].trim().toLowerCase();
			result.add(setup);
		}
		return result;
	}
	

}
