/*
 * Counts the vehicles by speed interval, with one series per class of the header's class scheme.
 * doInit requires both the class and speed fields and at least one observation.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericReportData;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.VehicleFieldsEnum;

/**
 * Vehicles by speed in 5 km/h bins, one series per class.
 */
public class vclass_count_speed extends AbstractPVRReport {

	@Override
	public boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data, FragmentComputationOptions computationOptions) {
		return data.header.VV.contains(VehicleFieldsEnum.vclass) && data.header.VV.contains(VehicleFieldsEnum.speed) && data.numberOfObservations() > 0;
	}

	@Override
	public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception {
		// Series run from class 0 to HighestClassID, so a negative highest ID still gives one
		// series.
		int classes = Math.max(data.header.T.TC.HighestClassID, 0) + 1;
		NumericReportData result = new NumericReportData(getKey(), fileName.getStationID(), AxisFactory.createSpeedAxis(), WKAxisFieldEnum.count,
				new NumericReportHelper.SeriesData_ClassCombinedChannels(data.header));
		// A class outside 0 to classes - 1 yields null instead of a series index; for example,
		// class 13 when HighestClassID is 12.
		count(result, vehicles(data), v -> v.getTCValue() >= 0 && v.getTCValue() < classes ? v.getTCValue() : null, v -> v.getSpeedKph());
		return result;
	}
}
