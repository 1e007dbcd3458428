/*
 * Plain data holder for one special event, with its ID, date and description as public fields and
 * getters.
 */
package solvedex.filemanager.plugins.tsuplink;

import java.util.Date;

public class TrafficServerSpecialEventRecord {
	public long eventID;
	public Date date;
	public String description;

	public long getEventID() { return eventID; }
	public Date getDate() {
		return date;
	}
	public String getDescription() {
		return description;
	}
}
