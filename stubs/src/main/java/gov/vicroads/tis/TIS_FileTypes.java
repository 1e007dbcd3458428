// Stand-in for the outside VicRoads TIS library: the TIS delivery files and their CSV columns.
package gov.vicroads.tis;

public enum TIS_FileTypes {
	NOTES(true, "ROAD", "NOTES"),
	SURVEY(true, "START", "END", "LANES", "DS_METHOD", "SOFTWARE_FIRMWARE", "EQUIPMENT"),
	GPS(true, "LATITUDE", "LONGITUDE"),
	/** Individual vehicles; the RHO column is optional. */
	IND(false, "SITE_XN_ROUTE", "LOC_LEG", "DIRECTION", "LANE", "DATE", "TIME", "SPEED", "CLASS", "AXLES", "GROUPS", "WHEELBASE");

	public static final String[] COMMON = { "TIS_DATA_REQUEST", "CONTRACTOR_ID", "SITE_XN_ROUTE", "LOC_LEG", "SURVEY_TYPE", "DIRECTION" };
	private final boolean common;
	private final String[] columns;

	TIS_FileTypes(boolean common, String... columns) {
		this.common = common;
		this.columns = columns;
	}

	/** The header line; for IND the option "true" adds the RHO column, other files take no option. */
	public String getHeader(String option) {
		StringBuilder sb = new StringBuilder();
		if (common) sb.append(String.join(",", COMMON)).append(',');
		sb.append(String.join(",", columns));
		if (this == IND && Boolean.parseBoolean(option)) sb.append(",RHO");
		return sb.toString();
	}
}
