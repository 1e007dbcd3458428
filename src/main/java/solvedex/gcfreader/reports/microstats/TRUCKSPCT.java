/*
 * Exposes the parent TRUCKS fraction as a stat of its own, with a new instance on each forPCT
 * call.
 */
package solvedex.gcfreader.reports.microstats;

public class TRUCKSPCT extends MicroStatDerived<TRUCKS> {

	protected TRUCKSPCT(TRUCKS p) {
		super(p);
	}
	
	@Override
	public double getAsDouble() {
		return parent.getFraction();
	}

}
