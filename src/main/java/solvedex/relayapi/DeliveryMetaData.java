package solvedex.relayapi;

import solvedex.gcfuri.protocol.GCFUri;
import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.formats.StationID;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The description of a relay delivery (META.PROPERTIES): its reference ID and title, and for
 * each file the place and day it holds data for.
 */
public class DeliveryMetaData implements Iterable<DeliveryMetaData.DeliveryMetaDataEntry> {
	public final RefID refID = new RefID();
	public String title;
	private final List<DeliveryMetaDataEntry> entries = new ArrayList<>();

	public static class RefID {
		private String value;
		public String description;

		public void set(String v) {
			value = v != null && !v.trim().isEmpty() ? v.trim() : null;
		}

		public boolean isSet() {
			return value != null;
		}

		/** the ID, or null when not set */
		@Override
		public String toString() {
			return value;
		}
	}

	public static class DeliveryMetaDataEntry {
		public final String originalFileName;
		/** the station or other place the file is about */
		public final StationID geo = new StationID();
		public String geoType;
		public final LatLongCoordinate latlng = new LatLongCoordinate();
		/** year, month (January = 1) and day; a year of 0 means no date */
		public final int[] ymdJanEq1 = new int[3];
		public GCFUri gcuri;
		/** the gcf:// path of the data, such as /station/ID/2024/3/5 */
		public String path;
		private Long fileLength;

		public DeliveryMetaDataEntry(String originalFileName) {
			this.originalFileName = originalFileName;
		}

		public Long getFileLength() { return fileLength; }
		public void setFileLength(Long value) { fileLength = value; }

		@Override
		public String toString() {
			return originalFileName;
		}
	}

	/**
	 * Adds the entry, replacing an entry of the same file name.
	 */
	public DeliveryMetaDataEntry addEntry(DeliveryMetaDataEntry e) {
		DeliveryMetaDataEntry existing = getEntry(e.originalFileName);
		if (existing != null) entries.remove(existing);
		entries.add(e);
		return e;
	}

	public DeliveryMetaDataEntry addEntry(File f) {
		DeliveryMetaDataEntry e = new DeliveryMetaDataEntry(f.getName());
		e.setFileLength(f.length());
		return addEntry(e);
	}

	public DeliveryMetaDataEntry addEntry(String fileName, String geoID, String geoType, double[] latLng, int[] ymdJanEq1, String path) {
		DeliveryMetaDataEntry e = new DeliveryMetaDataEntry(fileName);
		e.geo.set(geoID);
		e.geoType = geoType;
		if (latLng != null && latLng.length > 1) e.latlng.setLatLng(latLng[0], latLng[1]);
		if (ymdJanEq1 != null) System.arraycopy(ymdJanEq1, 0, e.ymdJanEq1, 0, Math.min(3, ymdJanEq1.length));
		e.path = path;
		return addEntry(e);
	}

	public DeliveryMetaDataEntry getEntry(String fileName) {
		for (DeliveryMetaDataEntry e : entries) {
			if (e.originalFileName.equals(fileName)) return e;
		}
		return null;
	}

	public int size() {
		return entries.size();
	}

	@Override
	public Iterator<DeliveryMetaDataEntry> iterator() {
		return entries.iterator();
	}
}
