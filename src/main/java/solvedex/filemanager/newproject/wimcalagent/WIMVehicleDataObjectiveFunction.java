/*
 * Scores a candidate set of temperature-dependent mass factors for one WIM channel, where a lower
 * score is better. doEvaluate multiplies each observed steer and gross mass by the factor for its
 * temperature and rebuilds per-class frequency distributions in the shared data holder. It also
 * adds the factored masses of this channel's reference-vehicle runs to running totals. The data
 * holder turns these into ratios against expected masses. The value function combines the enabled
 * ratios into a weighted mean distance from 1.0, which doEvaluate scales by 100,000.
 */
package solvedex.filemanager.newproject.wimcalagent;

import com.vaultagemedia.math.optimisation.ObjectiveFunction;

import solvedex.formats.reports.algorithms.UnivariateFrequencyDistribution;
import solvedex.gcfreader.VehicleRecTags;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.ToDoubleBiFunction;

public class WIMVehicleDataObjectiveFunction extends ObjectiveFunction<WIMVehicleDataBestValue> {

	/**
	 * Observations for a single channel; its channel ID selects which reference runs are compared
	 * in doEvaluate.
	 */
	final WIMVehicleChannelData.WIMVehicleObsList vehicles;
	private final WIMVehicleDataObjectiveFunctionData data = new WIMVehicleDataObjectiveFunctionData();

	public WIMVehicleDataObjectiveFunction(WIMVehicleChannelData.WIMVehicleObsList vehicles, WIMVehicleDataObjectiveFunctionOptions options) {
		// Options are copied into the holder's own instance, so the caller can later change its
		// options object without affecting this function, but the ReferenceVehicleData entries are
		// the same objects; null options leave the defaults.
		this.data.options.copyFrom(options);
		this.vehicles = vehicles;
	}

	/**
	 * Linear scan of the passes values; returns the first reference whose tag ID matches, or null
	 * when the run has no reference vehicle.
	 */
	private VehicleRec getRefVehicle(long tagID) {
		for (ReferenceVehicleData result : data.options.passes.values())
			if (result.getTagID() == tagID)
				return result.referenceVehicle;
		return null;
	}

	@Override
	protected double doEvaluate(WIMVehicleDataBestValue bestValue) throws Exception {

		// scale the masses of each observation by the factor for its temperature.
		for (WIMVehicleSelectionEnum e : WIMVehicleSelectionEnum.values()) {
			// New distributions are made on every evaluation, so masses factored by an earlier
			// candidate do not carry into this one.
			data.steers[e.ordinal()] = e.newSteerMassDist();
			data.gvws[e.ordinal()] = e.newGrossMassDist();
			for (WIMVehicleObs o : vehicles) {
				if (o.vclass == e) {
					double factor = bestValue.getFactor(o.temperatureC);
					data.steers[e.ordinal()].addObservation(o.getSteerMass() * factor);
					data.gvws[e.ordinal()].addObservation(o.grossMass * factor);
				}
			}
		}

		// A run without a set surface temperature keeps factoredPassMass at 0 and is skipped
		// below, so it adds to neither total.
		for (VehicleRec vehpass : data.options.getRunsForChannel(vehicles.getChannelID())) {
			double factoredPassMass = 0;
			if (vehpass.getTemperature().surface.isSet()) {
				double factor = bestValue.getFactor(vehpass.getTemperature().surface.C);
				Number passMass = VehicleFieldsEnum.mass.getNumber(vehpass).doubleValue();
				if (passMass != null)
					factoredPassMass = factor * passMass.doubleValue();
			}

			int tagID = VehicleRecTags.getTagID(vehpass);
			VehicleRec refVehicle = getRefVehicle(tagID);
			if (refVehicle != null) {
				double refMass = VehicleFieldsEnum.mass.getNumber(refVehicle).doubleValue();
				if (factoredPassMass != 0)
					data.addReferenceVehicleDiff(refMass, factoredPassMass);

			}
		}

		// Example: a weighted distance of 0.0425 gives a score of 4250.
		return 100_000 * Math.abs(data.getValue());

	}

	/**
	 * Pairs a reference vehicle record with its runs; the reference's tag ID links each run back
	 * to it during evaluation.
	 */
	public static class ReferenceVehicleData  {
		public final VehicleRec referenceVehicle;

		public ReferenceVehicleData(VehicleRec r) {
			super();
			this.referenceVehicle = r;
		}

		final int getTagID() {
			return VehicleRecTags.getTagID(referenceVehicle);
		}

		public int getChannelID() {
			return this.referenceVehicle.channelID;
		}

		/**
		 * Runs from every channel can sit here; getRunsForChannel filters them.
		 */
		public final List<VehicleRec> runs = new ArrayList<VehicleRec>();

		@Override
		public String toString() {
			return 	referenceVehicle.toString() + " [" + runs.size() + "]";
		}
	}


	public static class WIMVehicleDataObjectiveFunctionOptions  {
		public boolean useCars = true;
		public boolean useSemis = true;

		/**
		 * The calibration term counts only when at least one reference vehicle is present.
		 */
		public boolean usePasses() {
			return passes.size() > 0;
		}

		public final Map<Integer, ReferenceVehicleData> passes = new HashMap<>();

		/**
		 * Gathers runs from every reference whose channelID equals the given one, in the map's
		 * iteration order.
		 */
		public List<VehicleRec> getRunsForChannel(int channelID) {
			List<VehicleRec> result = new ArrayList<>();

			for (ReferenceVehicleData c : this.passes.values())
				for (VehicleRec vr : c.runs)
					if (vr.channelID == channelID)
						result.add(vr);

			return result;
		}

		public void copyFrom(WIMVehicleDataObjectiveFunctionOptions other) {
			if (other == null)
				return;
			useCars = other.useCars;
			useSemis = other.useSemis;

			passes.clear();
			passes.putAll(other.passes);
		}
	}

	static class WIMVehicleDataObjectiveFunctionData {
		UnivariateFrequencyDistribution[] steers = new UnivariateFrequencyDistribution[WIMVehicleSelectionEnum.values().length];
		UnivariateFrequencyDistribution[] gvws = new UnivariateFrequencyDistribution[WIMVehicleSelectionEnum.values().length];
		public final WIMVehicleDataObjectiveFunctionOptions options = new WIMVehicleDataObjectiveFunctionOptions();
		private final WIMVehicleDataObjectiveFunctionValue toValue = new WIMVehicleDataObjectiveFunctionValue();

		/**
		 * Running sums over matched runs, added to by addReferenceVehicleDiff; their ratio is the
		 * calibration difference.
		 */
		public double totalRefMass;
		public double totalPassMass;

		private void addReferenceVehicleDiff(double refMass, double passMass) {
			this.totalRefMass += refMass;
			this.totalPassMass += passMass;
		}

		public double getValue() {
			WIMVehicleDataObjectiveFunctionDataDifference diff = new WIMVehicleDataObjectiveFunctionDataDifference();

			// ratio between the measured masses and the expected class 9 values
			{
				// Class 9 steer is compared by its mean, but gross mass is compared by the 95th
				// percentile against the loaded mass; e.g. a mean steer of 5700 kg gives 5700/6000
				// = 0.95.
				diff.class9SteerDifference = this.steers[WIMVehicleSelectionEnum.class9.ordinal()].getMean()
						/ WIMVehicleSelectionEnum.class9.getAverageSteerMass();
				diff.class9GrossDifference = this.gvws[WIMVehicleSelectionEnum.class9.ordinal()].get95thPercentile()
						/ WIMVehicleSelectionEnum.class9.getAverageLoadedMass();
			}

			{
				diff.class2SteerDifference = this.steers[WIMVehicleSelectionEnum.class2.ordinal()].getMean()
						/ WIMVehicleSelectionEnum.class2.getAverageSteerMass();
				diff.class2GrossDifference = this.gvws[WIMVehicleSelectionEnum.class2.ordinal()].getMean()
						/ WIMVehicleSelectionEnum.class2.getAverageMass();
			}

			{
				// With no reference mass the ratio stays 0, which counts as a distance of 1.0 when
				// passes are used.
				if (this.totalRefMass > 0)
					diff.calibrationDifference = this.totalPassMass / this.totalRefMass;
			}

			return this.toValue.applyAsDouble(options, diff);
		}
	}

	// Ratios of the measured values to the expected values; 1.0 means a perfect match.
	static class WIMVehicleDataObjectiveFunctionDataDifference {
		public double class2SteerDifference;
		public double class2GrossDifference;
		public double class9SteerDifference;
		public double class9GrossDifference;
		public double calibrationDifference;
	}

	
	static class WIMVehicleDataObjectiveFunctionValue implements ToDoubleBiFunction<WIMVehicleDataObjectiveFunctionOptions, WIMVehicleDataObjectiveFunctionDataDifference> {
		@Override
		public double applyAsDouble(WIMVehicleDataObjectiveFunctionOptions options, WIMVehicleDataObjectiveFunctionDataDifference value) {
			// Weights for the calibration, class 9 steer and class 2 gross terms; the result is
			// their weighted mean of |ratio - 1|. Example with all terms enabled: ratios 1.02,
			// 0.95 and 1.1 give (0.02 + 0.7*0.05 + 0.3*0.1)/2.0 = 0.0425.
			double[] factors = { 1.0, 0.7, 0.3 };
			double numer = 0;
			double denom = 0;

			if (options.usePasses()) {
				numer += factors[0] * Math.abs(value.calibrationDifference - 1.0);
				denom += factors[0];
			}
			if (options.useSemis) {
				numer += factors[1] * Math.abs(value.class9SteerDifference - 1.0);
				denom += factors[1];
			}
			if (options.useCars) {
				numer += factors[2] * Math.abs(value.class2GrossDifference - 1.0);
				denom += factors[2];
			}

			// With every term disabled the score is 0 instead of a division by zero.
			if (denom == 0.0)
				return 0;
			return numer / denom;
		}
	}

}
