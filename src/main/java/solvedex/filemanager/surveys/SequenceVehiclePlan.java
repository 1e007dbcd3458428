/*
 * Holds a survey plan as an ordered list of sequence records, along with its ID, vehicle, field
 * tech and install date. Each point added gets a SurveySequenceID made from the install date and a
 * 1-based position, so installDate must be non-null before any point is added. The class also
 * supplies an ID and description text through IdDesc, and a natural ordering by install date.
 */
package solvedex.filemanager.surveys;

import solvedex.fieldteam.surveys.SurveySequenceID;
import solvedex.fieldteam.surveys.SurveySequenceRec;
import solvedex.traffic.formats.IdDesc;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SequenceVehiclePlan extends ArrayList<SurveySequenceRec> implements IdDesc, Comparable<SequenceVehiclePlan> {
	
	private static final long serialVersionUID = 1L;
	
	public long ID;
	public String vehicleID;
	public String fieldTech;
	public LocalDate installDate;
	
	public SequenceVehiclePlan(LocalDate i) {
		installDate = i;
	}
	
	/**
	 * Copies the four fields from p and replaces this list's contents with p's records. The record
	 * objects themselves are shared, not duplicated.
	 */
	public void setFrom(SequenceVehiclePlan p) {
		ID = p.ID;
		vehicleID = p.vehicleID;
		fieldTech = p.fieldTech;
		installDate = p.installDate;
		super.clear();
		super.addAll(p);
	}
	
	/*index starts with 1*/
	public SurveySequenceRec addPoint(int index, double lat, double lng) {
		SurveySequenceID ID = new SurveySequenceID(installDate.getYear(), installDate.getMonthValue(), installDate.getDayOfMonth(), index);
		SurveySequenceRec result = new SurveySequenceRec();
		result.set(ID);
		result.setLatitude(lat);
		result.setLongitude(lng);
		super.add(result);
		return result;
	}
	
	/**
	 * The position is size()+1, so each call appends the next number; after three points, the next
	 * gets 4. COUNTERS is set to 1.
	 */
	public SurveySequenceRec addPoint(long surveyID, String stationID) {
		SurveySequenceID ID = new SurveySequenceID(installDate.getYear(), installDate.getMonthValue(), installDate.getDayOfMonth(), size()+1);
		SurveySequenceRec result = new SurveySequenceRec();
		result.set(ID);
		result.setSurveyID(surveyID);
		result.setStationID(stationID);
		result.setCOUNTERS(1);
		super.add(result);
		return result;
	}
	
	/**
	 * Expects each array as [lat, lng], which is the reverse of GeoJSON order. Existing records
	 * are discarded and the new ones are numbered 1..n.
	 */
	public void setPoints(List<double[]> latlngs) {
		super.clear();
		int index = 0;
		for(double[] latLng: latlngs) {
			index++;
			addPoint(index, latLng[0], latLng[1]);
		}
		
	}
	
	@Override
	public String getId() {
		return Long.toString(ID);
	}
	
	/**
	 * With no field tech this is just the date. installDate must be non-null.
	 */
	public String getFieldTechAndDate() {
		StringBuilder result = new StringBuilder();
		if(fieldTech != null) {
			result.append(fieldTech);
			result.append(' ');
		}
		result.append(installDate.toString());
		return result.toString();
	}
	
	@Override
	public String getDescription() {
		StringBuilder result = new StringBuilder();
		result.append("#");
		// Zero-pads the ID to four digits: 7 becomes "#0007", 42 becomes "#0042", and 12345 stays
		// "#12345".
		if(ID < 1000) {
			result.append('0');
		}
		if(ID < 100) {
			result.append('0');
		}
		if(ID < 10) {
			result.append('0');
		}
		result.append(ID);
		result.append(' ');
		result.append(installDate.toString());
		if(fieldTech != null) {
			result.append(' ');
			result.append(fieldTech);
		}
		if(vehicleID != null) {
			result.append(' ');
			result.append(vehicleID);
		}
		result.append(' ');
		result.append('[');
		result.append(super.size());
		result.append(" pts");
		result.append(']');
		
		return result.toString();
	}
	
	private final PointsAsLatLng pointsAsLatLngFunction = new PointsAsLatLng();
	
	public Collection<double[]> getPointsAsLatLng() {
		return pointsAsLatLngFunction.apply(this);
	}

	@Override
	public int compareTo(SequenceVehiclePlan o) {
		int result = installDate.compareTo(o.installDate);
		if(result == 0) {
			try {
				return fieldTech.compareTo(o.fieldTech);
			} catch (Exception e) {/*safe */}
			try {
				return vehicleID.compareTo(o.vehicleID);
			} catch (Exception e) {/*safe */}
		}
		return result;
	}
}
