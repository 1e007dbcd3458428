/*
 * Counts vehicles by speed for each channel, in km/h or mph bins. doInit chooses the unit from the
 * speedbin option and stores it in a field that doCreate reads, so doInit must run first.
 * createFromVV skips doInit and takes the unit from its argument instead. Both paths end in
 * create, which builds the axis and converts each speed from km/h.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.units.EnumSpeedUnit;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.WKClassificationSystemName;

import java.util.function.Predicate;

/**
 * Vehicles by speed, one series per channel, in 5 km/h bins up to 200 km/h, or 5 mph bins up to
 * 125 mph when the option speedbin names the 5 mph classification.
 */
public class channel_count_speed extends AbstractPVRReport {
	public static final String SPEEDBIN = "speedbin";
	private EnumSpeedUnit unit = EnumSpeedUnit.kph;

	@Override
	public FragmentComputationOptions createComputationOptions() {
		FragmentComputationOptions result = super.createComputationOptions();
		// The default option names the 5 km/h classification, so a report run with default options
		// uses km/h.
		result.setFragmentProperty(SPEEDBIN, WKClassificationSystemName._5kph.getName());
		return result;
	}

	@Override
	public boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data, FragmentComputationOptions computationOptions) {
		String bins = computationOptions == null ? null : computationOptions.getFragmentProperty(SPEEDBIN).asString(null);
		// An option value that contains "mph" in any letter case selects mph. A missing option or
		// any other value selects km/h.
		unit = bins != null && bins.toLowerCase().contains("mph") ? EnumSpeedUnit.mph : EnumSpeedUnit.kph;
		return data.header.VV.contains(VehicleFieldsEnum.speed) && data.numberOfObservations() > 0;
	}

	@Override
	public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception {
		return create(getKey(), fileName, data, vehicles(data), unit);
	}

	/**
	 * The report from the vehicles passing the filter (all when null), binned by the 5 km/h or 5
	 * mph speed classification.
	 */
	public static NumericReportData createFromVV(RawTrafficDataFilename fileName, RawTrafficData data, Predicate<VehicleRec> filter, WKClassificationSystemName speedBins) {
		channel_count_speed r = new channel_count_speed();
		r.filter = filter;
		// Only _5mph selects mph; null or any other classification gives km/h. The filter is set
		// on the new instance before vehicles is called on it.
		return create(r.getKey(), fileName, data, r.vehicles(data), speedBins == WKClassificationSystemName._5mph ? EnumSpeedUnit.mph : EnumSpeedUnit.kph);
	}

	private static NumericReportData create(String key, RawTrafficDataFilename fileName, RawTrafficData data, Iterable<VehicleRec> vehicles, EnumSpeedUnit unit) {
		NumericReportHelper.SeriesComputerByChannel series = new NumericReportHelper.SeriesComputerByChannel();
		series.init(data.header);
		NumericReportData result = new NumericReportData(key, fileName.getStationID(),
				AxisFactory.createSpeedAxis(unit, 5, unit == EnumSpeedUnit.mph ? 25 : 40), WKAxisFieldEnum.count, series);
		count(result, vehicles, v -> series.getSeriesID(v.channelID), v -> unit.toNative(v.getSpeedKph()));
		return result;
	}
}
