/*
 * Reports the highest speed in the selected hours; a maximum not above -99999999 gives 0.
 */
package solvedex.gcfreader.reports.microstats;

public class SPEEDMAX extends SPEED.SPEEDDerived {
	protected SPEEDMAX(SPEED p, int[] HOD) {
		super(p, HOD);
	}

	@Override
	public double getAsDouble() {
		double v = getDistribution().minmax.max;
		return (v>-99999999.0? v : 0f);
	}
}
