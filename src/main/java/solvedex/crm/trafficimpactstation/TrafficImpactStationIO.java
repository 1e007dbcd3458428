/*
 * Converts InStationCheckin to and from four forms: a map with readable keys (toMap, fromMap), the
 * nested map a station reports (convertJSON), request properties with short keys, and file
 * properties with dotted keys (toProperties, fromProperties). Numeric reads from maps go through
 * getNumber, which takes either a Number or numeric text, so fromMap can read the values toMap
 * stores as strings. On output, null strings are mostly skipped. Missing input leaves 0 or null,
 * or leaves the field unchanged, depending on the method.
 */
package solvedex.crm.trafficimpactstation;

import solvedex.traffic.formats.RawFmtUtils;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class TrafficImpactStationIO {
	
	/**
	 * One decimal place, shared by toMap and toProperties: 12.34 becomes "12.3" and 0 becomes
	 * "0.0".
	 */
	private static DecimalFormat df2 = new DecimalFormat("0.0");
	
	public Map<String, Object> toMap(final InStationCheckin checkin) {
		Map<String, Object> result = new HashMap<String, Object>();
		
		result.put("serial", checkin.getSerialNumber());
		// The date and the time of day are joined by one space; fromMap reads this key back with
		// parseUniversalDateTime23.
		result.put("time", RawFmtUtils.ISO8601_DATEONLY_format(checkin.getTime()) + " " + RawFmtUtils.ISO8601_TIMEONLY_format(checkin.getTime()));
	 	result.put("stationid", checkin.stationID);
		result.put("os", checkin.version.OS);
		result.put("model", checkin.model);

		// Measured against the clock at the moment of conversion; fromMap does not read it.
		result.put("minutes_since", checkin.getTimeSinceMinutes());
		
		// Stored by enum name, which setRecordingStatus accepts back.
		result.put("status", checkin.recordingStatus.name());
		
	    result.put("version", checkin.version.tupir);
	    result.put("javaversion", checkin.version.java);
		result.put("tailscaleversion", checkin.version.tailscale);
	    result.put("ipaddress_lan", checkin.ipAddress.LAN);
	    result.put("ipaddress_wan", checkin.ipAddress.WAN);
	    result.put("ipaddress_url", checkin.ipAddress.URL);
	    // These three are stored as strings. fromMap reads them through getNumber's text fallback,
	    // so "1234" comes back as 1234.
	    result.put("runtime", Long.toString(checkin.runtimeMSecs));
	    result.put("diskfree", Long.toString(checkin.diskFreeBytes));
	    result.put("memfree", Long.toString(checkin.memoryFreeBytes));
	    result.put("temperatureC", checkin.thermalZone.C);
		result.put("temperatureZone", checkin.thermalZone.name);

	    // Rounded to one decimal, so 12.34 V comes back from fromMap as 12.3.
	    result.put("battery_voltsin", df2.format(checkin.battery.VoltsIn));
		result.put("battery_volts", df2.format(checkin.battery.VoltsOut));
		result.put("battery_percent", df2.format(checkin.battery.Percent));
	    result.put("battery_serialnumber", checkin.battery.Serial);
	    result.put("battery_testmethod", checkin.battery.TestMethod);

	    result.put("projectid", checkin.device.projectID);
	    result.put("label", checkin.device.label);
	    result.put("cameras", checkin.sensorTypes.cameras);
	    result.put("counters", checkin.sensorTypes.counters);
		
		return result;
	}

	public InStationCheckin fromMap(Map details) {
		
		long time = RawFmtUtils.parseUniversalDateTime23((String)details.get("time"));
		
		// The constructor makes a new device record, which projectid and label then fill.
		InStationCheckin result = new InStationCheckin(time, (String)details.get("serial"));
	
	   result.stationID = (String)details.get("stationid");
	
	   result.version.OS = (String)details.get("os");
	   result.model = (String)details.get("model");
	   
	   // A missing status leaves the default, paused.
	   result.setRecordingStatus((String)details.get("status"));
	   

	   // A missing key gives 0, through getLong.
	   result.device.projectID = getLong(details, "projectid");
	   result.device.label = (String)details.get("label");
	   
	   result.version.tupir = (String)details.get("version");
	   result.version.java = (String)details.get("javaversion");
	   result.version.tailscale = (String)details.get("tailscaleversion");
	   
	   result.ipAddress.LAN = (String)details.get("ipaddress_lan");
	   result.ipAddress.WAN = (String)details.get("ipaddress_wan");
	   result.ipAddress.URL = (String)details.get("ipaddress_url");
	   
	   result.runtimeMSecs = getLong(details, "runtime");
	   result.diskFreeBytes = getLong(details, "diskfree");
	   result.memoryFreeBytes = getLong(details, "memfree");
	   
	   // getInteger gives 0, not null, for a missing key, so isSet() is then true and 0 counts as
	   // a reading.
	   result.thermalZone.C = getInteger(details, "temperatureC");
	   result.thermalZone.name = (String)details.get("temperatureZone");
	   
	   result.battery.VoltsIn = getDouble(details, "battery_voltsin");
	   result.battery.VoltsOut = getDouble(details, "battery_volts");
	   result.battery.Percent = getDouble(details, "battery_percent");
	   result.battery.Serial = (String)details.get("battery_serialnumber");
	   
	   result.sensorTypes.cameras = getInt(details, "cameras");
	   result.sensorTypes.counters = getInt(details, "counters");
	   
		return result;
	}

	public InStationCheckin convertJSON(final Map<String, Object> data) {
		// Both nested maps must be present; "currentTime" becomes the check-in time.
		Map<String, Object> system = (Map<String, Object>) data.get("system");
		Map<String, Object> status = (Map<String, Object>) data.get("status");
		
		long time = getNumber(status, "currentTime").longValue();
		
		final InStationCheckin checkin = new InStationCheckin(time, (String)system.get("serial"));
	
		checkin.version.OS = (String)system.get("OS");
		checkin.version.tupir = (String)system.get("build");
		checkin.version.java = (String)system.get("javaVersion");

		checkin.ipAddress.LAN = (String)system.get("ipLan");
		checkin.ipAddress.WAN = (String)system.get("ipWan");
		checkin.ipAddress.URL = (String)system.get("ipURL");
		
		checkin.model = (String)system.get("model");
		checkin.stationID = (String)system.get("stationid");
		
		//status  
		checkin.memoryFreeBytes = getNumber(status, "memfree").longValue();
		// Only memory and disk are read from status; every other status field keeps its default.
		checkin.diskFreeBytes = getNumber(status, "df").longValue();
		
		return checkin;
	}
	
	/**
	 * A Number is returned as is, and a missing key gives null, which the typed helpers turn into
	 * 0. Other types, such as the String "12", throw ClassCastException and are parsed as a
	 * double, so "12" gives 12.0; non-numeric text throws NumberFormatException.
	 */
	private Number getNumber(final Map<String, Object> data, final String name) {
		try {
			return (Number)data.get(name);
		}
		catch (ClassCastException x) {
			Object v = data.get(name);
			return (v != null) ? Double.valueOf(v.toString()) : Double.valueOf(0);
		}
	}
	
	private int getInt(final Map<String, Object> details, final String name) {
		Number l = getNumber(details, name);
		return (l != null) ? l.intValue() : 0;
	}

	private Integer getInteger(final Map<String, Object> details, final String name) {
		Number l = getNumber(details, name);
		// Gives 0, not null, when the key is missing.
		return (l != null) ? l.intValue() : 0;
	}

	private long getLong(final Map<String, Object> details, final String name) {
		Number l = getNumber(details, name);
		return (l != null) ? l.longValue() : 0;
	}

	private double getDouble(final Map<String, Object> details, final String name) {
		Number l = getNumber(details, name);
		return (l != null) ? l.doubleValue() : 0;
	}

	public Properties toRequestProperties(final InStationCheckin checkin){
		// Short keys for a request: optional strings are set only when non-null, and numbers are
		// always set.
		Properties params = new Properties();
		
		if (checkin.version.tupir != null) {
			params.setProperty("v", checkin.version.tupir);
		}
		if (checkin.version.java != null) {
			params.setProperty("jv", checkin.version.java);
		}
		if (checkin.version.tailscale != null) {
			params.setProperty("tv", checkin.version.tailscale);
		}
		if (checkin.version.OS != null) {
			params.setProperty("os", checkin.version.OS);
		}
		if (checkin.stationID != null) {
			params.setProperty("si", checkin.stationID);
		}
		// The ordinal goes through Double.toString, so running gives "2.0" and stopped gives
		// "0.0".
		params.setProperty("s", Double.toString(checkin.recordingStatus.ordinal()));
		params.setProperty("r", Long.toString(checkin.runtimeMSecs));
		params.setProperty("m", Long.toString(checkin.memoryFreeBytes));
		params.setProperty("d", Long.toString(checkin.diskFreeBytes));
		if (checkin.thermalZone.isSet()) {
			params.setProperty("t", checkin.thermalZone.C.toString());
		}
		if (checkin.battery.Serial != null) {
			params.setProperty("bs", checkin.battery.Serial);
		}
		if (checkin.ipAddress.LAN != null) {
			params.setProperty("ipl", checkin.ipAddress.LAN);
		}
		if (checkin.ipAddress.WAN != null) {
			params.setProperty("ipw", checkin.ipAddress.WAN);
		}
		if (checkin.ipAddress.URL != null) {
			params.setProperty("ipu", checkin.ipAddress.URL);
		}
		// Full double precision, unlike the one-decimal map and file forms.
		params.setProperty("bvi", Double.toString(checkin.battery.VoltsIn));
		params.setProperty("bv", Double.toString(checkin.battery.VoltsOut));
		params.setProperty("bp", Double.toString(checkin.battery.Percent));
		if (checkin.model != null) {
			params.setProperty("mo", checkin.model);
		}
		
		return params;
	}

	/**
	 * Returns properties which are suitable for storing to file.  
	 * 
	 * keys are more readable, and units are not transformed
	 */
	public static Properties toProperties(final InStationCheckin checkin) {
		// Numbers are written only when positive, so a reading of 0 is left out.
		Properties props = new Properties();
		
		if (checkin.recordingStatus != null) {
			props.setProperty("status", checkin.recordingStatus.name());
		}
		if (checkin.version.tupir != null) {
			props.setProperty("version", checkin.version.tupir);
		}
		if (checkin.version.java != null) {
			props.setProperty("javaversion", checkin.version.java);
		}
		if (checkin.version.tailscale != null) {
			props.setProperty("tailscaleversion", checkin.version.tailscale);
		}
		if (checkin.ipAddress.LAN != null) {
			props.setProperty("ipaddress.lan", checkin.ipAddress.LAN);
		}
		if (checkin.ipAddress.WAN != null) {
			props.setProperty("ipaddress.wan", checkin.ipAddress.WAN);
		}
		if (checkin.ipAddress.URL != null) {
			props.setProperty("ipaddress.url", checkin.ipAddress.URL);
		}
		if (checkin.version.OS != null) {
			props.setProperty("os", checkin.version.OS);
		}
		if (checkin.model != null) {
			props.setProperty("model", checkin.model);
		}
		if (checkin.runtimeMSecs > 0) {
			props.setProperty("runtime", Long.toString(checkin.runtimeMSecs));
		}
		if (checkin.diskFreeBytes > 0) {
			props.setProperty("diskfree", Long.toString(checkin.diskFreeBytes));
		}
		if (checkin.thermalZone.isSet()) {
			// Only when a reading is set; the zone name is not written.
			props.setProperty("temperatureC", checkin.thermalZone.C.toString());
		}
		if (checkin.memoryFreeBytes > 0) {
			props.setProperty("memfree", Long.toString(checkin.memoryFreeBytes));
		}
		if (checkin.battery.VoltsIn > 0) {
			props.setProperty("battery.voltsin", df2.format(checkin.battery.VoltsIn));
		}
		if (checkin.battery.VoltsOut > 0) {
			props.setProperty("battery.volts", df2.format(checkin.battery.VoltsOut));
		}
		if (checkin.battery.Percent > 0) {
			props.setProperty("battery.percent", df2.format(checkin.battery.Percent));
		}
		if (checkin.battery.Serial != null) {
			props.setProperty("battery.serialnumber", checkin.battery.Serial);
		}
		// Always written, even when 0.
		props.setProperty("cameras", Integer.toString(checkin.sensorTypes.cameras));
		props.setProperty("counters", Integer.toString(checkin.sensorTypes.counters));
		
		return props;
	}
	
	public void fromProperties(final Properties props, final InStationCheckin result) {
		// A missing status gives null, which returns early and keeps the current status;
		// toProperties writes the name, so the valueOf path applies.
		result.setRecordingStatus(props.getProperty("status"));
		// Strings take null when their key is absent, replacing any previous value.
		result.version.tupir = props.getProperty("version");
		result.version.java = props.getProperty("javaversion");
		result.version.tailscale = props.getProperty("tailscaleversion");
		result.version.OS = props.getProperty("os");
		result.model = props.getProperty("model");
		result.ipAddress.LAN = props.getProperty("ipaddress.lan");
		result.ipAddress.WAN = props.getProperty("ipaddress.wan");
		result.ipAddress.URL = props.getProperty("ipaddress.url");
		try {
			// Parse failures are swallowed, including NumberFormatException for a missing key (and
			// NullPointerException from Double.parseDouble(null) below), so numeric fields keep
			// their previous value when a key is missing or unreadable.
			result.runtimeMSecs = Long.parseLong(props.getProperty("runtime"));
		}
		catch (Exception x) {
		}
		try {
			result.diskFreeBytes = Long.parseLong(props.getProperty("diskfree"));
		}
		catch (Exception x) {
		}
		try {
			result.thermalZone.C = Integer.parseInt(props.getProperty("temperatureC"));
		}
		catch (Exception x) {
		}
		try {
			result.thermalZone.name = props.getProperty("temperatureZone");
		}
		catch (Exception x) {
		}
		try {
			result.memoryFreeBytes = Long.parseLong(props.getProperty("memfree"));
		}
		catch (Exception x) {
		}
		try {
			result.battery.VoltsIn = Double.parseDouble(props.getProperty("battery.voltsin"));
		}
		catch (Exception x) {
		}
		try {
			result.battery.VoltsOut = Double.parseDouble(props.getProperty("battery.volts"));
		}
		catch (Exception x) {
		}
		try {
			result.battery.Percent = Double.parseDouble(props.getProperty("battery.percent"));
		}
		catch (Exception x) {
		}
		result.battery.Serial = props.getProperty("battery.serialnumber");
		
		try {
			// Always present in files written by toProperties, so they are normally restored,
			// zeros included.
			result.sensorTypes.cameras = Integer.parseInt(props.getProperty("cameras"));
		}
		catch (Exception x) {
		}
		try {
			result.sensorTypes.counters = Integer.parseInt(props.getProperty("counters"));
		}
		catch (Exception x) {
		}
	}

}
