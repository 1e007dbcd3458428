/*
 * Fetches a fixed number of recent records from a VIDAR camera connection and wraps them as
 * traffic data with a file name. The connection is made once in the constructor and reused for
 * every fetch. get adapts getRawTrafficDataPlusFilename to Supplier, wrapping any checked
 * exception in a RuntimeException.
 */
package solvedex.gcfreader.extensions.vidar;

import solvedex.gcfuri.drivers.adaptiverecognition.vidar.Get;
import solvedex.gcfuri.drivers.adaptiverecognition.vidar.VidarCameraConnection;
import solvedex.gcfuri.drivers.adaptiverecognition.vidar.lpr.GetDataRecord;
import solvedex.gcfuri.get.GCFUriGetListener;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.RawTrafficDataStation;

import java.net.URI;
import java.util.List;
import java.util.function.Supplier;

/**
 * Supplies VIDAR vehicles
 */
public class VIDARVehicleSupplier implements Supplier<RawTrafficDataPlusFilename> {
	/**
	 * How many recent records each fetch asks for; the realtime subclass also uses it for its
	 * first poll.
	 */
	public final int LAST_COUNT;

	public VIDARVehicleSupplier(URI url, int initialNumber) {
		LAST_COUNT = initialNumber;
		service = Get.createConnection(url);
	}
	
	/**
	 * Describes the station as three channels, 0 to 2, with station ID "VIDAR"; it does not
	 * contact the camera.
	 */
	public RawTrafficDataStation getStation() {
		RawTrafficDataStation result = new RawTrafficDataStation();
		
		// fixed set of channels 0-2
		result.addChannel(0);
		result.addChannel(1);
		result.addChannel(2);
		result.SI.set("VIDAR");
		
		return result;
	}
	
	
	protected final VidarCameraConnection service;
	
	// Supplier
	@Override
	public RawTrafficDataPlusFilename get() {
		try {
			return this.getRawTrafficDataPlusFilename(null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	public RawTrafficDataPlusFilename getRawTrafficDataPlusFilename(GCFUriGetListener callback) throws Exception {
		List<GetDataRecord> list = service.getData(this.LAST_COUNT, callback);
		RawTrafficData rtd = new RawTrafficData();
		service.toRawTrafficData(list, rtd);
		
		RawTrafficDataPlusFilename result = new RawTrafficDataPlusFilename(rtd, new RawTrafficDataFilename()); 
		// The station ID comes from the converted header; if that is null, "VIDAR" is used
		// instead.
		result.fileName.setStationID(rtd.header.S.SI.getValue());
		if (result.fileName.getStationID() == null)
			result.fileName.setStationID("VIDAR");
		// The file's start date is the recording start time of the converted data.
		result.fileName.setStartDate(RawFmtUtils.newGregorianCalendar(result.data.header.S.SR.getStartTime()));
		return result;
	}
}
