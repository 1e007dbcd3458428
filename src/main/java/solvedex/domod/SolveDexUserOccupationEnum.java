package solvedex.domod;

public enum SolveDexUserOccupationEnum {
	other, engineer, planner, technician, consultant, manager, researcher, student;

	/**
	 * Accepts a constant name or its position; anything else gives null.
	 */
	public static SolveDexUserOccupationEnum fromID(String id) {
		if (id == null) return null;
		for (SolveDexUserOccupationEnum e : values()) {
			if (e.name().equalsIgnoreCase(id) || Integer.toString(e.ordinal()).equals(id)) return e;
		}
		return null;
	}
}
