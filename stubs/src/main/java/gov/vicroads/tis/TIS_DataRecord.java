// Stand-in for the outside VicRoads TIS library: the identifying fields that start every TIS summary record.
package gov.vicroads.tis;

import java.util.Arrays;

public abstract class TIS_DataRecord {
	public String TIS_DATA_REQUEST;
	public int CONTRACTOR_ID;
	public int SITE_XN_ROUTE;
	public int LOC_LEG;
	public TIS_SurveyType SURVEY_TYPE;
	/** Direction of travel as its short label, such as N or SW. */
	public String DIRECTION;

	public abstract TIS_FileTypes getFileType();

	/** The values in the order of the file type's columns; times are java.util.Date. */
	public abstract Object[] values();

	/** The shared leading values followed by those of the record type. */
	protected Object[] withCommon(Object... own) {
		Object[] common = { TIS_DATA_REQUEST, CONTRACTOR_ID, SITE_XN_ROUTE, LOC_LEG, SURVEY_TYPE, DIRECTION };
		Object[] result = Arrays.copyOf(common, common.length + own.length);
		System.arraycopy(own, 0, result, common.length, own.length);
		return result;
	}
}
