// Stand-in for the outside VicRoads TIS library: the GPS row of one direction of a counted site.
package gov.vicroads.traffic.submittal.report;

import gov.vicroads.tis.TIS_GPS_IND_Rec;
import gov.vicroads.tis.TIS_SurveyType;

import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.RawTrafficData;

public class TIS_GPS {
	/** The station's position. */
	public static TIS_GPS_IND_Rec convertFromGCF(TIS_SurveyType st, RawTrafficData data, ChannelDirEnum dir) {
		TIS_GPS_IND_Rec result = new TIS_GPS_IND_Rec();
		result.SURVEY_TYPE = st;
		result.DIRECTION = dir.shortLabel;
		result.LATITUDE = data.header.S.SG.point.latitude;
		result.LONGITUDE = data.header.S.SG.point.longitude;
		return result;
	}
}
