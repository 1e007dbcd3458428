/*
 * Averages the gross mass of class 1 vehicles by temperature, with one series per channel. It
 * reuses the class test and the mass and wheelbase check of channel_avg2axlemass_date.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisNumericData;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericReportData;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;

/**
 * Average gross mass of short two-axle vehicles (Austroads class 1) by surface temperature, or air
 * temperature where the surface is not measured, in 1 C bins from -20 to 70 C; one series per
 * channel.
 */
public class channel_avg2axlemass_temperature extends AbstractPVRReport {

	/**
	 * Uses the vehicle's surface reading when it has one and falls back to the air reading; the
	 * result is null when neither is recorded.
	 */
	static Number temperature(VehicleRec v) {
		Number surface = VehicleFieldsEnum.tempsurf.getNumber(v);
		return surface != null ? surface : VehicleFieldsEnum.tempair.getNumber(v);
	}

	@Override
	public boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data, FragmentComputationOptions computationOptions) {
		// Also requires at least one of the two temperature fields in the header, so that
		// temperature has a reading to find.
		return channel_avg2axlemass_date.canUse(data)
				&& (data.header.VV.contains(VehicleFieldsEnum.tempsurf) || data.header.VV.contains(VehicleFieldsEnum.tempair));
	}

	@Override
	public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception {
		NumericReportHelper.SeriesComputerByChannel series = new NumericReportHelper.SeriesComputerByChannel();
		series.init(data.header);
		// With the arguments read as start, bin count and bin width, 90 one-degree bins from -20
		// end at 70 C, as the class comment says.
		AxisNumericData x = new AxisNumericData(WKAxisFieldEnum.temperature.title + " (C)", -20, 90, 1, WKAxisFieldEnum.temperature.scale);
		NumericReportData result = new NumericReportData(getKey(), fileName.getStationID(), x, WKAxisFieldEnum.mass, series);
		channel_avg2axlemass_date.AustroadsClass1 class1 = new channel_avg2axlemass_date.AustroadsClass1();
		// Vehicles that are not class 1 get a null series ID. The false flag asks for mass
		// averages rather than counts.
		average(result, vehicles(data), v -> class1.test(v) ? series.getSeriesID(v.channelID) : null, channel_avg2axlemass_temperature::temperature,
				VehicleFieldsEnum.mass::getNumber, false);
		return result;
	}
}
