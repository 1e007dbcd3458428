package solvedex.formats.io;

import solvedex.traffic.formats.MonitoringEventRec;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;

/**
 * Receives a traffic file record by record as a decoder reads it: the header once, then the body
 * records in file order. Each add method returns false to stop the decoding.
 */
public interface RawTrafficDataFileDecoderCallback extends AutoCloseable {

	/** @return true to receive the vehicle records, false to skip them (tallies and events still come) */
	boolean onHeader(RawTrafficDataHeader header);

	RawTrafficDataHeader getHeader();

	boolean addTally(VehicleTallyRec tly) throws Exception;

	boolean addObservation(VehicleRec obs) throws Exception;

	boolean addMonitoringEvent(MonitoringEventRec evt) throws Exception;
}
