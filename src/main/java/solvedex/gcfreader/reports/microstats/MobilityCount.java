/*
 * Tallies observations as major or micro by isMajorMobility; total is their sum.
 */
package solvedex.gcfreader.reports.microstats;

public class MobilityCount {
	public int major,micro;

	public void inc(MicroStatObservation vehicle) {
		if (vehicle.isMajorMobility) {
			major ++;
		} else {
			micro ++;
		}
	}

	public int total() {
		return major + micro;
	}
}
