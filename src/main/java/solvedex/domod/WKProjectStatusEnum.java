package solvedex.domod;

/**
 * Status of a project. Projects store the status by position, so the order must not change.
 */
public enum WKProjectStatusEnum {
	proposed, active, pendingcompleted, completed, cancelled;

	/**
	 * @return the status with this name, ignoring case, or null for null or an unknown name
	 */
	public static WKProjectStatusEnum fromName(String name) {
		if (name == null) return null;
		for (WKProjectStatusEnum e : values()) {
			if (e.name().equalsIgnoreCase(name.trim())) return e;
		}
		return null;
	}

	/**
	 * @return the status at this position, or null when out of range
	 */
	public static WKProjectStatusEnum fromOrdinal(int ordinal) {
		return ordinal >= 0 && ordinal < values().length ? values()[ordinal] : null;
	}
}
