/*
 * Reports the standard deviation of speed over the selected hours.
 */
package solvedex.gcfreader.reports.microstats;

public class SPEEDSTDDEV extends SPEED.SPEEDDerived {
	
	protected SPEEDSTDDEV(SPEED p, int[] HOD) {
		super(p, HOD);
	}

	@Override
	public double getAsDouble() {
		return getDistribution().getStats().STDDEV;
	}
	


	
	
}
