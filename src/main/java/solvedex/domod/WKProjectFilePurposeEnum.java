package solvedex.domod;

/**
 * Why a document is kept with a project.
 */
public enum WKProjectFilePurposeEnum {
	photo, video, data, report, contract, other
}
