/*
 * Returns the parent COUNT's summed total for a half-open hour range, reading it on each call
 * rather than storing it.
 */
package solvedex.gcfreader.reports.microstats;

public class COUNTPERIOD extends MicroStatDerived<COUNT> {
	public final int fromHour;
	public final int toHourExcl;

	protected COUNTPERIOD(COUNT parent,int fromHour,int toHour) {
		super(parent);
		this.fromHour=fromHour;
		this.toHourExcl=toHour;
	}

	@Override
	public double getAsDouble() {
		return this.parent.getHourPeriodTotal(this.fromHour,this.toHourExcl);
	}
}
