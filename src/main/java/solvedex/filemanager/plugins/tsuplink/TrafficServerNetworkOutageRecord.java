/*
 * Plain data holder for one network outage. Each public field is also exposed through a getter in
 * bean form, so property-name lookups can read it.
 */
package solvedex.filemanager.plugins.tsuplink;

import java.util.Date;

public class TrafficServerNetworkOutageRecord {
	public long outageID;
	public Date date;
	public String region;
	public String route;
	public String description;

	public long getOutageID() { return outageID; }
	public Date getDate() {
		return date;
	}
	public String getRegion() {
		return region;
	}
	public String getRoute() {
		return route;
	}
	public String getDescription() {
		return description;
	}
}
