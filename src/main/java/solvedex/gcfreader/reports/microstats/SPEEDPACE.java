/*
 * Reports one figure of the pace computed over spreadKph on the selected hours' distribution.
 * whichStat chooses that figure: the pace's minimum, its midpoint, its observation count or its
 * fraction of observations.
 */
package solvedex.gcfreader.reports.microstats;

import solvedex.formats.reports.algorithms.FullSpeedDistribution.PaceDataPoint;

public class SPEEDPACE extends SPEED.SPEEDDerived {
	
	public final int spreadKph;
	public final WhichPaceStatEnum whichStat;
	
	protected SPEEDPACE(SPEED p, int[] HOD,int spreadKph, WhichPaceStatEnum whichStat) {
		super(p, HOD);
		this.spreadKph = spreadKph;
		this.whichStat = whichStat;
	}

	@Override public double getAsDouble() {
		return whichStat.get(getDistribution().getPaceKph(spreadKph));
	}
	
	/**
	 * The constant names are the values that SPEED accepts for the paceattribute property.
	 */
	public static enum WhichPaceStatEnum {
		min {
			@Override public double get(PaceDataPoint p) {return p.min();}
		},
		mid 
		{
			@Override public double get(PaceDataPoint p) {return p.mid();}
		},
		observations 
		{
			@Override public double get(PaceDataPoint p) {return p.observations;}
		},
		pct
		{
			@Override public double get(PaceDataPoint p) {return p.getFraction();}
		};
		
		public abstract double get(PaceDataPoint p);
	};
	
}
