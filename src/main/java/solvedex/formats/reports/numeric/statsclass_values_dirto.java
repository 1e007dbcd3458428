package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisNumericData;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericReportData;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.VehicleRec;

import java.util.Set;
import java.util.function.Predicate;

/**
 * Cars and trucks of each direction (series N_E, S_W) and of both (NSEW); the X intervals are the
 * StatClassCat values. Articulated trucks have three or more axle groups (five or more axles when
 * groups are not known), multi-unit trucks four or more groups (seven or more axles).
 */
public class statsclass_values_dirto extends AbstractPVRReport {

	public enum StatClassCat {
		cars, trucksall, truckartic, trucksmulti;
	}

	/** Vehicles by kind; trucksall holds the articulated and multi-unit trucks too. */
	public static class CarTruck {
		public double cars, trucksall, truckartic, trucksmulti;

		public double motorized() {
			return cars + trucksall;
		}

		public double get(StatClassCat c) {
			switch (c) {
			case cars: return cars;
			case trucksall: return trucksall;
			case truckartic: return truckartic;
			default: return trucksmulti;
			}
		}

		void add(VehicleRec v, boolean isTruck) {
			if (!isTruck) {
				cars++;
				return;
			}
			trucksall++;
			int groups = v.ngroups();
			if (groups > 0 ? groups >= 3 : v.naxles() >= 5)
				truckartic++;
			if (groups > 0 ? groups >= 4 : v.naxles() >= 7)
				trucksmulti++;
		}
	}

	public static class ByDirection {
		public final CarTruck N_E = new CarTruck(), S_W = new CarTruck(), both = new CarTruck();
	}

	/** Set by doCreate. */
	public ByDirection statsclass_by_dirto;

	public String getNESeriesID() {
		return statsvol_values_dirto.SERIES[0];
	}

	public String getSWSeriesID() {
		return statsvol_values_dirto.SERIES[1];
	}

	public int getCarsIntervalID() {
		return StatClassCat.cars.ordinal();
	}

	public int getTrucksIntervalID() {
		return StatClassCat.trucksall.ordinal();
	}

	@Override
	public boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data, FragmentComputationOptions computationOptions) {
		return data.numberOfObservations() > 0;
	}

	@Override
	public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception {
		Predicate<VehicleRec> isTruck = NumericReportHelper.createTruckDetector(data.header);
		Set<Integer> ne = NumericReportHelper.channelsOfDirection(data.header, true);
		ByDirection r = new ByDirection();
		for (VehicleRec v : vehicles(data)) {
			boolean truck = isTruck.test(v);
			r.both.add(v, truck);
			(ne.contains(v.channelID) ? r.N_E : r.S_W).add(v, truck);
		}
		statsclass_by_dirto = r;
		StatClassCat[] cats = StatClassCat.values();
		String[] labels = new String[cats.length];
		for (int i = 0; i < cats.length; i++)
			labels[i] = cats[i].name();
		AxisNumericData x = AxisFactory.createNominalAxis(WKAxisFieldEnum.cartruck.title, labels);
		NumericReportData result = new NumericReportData(getKey(), fileName.getStationID(), x, WKAxisFieldEnum.count, statsvol_values_dirto.createDirSeries());
		CarTruck[] byDir = { r.N_E, r.S_W, r.both };
		for (int s = 0; s < byDir.length; s++)
			for (StatClassCat c : cats)
				result.setValue(s, c.ordinal(), byDir[s].get(c));
		return result;
	}
}
