package solvedex.traffic.formats;

import java.util.function.Function;

/** Ways to name a channel as text. */
public enum ChannelDataToStringEnum implements Function<ChannelData, String> {
	/** The short label of the direction and the lane code, e.g. "N1"; null when the direction is undefined. */
	DirTo_label_code {
		@Override
		public String apply(ChannelData cd) {
			if (!cd.to1.isDefined()) return null;
			return cd.to1.getDir().shortLabel + (cd.to1.lane.getCode() > 0 ? Integer.toString(cd.to1.lane.getCode()) : "");
		}
	},
	/** The short label of the direction and the lane, e.g. "N L1"; "Ch 3" when the direction is undefined. */
	DirTo_label_lane {
		@Override
		public String apply(ChannelData cd) {
			if (!cd.to1.isDefined()) return "Ch " + cd.getChannelID();
			return cd.to1.getDir().shortLabel + (cd.to1.lane.getCode() > 0 ? " L" + cd.to1.lane.getCode() : "");
		}
	},
	/** The channel's description label (else "Ch" and its ID), direction and lane, e.g. "Main St N L1". */
	description_dir_lane {
		@Override
		public String apply(ChannelData cd) {
			StationLabels.LabelSetForElement labels = cd.getLabels();
			String desc = labels != null ? labels.get(StationLabelElementField.description) : null;
			StringBuilder b = new StringBuilder(desc != null ? desc : "Ch " + cd.getChannelID());
			if (cd.to1.isDefined()) b.append(' ').append(cd.to1.getDir().shortLabel);
			if (cd.to1.lane.getCode() > 0) b.append(" L").append(cd.to1.lane.getCode());
			return b.toString();
		}
	};
}
