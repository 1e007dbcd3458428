// Stand-in for the outside VicRoads TIS library: the NOTES row of one direction of a counted site.
package gov.vicroads.traffic.submittal.report;

import gov.vicroads.tis.TIS_NOTES_IND_Rec;
import gov.vicroads.tis.TIS_SurveyType;

import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.StationLabelElementField;

public class TIS_NOTES {
	/** The road is the station's path name and the notes its description. */
	public static TIS_NOTES_IND_Rec convertFromGCF(TIS_SurveyType st, RawTrafficData data, ChannelDirEnum dir) {
		TIS_NOTES_IND_Rec result = new TIS_NOTES_IND_Rec();
		result.SURVEY_TYPE = st;
		result.DIRECTION = dir.shortLabel;
		result.ROAD = data.header.S.SL.getStationLabel(StationLabelElementField.pathname);
		result.NOTES = data.header.S.SL.getStationLabel(StationLabelElementField.description);
		return result;
	}
}
