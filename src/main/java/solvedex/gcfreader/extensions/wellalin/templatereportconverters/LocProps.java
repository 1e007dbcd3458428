/*
 * One measurement location parsed from a comma-separated line of locs.props. Each getter parses a
 * fixed field position on every call, so a short or non-numeric field throws only when that getter
 * is used.
 */
package solvedex.gcfreader.extensions.wellalin.templatereportconverters;

import solvedex.traffic.formats.CoordinateObject;
import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.formats.RawFmtUtils;

public class LocProps implements CoordinateObject {
	final String[] fields;

	LocProps(String[] fields) {
		this.fields = fields;
	}

    public static LocProps fromString(String csv) {
		String[] locInfo = RawFmtUtils.split(csv, ',');
		return new LocProps(locInfo);
	}

    public int getID() {
	    return Integer.parseInt(fields[0]);
    }

    /**
     * Each location's data file is named by its ID, for example ID 42 reads 42.txt in the result
     * directory.
     */
    public String getResultFilename() {
	    return getID() + ".txt";
    }
    public String getLocClientID() {
	    return fields[1];
    }

    public int getStationID() {
		return Integer.parseInt(fields[9]);
    }
    public int getDirectionCode() {
	    return Integer.parseInt(fields[4]);
    }

    public int getChannelID() {
	    return Integer.parseInt(fields[5]);
    }

    public int getLaneCode() {
	    return Integer.parseInt(fields[6]);
    }

	@Override
	public LatLongCoordinate getCoordinate() {
		return new LatLongCoordinate(Double.parseDouble(fields[10]),Double.parseDouble(fields[11]));
	}

	@Override
	public String toString() {
		// Shows station and direction, read from fields 9 and 4.
		return getStationID()+" dir="+getDirectionCode();
	}
}
