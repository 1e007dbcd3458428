package solvedex.traffic.formats;

public class TrafficMonitoringTallyCountFields {
}
