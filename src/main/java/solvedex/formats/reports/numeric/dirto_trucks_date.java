/*
 * Counts trucks per day, with one series per direction of travel. The truck test is built from the
 * file header.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericReportData;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.VehicleRec;

import java.util.function.Predicate;

/**
 * Trucks in each day, one series per direction of travel.
 */
public class dirto_trucks_date extends AbstractPVRReport {

	@Override
	public boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data, FragmentComputationOptions computationOptions) {
		// Requires vehicle records, because trucks are identified one vehicle at a time.
		return data.numberOfObservations() > 0;
	}

	@Override
	public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception {
		NumericReportHelper.SeriesComputerByDirection series = new NumericReportHelper.SeriesComputerByDirection();
		series.init(data.header);
		Predicate<VehicleRec> isTruck = NumericReportHelper.createTruckDetector(data.header);
		NumericReportData result = new NumericReportData(getKey(), fileName.getStationID(), AxisFactory.createDateAxis(data), WKAxisFieldEnum.count, series);
		// Replaces the title of the count axis, because only trucks are counted.
		result.Y.title = "Trucks";
		// Vehicles that are not trucks get a null series ID. For a truck, its channel ID selects
		// the series of its direction.
		count(result, vehicles(data), v -> isTruck.test(v) ? series.getSeriesID(v.channelID) : null, v -> v.getTime());
		return result;
	}
}
