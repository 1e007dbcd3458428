package solvedex.relayapi.sending;

import java.io.File;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A file to post to a supply chain with what it is about: the place (geo type and ID), the
 * date and time and the coordinate. Unset parts are left null and not sent.
 */
public class SupplyChainFile {
	public final File file;
	public final String geoType, geoID;
	public Integer year, monthJanEq1, day, hour, minute;
	public Double lat, lng;

	public SupplyChainFile(File file, String geoType, String geoID) {
		this.file = file;
		this.geoType = geoType;
		this.geoID = geoID;
	}

	public static SupplyChainFile createAsDay(File f, String stationID, LocalDate date, Double lat, Double lng) {
		SupplyChainFile result = new SupplyChainFile(f, "station", stationID);
		result.setDate(date);
		result.lat = lat;
		result.lng = lng;
		return result;
	}

	public void setDate(LocalDate date) {
		year = date.getYear();
		monthJanEq1 = date.getMonthValue();
		day = date.getDayOfMonth();
	}

	/** the form fields sent with the file */
	public Map<String, Object> toParams() {
		Map<String, Object> p = new LinkedHashMap<>();
		p.put("geotype", geoType);
		p.put("geoid", geoID);
		p.put("year", year);
		p.put("month", monthJanEq1);
		p.put("day", day);
		p.put("hour", hour);
		p.put("minute", minute);
		p.put("lat", lat);
		p.put("lng", lng);
		p.put("filename", file.getName());
		return p;
	}

	@Override
	public String toString() {
		return file.getName();
	}
}
