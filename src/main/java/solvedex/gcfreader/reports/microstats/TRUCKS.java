/*
 * Counts trucks among vehicles that passed classification. It also tallies all those vehicles by
 * direction, so the truck fraction can be taken against their major count.
 */
package solvedex.gcfreader.reports.microstats;

public class TRUCKS extends MicroStat {

	private final MobilityCount mobilityCounts = new MobilityCount();
	private int count;

	@Override
	public boolean accept(MicroStatObservation vehicle) {
		// Unclassified vehicles are skipped entirely, so they affect neither the count nor the
		// denominator.
		if (!vehicle.passedTC)
			return false;
		if (vehicle.isTruck)
			count++;
		mobilityCounts.inc(vehicle);
		return vehicle.isTruck;
	}

	@Override
	public double getAsDouble() {
		return count;
	}
	
	/**
	 * E.g. 12 trucks against a major count of 240 gives 0.05; a major count of 0 gives 0.
	 */
	public double getFraction() {
		double total = mobilityCounts.major;
		if (total==0f)
			return 0f;
		return (double) count / total;
	}

	public TRUCKSPCT forPCT() {
		return new TRUCKSPCT(this);
	}

	public static enum TRUCKSAttributeEnum
	{
		count {
			@Override
			public MicroStat createFrom(TRUCKS parent) {
				return parent;
			}
		},

		pct{
			@Override
			public MicroStat createFrom(TRUCKS parent) {
				return parent.forPCT();
			}
		};
		
		
		public abstract MicroStat createFrom(TRUCKS parent);
	}


}
