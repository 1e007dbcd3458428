/*
 * Reports the day filter's covered duration in days (minutes divided by 1440) and accepts every
 * observation.
 */
package solvedex.gcfreader.reports.microstats;

public class DAYS extends MicroStat {

	@Override
	public double getAsDouble() {
		return this.dayFilter.getDurationMinutes(this.context.timeKeeper)/1440.0;
	}

	@Override
	public boolean accept(MicroStatObservation vehicle) {
		return true;
	}
}
