package solvedex.formats.io.sql;

import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.VehicleRecComputedValue;

import java.util.ArrayList;
import java.util.List;

/** What the SQL encoder writes. */
public class SQLEncoderOptions {

	/** An on/off option. */
	public static class Switch {
		private boolean on;

		public Switch(boolean on) {
			this.on = on;
		}

		public void set(boolean value) {
			on = value;
		}

		public boolean get() {
			return on;
		}
	}

	/** Write the vehicle records. */
	public final Switch VV = new Switch(true);
	/** Write the tally records. */
	public final Switch T = new Switch(true);
	/** Axle columns of each vehicle row; 0 for as many as the vehicle with the most axles has. */
	public int MAX_AXLES = 0;
	/** Axle group columns of each vehicle row; 0 for as many as the vehicle with the most groups has. */
	public int MAX_GROUPS = 0;
	/** Extra vehicle columns. */
	public final List<VehicleRecComputedValue> computedVehicleFields = new ArrayList<>();
	/** Lines written as SQL comments before the data. */
	public final List<String> comments = new ArrayList<>();

	public void includeComments(String[] lines) {
		for (String line : lines)
			comments.add(line);
	}

	/**
	 * Sets options from "NAME=value" pairs separated by ',' ';' or '|': VV and T take true/false,
	 * MAX_AXLES and MAX_GROUPS a number. Anything else is passed over.
	 */
	public void setAll(String params) {
		if (params == null)
			return;
		for (String pair : RawFmtUtils.split(params.replace(';', ',').replace('|', ','), ',')) {
			int eq = pair.indexOf('=');
			if (eq < 0)
				continue;
			String name = pair.substring(0, eq).trim().toUpperCase();
			String value = pair.substring(eq + 1).trim();
			switch (name) {
			case "VV": VV.set(Boolean.parseBoolean(value)); break;
			case "T": T.set(Boolean.parseBoolean(value)); break;
			case "MAX_AXLES": MAX_AXLES = Integer.parseInt(value); break;
			case "MAX_GROUPS": MAX_GROUPS = Integer.parseInt(value); break;
			default: break;
			}
		}
	}
}
