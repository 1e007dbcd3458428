package solvedex.traffic.formats;

/** The traffic monitoring values of a tally (the trafficmonitoring TF namespace). */
public class TrafficMonitoringTallyCountFields {
	public long totalMotorized;
	public long totalPedestrians;
	public long totalAxles;
	public double averageSpeedKph;
	public final VehicleRecTemperature averageTemp = new VehicleRecTemperature();
	public double aadt;
	public double sadt;
	/** Share of the traffic in this channel's direction, 0 to 1. */
	public double averageDirSplit;

	/** Adds the counts of another tally to these. */
	public void addToTotals(TrafficMonitoringTallyCountFields other) {
		totalMotorized += other.totalMotorized;
		totalPedestrians += other.totalPedestrians;
		totalAxles += other.totalAxles;
	}
}
