package solvedex.gcfreader.reports.microstats;

/** The abstract class for micro-stats which do not accumulate objects but still need a supplier interface. */
public abstract class MicroStatDerived<T extends MicroStat> extends MicroStat {
	protected final T parent;

	protected MicroStatDerived(T parent) {
		this.parent=parent;
	}

	@Override
	public boolean accept(MicroStatObservation vehicle) {
		// Derived values are never fed vehicles directly; the parent collects them.
		return false; // does not accept any data itself
	}

	@Override
	final public void compute() {
	}
}
