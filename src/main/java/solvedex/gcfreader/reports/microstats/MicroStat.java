/*
 * Base for statistics that accept observations and report a double value, with long and int views
 * rounded from it. Each statistic carries mobility, direction, day and time-of-day filters, whose
 * accept helpers subclasses or callers combine. It also reads the shared context supplied through
 * setContext.
 */
package solvedex.gcfreader.reports.microstats;

import java.util.function.DoubleSupplier;
import java.util.function.LongSupplier;

public abstract class MicroStat implements DoubleSupplier,LongSupplier{
	public MicroStatContext context;
	/**
	 * afterContextUpdated runs right after the context is stored, so subclasses can derive state
	 * from it.
	 */
	public final void setContext(MicroStatContext v) {
		this.context=v;
		this.afterContextUpdated();
	}
	public final String getName() {
		return this.getClass().getSimpleName();
	}
	protected void afterContextUpdated() {
		// to be overridden by subclasses
	}

	// effective filter
	public MicroStatYesNoFilter motorizedFilter=MicroStatYesNoFilter.none; // major mobility filter
	public MicroStatDirectionFilter directionFilter=MicroStatDirectionFilter.all;
	public MicroStatTimestampPredicate dayFilter=MicroStatDayFilter.none;
	public MicroStatTimestampPredicate timeOfDayFilter=MicroStatVirtualTimePeriodPredicate.none();

	public void setDirectionFilter(MicroStatDirectionFilter value) {
		if (value!=null) this.directionFilter=value;
	}
	public boolean acceptDirection(MicroStatObservation value) {
		return this.directionFilter.test(value.isNE_or_SW());
	}

	public void setMobilityTypeFilter(MicroStatYesNoFilter value) {
		this.motorizedFilter=value;
	}
	public boolean acceptMotorized(MicroStatObservation value) {
		return this.motorizedFilter.test(value.isMajorMobility);
	}

	/**
	 * A null argument keeps the current filter, so a caller can change just one of the two. The
	 * direction setter guards against null the same way, but the mobility setter does not.
	 */
	public void setTimeFilter(MicroStatTimestampPredicate dF,MicroStatTimestampPredicate tF) {
		if (dF!=null) this.dayFilter=dF;
		if (tF!=null) this.timeOfDayFilter=tF;
	}
	public boolean acceptTime(MicroStatObservation value) {
		return this.dayFilter.test(value.time) && this.timeOfDayFilter.test(value.time);
	}

	abstract public boolean accept(MicroStatObservation vehicle);
	public void compute() {
	}

	@Override
	final public long getAsLong() {
		return Math.round(this.getAsDouble());
	}
	final public int getAsInt() {
		return (int)this.getAsLong();
	}
}
