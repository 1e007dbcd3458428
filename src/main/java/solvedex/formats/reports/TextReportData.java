package solvedex.formats.reports;

import java.util.ArrayList;
import java.util.List;

/**
 * A text report: titled columns and rows of text for one station.
 */
public class TextReportData {
	private final String key;
	public final String stationID;
	public String title;
	public final List<String> columnTitles = new ArrayList<>();
	public final List<String[]> rows = new ArrayList<>();

	public TextReportData(String key, String stationID) {
		this.key = key;
		this.stationID = stationID;
	}

	public String getKey() {
		return key;
	}
}
