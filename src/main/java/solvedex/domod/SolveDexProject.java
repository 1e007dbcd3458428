package solvedex.domod;

import solvedex.traffic.formats.LatLongCoordinate;

import java.io.Serializable;

/**
 * The details of a project: its names, the client and supplier, where it is and its status.
 */
public class SolveDexProject implements Serializable {
	private static final long serialVersionUID = 1L;

	private long gcProjectID;
	private String name;
	private String description;
	private int status = WKProjectStatusEnum.active.ordinal();
	private boolean active = true;

	public final ProjectTiming timing = new ProjectTiming();
	public final ProjectOrgInfo client = new ProjectOrgInfo();
	public final ProjectOrgInfo supplier = new ProjectOrgInfo();
	public final AppInfo app = new AppInfo();
	public final LatLongCoordinate coordinate = new LatLongCoordinate();
	public double radiusKm;

	public SolveDexProject(long gcProjectID, String clientProjectID) {
		this.gcProjectID = gcProjectID;
		this.client.projectID = clientProjectID;
	}

	public long getGCProjectID() { return gcProjectID; }
	public void setGCProjectID(long value) { gcProjectID = value; }

	public String getName() { return name; }
	public void setName(String value) { name = value; }

	public String getDescription() { return description; }
	public void setDescription(String value) { description = value; }

	/**
	 * The creator is the user who owns the project on the client side.
	 */
	public long getCreatorUserID() { return client.otherID; }
	public void setCreatorUserID(long value) { client.otherID = value; }

	public long getClientOrgID() { return client.orgID; }
	public void setClientOrgID(long value) { client.orgID = value; }

	public LatLongCoordinate getCoordinate() { return coordinate; }

	public boolean isActive() { return active; }
	public void setActive(Boolean value) { active = value == null || value; }

	/**
	 * @param value the position of a {@link WKProjectStatusEnum}
	 */
	public void setStatus(int value) { status = value; }

	public int getStatusOrdinal() { return status; }

	/**
	 * @return the status name, or null when the stored position is unknown
	 */
	public String getStatus() {
		WKProjectStatusEnum e = getStatusAsEnum();
		return e != null ? e.name() : null;
	}

	public WKProjectStatusEnum getStatusAsEnum() {
		return WKProjectStatusEnum.fromOrdinal(status);
	}

	public boolean matchStatus(WKProjectStatusEnum[] values) {
		WKProjectStatusEnum s = getStatusAsEnum();
		for (WKProjectStatusEnum v : values) {
			if (v == s) return true;
		}
		return false;
	}

	@Override
	public String toString() {
		return name != null ? name : Long.toString(gcProjectID);
	}

	public static class ProjectTiming implements Serializable {
		private static final long serialVersionUID = 1L;
		private long created;

		public long getCreated() { return created; }
		public void setCreated(long value) { created = value; }
		public boolean hasCreated() { return created > 0; }
	}

	/**
	 * An organisation's part in the project: its name and its own project ID.
	 */
	public static class ProjectOrgInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		private String name;
		public String email;
		public String projectID;
		public long orgID;
		/** ID of the person at the organisation */
		public long otherID;

		public String getName() { return name; }
		public void setName(String value) { name = value; }
		public long getOrgID() { return orgID; }
	}

	public static class AppInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		/** the application the project was made in */
		public String ID;
	}
}
