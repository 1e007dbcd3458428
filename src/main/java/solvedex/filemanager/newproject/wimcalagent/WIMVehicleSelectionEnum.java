/*
 * Each constant classifies vehicle records by axle count, wheelbase, gross mass and axle grouping.
 * Each one also supplies the frequency distributions and expected masses used when scoring
 * calibration factors. test groups a record's axles in place when the record has no groups yet, so
 * testing can change the record. toWIMVehicleObs copies a record into a WIMVehicleObs tagged with
 * this constant.
 */
package solvedex.filemanager.newproject.wimcalagent;

import solvedex.filemanager.AxleGrouperHelper;
import solvedex.formats.reports.algorithms.UnivariateFrequencyDistribution;
import solvedex.traffic.formats.AxleGroupRec;
import solvedex.traffic.formats.AxleRec;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;

import java.util.function.Predicate;

/**
 * The different types of vehicles
 */
public enum WIMVehicleSelectionEnum implements Predicate<VehicleRec> {

	class2  {
		@Override
		public boolean test(VehicleRec veh) {
			// This is a 2 axle vehicle.
			if (veh.naxles() != 2)
				return false;

			// The wheel base must be between 2.3 and 3.0 metres.
			double wbase = VehicleFieldsEnum.wbase.getNumber(veh).doubleValue();
			// The wheelbase range is half-open: 2.3 m passes and 3.0 m fails.
			if (wbase < 2.3)
				return false;
			if (wbase >= 3.0)
				return false;

			// the gross mass must be above 500 kg.
			double grossMass = VehicleFieldsEnum.mass.getNumber(veh).doubleValue();
			if (grossMass < 500)
				return false;

			// group the axles if needed; there must be 2 groups (2 single axles)
			if (veh.ngroups() == 0)
				AxleGrouperHelper.defaultGrouper.accept(veh);

			if (veh.ngroups() != 2)
				return false;

			// The first axle must carry at least 100 kg.
			if (((AxleRec) veh.axles.get(0)).amassKg < 100)
				return false;

			return true;

		}

		@Override
		public UnivariateFrequencyDistribution newSteerMassDist() {
			return new UnivariateFrequencyDistribution(0, 30, 100, 100);
		}

		@Override
		public UnivariateFrequencyDistribution newGrossMassDist() {
			return new UnivariateFrequencyDistribution(0, 60, 100, 100);
		}

		@Override
		public double getAverageSteerMass() {
			return 850;
		}

		@Override
		public double getAverageMass() {
			return 1600;
		}
	}, class9 {
		@Override
		public boolean test(VehicleRec veh) {
			// This is a 6 axle vehicle.
			if (veh.naxles() != 6)
				return false;

			// The wheel base must be at least 5 metres.
			double wbase = VehicleFieldsEnum.wbase.getNumber(veh).doubleValue();
			if (wbase < 5)
				return false;

			// the gross mass must be at least 2000 kg.
			double grossMass = VehicleFieldsEnum.mass.getNumber(veh).doubleValue();
			if (grossMass < 2000)
				return false;

			// Grouping runs only after the axle-count, wheelbase and mass checks pass, and the
			// grouper changes the record itself.
			if (veh.ngroups() == 0)
				AxleGrouperHelper.defaultGrouper.accept(veh);

			if (veh.ngroups() != 3)
				return false;

			if (((AxleGroupRec) veh.axleGroups.get(0)).naxles() == 1
					&& ((AxleGroupRec) veh.axleGroups.get(1)).naxles() == 2
					&& ((AxleGroupRec) veh.axleGroups.get(2)).naxles() == 3)
				return true;
			return true;

		}

		@Override
		public UnivariateFrequencyDistribution newSteerMassDist() {
			return new UnivariateFrequencyDistribution(0, 60, 500, 500);
		}

		@Override
		public UnivariateFrequencyDistribution newGrossMassDist() {
			return new UnivariateFrequencyDistribution(0, 70, 1000, 1000);
		}

		 @Override
		public double getAverageSteerMass() {
			return 6000;
		}

		@Override
		public double getAverageLoadedMass() {
			return 42500;
		}

	};

	public WIMVehicleObs toWIMVehicleObs(VehicleRec veh) {
		WIMVehicleObs result = new WIMVehicleObs(this);

		result.vehicleID = veh.id;
		result.grossMass = VehicleFieldsEnum.mass.getNumber(veh).doubleValue();
		// The record must have at most four axle groups, because a fifth would index past
		// groupMass.
		for (int g = 0; g < veh.axleGroups.size(); g++)
			result.groupMass[g] = ((AxleGroupRec) veh.axleGroups.get(g)).massKg();
		// temperatureC stays null when the record has no temperature or its surface value is
		// unset.
		if (veh.hasTemperature() && veh.getTemperature().surface.isSet())
			result.temperatureC = veh.getTemperature().surface.C;
		result.speedKph = veh.speedKph;
		result.hour = RawFmtUtils.getHour(veh.getTime());

		return result;
	}

	public abstract UnivariateFrequencyDistribution newSteerMassDist();
	public abstract UnivariateFrequencyDistribution newGrossMassDist();
	public abstract double getAverageSteerMass();
	/**
	 * Only class2 overrides getAverageMass and only class9 overrides getAverageLoadedMass; the
	 * other constant returns 0 from each.
	 */
	public double getAverageMass() { return 0;  }
	public double getAverageLoadedMass() { return 0; }

}
