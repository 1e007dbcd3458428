package solvedex.formats.reports.numeric;

/**
 * Motorized vehicles in each tally period, one series per direction of travel.
 */
public class dirto_motorized_time extends motorized_time {
	@Override
	protected NumericReportHelper.ListSeriesData createSeries() {
		return new NumericReportHelper.SeriesComputerByDirection();
	}
}
