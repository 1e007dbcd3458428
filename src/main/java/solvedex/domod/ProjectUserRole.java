package solvedex.domod;

/**
 * Role of a user in a project; stored by position, so the order must not change.
 */
public enum ProjectUserRole {
	none, owner, manager, member, viewer
}
