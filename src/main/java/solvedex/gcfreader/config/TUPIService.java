/*
 * A service address and id; an empty id is stored as null, so only null means unset.
 */
package solvedex.gcfreader.config;

public class TUPIService {
	public String url;
	public String serviceID;
	public void setServiceID(String id) {
		// An empty string becomes null; null and other values pass through unchanged.
		if (id != null && id.length() == 0) {
			id = null;
		}
		this.serviceID = id;
	}
	
	@Override
	public String toString() {
		return url + " " + serviceID;
	}
}
