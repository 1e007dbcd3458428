package solvedex.traffic.formats;

public class MonitoringEventRec {
}
