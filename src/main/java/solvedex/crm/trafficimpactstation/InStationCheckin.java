/*
 * Holds one station check-in report: serial number, station ID, model, the owning device record,
 * software versions, network info, runtime, disk and memory figures, temperature, battery, sensor
 * counts, recording status and timestamps. Most data sits in public mutable fields, which
 * TrafficImpactStationIO fills and reads. The nested holders are final instances made with the
 * object, so callers write into them rather than replace them. The helper methods turn raw
 * milliseconds, bytes and Celsius into coarser units by integer division or rounding.
 */
package solvedex.crm.trafficimpactstation;

import solvedex.crm.CRMTrafficImpactStation;
import solvedex.traffic.formats.CoordinateObject;
import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.formats.TimedObject;

public class InStationCheckin implements TimedObject, CoordinateObject {

	private final String serialNumber;
	
	/**
	 * getOrgID and getCoordinate read through device, so it must be non-null.
	 */
	public InStationCheckin(final CRMTrafficImpactStation tis, final String serial_number) {
		device = tis;
		serialNumber = serial_number;
	}

	public InStationCheckin(final long t, final String serial_number) {
		// Always supplies a fresh device record, so device is never null on this path; time is set
		// after the chained call.
		this(new CRMTrafficImpactStation(), serial_number);
		time = t;
	}
	
	public long getOrgID() {
		return device.ownerOrgID;
	}
	
	public String getSerialNumber() {
		return serialNumber;
	}

	public static class InStationCheckinVersionInfo {
		public String OS;
		public String tupir;
		public String java;
		public String python;
		public String tailscale;
	}
	public final InStationCheckinVersionInfo version = new InStationCheckinVersionInfo();

	public String model;
	
	public String stationID;
	
	public final CRMTrafficImpactStation device;
	
	
	public static class IPInfo {
		public String WAN;
		public String LAN;
		/**
		 * Used by toHttpLANUrl unless overwritten.
		 */
		public int port = 8887;
		public String URL;

		public String toHttpLANUrl() {
			if (LAN == null) {
				return null;
			}
			return "http://" + LAN + ":" + port;
		}

		/**
		 * Copies field by field so the final ipAddress instance can be refreshed in place.
		 */
		public void setFrom(final IPInfo o) {
			WAN = o.WAN;
			LAN = o.LAN;
			port = o.port;
			URL = o.URL;
		}
	}
	
	
	public final SensorDeviceTypes sensorTypes = new SensorDeviceTypes();
	
	public static class SensorDeviceTypes {
		public int cameras;
		public int counters;
		
		public void setFrom(SensorDeviceTypes o) {
			cameras = o.cameras;
			counters = o.counters;
		}
	}
	
	
	@Override
	public LatLongCoordinate getCoordinate() {
		return device.coordinate;
	}

	public final IPInfo ipAddress = new IPInfo();
	
	public long runtimeMSecs; //	  - runtime of process  
	public long diskFreeBytes; //	  - freespace
	public long memoryFreeBytes; //	  - free memory
	
	
	public long runtimeMinutes() {
		return runtimeMSecs / 60000L;
	}
	
	public int runtimeHours() {
		// The minutes are cast to int before dividing: 7,200,000 ms gives 120 minutes, then 2
		// hours.
		return (int)runtimeMinutes() / 60;
	}
	
	public long diskFreeMBytes() {
		return diskFreeBytes / 1024 / 1024;
	}

	public long diskFreeGBytes() {
		// Each division truncates: 5,000,000,000 bytes gives 4768 MB and 4 GB.
		return diskFreeBytes / 1024 / 1024 / 1024;
	}
	
	public long memoryFreeKBytes() {
		return memoryFreeBytes / 1024;
	}
	
	public static class ThermalZone {
		public String name;
		public Integer C;
		
		public boolean isSet() {
			// A null C means there is no reading; TrafficImpactStationIO writes the temperature
			// only when this is true.
			return C != null;
		}
		
		public Integer F() {
			if (C == null) {
				return null;
			}
			// 21 C gives 69.8, which rounds to 70 F.
			double f = C * 9.0 / 5.0 + 32;
			return (int)Math.rint(f);
		}
		
		public void set(double degrees_c) {
			// Math.rint rounds halves to the even integer: 22.5 gives 22 and 23.5 gives 24.
			C = (int)Math.rint(degrees_c);
		}
		
	}
	public final ThermalZone thermalZone = new ThermalZone();
	

	
	public static enum RunStatusEnum  {
		stopped,
		paused,
		running,
	};
	public RunStatusEnum recordingStatus = RunStatusEnum.paused;
	
	/**
	 * Takes either an enum name ("running") or an ordinal as text ("1" gives paused). A null
	 * leaves the status unchanged, and text that is neither escapes as a NumberFormatException
	 * from the fallback parse.
	 */
	public void setRecordingStatus(String v) {
		if (v == null) {
			return;
		}
		try {
			recordingStatus = RunStatusEnum.valueOf(v);
		}
		catch (Exception e) {
			setRecordingStatus(Integer.parseInt(v));
		}
	}
	public void setRecordingStatus(int v) {
		try {
			// An index out of range, such as 5, throws inside the try and is swallowed, so the
			// previous status stays.
			recordingStatus = RunStatusEnum.values()[v];
		}
		catch (Exception e) {
		}
	}

	public static class InStationCheckinBattery {
		public String Serial;
		public String TestMethod;
		public double VoltsIn;
		public double VoltsOut;
		public double Percent;
	}

	public final InStationCheckinBattery battery = new InStationCheckinBattery();


	/**
	 * Time of last checkin, in ms
	 */
	private long time;
	
	@Override
	public long getTime() {
		return time;
	}
	
	public void setTime(long t) {
		time = t;
	}
	

	/**
	 * Number of milliseconds since check-in time.
	 */
	public long getTimeSince() {
		// With the default time of 0, this is the whole time since the epoch.
		return (System.currentTimeMillis() - time);
	}
	
	public long getTimeSinceMinutes() {
		// Truncates: 119,999 ms gives 1 minute.
		return getTimeSince() / 1000 / 60;
	}
	
	public static class RecentFileInfo {
		public long time;
		
		public long getTimeSince() {
			return (System.currentTimeMillis() - time);
		}
		
		public boolean hasRecent() {
			// The default time of 0 means no file has been recorded.
			return time > 0;
		}
	}
	
	public final RecentFileInfo recentPhoto = new RecentFileInfo();
	public final RecentFileInfo recentGCF = new RecentFileInfo();
}
