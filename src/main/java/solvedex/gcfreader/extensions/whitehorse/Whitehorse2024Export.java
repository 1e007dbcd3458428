/*
 * Builds a one-row CSV summary of a traffic survey: volumes, AM and PM peaks, speeds,
 * heavy-vehicle share and the share of each vehicle class, for workdays and for all days. The
 * caller first passes a pipe-separated parameter string to init, which fills the options object,
 * and may then call setFilters. export feeds every observation that passes the vehicle filter into
 * a MicroStatReport chained with a WHTrafficReportRec, computes the report, and writes a header
 * line and one value line. The statistic names registered in addMicrostats are the keys the value
 * writer reads back, so the two lists must stay in step.
 */
package solvedex.gcfreader.extensions.whitehorse;

import com.wellalin.traffic.common.HumanActivityClock;
import com.wellalin.traffic.common.HumanActivityClock_WesternWorld;
import com.wellalin.traffic.thirdparty.taps.TAPSExcelPrinter;
import com.vaultagemedia.apputils.Nullifier;

import solvedex.domod.SolveDexProject;
import solvedex.domod.PeakPeriodEnum;
import solvedex.domod.TimeCodes;
import solvedex.gcf.export.SolveDexExportFactory;
import solvedex.gcf.export.SolveDexExportInfo;
import solvedex.gcfreader.exports.VehicleFilterFactory;
import solvedex.gcfreader.exports.single.mainsurvey.MainSurvey_CommonContext;
import solvedex.gcfreader.extensions.wellalin.ClientIdentifiers;
import solvedex.gcfreader.reports.microstats.COUNT;
import solvedex.gcfreader.reports.microstats.MicroStatDayFilter;
import solvedex.gcfreader.reports.microstats.MicroStatFactory;
import solvedex.gcfreader.reports.microstats.MicroStatReport;
import solvedex.gcfreader.reports.microstats.PEAKHOUR;
import solvedex.gcfreader.reports.microstats.SPEED;
import solvedex.gcfreader.reports.microstats.TRUCKS;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.PeakHourDayData;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.Timeframe;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;
import solvedex.traffic.formats.operators.DelimitedLineBuilder;

import java.io.File;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * One exporter instance holds the parsed options and the filters from setFilters, so every export
 * it runs uses the same settings until init or setFilters is called again.
 */
public class Whitehorse2024Export implements SolveDexExportFactory.SolveDexExportSingle {

    protected final Whitehorse2024ExportOptions options = new Whitehorse2024ExportOptions();
    private Predicate<VehicleRec> vehicleFilter;
    private Predicate<VehicleTallyRec> tallyFilter;

    @Override
    public SolveDexExportInfo getInfo() {
        SolveDexExportInfo result = new SolveDexExportInfo();
        result.description = "City of Whitehorse Survey";
        result.ext = "csv";

        // The order of these names is the order setFromInlineParams reads the pipe-separated
        // pieces, so changing one means changing the other.
        result.initParamMeaning = "template|includePartialDays|minSpeedKph|maxSpeedKph|SPEED_BIN|MIN_HEADWAY_MSECS|ClientName|treatUnknownChannelDir|speedFilter|clientProjectID";
        return result;
    }

    @Override
    public void init(String param) throws Exception {
        options.setFromInlineParams(param);
    }

    @Override
    public void setFilters(Predicate<VehicleRec> vehicleFilter,
            Predicate<VehicleTallyRec> tallyFilter) {
        this.vehicleFilter = vehicleFilter;
        this.tallyFilter = tallyFilter;
    }

    public boolean canExport(RawTrafficDataFilename fileName, RawTrafficDataHeader header) {
        // The timeframe must be fully set, and both class and speed must be present, because the
        // class-percentage and speed statistics read those fields from every vehicle.
        return header.S.SR.isCompletelySet()
                && header.VV.contains(VehicleFieldsEnum.vclass)
                && header.VV.contains(VehicleFieldsEnum.speed);
    }

    /**
     * Answers which hours fell inside the recording timeframe, using a set of codes built once in
     * the constructor rather than comparing times on each query.
     */
    static class HourlyRecordingTimerImpl implements WHTrafficReportRec.HourlyRecordingTimer {

        /**
         * Holds one code per recorded hour, as produced by TimeCodes.getMonthDayHour, so a lookup
         * only needs the same code for the queried hour.
         */
        private Set<Integer> codes = new HashSet<>();

        HourlyRecordingTimerImpl(Timeframe SR) {
            //add each hour of each day to set of accepted codes
            GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(SR.getStartTime());

            // Trimming to the hour counts a partly recorded first hour as recorded: a start of
            // 08:30 and an end of 10:15 give codes for 08:00, 09:00 and 10:00, because 10:00 is
            // still before the end.
            RawFmtUtils.trimHour(gc);
            int i = 0;
            while (gc.getTimeInMillis() < SR.getEndTime()) {
                int code = TimeCodes.getMonthDayHour(gc);
                codes.add(code);
                i++;
                gc.add(GregorianCalendar.HOUR_OF_DAY, 1);
            }

        }

        @Override
        public boolean wasHourRecorded(long date, int hourOfDay) {
            GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(date);
            // Only the hour is replaced; minutes and seconds of the date are kept, which should
            // not change the hour code that is looked up.
            gc.set(GregorianCalendar.HOUR_OF_DAY, hourOfDay);
            int code = TimeCodes.getMonthDayHour(gc);
            return codes.contains(code);
        }

        @Override
        public int getHoursRecorded(long date) {
            // Tries each of the 24 hours of the date's day, so the result is between 0 and 24; for
            // the 08:30 to 10:15 example above it is 3.
            GregorianCalendar gc = RawFmtUtils.trimDay(date);
            int result = 0;
            for (int h = 0; h < 24; h++) {
                gc.set(GregorianCalendar.HOUR_OF_DAY, h);
                int code = TimeCodes.getMonthDayHour(gc);
                if (codes.contains(code)) {
                    result++;
                }
            }
            return result;
        }

    }

    /**
     * Registers each statistic under the exact label that appendRecToLine(MicroStatReport, ...)
     * later reads; "Weekday" entries use the workday day filter and "Weekly" entries use no day
     * filter.
     */
    public static void addMicrostats(MicroStatFactory ms, MicroStatReport report) throws Exception {
        COUNT Ave_Weekday_daily_vol = ms.createMOTORIZED(null, MicroStatDayFilter.getWorkday(true), null);
        COUNT Ave_Weekly_daily_vol = ms.createMOTORIZED(null, null, null);
        PEAKHOUR weekdayAM = ms.createPEAKHOUR(null, MicroStatDayFilter.getWorkday(true), null, PeakPeriodEnum.AM);
        PEAKHOUR weekdayPM = ms.createPEAKHOUR(null, MicroStatDayFilter.getWorkday(true), null, PeakPeriodEnum.PM);
        PEAKHOUR alldayAM = ms.createPEAKHOUR(null, null, null, PeakPeriodEnum.AM);
        PEAKHOUR alldayPM = ms.createPEAKHOUR(null, null, null, PeakPeriodEnum.PM);

        report.put("Ave Weekday daily vol", Ave_Weekday_daily_vol.forADT());

        report.put("Ave Weekday AM peak time", weekdayAM.forTime());
        // The same peak-hour statistic is stored twice, once through forTime for when the peak
        // occurs and once as itself for the peak volume.
        report.put("Ave Weekday AM peak vol", weekdayAM);

        report.put("Ave Weekday PM peak time", weekdayPM.forTime());
        report.put("Ave Weekday PM peak vol", weekdayPM);

        SPEED spdWeekday = ms.createSPEED(null, MicroStatDayFilter.getWorkday(true), null);
        report.put("Ave Weekday 85th percentile speed (km/h)", spdWeekday.for85Percentile());
        report.put("Ave Weekday average speed (km/h)", spdWeekday.forAVG());

        TRUCKS trucksWeekday = ms.createTRUCKS(null, MicroStatDayFilter.getWorkday(true), null);
        report.put("% Weekday heavy vehicles", trucksWeekday.forPCT());

        report.put("Ave Weekly daily vol", Ave_Weekly_daily_vol.forADT());

        report.put("Ave Weekly AM peak time", alldayAM.forTime());
        report.put("Ave Weekly AM peak vol", alldayAM);

        report.put("Ave Weekly PM peak time", alldayPM.forTime());
        report.put("Ave Weekly PM peak vol", alldayPM);

        SPEED spdWeekly = ms.createSPEED(null, null, null);
        report.put("Ave Weekly 85th percentile speed (km/h)", spdWeekly.for85Percentile());
        report.put("Ave Weekly average speed (km/h)", spdWeekly.forAVG());

        TRUCKS trucksWeekly = ms.createTRUCKS(null, null, null);
        report.put("% Weekly heavy vehicles", trucksWeekly.forPCT());

        // Class percentages are only registered for all days, classes 1 to 13, with two-digit
        // labels such as "Weekly Class 01 %".
        report.put("Weekly Class 01 %", ms.createVCLASS(null, null, null, 1).forPCT());
        report.put("Weekly Class 02 %", ms.createVCLASS(null, null, null, 2).forPCT());
        report.put("Weekly Class 03 %", ms.createVCLASS(null, null, null, 3).forPCT());
        report.put("Weekly Class 04 %", ms.createVCLASS(null, null, null, 4).forPCT());
        report.put("Weekly Class 05 %", ms.createVCLASS(null, null, null, 5).forPCT());
        report.put("Weekly Class 06 %", ms.createVCLASS(null, null, null, 6).forPCT());
        report.put("Weekly Class 07 %", ms.createVCLASS(null, null, null, 7).forPCT());
        report.put("Weekly Class 08 %", ms.createVCLASS(null, null, null, 8).forPCT());
        report.put("Weekly Class 09 %", ms.createVCLASS(null, null, null, 9).forPCT());
        report.put("Weekly Class 10 %", ms.createVCLASS(null, null, null, 10).forPCT());
        report.put("Weekly Class 11 %", ms.createVCLASS(null, null, null, 11).forPCT());
        report.put("Weekly Class 12 %", ms.createVCLASS(null, null, null, 12).forPCT());
        report.put("Weekly Class 13 %", ms.createVCLASS(null, null, null, 13).forPCT());
    }

    @Override
    public String export(RawTrafficDataFilename fileName, RawTrafficData input, File outputDir, boolean metricOrUSCustomary) throws Exception {
        // The value 13 is handed to WHTrafficReportRec as its error class; the report's own class
        // exchange rules below also treat 13 and 14.
        int TC_ERROR = 13;
        WHTrafficReportRec whReportRec = new WHTrafficReportRec(options.hac, options.speedFilter, options.SpeedAndClass, TC_ERROR, input.header, options.treatUnknownChannelDir);

        int total = 0;
        final MicroStatFactory ms = new MicroStatFactory(input.header, options.project);
        // The same SpeedAndClass object from the options is shared by the report context and by
        // whReportRec, so both apply identical speed and class limits.
        ms.getReport().getContext().speedClassFilter = options.SpeedAndClass;
        addMicrostats(ms, ms.getReport());

        // The exchange rules are added before any observation is fed in, so they are in place for
        // every vehicle the report counts.
        ms.getReport().getTCTreatment().addExchangeRule(13, 1);
        ms.getReport().getTCTreatment().addExchangeRule(14, 1);

        // Each vehicle that passes vehicleFilter goes first to the microstat report and then to
        // whReportRec; the total returned by the observation pass is not used further.
        total = input.observations(vehicleFilter, ms.getReport().andThen(whReportRec::accept));
        // compute must run after all observations and before any value is read, because print_2024
        // only reads computed results.
        ms.getReport().compute();

        // The output is named after the input without its extension, for example "site1" gives
        // "site1-Report.csv" in outputDir.
        final File result = new File(outputDir, fileName.toStringNoExt() + "-Report.csv");

        PrintWriter out = new PrintWriter(result);
        try {
            print_2024(whReportRec, ms.getReport(), input.header, out);
        } finally {
            // Closing in finally releases the file even when printing throws; the exception still
            // propagates and the partly written file is left in place.
            out.close();
        }

        // Only the file name is returned, not the full path.
        return result.getName();
    }

    /**
     * Writes 34 columns: 5 identifying fields, 8 measures each for "Weekday" and "Weekly", and 13
     * class percentages. The identifying fields come from reportRec and the station header, while
     * every measure comes from the microstat report.
     */
    public void print_2024(WHTrafficReportRec reportRec, MicroStatReport report, RawTrafficDataHeader stationRec, PrintWriter out) {
        WhitehorseCSVExportRecord rec = new WhitehorseCSVExportRecord();
        rec.setFrom(reportRec, options, stationRec);
        //header:
        ArrayList<String> fields = new ArrayList<>();
        fields.add("ID");
        fields.add("Property No");
        fields.add("Street");
        fields.add("Purchase Order No");
        fields.add("Date");
        final String[] weekday_vc_weekly = new String[]{"Weekday", "Weekly"};
        for (String s : weekday_vc_weekly) {
            fields.add("Ave " + s + " daily vol");
            fields.add("Ave " + s + " AM peak time");
            fields.add("Ave " + s + " AM peak vol");
            fields.add("Ave " + s + " PM peak time");
            fields.add("Ave " + s + " PM peak vol");
            fields.add("Ave " + s + " 85th percentile speed (km/h)");
            fields.add("Ave " + s + " average speed (km/h)");
            fields.add("% " + s + " heavy vehicles");
        }
        // Header labels use unpadded class numbers ("Weekly Class 1 %") while the report keys are
        // zero-padded ("Weekly Class 01 %"); only the column order links the two.
        for (int vc = 1; vc <= 13; vc++) {
            fields.add(weekday_vc_weekly[1] + " Class " + vc + " %");
        }
        final String header = DelimitedLineBuilder.arrayToString(',', fields);
        out.println(header.toString());
        out.flush();
        //values:
        Consumer<String> line = DelimitedLineBuilder.createCountedFrom(',');
        line.accept(rec.surveyID);
        line.accept(rec.Property_No);
        line.accept(rec.Street);
        line.accept(rec.Purchase_Order_No);
        // Only the calendar date of the first observation time is written, in ISO 8601 form.
        line.accept(RawFmtUtils.ISO8601_DATEONLY_format(rec.Date));
        appendRecToLine(report, line);
        out.println(line.toString());
        out.flush();
    }
    /**
     * Writes exactly two decimals, for example a fraction of 0.1234 times 100 becomes "12.34".
     */
    private final DecimalFormat df2 = new DecimalFormat("0.00");

    /**
     * Writes the same 29 measure columns from a WhitehorseCSVExportRecord instead of the report.
     * Peak volumes are cast to int, which truncates (123.9 becomes 123), and ClassPct values are
     * already percentages, so they are not multiplied again.
     */
    private void appendRecToLine(WhitehorseCSVExportRecord rec, Consumer<String> line) {

        line.accept(Integer.toString(rec.Ave_weekday.daily_vol()));
        line.accept(RawFmtUtils.formatHHmm(rec.Ave_weekday.AM_peak.hour, rec.Ave_weekday.AM_peak.minute));
        line.accept(Integer.toString((int) rec.Ave_weekday.AM_peak.value));
        line.accept(RawFmtUtils.formatHHmm(rec.Ave_weekday.PM_peak.hour, rec.Ave_weekday.PM_peak.minute));
        line.accept(Integer.toString((int) rec.Ave_weekday.PM_peak.value));
        line.accept(df2.format(rec.Ave_weekday.percentile_85th_speed));
        line.accept(df2.format(rec.Ave_weekday.average_speed));
        line.accept(df2.format(100 * rec.Ave_weekday.fractionHeavyVehicles));
        line.accept(Integer.toString(rec.Ave_weekly.daily_vol()));

        line.accept(RawFmtUtils.formatHHmm(rec.Ave_weekly.AM_peak.hour, rec.Ave_weekly.AM_peak.minute));
        line.accept(Integer.toString((int) rec.Ave_weekly.AM_peak.value));
        line.accept(RawFmtUtils.formatHHmm(rec.Ave_weekly.PM_peak.hour, rec.Ave_weekly.PM_peak.minute));
        line.accept(Integer.toString((int) rec.Ave_weekly.PM_peak.value));

        line.accept(df2.format(rec.Ave_weekly.percentile_85th_speed));
        line.accept(df2.format(rec.Ave_weekly.average_speed));
        line.accept(df2.format(100 * rec.Ave_weekly.fractionHeavyVehicles));

        // Index 0 of ClassPct is skipped, so classes 1 through 13 are written in order, matching
        // the header.
        for (int vc = 1; vc < 13; vc++) {
            line.accept(df2.format(rec.ClassPct[vc]));
        }
        line.accept(df2.format(rec.ClassPct[13]));

    }

    /**
     * The argument counts minutes from the start of a week (7 × 24 × 60 = 10080). Only hour and
     * minute reach the text, so 1950 minutes, which is day 1 plus 510 minutes, prints as 08:30 and
     * the day is dropped.
     */
    private String formatPeakVolTime(long minutes10080) {
        return RawFmtUtils.DOWHourMin.createFromMinutes((int) minutes10080).toHHmm();
    }

    /**
     * Reads the statistics in the same order as the header columns; every key must match a label
     * put in addMicrostats character for character.
     */
    private void appendRecToLine(MicroStatReport report, Consumer<String> line) {
        line.accept(Long.toString(report.applyAsLong("Ave Weekday daily vol")));

        line.accept(formatPeakVolTime(report.applyAsLong("Ave Weekday AM peak time")));

        line.accept(Long.toString(report.applyAsLong("Ave Weekday AM peak vol")));

        line.accept(formatPeakVolTime(report.applyAsLong("Ave Weekday PM peak time")));

        line.accept(Long.toString(report.applyAsLong("Ave Weekday PM peak vol")));

        line.accept(df2.format(report.applyAsDouble("Ave Weekday 85th percentile speed (km/h)")));

        line.accept(df2.format(report.applyAsDouble("Ave Weekday average speed (km/h)")));

        // Heavy-vehicle and class statistics are fractions, so they are multiplied by 100 here to
        // print as percentages.
        line.accept(df2.format(100 * report.applyAsDouble("% Weekday heavy vehicles")));

        line.accept(Long.toString(report.applyAsLong("Ave Weekly daily vol")));

        line.accept(formatPeakVolTime(report.applyAsLong("Ave Weekly AM peak time")));

        line.accept(Long.toString(report.applyAsLong("Ave Weekly AM peak vol")));

        line.accept(formatPeakVolTime(report.applyAsLong("Ave Weekly PM peak time")));

        line.accept(Long.toString(report.applyAsLong("Ave Weekly PM peak vol")));

        line.accept(df2.format(report.applyAsDouble("Ave Weekly 85th percentile speed (km/h)")));

        line.accept(df2.format(report.applyAsDouble("Ave Weekly average speed (km/h)")));

        line.accept(df2.format(100 * report.applyAsDouble("% Weekly heavy vehicles")));

        line.accept(df2.format(100 * report.applyAsDouble("Weekly Class 01 %")));
        line.accept(df2.format(100 * report.applyAsDouble("Weekly Class 02 %")));
        line.accept(df2.format(100 * report.applyAsDouble("Weekly Class 03 %")));
        line.accept(df2.format(100 * report.applyAsDouble("Weekly Class 04 %")));
        line.accept(df2.format(100 * report.applyAsDouble("Weekly Class 05 %")));
        line.accept(df2.format(100 * report.applyAsDouble("Weekly Class 06 %")));
        line.accept(df2.format(100 * report.applyAsDouble("Weekly Class 07 %")));
        line.accept(df2.format(100 * report.applyAsDouble("Weekly Class 08 %")));
        line.accept(df2.format(100 * report.applyAsDouble("Weekly Class 09 %")));
        line.accept(df2.format(100 * report.applyAsDouble("Weekly Class 10 %")));
        line.accept(df2.format(100 * report.applyAsDouble("Weekly Class 11 %")));
        line.accept(df2.format(100 * report.applyAsDouble("Weekly Class 12 %")));
        line.accept(df2.format(100 * report.applyAsDouble("Weekly Class 13 %")));

    }

    /**
     * Returns a three-state answer: TRUE for a north or east channel direction, FALSE otherwise.
     * Any exception while reading the direction is handled by the given treatment: negative gives
     * FALSE, positive gives TRUE, none gives null, and error rethrows it wrapped in a
     * RuntimeException.
     */
    protected static Boolean isDirPositive(ChannelData cd, TAPSExcelPrinter.TAPSExcelPrinter_TreatUnknownChannelDir treatment) {
        try {
            return cd.to1.getDir().isNorthOrEast();
        } catch (Exception e) {
            //direction is unknown:
            switch (treatment) {
                case negative:
                    return Boolean.FALSE;
                case none:
                    return null;
                case positive:
                    return Boolean.TRUE;
                case error:
                    throw new RuntimeException(e);
                default:
                    return null;
            }
        }
    }

    /**
     * Chooses how a vehicle's speed is taken: "all" keeps every speed unchanged.
     */
    public enum TrafficReportFilter_SpeedFilterEnum {
        all, qcpass {
            @Override
            public double getSpeed(double speedKph, int vehQC) {
                // With qcpass, a QC value from 1 to 99 zeroes the speed (QC 5 gives 0.0), while 0,
                // negatives and 100 or more keep it (QC 100 gives the measured speed).
                if (vehQC > 0 && vehQC < 100) {
                    return 0.0;
                }
                return speedKph;
            }
        };

        public double getSpeed(double speedKph, int qc) {
            return speedKph;
        }

    }

    /**
     * Holds every setting parsed by init; the defaults below apply to any position the parameter
     * string leaves out or fails to parse.
     */
    public static class Whitehorse2024ExportOptions implements MainSurvey_CommonContext.MainSurvey_CommonContext_Options_Setter {

        public File template;

        public String clientName() {
            return project.client.getName();
        }

        /**
         * The client project ID is what the export writes as the purchase order number.
         */
        public String clientProjectID() { //Purchase Order  No.
            return project.client.projectID;
        }
        public boolean includePartialDays = true;

        /**
         * Starts as a project with id 0 and no second argument; only its client's name and project
         * ID are changed by the parameter parser.
         */
        public SolveDexProject project = new SolveDexProject(0L, null);

        //speed and TC filters:
        public final VehicleFilterFactory.SpeedAndClassFilter SpeedAndClass = VehicleFilterFactory.SpeedAndClassFilter.acceptAll();

        @Override
        public void setVehClassAndSpeed(int minSpeedKph, int maxSpeedKph, int maxTC) throws Exception {
            SpeedAndClass.speed.set(minSpeedKph, maxSpeedKph);
            // A maxTC of zero or less leaves the current class limit as it is, so only a positive
            // value changes it.
            if (maxTC > 0) {
                SpeedAndClass.TC.maxAllowedTC = maxTC;
            }
        }

        public int SPEED_BIN = 5;
        /**
         * Minimum headway in milliseconds; 4000 is four seconds.
         */
        public long MIN_HEADWAY_MSECS = 4000;

        public HumanActivityClock hac = new HumanActivityClock_WesternWorld();
        public TAPSExcelPrinter.TAPSExcelPrinter_TreatUnknownChannelDir treatUnknownChannelDir = TAPSExcelPrinter.TAPSExcelPrinter_TreatUnknownChannelDir.positive;
        public TrafficReportFilter_SpeedFilterEnum speedFilter = TrafficReportFilter_SpeedFilterEnum.all;

        /**
         * A null value or a name that matches no enum constant (valueOf throws) is ignored, and
         * the earlier filter stays in place.
         */
        public void setSpeedFilter(String value) {
            if (value == null) {
                return;
            }

            try {
                speedFilter = TrafficReportFilter_SpeedFilterEnum.valueOf(value);
            } catch (Exception e) {
            }

        }

        /**
         * Reads pieces by position in the order given in getInfo. Template, client name and
         * project ID are cleared first so values from an earlier init do not carry over, but every
         * other option keeps its earlier value when its piece is absent or fails to parse.
         */
        public void setFromInlineParams(String param) {
            template = null;
            project.client.setName(null);
            project.client.projectID = null;

            if (param == null) {
                return;
            }

            String[] params = RawFmtUtils.split(param, '|');
            // If the split yields no pieces, the whole string is used as the template path.
            if (params.length == 0) {
                template = new File(param);
                return;
            }

            if (params.length > 0) {
                template = new File(params[0]);
            }
            if (params.length > 1) {
                try {
                    // Boolean.parseBoolean does not throw: only "true", in any letter case, gives
                    // true, and any other text gives false.
                    includePartialDays = Boolean.parseBoolean(params[1]);
                } catch (Exception e) {
                }
            }
            if (params.length > 2) {
                try {
                    // Speeds are parsed as decimals and then truncated, so "52.9" sets a minimum
                    // of 52 km/h.
                    SpeedAndClass.speed.min = (int) Double.parseDouble(params[2]);
                } catch (Exception e) {
                }
            }
            if (params.length > 3) {
                try {
                    SpeedAndClass.speed.max = (int) Double.parseDouble(params[3]);
                } catch (Exception e) {
                }
            }
            if (params.length > 4) {
                try {
                    SPEED_BIN = Integer.parseInt(params[4]);
                } catch (Exception e) {

                }
            }
            if (params.length > 5) {
                try {
                    MIN_HEADWAY_MSECS = Long.parseLong(params[5]);
                } catch (Exception e) {

                }
            }
            if (params.length > 6) {
                project.client.setName(Nullifier.nullify(params[6]));
            }

            if (params.length > 7) {
                try {
                    treatUnknownChannelDir = TAPSExcelPrinter.TAPSExcelPrinter_TreatUnknownChannelDir.valueOf(params[7]);
                } catch (Exception e) {
                }
            }
            if (params.length > 8) {
                setSpeedFilter(params[8]);
            }

            if (params.length > 9) {
                // The project ID is stored exactly as given, with no trimming or nullifying,
                // unlike the client name at position 6.
                project.client.projectID = params[9];
            }
        }
    }

    /**
     * Collects the identifying fields and the averaged measures for one survey; ClassPct is
     * indexed by class number, so it has 14 slots for classes 0 to 13.
     */
    public static class WhitehorseCSVExportRecord {

        public String surveyID;
        public String Property_No;
        public String Street;
        public String Purchase_Order_No;
        public long Date;

        public final WhitehorseCSVExportRecord_Ave Ave_weekday = new WhitehorseCSVExportRecord_Ave();
        public final WhitehorseCSVExportRecord_Ave Ave_weekly = new WhitehorseCSVExportRecord_Ave();
        public final double[] ClassPct = new double[14];

        public void setFrom(WHTrafficReportRec reportRec, Whitehorse2024ExportOptions options, RawTrafficDataHeader header) {
            // The survey ID is the station label stored for the other system named by the
            // tsproc_clientsurveyid constant.
            surveyID = header.S.SL.getOtherSystemStationLabel(ClientIdentifiers.ClientIdentifiersEnum.tsproc_clientsurveyid.name());
            Property_No = header.S.SL.getStationLabel(StationLabelElementField.description);
            Street = header.S.SL.getStationLabel(StationLabelElementField.pathname);
            Purchase_Order_No = options.clientProjectID();
            // The record's date is the first time seen by reportRec, which print_2024 writes as a
            // date only.
            Date = reportRec.getFirstTime();
            Ave_weekday.setFrom(reportRec.Weekday);
            Ave_weekly.setFrom(reportRec.Weekly);
            for (int vc = 0; vc < ClassPct.length; vc++) {
                // Values are stored as percentages here, for example a class fraction of 0.25
                // becomes 25.0.
                ClassPct[vc] = 100.0 * reportRec.Weekly.Daily.getClassFraction(vc);
            }
        }

    }

    /**
     * Holds one period's averaged measures, copied from either the Weekday or the Weekly period of
     * a WHTrafficReportRec.
     */
    public static class WhitehorseCSVExportRecord_Ave {

        public double daily_vol;
        public PeakHourDayData.PeakHourData AM_peak;
        public PeakHourDayData.PeakHourData PM_peak;
        public double percentile_85th_speed;
        public double average_speed;
        public double fractionHeavyVehicles;

        public int daily_vol() {
            // Rounds half up to a whole vehicle count, for example 1234.5 gives 1235.
            return (int) Math.round(daily_vol);
        }

        public void setFrom(WHTrafficReportRec.DayPeriod reportRec) {
            daily_vol = reportRec.Daily.v.getADT();
            AM_peak = reportRec.Daily.v.PeakTime().AM;
            PM_peak = reportRec.Daily.v.PeakTime().PM;
            percentile_85th_speed = reportRec.Daily.getMotorized85PercentileKph();
            average_speed = reportRec.Daily.AvgMotorizedSpeed();
            // The heavy-vehicle value is kept as a fraction; the writer multiplies it by 100 when
            // printing.
            fractionHeavyVehicles = reportRec.Daily.fractionTrucks();
        }

    }

}
