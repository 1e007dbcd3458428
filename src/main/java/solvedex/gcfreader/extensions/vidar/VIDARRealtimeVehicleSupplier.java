/*
 * Polls a VIDAR camera service on its own thread and pushes each new vehicle to a consumer.
 * startRealtime stores the consumer and error callback and starts the thread. run calls cycleRT
 * every 8 seconds until stop clears the flag and interrupts the sleep, or until a cycle throws.
 * cycleRT first loads the last LAST_COUNT records, then only events after the highest vehicle ID
 * seen, sorted by time.
 */
package solvedex.gcfreader.extensions.vidar;

import solvedex.gcfuri.drivers.adaptiverecognition.vidar.DBEventRec;
import solvedex.gcfuri.drivers.adaptiverecognition.vidar.lpr.GetDataRecord;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.operators.SortByTime;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * Supplies VIDAR vehicles in real-time.
 */
public class VIDARRealtimeVehicleSupplier extends VIDARVehicleSupplier implements Runnable {

	public VIDARRealtimeVehicleSupplier(URI url, int initialNumber, Predicate<VehicleRec> lookup) {
		super(url, initialNumber);
		lookup_rego = lookup;
	} private Predicate<VehicleRec> lookup_rego;
	
	private boolean isRunning = false; private Exception rtError = null; private Thread t;
	
	public void stop() {
		isRunning = false;
		if (t != null)
			t.interrupt();
	}
	
	public void startRealtime(Consumer<VehicleRec> consumer, Predicate<Object> callbackOnError) {
		this.consumer = consumer;
		this.callbackOnError = callbackOnError;
		t = new Thread(this, "VidarANPR");
		t.start();
	} private Consumer<VehicleRec> consumer; private Predicate<Object> callbackOnError;
	
	// run thread
	@Override public void run() {
		// Guards against a second run while one is active.
		if (isRunning)
			return;
		isRunning = true;
		rtError = null;
		// Resetting here makes each new run begin again from the last LAST_COUNT records.
		highestVehID = 0; // init to an invalid ID
		while (isRunning) {
			try {
				this.cycleRT();
			} catch (Exception e) {
				isRunning = false;
				// The error ends polling for good; a new startRealtime is needed to resume.
				callbackOnError.test(e);
				rtError = e;
			}
			if (!isRunning)
				return;
			
            // check every 8s
			try {
				Thread.sleep(8000);
			} catch (Exception e) {
				// An interrupt from stop lands here and ends the loop.
				isRunning = false;
			}
		}
		isRunning = false;
	}
	
	private long highestVehID = 0;
	
	private void cycleRT() throws Exception {
		RawTrafficData rtd = new RawTrafficData();

		if (highestVehID == 0) {
			List<GetDataRecord> list = service.getData(LAST_COUNT, null);
			service.toRawTrafficData(list, rtd);
		} else {
			List<DBEventRec> db = service.getDBEventRecsAfterID(highestVehID);
			List<GetDataRecord> list = new ArrayList<GetDataRecord>();
			for (DBEventRec e : db) {
				GetDataRecord dataRec = service.getDataRecord(e.ID);
				list.add(dataRec);
			}
			SortByTime.sort(list);
			service.toRawTrafficData(list, rtd);
		}
		
		try {
			if (lookup_rego != null) {
				for (VehicleRec veh : rtd.observations()) {
					lookup_rego.test(veh); 
				}
			}
		} catch (Exception e) {} // It's irrelevant if this fails - all errors should be ignored
		// highestVehID rises to the largest ID delivered, so the next cycle asks only for later
		// events; for example, IDs 101 to 105 leave it at 105.
		for (VehicleRec veh : rtd.observations()) {
			if (veh.id > highestVehID) 
				highestVehID = veh.id;
			consumer.accept(veh);
		}
	}
}
