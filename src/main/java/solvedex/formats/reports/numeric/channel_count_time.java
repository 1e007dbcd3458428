/*
 * Counts records in each tally period, with one series per channel and the period taken from the
 * td option. doInit stores the period in a field that createComputationOptions and doCreate both
 * read, so an instance must be initialised before it creates a report. Subclasses supply their own
 * default period.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisTimeData;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericReportData;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.TallyDurationEnum;

/**
 * Records (vehicles or detections) per hour, one series per channel; the option td sets another
 * period, such as m15.
 */
public class channel_count_time extends AbstractPVRReport {
	public static final String TD = "td";
	private final TallyDurationEnum defaultTD;
	private TallyDurationEnum td;

	public channel_count_time() {
		this(TallyDurationEnum.hr);
	}

	protected channel_count_time(TallyDurationEnum defaultTD) {
		// td starts at the default so that createComputationOptions can report it before any
		// doInit has run.
		this.defaultTD = this.td = defaultTD;
	}

	@Override
	public FragmentComputationOptions createComputationOptions() {
		FragmentComputationOptions result = super.createComputationOptions();
		result.setFragmentProperty(TD, td.name());
		return result;
	}

	@Override
	public boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data, FragmentComputationOptions computationOptions) {
		String v = computationOptions == null ? null : computationOptions.getFragmentProperty(TD).asString(null);
		// A missing option falls back to the default, which is hr here and day in
		// channel_count_date. A value that is present goes through TallyDurationEnum.fromString.
		td = v == null ? defaultTD : TallyDurationEnum.fromString(v);
		return data.numberOfObservations() > 0;
	}

	@Override
	public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception {
		NumericReportHelper.SeriesComputerByChannel series = new NumericReportHelper.SeriesComputerByChannel();
		series.init(data.header);
		AxisTimeData x = TimeStampedAxisInformation.createAxis(data, td);
		NumericReportData result = new NumericReportData(getKey(), fileName.getStationID(), x, WKAxisFieldEnum.count, series);
		count(result, vehicles(data), v -> series.getSeriesID(v.channelID), v -> v.getTime());
		return result;
	}
}
