/*
 * Holds a station's host and port and builds HTTP URLs for it; the no-argument constructor
 * supplies a fixed default host and port.
 */
package solvedex.filemanager.impactstation;

public class TupiRAddressing {
	public final String IPAddress;
	public final long port;
	
	public TupiRAddressing() {
		this("raspi.local", 8887);
	}
	
	public TupiRAddressing(String ip, long port) {
		IPAddress = ip;
		this.port = port;
	}
	
	private String getUrl(String offsetStartingForwardSlash) {
		return "http://" + IPAddress + ":" + port + offsetStartingForwardSlash;
	}
	
	/**
	 * Inserts "/json" before the offset, so "/status" becomes the path "/json/status". The offset
	 * should start with a slash.
	 */
	public String getJSONUrl(String offset) {
		return getUrl("/json" + offset);
	}
	public String getDownloadUrl(String offsetStartingForwardSlash) {
		return getUrl(offsetStartingForwardSlash);
	}
}
