/*
 * Averages the gross mass of class 1 vehicles for each day, with one series per channel. The class
 * test and the canUse check are also used by the temperature report in this package.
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
 * Daily average gross mass of short two-axle vehicles (Austroads class 1), one series per channel.
 */
public class channel_avg2axlemass_date extends AbstractPVRReport {

	/** Austroads class 1: a short vehicle of two axles, the spacing at most 3.2 m. */
	public static class AustroadsClass1 implements Predicate<VehicleRec> {
		@Override
		public boolean test(VehicleRec v) {
			if (v.naxles() != 2)
				return false;
			Number wbase = VehicleFieldsEnum.wbase.getNumber(v);
			// A spacing that is missing, zero or negative fails the test. For example, 2.7 m
			// passes, while 3.5 m or an absent value does not.
			return wbase != null && wbase.doubleValue() > 0 && wbase.doubleValue() <= 3.2;
		}
	}

	/**
	 * Requires that both mass and wheelbase can be computed from the header and that the file has
	 * vehicles.
	 */
	static boolean canUse(RawTrafficData data) {
		return VehicleFieldsEnum.mass.canCompute(data.header) && VehicleFieldsEnum.wbase.canCompute(data.header) && data.numberOfObservations() > 0;
	}

	@Override
	public boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data, FragmentComputationOptions computationOptions) {
		return canUse(data);
	}

	@Override
	public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception {
		NumericReportHelper.SeriesComputerByChannel series = new NumericReportHelper.SeriesComputerByChannel();
		series.init(data.header);
		NumericReportData result = new NumericReportData(getKey(), fileName.getStationID(), AxisFactory.createDateAxis(data), WKAxisFieldEnum.mass, series);
		AustroadsClass1 class1 = new AustroadsClass1();
		// Vehicles that fail the class test get a null series ID instead of their channel's
		// series. The false flag asks for averages of mass, since channel_steermass_date passes
		// true only when counting.
		average(result, vehicles(data), v -> class1.test(v) ? series.getSeriesID(v.channelID) : null, v -> v.getTime(), VehicleFieldsEnum.mass::getNumber, false);
		return result;
	}
}
