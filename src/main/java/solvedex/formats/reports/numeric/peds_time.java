/*
 * Reports pedestrians per tally period through SingleTFReport, naming the peds tally field and
 * marking the values as integers.
 */
package solvedex.formats.reports.numeric;

import solvedex.traffic.formats.TallyCountField;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;

/**
 * Pedestrians in each tally period, all channels together.
 */
public class peds_time extends SingleTFReport {
	@Override
	public TallyCountField getTalliedProperty() {
		return TrafficMonitoringTallyFieldNamespace.peds;
	}

	@Override
	public boolean isInteger() {
		return true;
	}
}
