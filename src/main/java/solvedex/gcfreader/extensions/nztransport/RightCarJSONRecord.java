/*
 * Holds the detail map, safety feature list and cache map parsed from a lookup response, and reads
 * string fields from the detail map. Every string getter returns null when detail is null, while
 * getYear returns 0 when the year is missing or not an integer.
 */
package solvedex.gcfreader.extensions.nztransport;

import java.util.List;
import java.util.Map;

public class RightCarJSONRecord {
	public Map detail;
	public List safetyfeatures;
	public Map cache;

	//this may throw a ClassCastException if the value is not a String
	private String getDetailField(String value) { 
		return detail==null ? null : (String) detail.get(value);
	}
	public String getDescription() {
		// Joins mode, year, make-and-model and colour with spaces, so a missing field shows as the
		// text "null".
		return detail==null ? null :				
			getStatusMode()+" "+getYearStr()+" "+getMakeAndModel()+" "+getColor();
	}
	public String getStatusMode() {
		return getDetailField("mode");
	}
	public int getYear() {
		try {
			return Integer.parseInt(getYearStr());
		} catch(Exception e) {
			return 0;
		}
	}
	public String getYearStr() {
		return getDetailField("vehicle_year");
	}
	public String getMake() {
		String mam = getMakeAndModel();
		if(mam==null)
			return null;
		// The value is split at its first space, so "TOYOTA COROLLA GX" gives make "TOYOTA", and a
		// value with no space gives null for both make and model.
		int pos = mam.indexOf(' ');
		if(pos>-1)
			return mam.substring(0, pos);
		return null;
	}
	public String getModel() {
		String mam = getMakeAndModel();
		if(mam==null)
			return null;
		int pos = mam.indexOf(' ');
		// Takes everything after the first space, so "TOYOTA COROLLA GX" gives model "COROLLA GX".
		if(pos>-1)
			return mam.substring(pos+1);
		return null;
	}
	public String getMakeAndModel() {
		return getDetailField("model");
	}
	public String getColor() {
		return getDetailField("colour");
	}
	public String getLicensePlate() {
		return getDetailField("q");
	}
	public String getPhoto() {
		return getDetailField("photo");
	}
	public String getBody() {
		return getDetailField("body");
	}
	public String getEngine() {
		return getDetailField("engine");
	}
	public String getFuelType() {
		return getDetailField("fueltype");
	}
}
