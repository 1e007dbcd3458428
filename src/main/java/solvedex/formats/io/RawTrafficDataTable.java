/*
 * Builds column lists for vehicle and tally rows. Each column carries a name, whether it is
 * numeric or a time, and a function that reads its value from one record. vehicleColumns widens
 * each vehicle row to a fixed number of axle and group slots, which maxAxlesAndGroups can size
 * from the data. text turns any cell value into its table text.
 */
package solvedex.formats.io;

import solvedex.traffic.formats.AxleFieldsEnum;
import solvedex.traffic.formats.AxleGroupFieldsEnum;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.TallyCountField;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleRecComputedValue;
import solvedex.traffic.formats.VehicleTallyRec;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/** The records of a traffic file as table columns, for the CSV, HTML and SQL encoders. */
final class RawTrafficDataTable {
	private RawTrafficDataTable() {}

	static final class Column<T> {
		final String name;
		/** false for text and time columns */
		final boolean numeric;
		final boolean isTime;
		/**
		 * Reads the cell from one record; null stands for an empty cell, as text shows.
		 */
		final Function<T, Object> value;

		Column(String name, boolean numeric, boolean isTime, Function<T, Object> value) {
			this.name = name;
			this.numeric = numeric;
			this.isTime = isTime;
			this.value = value;
		}
	}

	/**
	 * A new formatter on each call, but all columns of one list share theirs; SimpleDateFormat is
	 * not thread-safe, so use a list from one thread.
	 */
	static SimpleDateFormat timeFormat() {
		return RawFmtUtils.simpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	}

	/** time, channel, the vehicle fields, the axle fields of axles 1..maxAxles, the group fields of groups 1..maxGroups, the computed values */
	static List<Column<VehicleRec>> vehicleColumns(RawTrafficDataHeader h, Iterable<VehicleFieldsEnum> vv, Iterable<AxleFieldsEnum> va,
			int maxAxles, int maxGroups, Iterable<VehicleRecComputedValue> computed) {
		SimpleDateFormat sdf = timeFormat();
		List<Column<VehicleRec>> result = new ArrayList<>();
		result.add(new Column<>("time", false, true, v -> sdf.format(v.getTime())));
		result.add(new Column<>("channel", true, false, v -> v.channelID));
		for (VehicleFieldsEnum f : vv) {
			// channelid is skipped because the channel column above already holds it.
			if (f == VehicleFieldsEnum.channelid)
				continue;
			// Only idtag, chassiscode and gpattern are text; every other vehicle field is marked
			// numeric.
			boolean numeric = f != VehicleFieldsEnum.idtag && f != VehicleFieldsEnum.chassiscode && f != VehicleFieldsEnum.gpattern;
			result.add(new Column<>(f.name(), numeric, false, v -> f.getValue(v, h.F.FU)));
		}
		for (int a = 0; a < maxAxles; a++) {
			// Copied to a final local so each lambda keeps its own axle index rather than the
			// changing loop variable.
			final int axle = a;
			// Columns are named a1_field, a2_field and so on. With maxAxles 3, a two-axle vehicle
			// gets null, an empty cell, in every a3 column.
			for (AxleFieldsEnum f : va)
				result.add(new Column<>("a" + (a + 1) + "_" + f.name(), true, false,
						v -> axle < v.axles.size() ? f.getNumber(v.axles.get(axle)) : null));
		}
		for (int g = 0; g < maxGroups; g++) {
			final int group = g;
			// Group fields come from the header's VG list, not a parameter; a vehicle with null
			// groups or fewer than the slot gets null.
			for (AxleGroupFieldsEnum f : h.VG)
				result.add(new Column<>("g" + (g + 1) + "_" + f.name(), true, false,
						v -> v.axleGroups != null && group < v.axleGroups.size() ? Double.valueOf(f.get(v.axleGroups.get(group), h.F.FU)) : null));
		}
		if (computed != null) {
			for (VehicleRecComputedValue c : computed)
				result.add(new Column<>(c.ID, c.isNumeric, false, c));
		}
		return result;
	}

	/** time, channel, period, the TF fields, then the TC, TS and TL bins */
	static List<Column<VehicleTallyRec>> tallyColumns(RawTrafficDataHeader h) {
		SimpleDateFormat sdf = timeFormat();
		List<Column<VehicleTallyRec>> result = new ArrayList<>();
		result.add(new Column<>("time", false, true, t -> sdf.format(t.getTime())));
		result.add(new Column<>("channel", true, false, t -> t.channelID));
		result.add(new Column<>("period", true, false, t -> t.getHourlySubPeriod()));
		for (TallyCountField f : h.T.TF)
			result.add(new Column<>(f.getId(), true, false, t -> f.get(t, h.F.FU)));
		// Bins the tally lacks read as 0, matching the text format.
		for (int bin : GCTextFormat.bins(h.T.TC))
			result.add(new Column<>("tc_" + bin, true, false, t -> bin < t.countsVehType.length ? t.countsVehType.getDouble(bin) : 0));
		for (int bin : GCTextFormat.bins(h.T.TS))
			result.add(new Column<>("ts_" + bin, true, false, t -> bin < t.countsSpeed.length ? t.countsSpeed[bin] : 0));
		for (int bin : GCTextFormat.bins(h.T.TL))
			result.add(new Column<>("tl_" + bin, true, false, t -> bin < t.countsVehLength.length ? t.countsVehLength.getDouble(bin) : 0));
		return result;
	}

	/** The most axles and groups of any of the vehicles: {axles, groups}. */
	static int[] maxAxlesAndGroups(Iterable<VehicleRec> vehicles) {
		// An empty iterable gives {0, 0}; a vehicle with null axleGroups counts as zero groups.
		int[] result = new int[2];
		for (VehicleRec v : vehicles) {
			result[0] = Math.max(result[0], v.axles.size());
			result[1] = Math.max(result[1], v.axleGroups != null ? v.axleGroups.size() : 0);
		}
		return result;
	}

	/** A value as table text: numbers as in the traffic file, null as empty. */
	static String text(Object value) {
		if (value == null)
			return "";
		// Numbers use GCTextFormat.number so table cells match the text file; other values use
		// toString.
		if (value instanceof Number n)
			return GCTextFormat.number(n);
		return value.toString();
	}
}
