package solvedex.traffic.formats;

import java.util.List;

/**
 * Short text pictures of a vehicle: axles as 'o', each spacing taking one character per metre
 * (e.g. "o----oo" for 5 m then a tandem), and groups as their axle counts (e.g. "123").
 */
public class VehicleRecText {
	public static final VehicleRecText instance = new VehicleRecText();

	public static class Options {
		/** Give " " (rather than null) for a vehicle without axles. */
		public boolean showSingleSpaceIfNoAxles = true;
		/** Given for a vehicle whose axle spacings are not valid. */
		public String INVALID_TOKEN = "?";
		public char axleChar = 'o';
		public char spaceChar = '-';
	}

	public final Options options = new Options();

	public String formatVehicleAxleString(VehicleRec veh) {
		if (veh.axles.isEmpty()) return options.showSingleSpaceIfNoAxles ? " " : null;
		StringBuilder result = new StringBuilder();
		for (int a = 0; a < veh.axles.size(); a++) {
			if (a > 0) {
				double space = veh.axles.get(a).aspaceMeters;
				if (space <= 0 || Double.isNaN(space)) return options.INVALID_TOKEN;
				result.append(String.valueOf(options.spaceChar).repeat((int) Math.max(0, Math.round(space) - 1)));
			}
			result.append(options.axleChar);
		}
		return result.toString();
	}

	/** The vehicle as one '=' per metre of length; null when there is no length. */
	public String formatVehicleLengthString(VehicleRec veh) {
		if (veh.lengthMeters <= 0) return null;
		return "=".repeat((int) Math.max(1, Math.round(veh.lengthMeters)));
	}

	/** The number of axles of each group, e.g. "123"; null without groups. */
	public String formatGroupString(List<AxleGroupRec> groups) {
		if (groups == null) return null;
		StringBuilder result = new StringBuilder();
		for (AxleGroupRec g : groups) result.append(g.naxles());
		return result.toString();
	}
}
