/*
 * Holds one counting station as a map point: the site and station IDs are fixed at construction,
 * while the position and the attributes are filled from a traffic file header by set. Until set
 * runs, latitude and longitude are 0 and the text attributes are null. set overwrites the fields
 * in place, so a point can be refilled from another header. GeoServer_StationExport reads a point
 * to write one CSV line.
 */
package solvedex.gcf.export.multi;

import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.StationLabelElementField;

/** A counting station as a point of a GeoServer layer. */
public class GeoServerStationPoint {

	public static class Attributes {
		public String description;
		public String road;
		public String region;
		public String urbanArea;
		public int channels;
		public long startTime;
		public long endTime;
		/** Measurement type, see MeasurementTypeHelper */
		public int meastype;
		/** Device type, see DeviceTypeHelper */
		public int devtype;
	}

	public final int siteID;
	public final String stationID;
	public double latitude;
	public double longitude;
	/**
	 * The Attributes object is created once and is never replaced; set only overwrites its fields.
	 */
	public final Attributes attributes = new Attributes();

	public GeoServerStationPoint(int siteID, String stationID) {
		this.siteID = siteID;
		this.stationID = stationID;
	}

	/** Takes the position, labels, channels and recording period of the station. */
	public void set(RawTrafficDataHeader header) {
		LatLongCoordinate c = header.S.SG.getCoordinate();
		latitude = c.latitude;
		longitude = c.longitude;
		attributes.description = header.S.SL.getStationLabel(StationLabelElementField.description);
		attributes.road = header.S.SL.getStationLabel(StationLabelElementField.pathname);
		attributes.region = header.S.SL.getStationLabel(StationLabelElementField.regionname);
		attributes.urbanArea = header.S.SL.getStationLabel(StationLabelElementField.urbanareaname);
		attributes.channels = header.getNumberOfChannels();
		// A missing start or end time is stored as 0, which GeoServer_StationExport.time writes as
		// an empty field.
		attributes.startTime = header.S.SR.hasStartTime() ? header.S.SR.getStartTime() : 0;
		attributes.endTime = header.S.SR.hasEndTime() ? header.S.SR.getEndTime() : 0;
	}
}
