/*
 * Counts the vehicles that pass a configurable filter into 1000 kg mass bins, with one series per
 * channel. The filter sits in the public options field and is applied to every vehicle in
 * doCreate. Callers therefore change its axle count or its extra test before the report is
 * created.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisNumericData;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericReportData;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

/**
 * Six-axle vehicles by gross mass in 1 t bins up to 80 t, one series per channel.
 */
public class channel_count6axle_mass extends AbstractPVRReport {

	/** Which vehicles are counted: the axle count (negative for any) and any other test. */
	public static class MassFilter implements Predicate<VehicleRec> {
		/**
		 * Defaults to 6. Any negative value turns the axle test off, so that only otherFilter
		 * applies.
		 */
		public final AtomicInteger numAxles = new AtomicInteger(6);
		public Predicate<VehicleRec> otherFilter;

		@Override
		public boolean test(VehicleRec v) {
			// For example, a four-axle vehicle fails while numAxles is 6 but passes once numAxles
			// is set to -1 and otherFilter is null.
			if (numAxles.get() >= 0 && v.naxles() != numAxles.get())
				return false;
			return otherFilter == null || otherFilter.test(v);
		}
	}

	public static class Options {
		public final MassFilter filter = new MassFilter();
	}

	public final Options options = new Options();

	@Override
	public boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data, FragmentComputationOptions computationOptions) {
		return VehicleFieldsEnum.mass.canCompute(data.header) && data.numberOfObservations() > 0;
	}

	@Override
	public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception {
		NumericReportHelper.SeriesComputerByChannel series = new NumericReportHelper.SeriesComputerByChannel();
		series.init(data.header);
		// 80 bins of 1000 kg from 0 reach 80 t, with masses given in kg as the title says.
		AxisNumericData x = new AxisNumericData(WKAxisFieldEnum.mass.title + " (kg)", 0, 80, 1000, WKAxisFieldEnum.mass.scale);
		NumericReportData result = new NumericReportData(getKey(), fileName.getStationID(), x, WKAxisFieldEnum.count, series);
		count(result, vehicles(data), v -> options.filter.test(v) ? series.getSeriesID(v.channelID) : null, VehicleFieldsEnum.mass::getNumber);
		return result;
	}
}
