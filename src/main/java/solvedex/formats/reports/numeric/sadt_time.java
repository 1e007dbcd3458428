/*
 * Single tally-field report whose tallied property is the sadt field of
 * TrafficMonitoringTallyFieldNamespace.
 */
package solvedex.formats.reports.numeric;

import solvedex.traffic.formats.TallyCountField;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;

public class sadt_time extends SingleTFReport {
    public TallyCountField getTalliedProperty() {
        return TrafficMonitoringTallyFieldNamespace.sadt;
    }
}
