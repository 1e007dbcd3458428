/*
 * Decoder callback that feeds the vehicle observations of a raw traffic file into the plate-event
 * store. onHeader must come first: it reads the station ID value from the header and gets that
 * station's importer from the store, so an observation arriving before the header hits a null
 * loader. Tallies and monitoring events are accepted and ignored. Every method returns true, so
 * decoding continues.
 */
package solvedex.gcod.db.nosql;

import solvedex.formats.io.RawTrafficDataFileDecoderCallback;
import solvedex.traffic.formats.MonitoringEventRec;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;

import java.util.function.Predicate;

public class LoadNumberPlatesIntoDB implements RawTrafficDataFileDecoderCallback {
	private RawTrafficDataHeader header;
	private final PsPlateEventsImpl odb;
	private Predicate<VehicleRec> loader;
	
	public LoadNumberPlatesIntoDB(PsPlateEventsImpl odb) {
		this.odb = odb;
	}

	public boolean onHeader(RawTrafficDataHeader h) {
		this.header = h;
		this.loader = this.odb.getLPEventImporter(this.header.S.SI.getValue());
		return true;
	}

	public RawTrafficDataHeader getHeader() {
		return header;
	}

	public boolean addObservation(VehicleRec obs) throws Exception {
		// The importer's boolean result is ignored; any failure surfaces only as an exception.
		loader.test(obs);
		return true;
	}

	public boolean addTally(VehicleTallyRec tly) throws Exception {
		return true;
	}

	public boolean addMonitoringEvent(MonitoringEventRec evt)
			throws Exception {
		return true; // not needed
	}

	@Override
	public void close() throws Exception {
		// Deliberately nothing to close
	}

}
