package solvedex.formats.reports.numeric;

import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericReportData;
import solvedex.traffic.formats.AxleFieldsEnum;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.VehicleRec;

import java.util.function.Function;

/**
 * Daily average steer axle mass (or the number of vehicles, as yaxisValue says) of the vehicles
 * the mass function accepts, one series per channel.
 */
public class channel_steermass_date extends AbstractPVRReport {
	/** The steer axle mass in kg of a vehicle, or null for vehicles not used. */
	private final Function<VehicleRec, Double> steerMass;
	public YAxisIsWhatEnum yaxisValue = YAxisIsWhatEnum.average;

	public channel_steermass_date(Function<VehicleRec, Double> steerMass) {
		this.steerMass = steerMass;
	}

	@Override
	public boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data, FragmentComputationOptions computationOptions) {
		return data.header.VA.contains(AxleFieldsEnum.amass) && data.numberOfObservations() > 0;
	}

	@Override
	public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception {
		NumericReportHelper.SeriesComputerByChannel series = new NumericReportHelper.SeriesComputerByChannel();
		series.init(data.header);
		NumericReportData result = new NumericReportData(getKey(), fileName.getStationID(), AxisFactory.createDateAxis(data),
				yaxisValue == YAxisIsWhatEnum.count ? WKAxisFieldEnum.count : WKAxisFieldEnum.steermass, series);
		average(result, vehicles(data), v -> series.getSeriesID(v.channelID), v -> v.getTime(), steerMass, yaxisValue == YAxisIsWhatEnum.count);
		return result;
	}
}
