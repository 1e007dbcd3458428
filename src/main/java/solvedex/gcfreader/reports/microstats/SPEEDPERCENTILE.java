/*
 * Reports the speed at the given fraction, such as 0.85, of the selected hours' distribution.
 */
package solvedex.gcfreader.reports.microstats;

public class SPEEDPERCENTILE extends SPEED.SPEEDDerived {

	public final double fraction;
	protected SPEEDPERCENTILE(SPEED p, int[] HOD, double fraction) {
		super(p, HOD);
		this.fraction = fraction;
	}
	
	@Override
	public double getAsDouble() {
		return getDistribution().getPercentile(fraction);
	}
	
	
}
