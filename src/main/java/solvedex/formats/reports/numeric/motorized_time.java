package solvedex.formats.reports.numeric;

import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.TallyCountField;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;
import solvedex.traffic.formats.VehicleTallyRec;

/**
 * Motorized vehicles in each tally period, all channels together; the tallies need the motorized
 * field or class counts.
 */
public class motorized_time extends SingleTFReport {
	@Override
	public TallyCountField getTalliedProperty() {
		return TrafficMonitoringTallyFieldNamespace.motorized;
	}

	@Override
	public boolean isInteger() {
		return true;
	}

	@Override
	protected boolean canUse(RawTrafficDataHeader header) {
		return super.canUse(header) || header.T.TC.isRecording();
	}

	@Override
	protected Number getValue(RawTrafficDataHeader header, VehicleTallyRec tally) {
		return NumericReportHelper.getMotorized(header, tally);
	}
}
