/*
 * Three lowercase constants, all, workday and weekend; Enum.valueOf matches their names
 * case-sensitively.
 */
package solvedex.filemanager.htmltemplates.valuefields;

public enum WorkdayParam {
	all,
	workday,
	weekend

};
