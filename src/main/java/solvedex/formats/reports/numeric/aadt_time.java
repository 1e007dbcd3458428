package solvedex.formats.reports.numeric;

import solvedex.traffic.formats.TallyCountField;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;

/**
 * Annual average daily traffic of each tally period, the channels summed.
 */
public class aadt_time extends SingleTFReport {
	@Override
	public TallyCountField getTalliedProperty() {
		return TrafficMonitoringTallyFieldNamespace.aadt;
	}
}
