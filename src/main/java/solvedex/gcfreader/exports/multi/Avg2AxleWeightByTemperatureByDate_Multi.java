/*
 * Builds one CSV across many input files that gives, for each station, channel layout and day, the
 * air, cabinet and surface temperatures and the count and whole-number average GVW held in the
 * Class2s and Class9s totals. doExport sends each input through compute, which seeds a
 * ComputeWIMCalibrationDataResult with the file's tallies and then feeds it the observations. Each
 * non-null result is merged into AllResults, whose map groups channels by station ID plus channel
 * layout hash. Each ChannelStructure folds the daily records by day start, so a day that appears
 * in several inputs becomes one merged record. printResults then walks stations, their channel
 * structures and their sorted days, writing one row per day.
 */
package solvedex.gcfreader.exports.multi;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.numeric.channel_avg2axlemass_date;
import solvedex.formats.reports.numeric.channel_avg2axlemass_temperature;
import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcfreader.exports.FileExportContext;
import solvedex.gcfreader.exports.FileExportContextUserParam;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.TimedObjectComparator;
import solvedex.traffic.formats.VehicleTallyRec;
import solvedex.traffic.formats.operators.ComputeWIMCalibrationData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Avg2AxleWeightByTemperatureByDate_Multi extends MultiFileExport {
    @Override
    public String getId() {
        return "csv_avgcarweightbytemperaturedate";
    }

    @Override
    public String getDescription() {
        return "Average 2-Axle Vehicle Weight By Temperature and Date";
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

    @Override
    public List<FileExportContextUserParam.FileExportParam> getParamsOptions() {
        return super.getParamsOptions();
    }

    @Override
    protected File doExport(FileExportContext context, Iterable<MultiFileExportData> data, File toDir, MultiFileExportCallback callback) throws Exception {
        // init
        Avg2AxleWeightByTemperatureByDate_AllResults allResults = new Avg2AxleWeightByTemperatureByDate_AllResults();
        // total is a double, so completed / total is a fraction rather than integer division:
        // after 3 of 12 inputs the callback gets 0.25.
        int completed = 0;
        double total =  context.size();
        for(MultiFileExportData rtd : data) {
            // track
            callback.update(rtd.fileName.toString(), completed / total);
            // setup
            ComputeWIMCalibrationData.ComputeWIMCalibrationDataResult fileResult =  this.compute(rtd);
            // compute returns null when the report's doInit rejects the input; that input adds
            // nothing to the output but still advances the progress counter.
            if(fileResult != null) {
                allResults.addDailyReport(rtd.getStationID(), fileResult, rtd.header());
            }
            completed++;
        }
        // output
        File result = this.newFile(toDir);
        this.printResults(allResults, result);
        return result;
    }

    private void printResults(Avg2AxleWeightByTemperatureByDate_AllResults allResults, File result) throws IOException {
        List<String> lines = new ArrayList<String>();
        // headers
        lines.add("stationID,key,time,airC,cabinetC,surfaceC,2GVW_Count,2GVW_Avg,9GVW_Count,9GVW_Avg");
        // Station IDs come from a HashSet and channel structures from HashMap values, so the order
        // of stations and channels in the CSV is not fixed; only the days within one channel
        // structure are sorted.
        for(String stationID : allResults.getStationIDs()) {
            for(Avg2AxleWeightByTemperatureByDate_ChannelStructure r : allResults.getForStation(stationID)) {
                for(ComputeWIMCalibrationData.DailyWIMInfoForChannel d : r) {
                    lines.add(this.toLine(r.getKey(), r.stationID, d));
                }
            }
        }
        // output
        CopyUtils.storeStrings(lines, result);
    }

    /**
     * Fields are appended in the same order as the header row in printResults, so a column change
     * must be made in both places.
     */
    private String toLine(String key, String stationID, ComputeWIMCalibrationData.DailyWIMInfoForChannel value) {
        final char DELIM = ',';
        StringBuilder result = new StringBuilder();
        result.append(stationID);
        result.append(DELIM);
        result.append(key);
        result.append(DELIM);
        result.append(RawFmtUtils.ISO8601_DATEONLY_format(value.getTime()));
        result.append(DELIM);
        // An unset temperature leaves its field empty, so a row with no readings has three
        // adjacent commas between the date and the first count.
        if(value.temperatureInfo.air.isSet()) {
            result.append(value.temperatureInfo.air.C);
        }
        result.append(DELIM);
        if(value.temperatureInfo.cabinet.isSet()) {
            result.append(value.temperatureInfo.cabinet.C);
        }
        result.append(DELIM);
        if(value.temperatureInfo.surface.isSet()) {
            result.append(value.temperatureInfo.surface.C);
        }
        result.append(DELIM);
        result.append(value.Class2s.GVW.Count);
        result.append(DELIM);
        // The cast truncates the average toward zero, so 1534.9 is written as 1534.
        result.append((int) value.Class2s.GVW.getAvg());
        result.append(DELIM);
        result.append(value.Class9s.GVW.Count);
        result.append(DELIM);
        result.append((int) value.Class9s.GVW.getAvg());
        return result.toString();
    }

    /**
     * The channel_avg2axlemass_temperature report serves only as a gate here: its doInit decides
     * whether the input can be used, and no other part of it is read.
     */
    private ComputeWIMCalibrationData.ComputeWIMCalibrationDataResult compute(MultiFileExportData rtd) throws Exception {
        channel_avg2axlemass_temperature report = new channel_avg2axlemass_temperature();
        FragmentComputationOptions options = report.createComputationOptions();
        boolean canCreate = report.doInit(rtd.fileName, rtd.data, options);
        if(canCreate == false) {
            return null;
        }
        else {
            // set initial data
            ComputeWIMCalibrationData.ComputeWIMCalibrationDataResult result = new ComputeWIMCalibrationData.ComputeWIMCalibrationDataResult(false);
            // The tallies are added to the result before the observations are streamed into it, so
            // the result has them when processing starts.
            for(VehicleTallyRec tally : rtd.data.tallies()) {
                result.addTally(tally);
            }
            // Process
            rtd.data.observations(new channel_avg2axlemass_date.AustroadsClass1(), result);
            return result;
        }
    }

    // AUX classes
    static class Avg2AxleWeightByTemperatureByDate_AllResults {

        /**
         * Keyed by stationID + "_" + channel layout hash, so a station whose channels keep the
         * same layout across inputs accumulates into one structure. For example, station "S1" with
         * layout hash 42 gets the key "S1_42".
         */
        final Map<String, Avg2AxleWeightByTemperatureByDate_ChannelStructure> channelWIMData = new HashMap<String, Avg2AxleWeightByTemperatureByDate_ChannelStructure>();

        /**
         * Every channel in the header gets an entry, and its structure is created on first sight.
         * The report's daily list for that channel ID is then merged into it.
         */
        public void addDailyReport(String stationID, ComputeWIMCalibrationData.ComputeWIMCalibrationDataResult report, RawTrafficDataHeader header) {
            // for all channels
            for(ChannelData cd : header.S.getAllChannels()){
                // WIM report for day
                List<ComputeWIMCalibrationData.DailyWIMInfoForChannel> daily =
                        report.getDaily(cd.getChannelID());
                // new instance
                String hash = Avg2AxleWeightByTemperatureByDate_ChannelStructure.getKey(stationID, cd);
                Avg2AxleWeightByTemperatureByDate_ChannelStructure byCh = channelWIMData.get(hash);
                if(byCh == null) {
                    byCh = new Avg2AxleWeightByTemperatureByDate_ChannelStructure(stationID, cd);
                    channelWIMData.put(hash, byCh);
                }
                byCh.addDailyReport(daily);
            }
        }

        public Iterable<String> getStationIDs() {
            HashSet<String> result = new HashSet<String>();
            for(Avg2AxleWeightByTemperatureByDate_ChannelStructure s : this.channelWIMData.values()) {
                result.add(s.stationID);
            }
            return result;
        }

        /**
         * Station IDs are matched here without regard to case, while the map keys built by getKey
         * keep the case of the station ID.
         */
        public List<Avg2AxleWeightByTemperatureByDate_ChannelStructure> getForStation(String stationID) {
            List<Avg2AxleWeightByTemperatureByDate_ChannelStructure> result = new ArrayList<Avg2AxleWeightByTemperatureByDate_ChannelStructure>();
            for(Avg2AxleWeightByTemperatureByDate_ChannelStructure s : this.channelWIMData.values()) {
                if(s.stationID.equalsIgnoreCase(stationID)) {
                    result.add(s);
                }
            }
            return result;
        }
    }


    /** Data by day and channel */
    static class Avg2AxleWeightByTemperatureByDate_ChannelStructure implements Iterable<ComputeWIMCalibrationData.DailyWIMInfoForChannel> {

        private final ChannelData cd;
        private final String stationID;
        /**
         * Keyed by dayStart(). The first record for a day is stored as the report's own object,
         * and later records for that day are merged into it with add, so that object is changed in
         * place.
         */
        Map<Long, ComputeWIMCalibrationData.DailyWIMInfoForChannel> byDay = new HashMap<Long, ComputeWIMCalibrationData.DailyWIMInfoForChannel>();

        Avg2AxleWeightByTemperatureByDate_ChannelStructure(String stationID, ChannelData cd) {
            this.cd = cd;
            this.stationID = stationID;
        }

        public void addDailyReport(List<ComputeWIMCalibrationData.DailyWIMInfoForChannel> reportData) {
            for(ComputeWIMCalibrationData.DailyWIMInfoForChannel d : reportData) {
                ComputeWIMCalibrationData.DailyWIMInfoForChannel existingForDay = byDay.get(d.dayStart());
                if(existingForDay == null) {
                    byDay.put(d.dayStart(), d);
                }
                else {
                    existingForDay.add(d);
                }
            }
        }

        public String getKey() {
            return Avg2AxleWeightByTemperatureByDate_ChannelStructure.getKey(this.stationID, this.cd);
        }

        public static String getKey(String stationID, ChannelData cd) {
            return stationID+"_"+cd.getChannelLayoutHash();
        }

        @Override
        public Iterator<ComputeWIMCalibrationData.DailyWIMInfoForChannel> iterator() {
            List<ComputeWIMCalibrationData.DailyWIMInfoForChannel> result = new ArrayList<ComputeWIMCalibrationData.DailyWIMInfoForChannel>();
            result.addAll(this.byDay.values());
            TimedObjectComparator.sort(result, true);
            return result.iterator();
        }
    }
}
