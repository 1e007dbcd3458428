package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisTimeData;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericReportData;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.TallyCountField;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.VehicleTallyRec;

/**
 * A time series of one tally field (TF) over the tally periods of a file; the channels are summed
 * into one series unless createSeries gives a series layout.
 */
public abstract class SingleTFReport extends AbstractPVRReport {

	public abstract TallyCountField getTalliedProperty();

	/** True when the values are whole numbers. */
	public boolean isInteger() {
		return false;
	}

	/** Only files whose tally duration matches give the report. */
	protected boolean matchesTD(TallyDurationEnum TD) {
		return true;
	}

	/** The series by channel; null sums all channels into one series. */
	protected NumericReportHelper.ListSeriesData createSeries() {
		return null;
	}

	protected boolean canUse(RawTrafficDataHeader header) {
		return header.T.TF.contains(getTalliedProperty());
	}

	/** The value of a tally, null when it has none. */
	protected Number getValue(RawTrafficDataHeader header, VehicleTallyRec tally) {
		return getTalliedProperty().get(tally, null);
	}

	@Override
	public boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data, FragmentComputationOptions computationOptions) {
		return getTalliedProperty() != null && data.header.T.isRecording() && matchesTD(data.header.T.TD)
				&& data.numberOfTallies() > 0 && canUse(data.header);
	}

	@Override
	public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception {
		TallyDurationEnum TD = data.header.T.TD;
		long start = Long.MAX_VALUE, end = Long.MIN_VALUE;
		for (VehicleTallyRec t : data.tallies()) {
			start = Math.min(start, t.getTime());
			end = Math.max(end, t.getTimeActualEnd());
		}
		AxisTimeData x = TimeStampedAxisInformation.createAxis(start, end, TD);
		NumericReportHelper.ListSeriesData series = createSeries();
		NumericReportData result;
		if (series == null) {
			result = new NumericReportData(getKey(), fileName.getStationID(), x, getTalliedProperty().getId(), getTalliedProperty().getDescription());
		} else {
			series.init(data.header);
			result = new NumericReportData(getKey(), fileName.getStationID(), x, WKAxisFieldEnum.count, series);
			result.Y.title = getTalliedProperty().getDescription();
		}
		for (VehicleTallyRec t : data.tallies()) {
			Number v = getValue(data.header, t);
			Integer xi = x.getIndexOfTime(t.getTime());
			Integer s = series == null ? Integer.valueOf(0) : series.getSeriesID(t.channelID);
			if (v != null && xi != null && s != null)
				result.addValue(s, xi, v.doubleValue());
		}
		return result;
	}
}
