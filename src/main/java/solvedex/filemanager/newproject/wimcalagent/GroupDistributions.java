/*
 * Collects axle-group mass histograms from vehicle records. As a Predicate, test adds each axle
 * group of a vehicle to the histogram for its group type and always returns true, so it can sit in
 * a filter chain without dropping any vehicle. addClass9 separately fills the Class9 histograms by
 * group position, only for vehicles with exactly three groups. Iteration covers only the per-type
 * map built in the constructor, not the Class9 histograms.
 */
package solvedex.filemanager.newproject.wimcalagent;

import solvedex.formats.reports.algorithms.UnivariateFrequencyDistribution;
import solvedex.gcfreader.exports.VehicleFilterFactory.PredicateEnum;
import solvedex.traffic.formats.AxleGroupRec;
import solvedex.traffic.formats.AxleGroupRec.AGRecType;
import solvedex.traffic.formats.VehicleRec;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.function.Predicate;

public class GroupDistributions implements Predicate<VehicleRec>, Iterable<GroupDistributions.OneGroupDist> {
	public final Map<AGRecType,OneGroupDist> groupDists = new HashMap<>();
	/**
	 * A histogram of points bins, each widthKg wide, plus a midpoint; getMaxKg is points times
	 * widthKg, so 50 bins of 200 span 10,000.
	 */
	public static class OneGroupDistBase {
		public final UnivariateFrequencyDistribution original;
		private final int points;
		private final int widthKg;
		private final String name;
		private int midPointKg;
		public OneGroupDistBase(String name, int widthKg, int points, int midPointKg) {
			this.original = new UnivariateFrequencyDistribution(0, points, widthKg, widthKg);
			this.midPointKg = midPointKg;
			this.points = points;
			this.widthKg = widthKg;
			this.name = name;
		}
		/**
		 * A midpoint of zero or less falls back to half the range: Class9_Steers, built with 0,
		 * gives 10,000 / 2 = 5,000.
		 */
		public int midPointKg() {
			return this.midPointKg > 0 ? this.midPointKg : this.getMaxKg()/2;
		}
		public double current50Value = 1, current100Value=1;
		public int getMaxKg() {
			return this.points * this.widthKg;
		}
		@Override
		public String toString() {
			return this.getName() + " mid=" + this.midPointKg+" " + this.current50Value+":" + this.current100Value;
		}
		public String getName() {
			return this.name;
		}
		
	}
	/**
	 * Named by its group type instead, so the base name is left null and getName is overridden.
	 */
	public static class OneGroupDist extends OneGroupDistBase {
		public final AGRecType groupType;
		public OneGroupDist(AGRecType rT, int widthKg, int points, int midPointKg) {
			super(null, widthKg, points, midPointKg);
			this.groupType = rT;
		}
		@Override
		public String getName() {
			return this.groupType.name();
		}
		
	}
	public final OneGroupDistBase Class9_Steers;
	public final OneGroupDistBase[] Class9;
	
	public GroupDistributions() {
		
		this.addDist(200, 50, 4000, AGRecType.SINGLE_STEER);
		
		this.addDist(200, 50, 10000, AGRecType.SINGLE_NONSTEER);
		
		this.addDist(200, 50, 10000, AGRecType.SINGLE_DUAL);
		
		this.addDist(500, 40, 10000, AGRecType.TANDEM_SINGLE_STEER);
		this.addDist(500, 40, 10000, AGRecType.TANDEM_DUAL);
		this.addDist(1000, 30, 10000, AGRecType.TRI_DUAL);
		this.addDist(1000, 40, 10000, AGRecType.QUAD_DUAL);
		
		this.Class9_Steers = new OneGroupDistBase( "SASTClass9", 200, 50, 0);
		this.Class9 = new OneGroupDistBase[3];
		this.Class9[0] = new OneGroupDistBase( "SASTClass9", 500, 60, 0);
		this.Class9[1] = new OneGroupDistBase( "TADTClass9", 500, 60, 0);
		this.Class9[2] = new OneGroupDistBase( "TRDTClass9", 500, 60, 0);
		
	}

	public OneGroupDistBase SASTClass9() {
		return this.Class9_Steers;
	}
	
	/**
	 * A second call for the same type replaces the earlier histogram.
	 */
	private void addDist(int widthKg, int points, int midPointKg, AGRecType rT) {
		OneGroupDist g = new OneGroupDist(rT, widthKg, points, midPointKg);
		this.groupDists.put(rT, g);
	}
	
	@Override
	public boolean test(VehicleRec vr) {
		// A vehicle without axle groups records nothing but still passes.
		if ( vr.axleGroups == null) return true;
		// Vehicles matched by this predicate contribute no SINGLE_STEER masses; their other groups
		// are still recorded. The predicate is rebuilt on every call.
		Predicate<VehicleRec> isCar = PredicateEnum.maxwbase.create("3.2", null);
		boolean car = isCar.test(vr);
		for( AxleGroupRec ag: vr.axleGroups ) {
			// Group types with no histogram in the map are skipped.
			OneGroupDist dist = this.groupDists.get(ag.getAxleGroupType());
			if ( dist != null) {
				boolean canAdd = true;
				if ( dist.groupType == AGRecType.SINGLE_STEER && car) {
					canAdd = false;
				}
				if ( canAdd ) {
					dist.original.addObservation(ag.massKg());
				}
			}
		}
		return true;
	}

	public void addClass9(VehicleRec vr) {
		if ( vr.axleGroups == null) return;
		// Each of the three positions is checked on its own: a vehicle with a single steer, a
		// tandem dual and a single dual records only its first two groups.
		if ( vr.axleGroups.size() != 3) return;
		AxleGroupRec ag0 = vr.axleGroups.get(0);
		if ( ag0.getAxleGroupType() == AGRecType.SINGLE_STEER ) {
			// The steer mass goes into both Class9_Steers and Class9[0].
			this.Class9_Steers.original.addObservation(ag0.massKg());
			this.Class9[0].original.addObservation(ag0.massKg());
		}
		AxleGroupRec ag1 = vr.axleGroups.get(1);
		if ( ag1.getAxleGroupType() == AGRecType.TANDEM_DUAL ) {
			this.Class9[1].original.addObservation(ag1.massKg());
		}
		AxleGroupRec ag2 = vr.axleGroups.get(2);
		if ( ag2.getAxleGroupType() == AGRecType.TRI_DUAL ) {
			this.Class9[2].original.addObservation(ag2.massKg());
		}
	}

	@Override
	public Iterator<OneGroupDist> iterator() {
		return this.groupDists.values().iterator();
	}

}
