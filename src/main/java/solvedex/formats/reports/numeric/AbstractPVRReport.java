package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisInterval;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportFragment;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.VehicleRec;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Base of the reports computed from the vehicle records (PVR) or tallies of a loaded file.
 */
public abstract class AbstractPVRReport implements NumericReportFragment {
	/** Only vehicles passing it are used; null uses all. */
	public Predicate<VehicleRec> filter;

	/** Accepts data with vehicle records or motorized tallies. */
	@Override
	public boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data, FragmentComputationOptions computationOptions) {
		return NumericReportHelper.hasCounts(data);
	}

	/** Builds the report from a file that doInit accepted. */
	public NumericReportData create(RawTrafficDataPlusFilename file) throws Exception {
		return doCreate(file.fileName, file.data);
	}

	/** The vehicles of the data that pass the filter. */
	protected List<VehicleRec> vehicles(RawTrafficData data) {
		if (filter == null)
			return data.observations();
		List<VehicleRec> result = new ArrayList<>();
		data.observations(filter, result::add);
		return result;
	}

	/**
	 * Counts each vehicle in its series at the interval of its x value; vehicles without a series
	 * or value, or outside the axis, are left out.
	 */
	protected static void count(NumericReportData result, Iterable<VehicleRec> vehicles, Function<VehicleRec, Integer> seriesOf, Function<VehicleRec, ? extends Number> xOf) {
		for (VehicleRec v : vehicles) {
			Integer s = seriesOf.apply(v);
			Number x = s == null ? null : xOf.apply(v);
			AxisInterval ai = x == null ? null : result.X.getAtValue(x.doubleValue());
			if (ai != null)
				result.incValue(s, ai.intervalID);
		}
	}

	/**
	 * Sets each interval of each series to the average y value of its vehicles, or to their number
	 * when countOnly.
	 */
	protected static void average(NumericReportData result, Iterable<VehicleRec> vehicles, Function<VehicleRec, Integer> seriesOf, Function<VehicleRec, ? extends Number> xOf,
			Function<VehicleRec, ? extends Number> yOf, boolean countOnly) {
		int nx = result.X.numberOfIntervals();
		double[][] sums = new double[result.numberOfSeries()][nx];
		int[][] n = new int[result.numberOfSeries()][nx];
		for (VehicleRec v : vehicles) {
			Integer s = seriesOf.apply(v);
			Number x = s == null ? null : xOf.apply(v);
			Number y = x == null ? null : yOf.apply(v);
			AxisInterval ai = y == null ? null : result.X.getAtValue(x.doubleValue());
			if (ai != null && ai.intervalID < nx) {
				sums[s][ai.intervalID] += y.doubleValue();
				n[s][ai.intervalID]++;
			}
		}
		for (int s = 0; s < sums.length; s++)
			for (int x = 0; x < nx; x++)
				if (n[s][x] > 0)
					result.setValue(s, x, countOnly ? n[s][x] : sums[s][x] / n[s][x]);
	}
}
