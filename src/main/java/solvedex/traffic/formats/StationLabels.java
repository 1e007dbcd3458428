/*
 * Keeps every SL label of one station in a single flat list and finds labels by a linear scan on
 * element type, element ID and field. The station is element 0, a direction is keyed by its code
 * and a channel by its channel ID. Adding an ordinary label first removes any label with the same
 * key. An othersystemid label is also keyed by its system name and goes through addOther, where a
 * null value removes it. read sends each parsed record through these same replacing paths, and
 * write gives back one string per record in list order.
 */
package solvedex.traffic.formats;

import java.util.ArrayList;
import java.util.List;

/**
 * The SL records: labels of the station, of its directions and of its channels. Each label is one
 * field ({@link StationLabelElementField}) of one element; the othersystemid field also names the
 * other system. Written as {@code SL <S|D|C>,<elementID>,<field>[,<system>],<value>}, where the
 * element ID is 0 for the station, the direction code for a direction and the channel ID for a
 * channel.
 */
public class StationLabels {
	public static final char STATION = 'S', DIRECTION = 'D', CHANNEL = 'C';

	/**
	 * The only store of labels. A replaced label is removed and then appended, so it moves to the
	 * end of the write order.
	 */
	private final List<StationLabelRec> labels = new ArrayList<>();

	public static class StationLabelRec {
		public final char elementType;
		public final int ElementID;
		public final StationLabelElementField field;
		public final String value;

		StationLabelRec(char elementType, int elementID, StationLabelElementField field, String value) {
			this.elementType = elementType;
			this.ElementID = elementID;
			this.field = field;
			this.value = value;
		}

		/**
		 * Matches on type, ID and field only. The value, and the system name of an othersystemid
		 * label, are not compared.
		 */
		boolean is(char type, int id, StationLabelElementField f) {
			return elementType == type && ElementID == id && field == f;
		}

		/**
		 * Example: a station speedlimit of 50 gives "S,0,speedlimit,50". The value is written as
		 * it stands, commas included, because read keeps everything after the third comma.
		 */
		String write() {
			return elementType + "," + ElementID + "," + field.name() + "," + value;
		}
	}

	/** A label that holds the ID of the element in another system. */
	public static class OtherSystemIDLabelTextValue extends StationLabelRec {
		private final String systemName;

		OtherSystemIDLabelTextValue(char elementType, int elementID, String systemName, String value) {
			super(elementType, elementID, StationLabelElementField.othersystemid, value);
			this.systemName = systemName;
		}

		public String getSystemName() {
			return systemName;
		}

		public String getSystemValueID() {
			return value;
		}

		@Override
		String write() {
			// The system name goes between the field and the value. read splits it off at the
			// first comma, so a comma inside the name would move into the value.
			return elementType + "," + ElementID + "," + field.name() + "," + systemName + "," + value;
		}
	}

	/** The labels of one element (the station, a direction or a channel). */
	public class LabelSetForElement {
		/**
		 * Non-static inner class, so each set reads the live list of the StationLabels that made
		 * it.
		 */
		private final char type;
		private final int id;

		LabelSetForElement(char type, int id) {
			this.type = type;
			this.id = id;
		}

		public String get(StationLabelElementField field) {
			return StationLabels.this.get(type, id, field);
		}

		public List<OtherSystemIDLabelTextValue> getOtherSystemIDs() {
			return StationLabels.this.getOtherSystemIDs(type, id);
		}

		public OtherSystemIDLabelTextValue getOtherSystemID(String systemName) {
			return getOther(type, id, systemName);
		}
	}

	// ------------------------------------------------------------- generic access

	private String get(char type, int id, StationLabelElementField field) {
		// The first match wins. Because every add replaces, there is normally at most one label
		// per key.
		for (StationLabelRec r : labels) {
			if (r.is(type, id, field)) return r.value;
		}
		return null;
	}

	/**
	 * Stores the value's toString(). A null value adds nothing and returns false.
	 */
	private boolean add(char type, int id, StationLabelElementField field, Object value) {
		if (value == null) return false;
		labels.add(new StationLabelRec(type, id, field, value.toString()));
		return true;
	}

	private boolean remove(char type, int id, StationLabelElementField field) {
		// Removes every matching record and returns true if there was at least one.
		return labels.removeIf(r -> r.is(type, id, field));
	}

	private List<OtherSystemIDLabelTextValue> getOtherSystemIDs(char type, int id) {
		List<OtherSystemIDLabelTextValue> result = new ArrayList<>();
		for (StationLabelRec r : labels) {
			// Only records built as OtherSystemIDLabelTextValue count, for any system of this
			// element.
			if (r instanceof OtherSystemIDLabelTextValue && r.elementType == type && r.ElementID == id) result.add((OtherSystemIDLabelTextValue) r);
		}
		return result;
	}

	private OtherSystemIDLabelTextValue getOther(char type, int id, String systemName) {
		for (OtherSystemIDLabelTextValue r : getOtherSystemIDs(type, id)) {
			if (r.systemName.equals(systemName)) return r;
		}
		return null;
	}

	private boolean addOther(char type, int id, String systemName, Object value) {
		// Removing first keeps at most one label per element and system. With a null value the
		// call only removes, and returns whether anything was removed.
		boolean removed = removeOther(type, id, systemName);
		if (value == null) return removed;
		labels.add(new OtherSystemIDLabelTextValue(type, id, systemName, value.toString()));
		return true;
	}

	private boolean removeOther(char type, int id, String systemName) {
		return labels.removeIf(r -> r instanceof OtherSystemIDLabelTextValue && r.elementType == type && r.ElementID == id
				&& ((OtherSystemIDLabelTextValue) r).systemName.equals(systemName));
	}

	/**
	 * Trims before parsing. " 60 " gives 60.0, while "60 km" or a missing label gives the default.
	 */
	private static Double toDouble(String value, Double defaultValue) {
		if (value == null) return defaultValue;
		try {
			return Double.parseDouble(value.trim());
		} catch (NumberFormatException ex) {
			return defaultValue;
		}
	}

	// ------------------------------------------------------------- station labels

	public String getStationLabel(StationLabelElementField field) {
		return get(STATION, 0, field);
	}

	/** The label as a number, or the default when it is missing or not a number. */
	public Double getStationLabel(StationLabelElementField field, Double defaultValue) {
		return getStationLabelAsDouble(field, defaultValue);
	}

	public Double getStationLabelAsDouble(StationLabelElementField field, Double defaultValue) {
		return toDouble(getStationLabel(field), defaultValue);
	}

	/** The comma separated fields of a label such as TC; null if there is no such label. */
	public String[] getStationLabelFields(StationLabelElementField field) {
		String v = getStationLabel(field);
		// A limit of -1 keeps trailing empty fields, so "Car,,Truck," gives four entries. This
		// matches StationLabelElementField.setLabels, which writes null entries as empty text.
		return v == null ? null : v.split(",", -1);
	}

	public boolean hasStationLabel(StationLabelElementField field) {
		return getStationLabel(field) != null;
	}

	/** Adds the label (replacing any earlier one); a null value adds nothing and gives false. */
	public boolean addStationLabel(StationLabelElementField field, Object value) {
		if (value == null) return false;
		// Removal happens only after the null check, so a null value leaves an existing label in
		// place. For other-system IDs, null removes the label instead.
		remove(STATION, 0, field);
		return add(STATION, 0, field, value);
	}

	public boolean removeStationLabel(StationLabelElementField field) {
		return remove(STATION, 0, field);
	}

	public String getOtherSystemStationLabel(String systemName) {
		OtherSystemIDLabelTextValue r = getOther(STATION, 0, systemName);
		return r == null ? null : r.value;
	}

	public Double getOtherSystemStationLabel(String systemName, Double defaultValue) {
		return toDouble(getOtherSystemStationLabel(systemName), defaultValue);
	}

	public int getOtherSystemStationLabel(String systemName, int defaultValue) {
		// The cast picks the Double overload. intValue truncates, so "12.9" gives 12.
		Double d = getOtherSystemStationLabel(systemName, (Double) null);
		return d == null ? defaultValue : d.intValue();
	}

	/** Sets the station's ID in another system; null removes it. */
	public boolean addOtherSystemStationLabel(String systemName, Object value) {
		return addOther(STATION, 0, systemName, value);
	}

	public List<OtherSystemIDLabelTextValue> getStationOtherSystemIDs() {
		return getOtherSystemIDs(STATION, 0);
	}

	// ------------------------------------------------------------- direction labels

	public String getDirectionLabel(ChannelDirEnum dir, StationLabelElementField field) {
		// A direction label is keyed by the direction's code, not by a channel.
		return get(DIRECTION, dir.getCode(), field);
	}

	public boolean addDirectionLabel(ChannelDirEnum dir, StationLabelElementField field, Object value) {
		if (value == null) return false;
		remove(DIRECTION, dir.getCode(), field);
		return add(DIRECTION, dir.getCode(), field, value);
	}

	public boolean removeDirectionLabel(ChannelDirEnum dir, StationLabelElementField field) {
		return remove(DIRECTION, dir.getCode(), field);
	}

	// ------------------------------------------------------------- channel labels

	public String getChannelLabel(int channelID, StationLabelElementField field) {
		return get(CHANNEL, channelID, field);
	}

	public boolean addChannelLabel(int channelID, StationLabelElementField field, Object value) {
		if (value == null) return false;
		remove(CHANNEL, channelID, field);
		return add(CHANNEL, channelID, field, value);
	}

	public boolean removeChannelLabel(int channelID, StationLabelElementField field) {
		return remove(CHANNEL, channelID, field);
	}

	public OtherSystemIDLabelTextValue getOtherSystemChannelLabel(String systemName, int channelID) {
		return getOther(CHANNEL, channelID, systemName);
	}

	public String getOtherSystemChannelLabel(String systemName, int channelID, String defaultValue) {
		OtherSystemIDLabelTextValue r = getOther(CHANNEL, channelID, systemName);
		return r == null ? defaultValue : r.value;
	}

	public Double getOtherSystemChannelLabel(String systemName, int channelID, Double defaultValue) {
		// The String cast picks the String overload. A missing label gives null there and then the
		// default here.
		return toDouble(getOtherSystemChannelLabel(systemName, channelID, (String) null), defaultValue);
	}

	/** Sets a channel's ID in another system; null removes it. */
	public boolean addOtherSystemChannelLabel(String systemName, int channelID, Object value) {
		return addOther(CHANNEL, channelID, systemName, value);
	}

	public boolean removeOtherSystemChannelLabel(int channelID, String systemName) {
		return removeOther(CHANNEL, channelID, systemName);
	}

	public LabelSetForElement getChannelLabels(int channelID) {
		// A new view on each call, not a copy, so it sees labels added or removed later.
		return new LabelSetForElement(CHANNEL, channelID);
	}

	/**
	 * A new list, but it holds the same record objects as the store.
	 */
	public List<StationLabelRec> getLabelsForChannels() {
		List<StationLabelRec> result = new ArrayList<>();
		for (StationLabelRec r : labels) {
			if (r.elementType == CHANNEL) result.add(r);
		}
		return result;
	}

	// ------------------------------------------------------------- all labels

	public List<StationLabelRec> all() {
		// The live list. Changes made by the caller change this object and what write produces.
		return labels;
	}

	public void clear() {
		labels.clear();
	}

	public void copyFrom(StationLabels src) {
		labels.clear();
		// Only references are copied. The two lists stay separate, and records have only final
		// fields.
		labels.addAll(src.labels);
	}

	/** The text of each SL record. */
	public String[] write() {
		String[] result = new String[labels.size()];
		// Element by element, so write order is list order, which puts replaced labels last.
		for (int i = 0; i < result.length; i++) result[i] = labels.get(i).write();
		return result;
	}

	/** Reads the text of one SL record. */
	public void read(String line) {
		// A limit of 4 keeps commas in the value. "S,0,description,Main St, north" gives the value
		// "Main St, north".
		String[] p = line.split(",", 4);
		if (p.length < 4) throw new IllegalArgumentException("SL record needs element type, element ID, field and value: " + line);
		// The element type is the first character of the field as given, after trimming.
		char type = p[0].trim().charAt(0);
		// A non-numeric ID throws NumberFormatException. valueOf is case-sensitive and throws
		// IllegalArgumentException for an unknown field name.
		int id = Integer.parseInt(p[1].trim());
		StationLabelElementField field = StationLabelElementField.valueOf(p[2].trim());
		if (field == StationLabelElementField.othersystemid) {
			String[] nv = p[3].split(",", 2);
			// "C,3,othersystemid,SYS,A,B" gives system "SYS" and value "A,B". With no further
			// comma the value is empty.
			addOther(type, id, nv[0], nv.length > 1 ? nv[1] : "");
		} else {
			// Replacing here means that when a file repeats a label, the last one read is kept.
			remove(type, id, field);
			add(type, id, field, p[3]);
		}
	}
}
