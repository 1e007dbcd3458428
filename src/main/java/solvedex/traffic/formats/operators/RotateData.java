package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.RawTrafficData;

/**
 * Turns every channel direction clockwise by a number of 45 degree steps (negative turns
 * anticlockwise), for stations set up with the wrong orientation.
 */
public class RotateData implements RawTrafficDataOperator {
	public final RawTrafficDataOperatorOptions options = new RawTrafficDataOperatorOptions();
	public final int rotate45Degrees;

	public RotateData(int rotate45Degrees) {
		this.rotate45Degrees = rotate45Degrees;
	}

	public static ChannelDirEnum rotate(ChannelDirEnum d, int steps) {
		if (d == ChannelDirEnum.undefined) return d;
		return ChannelDirEnum.fromCode(Math.floorMod(d.getCode() - 1 + steps, 8) + 1);
	}

	@Override
	public void operate(RawTrafficData data) throws Exception {
		for (ChannelData cd : data.header.S.getAllChannels()) {
			for (ChannelData.ChannelLaneDir dl : new ChannelData.ChannelLaneDir[] { cd.from, cd.to1, cd.to2, cd.to3 }) {
				dl.setDir(rotate(dl.getDir(), rotate45Degrees));
			}
		}
		options.addChange(data.header, "rotate", Integer.toString(rotate45Degrees * 45));
	}
}
