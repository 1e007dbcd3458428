/*
 * Turns the range count into a share of all observations in the same hours; e.g. 30 of 120 gives
 * 0.25, and an empty distribution gives 0.
 */
package solvedex.gcfreader.reports.microstats;

public class SPEEDRANGEPCT extends SPEEDRANGECOUNT {
	

	protected SPEEDRANGEPCT(SPEED p, int[] HOD,int startBin, int numBins) {
		super(p, HOD,startBin,numBins);
	}
	
	@Override
	public double getAsDouble() {
		double countinRange = super.getAsDouble();
		double countTotal = getDistribution().numberOfObservations();
		if (countTotal >0f)
			return countinRange / countTotal;
		else
			return 0;
	}
}
