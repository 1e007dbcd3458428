/*
 * Counts the observations in the selected hours' distribution from startBin across numBins, as
 * getObservationsBetween defines them.
 */
package solvedex.gcfreader.reports.microstats;

public class SPEEDRANGECOUNT extends SPEED.SPEEDDerived {	
	public final int  startBin;
	public final int  numBins;
	

	protected SPEEDRANGECOUNT(SPEED p, int[] HOD,int startBin, int numBins) {
		super(p, HOD);
		this.startBin = startBin;
		this.numBins = numBins;
	}
	
	@Override
	public double getAsDouble() {
		return getDistribution().getObservationsBetween(startBin, numBins);
	}

}
