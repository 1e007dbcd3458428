/*
 * Builds a CSV of vehicle volumes per station, direction and time period (hourly or 15-minute)
 * from many traffic files. doExport reads the user switches, feeds every file to a
 * ReceiveFileForHourlyCSV, then stores the result. Each receive call adds vehicles to a tree of
 * NetworkLevelResult, StationLevelResult, DirectionLevelResult and TimeLevelResult, with a
 * DateLevelResult per day that indexes which directions have data. On write, a date supplier and a
 * direction selector pick the rows, and each direction returns one slot per period of the day. One
 * HourlyClassTimePeriod held on the network object sets the period key, index and label for the
 * whole tree, so it must be set before any file is received.
 */
package solvedex.gcfreader.exports.multi;

import solvedex.domod.DelimitedFieldAppender;
import solvedex.domod.TimeframeFilter;
import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcfreader.exports.ExportOptions;
import solvedex.gcfreader.exports.FileExportContext;
import solvedex.gcfreader.exports.FileExportContextUserParam;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.RawTrafficDataStation;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.VehicleRec;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class HourlyClass_CSV_Multi extends MultiFileExport {

    @Override
    public String getId() {
        return "csv_hourlyclassbydir";
    }

    @Override
    public String getDescription() {
        return "Hourly class by direction";
    }

    @Override
    public String getOrigin() {
        return null;
    }

    @Override
    public String getExt() {
        return WKFileExportFormatEnum.csv.name();
    }

    @Override
    public FileExportMainDataEnum getMainData() {
        return FileExportMainDataEnum.rawcount;
    }

    /**
     * The option defaults come from a fresh options object, so the form shows the same values
     * doExport falls back to when a switch is absent.
     */
    @Override
    public List<FileExportContextUserParam.FileExportParam> getParamsOptions() {
        List<FileExportContextUserParam.FileExportParam> result = super.getParamsOptions();
        HourlyClass_CSV_MultiOptions options = new HourlyClass_CSV_MultiOptions();
        result.add(new FileExportContextUserParam.FileExportParam("startdate", String.class, "Start date", "1970-01-01"));
        result.add(new FileExportContextUserParam.FileExportParam("timeframes", Boolean.class, "Remove time frames", options.removeTimeframes));
        result.add(new FileExportContextUserParam.FileExportParam("nullrecords", Boolean.class, "Add null records", options.addNullRecords));
        result.add(new FileExportContextUserParam.FileExportParam("m15", Boolean.class, "Use 15 minute periods", false));

        return result;
    }
    @Override
    protected File doExport(FileExportContext context, Iterable<MultiFileExportData> data, File toDir, MultiFileExportCallback callback) throws Exception {
        File result = newFile(toDir);
        FileExportContextUserParam userParams = context.getUserParam();
        HourlyClass_CSV_MultiOptions options = new HourlyClass_CSV_MultiOptions();
        // If the "startdate" value is missing or fails to parse, the exception is ignored and
        // startDate stays 0, which selects the "available dates" mode below.
        try {
            options.startDate = RawFmtUtils.ISO8601_DATEONLY().parse(userParams.getNamedValue("startdate")).getTime();
        } catch (Exception e) {
        }

        // Without the "m15" switch periodComputer stays null and the receiver keeps its hourly
        // default.
        if (userParams.getSwitch("m15", Boolean.FALSE)) {
            options.periodComputer = HourlyClass_CSV_Multi.HourlyClassTimePeriod.m15;
        }
        options.removeTimeframes = userParams.getSwitch("timeframes", options.removeTimeframes);
        options.addNullRecords = userParams.getSwitch("nullrecords", options.addNullRecords);
        // A start date above zero turns on two things together: consecutive dates from that day,
        // and every station's directions listed on each date.
        ReceiveFileForHourlyCSV receiver = new ReceiveFileForHourlyCSV(options.startDate, options.startDate > 0, options.addNullRecords);
        if (options.periodComputer != null) {
            receiver.networkResult.periodComputer = options.periodComputer;
        }

        int done = 0;
        for (MultiFileExportData d : data) {
            // The timeframe filter is swapped per file, because each file carries its own; a
            // filter that is present but not set counts as no filter.
            if (options.removeTimeframes) {
                receiver.tfF = d.getTimeframeFilter();
                if (receiver.tfF != null) {
                    if (!receiver.tfF.isSet()) {
                        receiver.tfF = null;
                    }
                }
            } else {
                receiver.tfF = null;
            }
            // Progress is the share of files already handled, e.g. the third of four files reports
            // 2 / 4 = 0.5.
            callback.update(d.fileName.toString(), (double) done / context.size());
            receiver.receive(d);
            done++;
        }

        // All files are aggregated before store is called, so rows can span every file for a date.
        receiver.store(result);
        return result;
    }

    /**
     * Holds the settings parsed from the user parameters; the defaults here are what
     * getParamsOptions offers.
     */
    static class HourlyClass_CSV_MultiOptions extends ExportOptions {

        long startDate = 0;
        HourlyClassTimePeriod periodComputer; //null = hr
        boolean removeTimeframes = false;
        boolean addNullRecords = true;
    }

    /**
     * Each constant maps a vehicle time to a period start (the map key), a period index within its
     * day (the slot in getPeriodsForDate) and a label for the CSV column.
     */
    enum HourlyClassTimePeriod {
        hr {
                    @Override
                    public long getTime(long vehTime) {
                        return TallyDurationEnum.hr.trim(vehTime).getTimeInMillis();
                    }

                    @Override
                    public int getNumberPerDay() {
                        return 24;
                    }

                    @Override
                    protected String format(int periodOfDay) {
                        return Integer.toString(periodOfDay);
                    }

                    @Override
                    protected int getPeriod(long time) {
                        return RawFmtUtils.getHour(time);
                    }

                },
        m15 {
                    @Override
                    public long getTime(long vehTime) {
                        return TallyDurationEnum.m15.trim(vehTime).getTimeInMillis();
                    }

                    @Override
                    public int getNumberPerDay() {
                        // 1440 minutes / 15 = 96 periods per day, indexed 0 to 95.
                        return 60 * 24 / 15;
                    }

                    @Override
                    protected String format(int periodOfDay) {
                        // Four periods per hour, e.g. index 37 gives hours 37 / 4 = 9 and minutes
                        // 15 * (37 % 4) = 15.
                        int hours = (periodOfDay / 4);
                        int minutes = 15 * (periodOfDay % 4);
                        return RawFmtUtils.formatHHmm(hours, minutes);
                    }

                    @Override
                    protected int getPeriod(long time) {
                        // The index is the number of whole 15-minute blocks since the start of the
                        // day, e.g. 09:20 is 33,600,000 ms in, and 33,600,000 / 900,000 = 37.
                        long dateTime = RawFmtUtils.trimDay(time).getTimeInMillis();
                        long msecsInDay = time - dateTime;
                        long period = msecsInDay / (15 * 60 * 1000);
                        return (int) period;
                    }
                };

        public abstract long getTime(long vehTime);

        public abstract int getNumberPerDay();

        protected abstract String format(int periodOfDay);

        protected abstract int getPeriod(long time);
    }

    /**
     * Counts for one direction in one period; classVols is indexed by vehicle class value and
     * lengthVols by length class.
     */
    static class TimeLevelResult {

        public final DirectionLevelResult direction;
        public final HourlyClass_CSV_Multi.DateLevelResult date;
        public final long time;

        public TimeLevelResult(HourlyClass_CSV_Multi.DirectionLevelResult dir, long t, HourlyClass_CSV_Multi.DateLevelResult d) {
            this.direction = dir;
            this.time = t;
            this.date = d;
            // The index comes from the network's period computer, so it must match the computer
            // used to build the time key t.
            periodOfDay = dir.stationLevel.networkLevel.periodComputer.getPeriod(t);
        }

        /**
         * These sizes cap the values: a vehicle's class must be 0 to 19 and its length class 0 to
         * 9, or the increments in test go out of range.
         */
        public final int[] classVols = new int[20];
        public final int[] lengthVols = new int[10];
        public final int periodOfDay;

        private int totalCounts() {
            int result = 0;
            for (int i = 0; i < classVols.length; i++) {
                result += classVols[i];
            }
            for (int i = 0; i < lengthVols.length; i++) {
                result += lengthVols[i];
            }
            return result;
        }

        public String getStationID() {
            return direction.getStationID();
        }
    }

    /**
     * Collects vehicles for one station direction, one TimeLevelResult per period start time;
     * lastDate tracks the latest day seen and feeds getLastDate.
     */
    static class DirectionLevelResult implements Predicate<VehicleRec>, Comparable<DirectionLevelResult> {

        private final StationLevelResult stationLevel;
        private long lastDate = 0;
        private final ChannelDirEnum dir;

        DirectionLevelResult(ChannelDirEnum dir, StationLevelResult s) {
            this.dir = dir;
            this.stationLevel = s;
        }

        private final List<ChannelData> channels = new ArrayList<>();

        public ChannelDirEnum dir() {
            return dir;
        }

        public String getStationID() {
            return stationLevel.stationID;
        }

        public String toString() {
            return getStationID() + "_" + dir().name();
        }

        public final Map<Long, TimeLevelResult> time_periods = new HashMap<>();

        /**
         * Always returns true; the result only reports that the vehicle was counted.
         */
        @Override
        public boolean test(VehicleRec veh) {
            long periodTime = stationLevel.networkLevel.periodComputer.getTime(veh.getTime());
            TimeLevelResult r = time_periods.get(periodTime);
            // On the first vehicle of a period, the period is created and its day is registered on
            // the station, and this direction is registered on that day, so date lookups find it
            // later.
            if (r == null) {
                long date = RawFmtUtils.trimDay(veh.getTime()).getTimeInMillis();
                if (date > lastDate) {
                    lastDate = date;
                }
                DateLevelResult dateResult = stationLevel.getOrCreateDate(date);
                r = new TimeLevelResult(this, periodTime, dateResult);
                time_periods.put(periodTime, r);
                dateResult.addDirection(this);
            }
            // Every vehicle is counted twice, once by class and once by length class, so
            // totalCounts would be twice the vehicle count.
            r.classVols[veh.getTCValue()]++;
            r.lengthVols[veh.otherClassifications.vclassLength]++;
            return true;
        }

        /**
         * Returns one slot per period of the day, indexed by periodOfDay; slots with no vehicles
         * stay null, which write turns into empty rows or skips.
         */
        public TimeLevelResult[] getPeriodsForDate(Long date) {
            int numberOfPeriodsPerDay = stationLevel.networkLevel.periodComputer.getNumberPerDay();
            TimeLevelResult[] result = new TimeLevelResult[numberOfPeriodsPerDay];
            for (TimeLevelResult h : time_periods.values()) {
                // The Long argument is unboxed, so this compares values, not references.
                if (h.date.time == date) {
                    result[h.periodOfDay] = h;
                }
            }
            return result;
        }

        /**
         * Orders by the direction enum's declaration order, which sets the direction order within
         * a station.
         */
        @Override
        public int compareTo(DirectionLevelResult o) {
            return dir.compareTo(o.dir);
        }

    }

    /**
     * One day for one station; directions are keyed by "stationID_DIR", so a direction added twice
     * is kept once.
     */
    static class DateLevelResult {

        public final long time;

        DateLevelResult(long t) {
            time = t;
        }
        final Map<String, DirectionLevelResult> directions = new HashMap<>();

        private void addDirection(DirectionLevelResult dir) {
            String key = dir.toString();
            if (!directions.containsKey(key)) {
                directions.put(key, dir);
            }
        }

    }

    /**
     * Aggregates one station, with a DirectionLevelResult per channel direction and a
     * DateLevelResult per day that has data.
     */
    static class StationLevelResult implements Comparable<StationLevelResult>, Iterable<DirectionLevelResult> {

        private final Map<Long, DateLevelResult> dates = new HashMap<>();
        public final Map<ChannelDirEnum, DirectionLevelResult> directions = new HashMap<>();
        public final String stationID;
        protected final NetworkLevelResult networkLevel;

        StationLevelResult(NetworkLevelResult parent, String sID) {
            networkLevel = parent;
            this.stationID = sID;
        }

        public boolean hasDate(long date) {
            return dates.containsKey(date);
        }

        public DateLevelResult getOrCreateDate(long date) {
            DateLevelResult result = dates.get(date);
            if (result == null) {
                result = new DateLevelResult(date);
                dates.put(date, result);
            }
            return result;
        }

        /**
         * Returns a sorted copy of the day start times, so the caller can change it without
         * touching the map.
         */
        public List<Long> getDates() {
            List<Long> result = new ArrayList<>();
            result.addAll(dates.keySet());
            Collections.sort(result);
            return result;
        }

        /**
         * Finds the channel's direction through the station header; a vehicle whose channel is not
         * found is dropped and false is returned.
         */
        public Boolean add(RawTrafficDataStation station, VehicleRec veh) {
            ChannelData cd = station.getChannel(veh.channelID); //cache this if this is slow lookup
            if (cd == null) {
                return false;
            }
            ChannelDirEnum dir = cd.to1.getDir();
            DirectionLevelResult result = directions.get(dir);
            if (result == null) {
                result = new DirectionLevelResult(dir, this);
                directions.put(dir, result);
            }
            result.test(veh);
            return true;
        }

        public int compareTo(StationLevelResult o) {
            return stationID.compareTo(o.stationID);
        }

        /**
         * Directions come out in enum order; with zero or one entry there is nothing to sort, so
         * the map's view is returned as is.
         */
        public Iterator<DirectionLevelResult> iterator() {
            if (directions.size() <= 1) {
                return directions.values().iterator();
            }
            List<DirectionLevelResult> result = new ArrayList<>();
            result.addAll(directions.values());
            Collections.sort(result);
            return result.iterator();
        }

        /**
         * The latest day across all directions, or 0 when the station has no vehicles.
         */
        public long getLastDate() {
            long result = 0;
            for (DirectionLevelResult d : directions.values()) {
                if (d.lastDate > result) {
                    result = d.lastDate;
                }
            }
            return result;
        }

        public String toString() {
            return stationID;
        }

    }

    /**
     * The root of the tree; periodComputer must be set before any vehicle is added, since period
     * keys and indexes are computed with it.
     */
    static class NetworkLevelResult {

        private final Map<String, StationLevelResult> stations = new HashMap<>();
        public HourlyClassTimePeriod periodComputer = HourlyClassTimePeriod.hr;
        /**
         * The CSV writes classes 0 to typeClasses and 0 to lengthClasses inclusive, i.e. 13 class
         * and 5 length columns.
         */
        public int typeClasses = 12;
        public int lengthClasses = 4;

        public StationLevelResult getOrCreate(String stationID) {
            StationLevelResult r = stations.get(stationID);
            if (r == null) {
                r = new StationLevelResult(this, stationID);
                stations.put(stationID, r);
            }
            return r;
        }

        /**
         * Only stations with data on that day, sorted by station ID.
         */
        public List<StationLevelResult> getStationsWithDate(Long date) {
            List<StationLevelResult> result = new ArrayList<>();
            for (StationLevelResult s : stations.values()) {
                if (s.hasDate(date)) {
                    result.add(s);
                }
            }
            Collections.sort(result);
            return result;
        }

        /**
         * The unsorted branch returns the live map view, not a copy.
         */
        public Collection<StationLevelResult> getAllStations(boolean sorted) {
            if (sorted) {
                ArrayList<StationLevelResult> result = new ArrayList<>();
                result.addAll(stations.values());
                Collections.sort(result);
                return result;
            } else {
                return stations.values();
            }
        }

        /**
         * The latest day across all stations, or 0 if nothing was received; SelectDateFrom uses it
         * as its end bound.
         */
        public long getLastDate() {
            long result = 0;
            for (StationLevelResult s : getAllStations(false)) {
                long stationLastDate = s.getLastDate();
                if (stationLastDate > result) {
                    result = stationLastDate;
                }
            }
            return result;
        }
    }

    /**
     * For a day, lists the directions of only those stations with data on it, stations by ID and
     * directions in enum order.
     */
    static class AvailableDirectionsInDateSelector implements Function<Long, List<DirectionLevelResult>> {

        private final NetworkLevelResult networkResult;

        AvailableDirectionsInDateSelector(NetworkLevelResult nR) {
            networkResult = nR;
        }

        @Override
        public List<DirectionLevelResult> apply(Long date) {
            ArrayList<DirectionLevelResult> result = new ArrayList<>();
            for (StationLevelResult s : networkResult.getStationsWithDate(date)) {
                for (DirectionLevelResult dir : s) {
                    result.add(dir);
                }
            }
            return result;
        }
    }

    /**
     * Ignores the date and lists every direction of every station, so stations without data that
     * day still get rows, all empty ones.
     */
    static class AllDirectionsInDateSelector implements Function<Long, List<DirectionLevelResult>> {

        private final NetworkLevelResult networkResult;

        AllDirectionsInDateSelector(NetworkLevelResult nR) {
            networkResult = nR;
        }

        @Override
        public List<DirectionLevelResult> apply(Long date) {
            ArrayList<DirectionLevelResult> result = new ArrayList<>();
            for (StationLevelResult s : networkResult.getAllStations(true)) {
                for (DirectionLevelResult dir : s) {
                    result.add(dir);
                }
            }
            return result;
        }
    }

    /**
     * Receives files one by one into networkResult, then writes the whole CSV in write.
     */
    static class ReceiveFileForHourlyCSV extends HeaderExport_CSV_Multi.SimpleMultiFileFormatter {

        final NetworkLevelResult networkResult;
        final Function<Long, List<DirectionLevelResult>> directionSelector; // all or available directions per date
        final Supplier<List<Long>> dateSelector; // by start or by available 
        private TimeframeFilter tfF; //current timefilter frame
        private final boolean addNullRecords;

        /**
         * The constructor picks the date and direction strategies once; both read networkResult
         * when the output is written, so they see every file received.
         */
        private ReceiveFileForHourlyCSV(long startDate, boolean useAll_Or_Available_Dates, boolean addNullRecords) {
            useStringQuotes = true;
            networkResult = new NetworkLevelResult();
            if (startDate > 0) {
                dateSelector = new SelectDateFrom(networkResult, startDate);
            } else {
                dateSelector = new SelectAvailableDates(networkResult);
            }
            // doExport passes startDate > 0 here, so a start date also makes every station appear
            // on every date.
            if (useAll_Or_Available_Dates) {
                directionSelector = new AllDirectionsInDateSelector(networkResult);
            } else {
                directionSelector = new AvailableDirectionsInDateSelector(networkResult);
            }
            this.addNullRecords = addNullRecords;
        }

        /**
         * With a filter set, a vehicle is kept only when applyAsInt returns a positive value.
         */
        @Override
        public boolean receive(RawTrafficDataPlusFilename file) {
            StationLevelResult r = networkResult.getOrCreate(file.getStationID());
            for (VehicleRec veh : file.data.observations()) {
                if (tfF == null) {
                    r.add(file.header().S, veh);
                } else {
                    if (tfF.applyAsInt(veh) > 0) {
                        r.add(file.header().S, veh);
                    }
                }
            }
            return true;
        }

        /**
         * The columns must match toFields: four key columns, then class 0..typeClasses and length
         * 0..lengthClasses, inclusive.
         */
        public List<String> getHeaders() {
            ArrayList<String> result = new ArrayList<>();
            result.add("Date");
            result.add("StationID");
            result.add("Direction");
            result.add("Hour");
            for (int vclass = 0; vclass <= networkResult.typeClasses; vclass++) {
                result.add("Class_" + vclass + "_Volume");
            }
            for (int vclass = 0; vclass <= networkResult.lengthClasses; vclass++) {
                result.add("Length_" + vclass + "_Volume");
            }
            return result;
        }

        /**
         * Writes the same number of volumes as getHeaders has columns; the values past these
         * limits are never written.
         */
        List<Object> toFields(TimeLevelResult f) {
            List<Object> result = toFields(f.date.time,
                    f.direction.getStationID(),
                    f.direction.dir(),
                    networkResult.periodComputer.format(f.periodOfDay)
            );
            for (int vclass = 0; vclass <= networkResult.typeClasses; vclass++) {
                result.add(f.classVols[vclass]);
            }
            for (int lclass = 0; lclass <= networkResult.lengthClasses; lclass++) {
                result.add(f.lengthVols[lclass]);
            }
            return result;
        }

        List<Object> toFields(long date, String stationID, ChannelDirEnum dir, String HHmm) {
            List<Object> result = new ArrayList<>();
            result.add(RawFmtUtils.ISO8601_DATEONLY_format(date));
            result.add(stationID);
            result.add(dir.shortLabel);
            result.add(HHmm);
            return result;
        }

        /**
         * All rows are built first and written after the header; a date with no data rows adds
         * nothing.
         */
        @Override
        public void write(PrintWriter out) throws IOException {
            List<String> lines = new ArrayList<>();
            for (Long date : dateSelector.get()) {
                for (DirectionLevelResult dir : directionSelector.apply(date)) {
                    HourlyClass_CSV_Multi.TimeLevelResult[] periods = dir.getPeriodsForDate(date);
                    for (int p = 0; p < periods.length; p++) {
                        List<Object> fields = null;
                        if (periods[p] != null) {
                            fields = toFields(periods[p]);
                        }
                        if (fields != null) {
                            lines.add(DelimitedFieldAppender.buildQuotedString(fields, ',', useStringQuotes));
                        } else {
                            // Without data a period yields either a row with just date, station,
                            // direction and period label, and no volume columns, or no row at all.
                            if (addNullRecords) {
                                fields = toFields(date, dir.getStationID(), dir.dir(), networkResult.periodComputer.format(p));
                                lines.add(DelimitedFieldAppender.buildQuotedString(fields, ',', useStringQuotes));
                            }
                        }
                    }
                }
            }
            out.println(DelimitedFieldAppender.buildQuotedString(getHeaders(), ',', useStringQuotes));
            for (String value : lines) {
                out.println(value != null ? value : "");
            }
        }
    }

    /**
     * Lists the union of the days that have data at any station, sorted and without repeats.
     */
    static class SelectAvailableDates implements Supplier<List<Long>> {

        final NetworkLevelResult networkResult;

        SelectAvailableDates(NetworkLevelResult nR) {
            networkResult = nR;
        }

        @Override
        public List<Long> get() {
            // The HashSet drops a day that several stations share before sorting.
            HashSet<Long> d = new HashSet<>();
            for (StationLevelResult s : networkResult.stations.values()) {
                d.addAll(s.getDates());
            }
            ArrayList<Long> result = new ArrayList<>();
            result.addAll(d);
            Collections.sort(result);
            return result;
        }

    }

    /**
     * Lists consecutive day starts from the start date's day up to the latest data day.
     */
    static class SelectDateFrom implements Supplier<List<Long>> {

        final NetworkLevelResult networkResult;
        private final long startDate;

        SelectDateFrom(NetworkLevelResult nR, long date) {
            networkResult = nR;
            startDate = date;
        }

        @Override
        public List<Long> get() {
            ArrayList<Long> result = new ArrayList<>();
            long lastDate = networkResult.getLastDate();
            GregorianCalendar gc = RawFmtUtils.trimDay(startDate);
            // The loop stops before lastDate, so the latest data day is not listed; if the start
            // is on or after it, the list is empty.
            while (gc.getTimeInMillis() < lastDate) {
                result.add(gc.getTimeInMillis());
                gc.add(GregorianCalendar.DATE, 1);
                // The check runs after the add, so at most 366 dates are returned.
                if (result.size() > 365) {
                    break;
                }
            }
            return result;
        }

    }
}
