package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.AxleRec;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.VehicleRec;

/**
 * Scales the axle spacings, wheelbase and length, and separately the speed, of the vehicles of
 * one channel, to correct a wrongly set sensor spacing.
 */
public class ScaleChannelIVRData implements RawTrafficDataOperator {
	public final int channelID;
	public final Scale spacings = new Scale();
	public final Scale speed = new Scale();

	public static class Scale {
		public double scale = 1;
	}

	public ScaleChannelIVRData(int channelID) {
		this.channelID = channelID;
	}

	@Override
	public void operate(RawTrafficData data) throws Exception {
		for (VehicleRec v : data.observations()) {
			if (v.channelID != channelID) continue;
			for (AxleRec a : v.axles) a.aspaceMeters *= spacings.scale;
			v.wheelbaseMeters *= spacings.scale;
			v.lengthMeters *= spacings.scale;
			v.speedKph *= speed.scale;
		}
	}
}
