/*
 * Computes speed statistics by direction. kludgeLoadResults sorts the vehicles passing the filter
 * into km/h distributions for the north/east channels, the south/west channels and all vehicles.
 * doCreate writes the mean, median, 85th and 95th percentiles and standard deviation of each
 * distribution into the series N_E, S_W and NSEW. doInit accepts data only when the vehicle
 * records carry speed and there is at least one observation.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisNumericData;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.algorithms.FullSpeedDistribution;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.SpeedLimit;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;

import java.util.Set;

/**
 * Speed statistics (statsspeedindex_enum) of each direction (series N_E, S_W) and of both (NSEW).
 */
public class statsspeed_values_dirto extends AbstractPVRReport {
	/**
	 * Upper bound in km/h, given to each distribution together with the nominal speed limit.
	 */
	static final int MAX_KPH = 200;

	/** Speed distributions of each direction and of both; a direction without channels has none. */
	public static class SpeedDistributions {
		public FullSpeedDistribution N_E, S_W, NSEW;
	}

	public static class FullSpeedResults {
		public final SpeedDistributions distribution = new SpeedDistributions();
	}

	public String getNESeriesID() {
		return statsvol_values_dirto.SERIES[0];
	}

	public String getSWSeriesID() {
		return statsvol_values_dirto.SERIES[1];
	}

	public String getAllDirectionsSeriesID() {
		return statsvol_values_dirto.SERIES[2];
	}

	@Override
	public boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data, FragmentComputationOptions computationOptions) {
		return data.header.VV.contains(VehicleFieldsEnum.speed) && data.numberOfObservations() > 0;
	}

	/** The speed distributions of the vehicles passing the filter. */
	public FullSpeedResults kludgeLoadResults(RawTrafficDataFilename fileName, RawTrafficData data, FragmentComputationOptions opts) {
		// The nominal limit, truncated to whole km/h, is shared by all three distributions.
		int limit = (int) new SpeedLimit(data.header.S, data.header.F.FU).getNominalLimitKph();
		FullSpeedResults result = new FullSpeedResults();
		Set<Integer> ne = NumericReportHelper.channelsOfDirection(data.header, true);
		Set<Integer> sw = NumericReportHelper.channelsOfDirection(data.header, false);
		SpeedDistributions d = result.distribution;
		d.NSEW = FullSpeedDistribution.createKph(limit, MAX_KPH);
		// A direction with no channels gets null rather than an empty distribution, so doCreate
		// leaves its series without values.
		d.N_E = ne.isEmpty() ? null : FullSpeedDistribution.createKph(limit, MAX_KPH);
		d.S_W = sw.isEmpty() ? null : FullSpeedDistribution.createKph(limit, MAX_KPH);
		for (VehicleRec v : vehicles(data)) {
			// Every vehicle goes into NSEW, even one whose channel belongs to neither direction
			// set; such a vehicle adds to no directional distribution.
			d.NSEW.addObservation(v.getSpeedKph());
			FullSpeedDistribution dir = ne.contains(v.channelID) ? d.N_E : sw.contains(v.channelID) ? d.S_W : null;
			if (dir != null)
				dir.addObservation(v.getSpeedKph());
		}
		return result;
	}

	@Override
	public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception {
		SpeedDistributions d = kludgeLoadResults(fileName, data, null).distribution;
		statsspeedindex_enum[] stats = statsspeedindex_enum.values();
		String[] labels = new String[stats.length];
		for (int i = 0; i < stats.length; i++)
			labels[i] = stats[i].name().substring(1);
		AxisNumericData x = AxisFactory.createNominalAxis(WKAxisFieldEnum.values.title, labels);
		NumericReportData result = new NumericReportData(getKey(), fileName.getStationID(), x, WKAxisFieldEnum.speed, statsvol_values_dirto.createDirSeries());
		// The order matches SERIES: N_E, S_W, then NSEW at index 2.
		FullSpeedDistribution[] dists = { d.N_E, d.S_W, d.NSEW };
		for (int s = 0; s < dists.length; s++) {
			// A series with no distribution or no observations is skipped, so no statistic of an
			// empty sample is written.
			if (dists[s] == null || dists[s].numberOfObservations() == 0)
				continue;
			result.setValue(s, statsspeedindex_enum._Mean.ordinal(), dists[s].getMean());
			result.setValue(s, statsspeedindex_enum._Median.ordinal(), dists[s].getMedian());
			result.setValue(s, statsspeedindex_enum._85Percentile.ordinal(), dists[s].get85thPercentile());
			result.setValue(s, statsspeedindex_enum._95Percentile.ordinal(), dists[s].get95thPercentile());
			result.setValue(s, statsspeedindex_enum._StdDev.ordinal(), dists[s].getStats().STDDEV);
		}
		return result;
	}
}
