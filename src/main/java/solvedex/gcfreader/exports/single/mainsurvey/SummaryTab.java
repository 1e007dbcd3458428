/*
 * Fills the traffic summary sheet in two phases: doCompute gathers every statistic into fields,
 * then doRender writes them to fixed cells. Speed statistics arrive through accept, which the data
 * set calls for records passing the QC speed-and-class filter; each record goes to the all-days
 * report and to either the weekday or the weekend report. Class counts come from a day-of-week
 * class report summed into three arrays, direction counts from channel_motorized_dow, and peak
 * hour values from ComputePeakHourFactor. doCompute must run before doRender, which skips the
 * class, direction and peak sections while their fields are still null.
 */
package solvedex.gcfreader.exports.single.mainsurvey;

import solvedex.domod.WorkDay;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.numeric.channel_motorized_dow;
import solvedex.formats.reports.numeric.dow_count_vclass;
import solvedex.gcfreader.extensions.metrocount.MCSpeedStatisticsReport;
import solvedex.traffic.formats.PeakHourDayData;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.operators.ComputePeakHourFactor;

import java.util.function.Consumer;

/**
 * The summary tab of the main survey report.
 *
 */
public class SummaryTab extends MainSurvey_Excel_Export_Tab implements Consumer<VehicleRec> {

    public SummaryTab() {
        super("Traffic Summary", 1);
    }

    // captures speeds from consumer.
    final MCSpeedStatisticsReport all_speed = new MCSpeedStatisticsReport();
    /**
     * These two receive only the records that accept routes by the workday test, so between them
     * they hold exactly the records all_speed sees.
     */
    final MCSpeedStatisticsReport weekdays_speed = new MCSpeedStatisticsReport();
    final MCSpeedStatisticsReport weekends_speed = new MCSpeedStatisticsReport();

    // from histogram of vehicle_classification by day of the week (of state)
    int[] all_vclass;
    /**
     * Indexed like all_vclass by the class report's X interval, but summing only series the report
     * marks as weekdays; weekends_vclass takes the other series, so for each interval weekday plus
     * weekend equals all.
     */
    int[] weekdays_vclass;
    int[] weekends_vclass;

    // counts per direction and day of week
    channel_motorized_dow.channel_motorized_dow_result channel_count_dow;

    /**
     * Replaced on each doCompute and run over the whole data set with no filter passed; doRender
     * skips the peak rows while this or its result is null.
     */
    ComputePeakHourFactor pk;

    @Override
    public void accept(VehicleRec rec) {

        all_speed.accept(rec);

        // The workday rule comes from WorkDay.WesternWorld, and it decides the split for the
        // weekday and weekend columns of the summary.
        boolean isWeekday = WorkDay.WesternWorld.isWorkday(rec.getTime());

        if (isWeekday) {
            weekdays_speed.accept(rec);
        } else {
            weekends_speed.accept(rec);

        }
    }

    @Override
    protected NumericReportData doCompute(int reportID, RawTrafficDataPlusFilename dataPlusFile, MainSurvey_CommonContext context) throws Exception {

        // Each report gets its own copy of the file header, and all three bins take the speed
        // limit from all_speed's copy, which holds the same header values; this set-up precedes
        // observations so every report is configured before the first record reaches accept.
        all_speed.header.copyFrom(dataPlusFile.header());
        all_speed.bins.setSpeedLimit(all_speed.header.speedKph);
        weekdays_speed.header.copyFrom(dataPlusFile.header());
        weekdays_speed.bins.setSpeedLimit(all_speed.header.speedKph);
        weekends_speed.header.copyFrom(dataPlusFile.header());
        weekends_speed.bins.setSpeedLimit(all_speed.header.speedKph);

        // The speed filters are set up from the options' speed-and-class filter, while the records
        // fed in below are chosen by the QC treatment's speed-and-class filter.
        all_speed.filter.init(context.options.getSpeedAndClass(), dataPlusFile.header(), 0L);
        weekdays_speed.filter.init(context.options.getSpeedAndClass(), dataPlusFile.header(), 0L);
        weekends_speed.filter.init(context.options.getSpeedAndClass(), dataPlusFile.header(), 0L);

        // Pushes each record passing the QC filter into accept, filling the three speed reports.
        dataPlusFile.data.observations(context.getQCTreatment().getSpeedAndClass(), this);

        pk = new ComputePeakHourFactor();
        pk.operate(dataPlusFile.data);

        // setup and compute the class by day of week report
        dow_count_vclass dc = new dow_count_vclass();
        
        dc.filter = context.getQCTreatment().getSpeedAndClass();
        FragmentComputationOptions dcoptions = dc.createComputationOptions();

        // The report only runs when doInit succeeds; otherwise the three class arrays keep their
        // earlier values, null on a first run, and doRender leaves the class rows empty.
        dc.setDayOrderSundayAt(false);

        if (dc.doInit(dataPlusFile.fileName, dataPlusFile.data, dcoptions)) {
            NumericReportData dc_result = dc.doCreate(dataPlusFile.fileName, dataPlusFile.data);

            all_vclass = new int[dc_result.X.numberOfIntervals()];
            weekdays_vclass = new int[dc_result.X.numberOfIntervals()];
            weekends_vclass = new int[dc_result.X.numberOfIntervals()];

            // For each X interval the counts of every series are added up; for example, 10
            // vehicles in a weekday series and 4 in a weekend series at interval 3 give
            // all_vclass[3] = 14, weekdays_vclass[3] = 10, weekends_vclass[3] = 4.
            for (int xIntervalID = 0; xIntervalID < dc_result.X.numberOfIntervals(); xIntervalID++) {

                for (int seriesID = 0; seriesID < dc_result.numberOfSeries(); seriesID++) {
                    Number count = dc_result.getSeries(seriesID).getValue(xIntervalID);

                    // Series with no value at this interval add nothing rather than failing on
                    // null.
                    if (count != null) {
                        all_vclass[xIntervalID] += count.intValue();

                        if (dc.isSeriesIDAWeekday(seriesID)) {
                            weekdays_vclass[xIntervalID] += count.intValue();
                        } else {
                            weekends_vclass[xIntervalID] += count.intValue();
                        }

                    }

                }

            }

        }

        // It may be imprortant to use their QC filter here and not the presence of a different 'filter'
        channel_count_dow = channel_motorized_dow.compute(dataPlusFile.fileName, dataPlusFile.data, context.getQCTreatment().getVehCount());

        // Nothing is returned as report data; all results stay in this tab's fields for doRender.
        return null;
    }

    @Override
    public void doRender(MainSurvey_CommonContext context) throws Exception {

        // Rows 12 to 16 hold mean, median, 85th percentile, fraction over the limit and fraction
        // more than 25 kph over it, each with column 1 for all days, 2 for weekdays and 3 for
        // weekends.
        setCellValue(12, 1, all_speed.summary.Mean());
        setCellValue(12, 2, weekdays_speed.summary.Mean());
        setCellValue(12, 3, weekends_speed.summary.Mean());

        setCellValue(13, 1, all_speed.bins.Median());
        setCellValue(13, 2, weekdays_speed.bins.Median());
        setCellValue(13, 3, weekends_speed.bins.Median());

        setCellValue(14, 1, all_speed.bins.Pct85());
        setCellValue(14, 2, weekdays_speed.bins.Pct85());
        setCellValue(14, 3, weekends_speed.bins.Pct85());

        setCellValue(15, 1, all_speed.bins.countsInKph.overLimitsKph.getFractionOverLimit());
        setCellValue(15, 2, weekdays_speed.bins.countsInKph.overLimitsKph.getFractionOverLimit());
        setCellValue(15, 3, weekends_speed.bins.countsInKph.overLimitsKph.getFractionOverLimit());

        setCellValue(16, 1, all_speed.bins.countsInKph.getFractionOverLimitKph(25));
        setCellValue(16, 2, weekdays_speed.bins.countsInKph.getFractionOverLimitKph(25));
        setCellValue(16, 3, weekends_speed.bins.countsInKph.getFractionOverLimitKph(25));

        // Class codes 1 to 12 go to rows 20 to 31 (class 1 lands on row 20), so interval 0 is
        // never written and the report must have at least 13 intervals; column 2 is left
        // untouched.
        if (all_vclass != null) {
            for (int vc = 1; vc <= 12; vc++) {
                setCellValue(19 + vc, 1, all_vclass[vc]);
                setCellValue(19 + vc, 3, weekdays_vclass[vc]);
                setCellValue(19 + vc, 4, weekends_vclass[vc]);
            }
        }

        if (channel_count_dow != null) {

            // Row 35 takes the direction flagged true and row 36 the other; columns 1 to 6 take
            // day indices 1 to 6 and column 7 takes day index 0.
            setCellValue(35, 1, channel_count_dow.getAvgDayForDirection(true, 1).getTotal());
            setCellValue(36, 1, channel_count_dow.getAvgDayForDirection(false, 1).getTotal());

            setCellValue(35, 2, channel_count_dow.getAvgDayForDirection(true, 2).getTotal());
            setCellValue(36, 2, channel_count_dow.getAvgDayForDirection(false, 2).getTotal());
            
            setCellValue(35, 3, channel_count_dow.getAvgDayForDirection(true, 3).getTotal());
            setCellValue(36, 3, channel_count_dow.getAvgDayForDirection(false, 3).getTotal());
            
            setCellValue(35, 4, channel_count_dow.getAvgDayForDirection(true, 4).getTotal());
            setCellValue(36, 4, channel_count_dow.getAvgDayForDirection(false, 4).getTotal());
            
            setCellValue(35, 5, channel_count_dow.getAvgDayForDirection(true, 5).getTotal());
            setCellValue(36, 5, channel_count_dow.getAvgDayForDirection(false, 5).getTotal());
            
            setCellValue(35, 6, channel_count_dow.getAvgDayForDirection(true, 6).getTotal());
            setCellValue(36, 6, channel_count_dow.getAvgDayForDirection(false, 6).getTotal());
            
            setCellValue(35, 7, channel_count_dow.getAvgDayForDirection(true, 0).getTotal());
            setCellValue(36, 7, channel_count_dow.getAvgDayForDirection(false, 0).getTotal());


            channel_motorized_dow.TotalForDirectionResult weekday_NorE = channel_count_dow.getTotalForDirection(true, true);
            channel_motorized_dow.TotalForDirectionResult weekend_NorE = channel_count_dow.getTotalForDirection(true, false);

            channel_motorized_dow.TotalForDirectionResult weekday_SorW = channel_count_dow.getTotalForDirection(false, true);
            channel_motorized_dow.TotalForDirectionResult weekend_SorW = channel_count_dow.getTotalForDirection(false, false);

            // Rows 6 and 7 give total counts per direction, with column 2 for weekdays and column
            // 3 for weekends.
            setCellValue(6, 2, weekday_NorE.count);
            setCellValue(6, 3, weekend_NorE.count);

            setCellValue(7, 2, weekday_SorW.count);
            setCellValue(7, 3, weekend_SorW.count);

            // Survey length in days comes from the hours of the true-flagged direction only, for
            // example 120 hours gives 5.
            setCellValue(8, 2, weekday_NorE.hours / 24);
            setCellValue(8, 3, weekend_NorE.hours / 24);

        }

        if (pk != null && pk.result != null) {

            // Rows 38 and 39 hold the AM and PM peaks for N_E, rows 40 and 41 the same for S_W;
            // columns 1 to 6 take day-of-week values 2 to 7 and column 7 takes value 1.
            setCellValue(38, 1, get(pk.result.N_E.getForDayOfWeek(2, PeakHourDayData.PeakTimePeriod.AM)));
            setCellValue(38, 2, get(pk.result.N_E.getForDayOfWeek(3, PeakHourDayData.PeakTimePeriod.AM)));
            setCellValue(38, 3, get(pk.result.N_E.getForDayOfWeek(4, PeakHourDayData.PeakTimePeriod.AM)));
            setCellValue(38, 4, get(pk.result.N_E.getForDayOfWeek(5, PeakHourDayData.PeakTimePeriod.AM)));
            setCellValue(38, 5, get(pk.result.N_E.getForDayOfWeek(6, PeakHourDayData.PeakTimePeriod.AM)));
            setCellValue(38, 6, get(pk.result.N_E.getForDayOfWeek(7, PeakHourDayData.PeakTimePeriod.AM)));
            setCellValue(38, 7, get(pk.result.N_E.getForDayOfWeek(1, PeakHourDayData.PeakTimePeriod.AM)));

            setCellValue(39, 1, get(pk.result.N_E.getForDayOfWeek(2, PeakHourDayData.PeakTimePeriod.PM)));
            setCellValue(39, 2, get(pk.result.N_E.getForDayOfWeek(3, PeakHourDayData.PeakTimePeriod.PM)));
            setCellValue(39, 3, get(pk.result.N_E.getForDayOfWeek(4, PeakHourDayData.PeakTimePeriod.PM)));
            setCellValue(39, 4, get(pk.result.N_E.getForDayOfWeek(5, PeakHourDayData.PeakTimePeriod.PM)));
            setCellValue(39, 5, get(pk.result.N_E.getForDayOfWeek(6, PeakHourDayData.PeakTimePeriod.PM)));
            setCellValue(39, 6, get(pk.result.N_E.getForDayOfWeek(7, PeakHourDayData.PeakTimePeriod.PM)));
            setCellValue(39, 7, get(pk.result.N_E.getForDayOfWeek(1, PeakHourDayData.PeakTimePeriod.PM)));

            setCellValue(40, 1, get(pk.result.S_W.getForDayOfWeek(2, PeakHourDayData.PeakTimePeriod.AM)));
            setCellValue(40, 2, get(pk.result.S_W.getForDayOfWeek(3, PeakHourDayData.PeakTimePeriod.AM)));
            setCellValue(40, 3, get(pk.result.S_W.getForDayOfWeek(4, PeakHourDayData.PeakTimePeriod.AM)));
            setCellValue(40, 4, get(pk.result.S_W.getForDayOfWeek(5, PeakHourDayData.PeakTimePeriod.AM)));
            setCellValue(40, 5, get(pk.result.S_W.getForDayOfWeek(6, PeakHourDayData.PeakTimePeriod.AM)));
            setCellValue(40, 6, get(pk.result.S_W.getForDayOfWeek(7, PeakHourDayData.PeakTimePeriod.AM)));
            setCellValue(40, 7, get(pk.result.S_W.getForDayOfWeek(1, PeakHourDayData.PeakTimePeriod.AM)));

            setCellValue(41, 1, get(pk.result.S_W.getForDayOfWeek(2, PeakHourDayData.PeakTimePeriod.PM)));
            setCellValue(41, 2, get(pk.result.S_W.getForDayOfWeek(3, PeakHourDayData.PeakTimePeriod.PM)));
            setCellValue(41, 3, get(pk.result.S_W.getForDayOfWeek(4, PeakHourDayData.PeakTimePeriod.PM)));
            setCellValue(41, 4, get(pk.result.S_W.getForDayOfWeek(5, PeakHourDayData.PeakTimePeriod.PM)));
            setCellValue(41, 5, get(pk.result.S_W.getForDayOfWeek(6, PeakHourDayData.PeakTimePeriod.PM)));
            setCellValue(41, 6, get(pk.result.S_W.getForDayOfWeek(7, PeakHourDayData.PeakTimePeriod.PM)));
            setCellValue(41, 7, get(pk.result.S_W.getForDayOfWeek(1, PeakHourDayData.PeakTimePeriod.PM)));

        }

    }

    /**
     * Returns null for a day without peak data instead of dereferencing it, so those cells get a
     * null value.
     */
    private Double get(PeakHourDayData.PeakHourData data) {
        return data != null ? data.value : null;
    }

}
