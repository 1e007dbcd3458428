package solvedex.traffic.formats;

import solvedex.formats.units.EnumSpeedUnit;

/** The speed limit of a station: its speedlimit label (else that of its first channel), in the file's speed unit. */
public class SpeedLimit {
	private final RawTrafficDataStation S;
	private final EnumSpeedUnit unit;

	public SpeedLimit(RawTrafficDataStation S, EnumSpeedUnit unit) {
		this.S = S;
		this.unit = unit;
	}

	public SpeedLimit(RawTrafficDataStation S, UnitsUsed FU) {
		this(S, FU.getSpeed());
	}

	/** The speed limit in km/h; 0 when none is set. */
	public double getNominalLimitKph() {
		Double value = S.SL.getStationLabelAsDouble(StationLabelElementField.speedlimit, null);
		if (value == null && S.getNumberOfChannels() > 0) {
			String ch = S.SL.getChannelLabel(S.getFirstChannel().getChannelID(), StationLabelElementField.speedlimit);
			try {
				if (ch != null) value = Double.parseDouble(ch.trim());
			} catch (NumberFormatException ex) {
				value = null;
			}
		}
		return value == null ? 0 : unit.toMetric(value);
	}
}
