package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisNumericData;
import solvedex.formats.reports.AxisTimeData;
import solvedex.formats.reports.DimensionScale;
import solvedex.formats.reports.NumericReportDataTXTDecoder;
import solvedex.formats.units.EnumSpeedUnit;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataHeader;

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

	/** One nominal interval per label. */
	public static AxisNumericData createNominalAxis(String title, String[] labels) {
		AxisNumericData result = new AxisNumericData(title, 0, labels.length, 1, DimensionScale.Nominal);
		result.setLabeling(new NumericReportDataTXTDecoder.IndividualLabelSystem(labels));
		return result;
	}

	public static final String[] MONTH_LABELS = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };

	/** 12 intervals, January first. */
	public static AxisNumericData createMonthAxis() {
		AxisNumericData result = new AxisNumericData(WKAxisFieldEnum.month.title, 0, 12, 1, WKAxisFieldEnum.month.scale);
		result.setLabeling(new NumericReportDataTXTDecoder.IndividualLabelSystem(MONTH_LABELS));
		return result;
	}

	/** Equal-width speed bins from 0, in the unit given; vehicle speeds are placed with toSpeedValue. */
	public static AxisNumericData createSpeedAxis(EnumSpeedUnit unit, double binWidth, int numberOfBins) {
		return new AxisNumericData(WKAxisFieldEnum.speed.title + " (" + unit.label + ")", 0, numberOfBins, binWidth, WKAxisFieldEnum.speed.scale);
	}

	/** 5 km/h bins from 0 to 200 km/h. */
	public static AxisNumericData createSpeedAxis() {
		return createSpeedAxis(EnumSpeedUnit.kph, 5, 40);
	}

	/** One interval per class, 0 to the highest class of the header's classification. */
	public static AxisNumericData createVClassAxis(RawTrafficDataHeader header) {
		return new AxisNumericData(WKAxisFieldEnum.vclass.title, 0, Math.max(header.T.TC.HighestClassID, 0) + 1, 1, WKAxisFieldEnum.vclass.scale);
	}

	/** One interval per whole day of the data. */
	public static AxisTimeData createDateAxis(RawTrafficData data) {
		return TimeStampedAxisInformation.createDailyAxis(data);
	}
}
