/*
 * Wraps one InStationCheckin, whether from the CRM or a live status call, and exposes it as an
 * identified, timed item with device URLs and a one-line description. The five FileSummary fields
 * start at zero and are filled only when TupiRSystem reads a live status.
 */
package solvedex.filemanager.impactstation;

import solvedex.crm.trafficimpactstation.InStationCheckin;
import solvedex.traffic.formats.IdDesc;
import solvedex.traffic.formats.TimedObject;

public class TupiRSystemStatus implements IdDesc, TimedObject {
	public final TrafficImpactStationLocalApp app;
	public final InStationCheckin checkin;

	public TupiRSystemStatus(InStationCheckin c, TrafficImpactStationLocalApp app) {
		checkin = c; this.app = app;
	}
	public TupiRSystemStatus(long time, String serialNum, TrafficImpactStationLocalApp app) {
		this(new InStationCheckin(time, serialNum), app);
	}
	
	/**
	 * Prefers the LAN URL from the checkin's address. Otherwise it builds one from the URL field
	 * and port, and returns null when neither exists.
	 */
	public String getDeviceUrl() {
		String result = checkin.ipAddress.toHttpLANUrl();
		if (result != null) return result;
		if (checkin.ipAddress.URL != null) {
			return "http://" + checkin.ipAddress.URL + ":" + checkin.ipAddress.port;
		}
		return null;
	}
	public String getGCFMUrl() {
		String deviceUrl = getDeviceUrl();
		if (deviceUrl == null) return null;
		// Builds above 96 get the /webgfcm path. A missing or non-numeric version counts as build
		// 0 and so uses the bare device URL.
		if (build() > 96)
			return deviceUrl + "/webgfcm";
		return deviceUrl;
	}
	public long getTime() {
		return checkin.getTime();
	}
	
	public int build() {
		try {
			return Integer.parseInt(checkin.version.tupir);
		} catch (Exception e) {
			//will return 0 if not present
			return 0;
		}
	}

	public final FileSummary videos = new FileSummary();
	public final FileSummary h264 = new FileSummary();
	public final FileSummary images = new FileSummary();
	public final FileSummary imagesets = new FileSummary();
	public final FileSummary gcf = new FileSummary();

	public static class FileSummary {
		public long count;
		public long size;
		public long recent;
	}
	@Override
	public String getId() {
		return checkin.getSerialNumber();
	}

	/**
	 * For id S1 with label North this gives "S1 (North): ", then the LAN address if known, then "
	 * [5 mins ago]" with the minutes since the checkin.
	 */
	@Override
	public String getDescription() {
		StringBuilder result = new StringBuilder();
		
		result.append(getId());
		if (checkin.device.label != null) {
			result.append(" ("); result.append(checkin.device.label); result.append(')');
		}
		
		result.append(": ");
		if (checkin.ipAddress.LAN != null) {
			result.append(checkin.ipAddress.LAN);
		}
		
		result.append(" ["); result.append(checkin.getTimeSinceMinutes()); result.append(" mins ago]");
		
		return result.toString();
	}
}
