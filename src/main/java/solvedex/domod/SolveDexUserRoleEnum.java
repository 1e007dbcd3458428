package solvedex.domod;

/**
 * Role of a user in an application; the role ID is the name with a leading underscore.
 */
public enum SolveDexUserRoleEnum {
	admin, manager, user, guest;

	public String getRoleID() {
		return "_" + name();
	}

	/**
	 * @return null when no role has this ID
	 */
	public static SolveDexUserRoleEnum fromRoleID(String roleID) {
		for (SolveDexUserRoleEnum e : values()) {
			if (e.getRoleID().equals(roleID)) return e;
		}
		return null;
	}
}
