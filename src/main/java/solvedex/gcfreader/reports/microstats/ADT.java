/*
 * Averages a COUNT total per day over its filtered duration, and gives 0 under half a day.
 */
package solvedex.gcfreader.reports.microstats;

public class ADT extends MicroStatDerived<COUNT> {

	protected ADT(COUNT parent) {
		super(parent);
	}

	@Override
	public double getAsDouble() {
		double days=parent.getDurationHours()/24;
		if (days<0.5) return 0;
		return parent.getAsDouble()/days;
	}
}
