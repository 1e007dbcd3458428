package solvedex.formats.reports.numeric;

import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericReportData;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.VehicleFieldsEnum;

/**
 * Vehicles by class, one series per day of the week, Sunday first unless set otherwise.
 */
public class dow_count_vclass extends AbstractPVRReport {
	private boolean sundayFirst = true;

	/** True puts Sunday first, false puts it last after Monday to Saturday. */
	public void setDayOrderSundayAt(boolean first) {
		this.sundayFirst = first;
	}

	/** The series of a day of week (Sunday 0). */
	public int getSeriesID(int dowSunEq0) {
		return sundayFirst ? dowSunEq0 : (dowSunEq0 + 6) % 7;
	}

	public boolean isSeriesIDAWeekday(int seriesID) {
		int dow = sundayFirst ? seriesID : (seriesID + 1) % 7;
		return dow >= 1 && dow <= 5;
	}

	@Override
	public boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data, FragmentComputationOptions computationOptions) {
		return data.header.VV.contains(VehicleFieldsEnum.vclass) && data.numberOfObservations() > 0;
	}

	@Override
	public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception {
		String[] ids = new String[7], titles = new String[7];
		for (int d = 0; d < 7; d++) {
			titles[getSeriesID(d)] = AxisFactory.DOW_LABELS[d];
			ids[getSeriesID(d)] = AxisFactory.DOW_LABELS[d].toLowerCase();
		}
		NumericReportData result = new NumericReportData(getKey(), fileName.getStationID(), AxisFactory.createVClassAxis(data.header), WKAxisFieldEnum.count,
				new NumericReportHelper.SimpleSeriesData(WKAxisFieldEnum.dow.title, ids, titles));
		count(result, vehicles(data), v -> getSeriesID(RawFmtUtils.getDOW(v.getTime()) - 1), v -> v.getTCValue());
		return result;
	}
}
