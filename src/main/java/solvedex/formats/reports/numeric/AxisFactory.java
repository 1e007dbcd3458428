package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisNumericData;
import solvedex.formats.reports.NumericReportDataTXTDecoder;

/**
 * The fixed X axes shared by several reports.
 */
public class AxisFactory {
	public static final String[] DOW_LABELS = { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };

	/** 24 intervals, hour 0 to 23. */
	public static AxisNumericData createHODAxis() {
		return new AxisNumericData(WKAxisFieldEnum.hod.title, 0, 24, 1, WKAxisFieldEnum.hod.scale);
	}

	/** 7 intervals, Sunday first, as Calendar.DAY_OF_WEEK - 1. */
	public static AxisNumericData createDOWAxis() {
		AxisNumericData result = new AxisNumericData(WKAxisFieldEnum.dow.title, 0, 7, 1, WKAxisFieldEnum.dow.scale);
		result.setLabeling(new NumericReportDataTXTDecoder.IndividualLabelSystem(DOW_LABELS));
		return result;
	}

	/** Equal-width speed bins in km/h from 0. */
	public static AxisNumericData createSpeedAxis(double binWidth, int numberOfBins) {
		return new AxisNumericData(WKAxisFieldEnum.speed.title, 0, numberOfBins, binWidth, WKAxisFieldEnum.speed.scale);
	}
}
