// Stand-in for the outside VicRoads TIS library: turns vehicles into the rows of an IND file.
package gov.vicroads.traffic.tis;

import com.wellalin.traffic.common.Vehicle;

import gov.vicroads.tis.TIS_PV_Rec;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class TIS_VehicleFileWriter {
	public final int SITE_XN_ROUTE;
	public final String TIS_DATA_REQUEST;
	public final boolean addRHO;
	private final TIS_DataRecordFormats fmt = new TIS_DataRecordFormats();
	private final SimpleDateFormat date = TIS_DataRecordFormats.utc("yyyy-MM-dd");
	private final SimpleDateFormat time = TIS_DataRecordFormats.utc("HH:mm:ss.SSS");
	/** Time of the last vehicle seen in each lane. */
	private final Map<Integer, Long> lastTimeInLane = new HashMap<>();

	public TIS_VehicleFileWriter(int site, String request, boolean addRHO) {
		this.SITE_XN_ROUTE = site;
		this.TIS_DATA_REQUEST = request;
		this.addRHO = addRHO;
	}

	/**
	 * Vehicles are expected in time order. RHO is the density (vehicles per km) from the headway to the vehicle before
	 * in the same lane and this vehicle's speed: 3600 / headway(s) / speed(km/h).
	 */
	public TIS_PV_Rec toTISRec(Vehicle veh) {
		TIS_PV_Rec result = new TIS_PV_Rec();
		result.SITE_XN_ROUTE = SITE_XN_ROUTE;
		result.LANE = veh.getLane();
		result.TIME = veh.getTime();
		result.SPEED = veh.getSpeed();
		result.CLASS = veh.getVehicleClass();
		result.AXLES = veh.numberOfAxles();
		result.GROUPS = veh.numberOfGroups();
		result.WHEELBASE = veh.getWheelbase();
		Long last = lastTimeInLane.put(veh.getLane(), veh.getTime());
		if (last != null && veh.getTime() > last && veh.getSpeed() > 0)
			result.RHO = 3600.0 / ((veh.getTime() - last) / 1000.0) / veh.getSpeed();
		return result;
	}

	/** The row in the columns of the IND header. */
	public String toString(TIS_PV_Rec r) {
		String line = fmt.join(r.SITE_XN_ROUTE, r.LOC_LEG, r.DIRECTION, r.LANE, date.format(r.TIME), time.format(r.TIME), r.SPEED,
				r.CLASS, r.AXLES, r.GROUPS, r.WHEELBASE);
		return addRHO ? line + "," + (r.RHO == null ? "" : fmt.join(r.RHO)) : line;
	}

	public void close() {
		lastTimeInLane.clear();
	}
}
