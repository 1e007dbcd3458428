package solvedex.domod;

/**
 * Attributes of a project document, named as in the projectdocs JSON.
 */
public enum SolveDexProjectFileMemberEnum {
	filename, purpose, text, created, length
}
