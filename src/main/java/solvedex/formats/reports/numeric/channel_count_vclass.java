/*
 * Counts vehicles by class for each channel. It uses the vehicle records when they carry a class,
 * and otherwise the per-class counts of the tallies. doInit accepts a file when either of these
 * sources is usable.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericReportData;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleTallyRec;

/**
 * Vehicles by class, one series per channel (keyed "sc_" and the channel ID); the X value is the
 * class. Counted from the vehicles, else from the class counts of the tallies.
 */
public class channel_count_vclass extends AbstractPVRReport {

	@Override
	public boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data, FragmentComputationOptions computationOptions) {
		return (data.header.VV.contains(VehicleFieldsEnum.vclass) && data.numberOfObservations() > 0)
				|| (data.header.T.TC.isRecording() && data.numberOfTallies() > 0);
	}

	@Override
	public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception {
		NumericReportHelper.SeriesComputerByChannel series = new NumericReportHelper.SeriesComputerByChannel();
		series.init(data.header);
		NumericReportData result = new NumericReportData(getKey(), fileName.getStationID(), AxisFactory.createVClassAxis(data.header), WKAxisFieldEnum.count, series);
		// This is the same test as the first half of doInit, so the vehicle records are used
		// whenever both sources exist.
		if (data.header.VV.contains(VehicleFieldsEnum.vclass) && data.numberOfObservations() > 0) {
			count(result, vehicles(data), v -> series.getSeriesID(v.channelID), v -> v.getTCValue());
		} else {
			for (VehicleTallyRec t : data.tallies()) {
				Integer s = series.getSeriesID(t.channelID);
				// The loop condition skips any tally whose channel has no series. Each class index
				// vc becomes the X value, and its count is added to the channel's series.
				for (int vc = 0; s != null && vc < t.countsVehType.length; vc++)
					result.addValue(s, vc, t.countsVehType.getDouble(vc));
			}
		}
		return result;
	}
}
