/*
 * Counts each vehicle of a file into a car series or a truck series, binned by its speed in km/h.
 * doInit accepts only files whose vehicle fields include speed and that have vehicles. doCreate
 * then builds the truck test from the header and counts.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericReportData;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;

import java.util.function.Predicate;

/**
 * Cars and trucks by speed in 5 km/h bins.
 */
public class cartruck_count_speed extends AbstractPVRReport {

	@Override
	public boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data, FragmentComputationOptions computationOptions) {
		return data.header.VV.contains(VehicleFieldsEnum.speed) && data.numberOfObservations() > 0;
	}

	@Override
	public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception {
		Predicate<VehicleRec> isTruck = NumericReportHelper.createTruckDetector(data.header);
		NumericReportData result = new NumericReportData(getKey(), fileName.getStationID(), AxisFactory.createSpeedAxis(), WKAxisFieldEnum.count,
				new NumericReportHelper.SimpleSeriesData(WKAxisFieldEnum.cartruck.title, new String[] { "car", "truck" }, new String[] { "Cars", "Trucks" }));
		// The series index follows the order of the IDs given above, so a truck goes to series 1
		// ("truck") and any other vehicle to series 0 ("car").
		count(result, vehicles(data), v -> isTruck.test(v) ? 1 : 0, v -> v.getSpeedKph());
		return result;
	}
}
