package solvedex.traffic.formats;

public enum TrafficMonitoringTallyFieldNamespace implements TallyCountField {
	motorized, tempsurf, axles, tempair, speeda, sadt, peds;
}
