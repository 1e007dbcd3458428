// Stand-in for the outside VicRoads TIS library: names of the files of a TIS delivery.
package gov.vicroads.traffic.tis;

import gov.vicroads.tis.TIS_SurveyType;

public class TIS_FilenameFactory {

	/** The name of a site's data file: D<request>_S<site>.<survey type>. */
	public static class TIS_FilenameConvention {
		public final TIS_SurveyType ST;
		public final String TIS_DATA_REQUEST;
		public final int SITE_XN_ROUTE;

		public TIS_FilenameConvention(TIS_SurveyType st, String request, int site) {
			ST = st;
			TIS_DATA_REQUEST = request;
			SITE_XN_ROUTE = site;
		}

		public String getFilename() {
			return "D" + TIS_DATA_REQUEST + "_S" + SITE_XN_ROUTE + "." + ST.name();
		}
	}

	public static TIS_FilenameConvention getIndVehCounts(String request, int site) {
		return new TIS_FilenameConvention(TIS_SurveyType.IND, request, site);
	}

	public static TIS_FilenameConvention getMCFile(String request, int site) {
		return new TIS_FilenameConvention(TIS_SurveyType.MC, request, site);
	}

	public static String toGPSDataFile(TIS_SurveyType st, String request) {
		return "TIS_GPS_" + st.name() + "_D" + request;
	}

	public static String toContractorNotesFile(TIS_SurveyType st, String request) {
		return "TIS_NOTES_" + st.name() + "_D" + request;
	}

	public static String toSurveyDataFile(TIS_SurveyType st, String request) {
		return "TIS_SURVEYS_" + st.name() + "_D" + request;
	}
}
