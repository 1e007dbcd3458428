/*
 * Reports the mean speed over the parent's selected hours.
 */
package solvedex.gcfreader.reports.microstats;

public class SPEEDAVG extends SPEED.SPEEDDerived {
	protected SPEEDAVG(SPEED p, int[] HOD) {
		super(p, HOD);
	}

	@Override
	public double getAsDouble() {
		return getDistribution().getMean();
	}	
	
}
