/*
 * Read-only view of a remote traffic survey, used for table rows and for placing the survey by
 * coordinate. Most getters pass through to the survey's station info. getDirectionality turns the
 * numeric station direction into a compass label.
 */
package solvedex.filemanager.plugins.tsuplink;

import com.wellalin.traffic.connectorapi.domod.TrafficSurvey;

import solvedex.traffic.formats.CoordinateObject;
import solvedex.traffic.formats.LatLongCoordinate;

public class TrafficServerSurveyRecord implements CoordinateObject {
	private final TrafficSurvey survey;

	public TrafficServerSurveyRecord(TrafficSurvey sv) {
		survey=sv;
	}
	public long getSurveyID() {
		return survey.getSurveyID();
	}
	public String getStationID() { return survey.getStationID(); }
	@Override
	public LatLongCoordinate getCoordinate() { return new LatLongCoordinate(survey.toLatLngHeight()); }
	public String getRegion() { return survey.getStationInfo().primaryRegion; }
	public String getCity() { return survey.getStationInfo().city; }
	public String getRoad() { return survey.getStationInfo().road; }
	public String getRoute() { return survey.getStationInfo().route; }
	public String getExitNo() { return survey.getStationInfo().exitno; }
	public String getLRSID() { return survey.getStationInfo().lrsid; }
	public String getDescription() { return survey.getStationInfo().description; }
	public int getDirection() { return survey.getStationInfo().direction; }
	public String getDirectionality() {
		// multi-lane stations report the axis rather than a single heading
		if(survey.getStationInfo().lanes > 1){
			switch(getDirection()){
				case 1: return "N/S";
				case 2: return "NE/SW";
				case 3: return "E/W";
				case 4: return "NW/SE";
				case 5: return "N/S";
				case 6: return "NE/SW";
				case 7: return "E/W";
				case 8: return "NW/SE";
			}
		}
		// Single-lane stations reach this switch, and so do multi-lane ones whose code is outside
		// 1 to 8. For example, direction 4 gives "SE", but with two lanes it gives "NW/SE" above.
		switch(getDirection()){
			case 1: return "N";
			case 2: return "NE";
			case 3: return "E";
			case 4: return "SE";
			case 5: return "S";
			case 6: return "SW";
			case 7: return "W";
			case 8: return "NW";
		}
		// A direction code outside 1 to 8 gives an empty string, not null.
		return "";
	}
	public String getScheduleDate() { return null; }
	public String getInvoiceID() {
		return survey.pricing_invoiceid;
	}
}
