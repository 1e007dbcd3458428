package solvedex.traffic.formats;

import java.util.ArrayList;
import java.util.List;

/**
 * The SE records: details of the counting equipment, for the station as a whole or for one channel.
 * Each record has a name, either a well-known field ({@link EquipmentStationElementField},
 * {@link EquipmentChannelElementField}) or any other name (the ...XX methods). Written as
 * {@code SE <S|C>,<channelID or 0>,<name>,<value>}.
 */
public class Equipment {
	private static final char STATION = 'S', CHANNEL = 'C';

	private static class Rec {
		final char type;
		final int channelID;
		final String name, value;

		Rec(char type, int channelID, String name, String value) {
			this.type = type;
			this.channelID = channelID;
			this.name = name;
			this.value = value;
		}

		boolean is(char t, int ch, String n) {
			return type == t && channelID == ch && name.equals(n);
		}
	}

	private final List<Rec> recs = new ArrayList<>();

	private String get(char type, int channelID, String name) {
		for (Rec r : recs) {
			if (r.is(type, channelID, name)) return r.value;
		}
		return null;
	}

	/** Replaces the record; a null value removes it. */
	private void set(char type, int channelID, String name, Object value) {
		recs.removeIf(r -> r.is(type, channelID, name));
		if (value != null) recs.add(new Rec(type, channelID, name, value.toString()));
	}

	public String getStationRec(EquipmentStationElementField field) {
		return get(STATION, 0, field.name());
	}

	public void addStationRec(EquipmentStationElementField field, Object value) {
		set(STATION, 0, field.name(), value);
	}

	/** Several values kept in one record, separated by commas. */
	public void addStationRec(EquipmentStationElementField field, String[] values) {
		set(STATION, 0, field.name(), String.join(",", values));
	}

	public String getStationRecXX(String name) {
		return get(STATION, 0, name);
	}

	/** The record as a number; null when it is missing or not a number. */
	public Number getStationRecXXAsNumber(String name) {
		String v = getStationRecXX(name);
		if (v == null) return null;
		try {
			return Double.parseDouble(v.trim());
		} catch (NumberFormatException ex) {
			return null;
		}
	}

	/** Sets a station record of any name; null removes it. */
	public void addStationRecXX(String name, Object value) {
		set(STATION, 0, name, value);
	}

	public void addChannelRec(EquipmentChannelElementField field, int channelID, Object value) {
		set(CHANNEL, channelID, field.name(), value);
	}

	/** Sets a channel record of any name; null removes it. */
	public void addChannelRecXX(String name, int channelID, Object value) {
		set(CHANNEL, channelID, name, value);
	}

	public void copyFrom(Equipment src) {
		recs.clear();
		recs.addAll(src.recs);
	}

	/** The text of each SE record. */
	public String[] write() {
		String[] result = new String[recs.size()];
		for (int i = 0; i < result.length; i++) {
			Rec r = recs.get(i);
			result[i] = r.type + "," + r.channelID + "," + r.name + "," + r.value;
		}
		return result;
	}

	/** Reads the text of one SE record. */
	public void read(String line) {
		String[] p = line.split(",", 4);
		if (p.length < 4) throw new IllegalArgumentException("SE record needs type, channel, name and value: " + line);
		set(p[0].trim().charAt(0), Integer.parseInt(p[1].trim()), p[2].trim(), p[3]);
	}
}
