// Stand-in for the outside VicRoads TIS library: a row of the SURVEY file, when and how one direction was counted.
package gov.vicroads.tis;

import java.util.Date;

public class TIS_SURVEY_IND_Rec extends TIS_DataRecord {
	public Date START, END;
	public int LANES;
	public String DS_METHOD;
	public String SOFTWARE_FIRMWARE;
	/** Serial numbers of the counters, separated by spaces. */
	public String EQUIPMENT;

	@Override
	public TIS_FileTypes getFileType() {
		return TIS_FileTypes.SURVEY;
	}

	@Override
	public Object[] values() {
		return withCommon(START, END, LANES, DS_METHOD, SOFTWARE_FIRMWARE, EQUIPMENT);
	}
}
