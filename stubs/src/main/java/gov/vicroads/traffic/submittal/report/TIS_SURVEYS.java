// Stand-in for the outside VicRoads TIS library: the SURVEY row of one direction of a counted site.
package gov.vicroads.traffic.submittal.report;

import gov.vicroads.tis.TIS_SURVEY_IND_Rec;
import gov.vicroads.tis.TIS_SurveyType;

import java.util.Date;

import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.RawTrafficData;

public class TIS_SURVEYS {
	/** The station's recording period, the lanes counted in the direction and the counters' serial numbers. */
	public static TIS_SURVEY_IND_Rec convertFromGCF(TIS_SurveyType st, RawTrafficData data, ChannelDirEnum dir) {
		TIS_SURVEY_IND_Rec result = new TIS_SURVEY_IND_Rec();
		result.SURVEY_TYPE = st;
		result.DIRECTION = dir.shortLabel;
		if (data.header.S.SR.hasStartTime()) result.START = new Date(data.header.S.SR.getStartTime());
		if (data.header.S.SR.hasEndTime()) result.END = new Date(data.header.S.SR.getEndTime());
		result.LANES = data.header.S.getChannelsInToDirection(dir).size();
		result.EQUIPMENT = String.join(" ", data.header.S.SN);
		return result;
	}
}
