/*
 * Builds one CSV that sets per-vehicle records from several surveys side by side, grouped by time
 * period. doExport passes each input to printSingle, which appends every filtered observation as a
 * text line to a cache file that PVR15MinFragmentIndex picks from the observation's m15-trimmed
 * time, station ID and direction. After all inputs, merge reads those files back. It writes a
 * header row of station/direction columns, then, for each period in ascending time, a timestamp
 * line and rows whose cells hold the nth record of each column. The cache directory is emptied
 * before use and again after the merge, even if writing fails.
 */
package solvedex.gcfreader.exports.multi;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcfreader.exports.FileExportContext;
import solvedex.gcfreader.exports.VehicleFilterFactory;
import solvedex.gcfreader.exports.single.CSVPVR_DisplaySequenceExport;
import solvedex.gcfreader.vehiclefieldtypes.VehicleFieldTypeEnum;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.TimedObject;
import solvedex.traffic.formats.VehicleRec;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.DoublePredicate;
import java.util.function.Function;
import java.util.function.Predicate;

public class SpeedVehicleComparisonCSV_Multi extends MultiFileExport {

    public SpeedVehicleComparisonCSV_Multi(){
    }

    @Override
    public String getId() {
        return "csv_surveypvrcompare";
    }

    @Override
    public String getDescription() {
        return "Per Vehicle Comparisons Across Surveys";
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
        return FileExportMainDataEnum.trafficreport;
    }


    @Override
    protected File doExport(FileExportContext context, Iterable<MultiFileExportData> data, final File toDir, final MultiFileExportCallback callback) throws Exception {

        // The index and its cache directory are shared by every printSingle call and by merge;
        // cacheDir must be set before getOrCreate builds any fragment file path from it.
        PVR15MinFragmentIndex allFragments = new PVR15MinFragmentIndex();
        allFragments.cacheDir = context.newTempFile(this.getId());
        allFragments.cacheDir.mkdir();
        // empty
        for (File f : allFragments.cacheDir.listFiles()) {
            f.delete();
        }
        
        // Only whether this value is null matters: non-null selects the "dir" vehicle filter in
        // printSingle, null selects "all".
        final String dir = context.getUserParam().getNamedValue("dir", null);
        
        // An empty channel index array is passed unchanged to
        // CSVPVR_DisplaySequenceExport.toString for every record line.
        final int[] channelIndex = new int[0];

        List<VehicleFieldTypeEnum> fieldsEnum = new ArrayList<>();
        // The simple field set fills fieldsEnum; each entry then becomes a formatter that,
        // together with the vehicletext field, renders one record line.
        CSVPVR_DisplaySequenceExport.VehicleFieldTypeFieldSet.simple.set(fieldsEnum);

        List<Function<VehicleRec, String>> fields = new ArrayList<>();
        for (VehicleFieldTypeEnum f : fieldsEnum) {
            fields.add(f.createField());
        }
        
        int filesComplete = 0;
        long lengthComplete = 0;
        for (MultiFileExportData r : data) {
            // Progress is the number of finished inputs over context.size(), so the first input
            // reports 0.
            callback.update(r.fileName.toString(), (double) filesComplete / (double) context.size());
            
            printSingle(r, allFragments, dir, channelIndex, fields, callback);
            
            lengthComplete += r.fileSize;
            filesComplete++;
        }
        
        // The CSV goes to a temp file named from the export id and extension, not into toDir.
        File result = context.newTempFile(this.getId() + "." + this.getExt());
        try {
            PrintToTabFormat pw  = new PrintToTabFormat(result) ;
            try {
                // A null predicate means merge reports no progress.
                merge(allFragments, pw, null);
            } finally {
                pw.close();
            }
        } finally {
            // Runs even when merge throws, so fragment files do not outlive the export; the
            // directory itself is left in place.
            for (File f : allFragments.cacheDir.listFiles()) {
                f.delete();
            }
        }

        return result;
    }

    /**
     * Appends one line per observation that passes the filter to that observation's fragment file.
     * Returns false as soon as the interruptor reports true, leaving the rest of this input
     * unread; returns true when every observation was read.
     */
    private boolean printSingle( MultiFileExportData r, PVR15MinFragmentIndex allFragments, String dir, int[]channelIndex, List<Function<VehicleRec, String>> fields, final MultiFileExportCallback callback) throws Exception {
        Function<VehicleRec, String> vehRecText = VehicleFieldTypeEnum.vehicletext.createField();

        int totalObs = 0;

        Predicate<VehicleRec> filter = null;
        if (dir != null) {
            // Either filter is built against this input's own header.
            filter = VehicleFilterFactory.create("dir", null, r.data.header);
        } else {
            filter = VehicleFilterFactory.create("all", null, r.data.header);
        }
        
        String stationID = r.getStationID();

        RawTrafficDataHeader header = r.header();
        for (VehicleRec obs : r.data.observations()) {
            if (filter.test(obs)) {
                // Observations in the same m15 period, station and direction share one fragment;
                // the trimmed time in milliseconds is the period key that merge later sorts on.
                GregorianCalendar gc = TallyDurationEnum.m15.trim(obs.getTime());
                ChannelDirEnum d = header.getChannel(obs.channelID).to1.getDir();
                // getOrCreate also increments the fragment's vehicle count, which must stay equal
                // to the number of lines written to its file, because merge sizes each column
                // array from that count.
                PVR15MinFragment frag = allFragments.getOrCreate(gc.getTimeInMillis(), stationID, d);
                totalObs++;
                // The file is opened in append mode and closed after each line, so lines from
                // earlier observations and earlier inputs stay in it and no handle stays open
                // between observations.
                PrintWriter pw = new PrintWriter(new FileWriter(frag.file, true));
                try {
                    String line = CSVPVR_DisplaySequenceExport.toString(obs, channelIndex, fields, vehRecText);
                    pw.println(line);
                } finally {
                    pw.close();
                }
            }
            if (callback.getInterruptor().getAsBoolean()) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Columns are all station/direction codes seen in any period, in sorted order, and each period
     * contributes as many rows as its largest fragment has vehicles. Example: if A_1 has 3 records
     * and B_1 has 1, three rows are written; row 0 holds A's first record and B's only record,
     * while rows 1 and 2 hold A's records next to a blank record.
     */
    private void merge(PVR15MinFragmentIndex allFragments, PrintToTabFormat pw, DoublePredicate callback) throws IOException {
        

        List<Long> sortedTimes = allFragments.getSortedTimes();
        List<PVR15MinFragmentDirCode> stationDirCodes = allFragments.getSortedStationDirCodes();

        pw.println(stationDirCodes);
        int count = 0;

        for (Long time : sortedTimes) {
            boolean shouldContinue = true;
            if (callback != null) {
                // The predicate receives the fraction of periods finished before this one.
                shouldContinue = callback.test((double) count / (double) sortedTimes.size());
            }
            count++;
            // Timestamp line for the period, formatted as ISO 8601 with milliseconds.
            pw.println(time.longValue());
            Map<PVR15MinFragmentDirCode, PVR15MinFragment> fragsInTime = allFragments.get(time);

            //find length of lines
            int maxVehicleRecsInBlock = 0;
            for (PVR15MinFragment f : fragsInTime.values()) {
                if (f.countOfVehicles > maxVehicleRecsInBlock) {
                    maxVehicleRecsInBlock = f.countOfVehicles;
                }
            }

            ArrayList<String[]> blocksInThisTime = new ArrayList<>();
            //Iterate the STATIONID and DIR
            for (PVR15MinFragmentDirCode cellInBlock : stationDirCodes) {
                // Every column gets an array of the same length so that rows line up; entries left
                // null are printed as blank records.
                String[] block = new String[maxVehicleRecsInBlock];
                PVR15MinFragment f = fragsInTime.get(cellInBlock);
                //This can be null, the id-time could not be found and there fore has no VehicleRecords
                if (f != null) {
                    //convert vehicle records in this block
                    List<String> recsInBlock = CopyUtils.loadStrings(f.file);
                    // Relies on the file holding no more lines than countOfVehicles, the maximum
                    // this array was sized from.
                    for (int i = 0; i < recsInBlock.size(); i++) {
                        block[i] = recsInBlock.get(i);
                    }
                }
                blocksInThisTime.add(block);
            }

            // Row by row: row n takes the nth entry of each column, in stationDirCodes order.
            for (int line = 0; line < maxVehicleRecsInBlock; line++) {
                for (String[] block : blocksInThisTime) {
                    pw.print(block[line]);
                }
                pw.println();
            }
        }
    }

    /**
     * Header and data rows start every cell with a comma, so their first field is empty; timestamp
     * lines are printed without one.
     */
    static class PrintToTabFormat implements Closeable {

        PrintWriter out;

        PrintToTabFormat(File file) throws FileNotFoundException {
            out = new PrintWriter(file);
        }

        public void println(List<PVR15MinFragmentDirCode> stationDirCodes) {
            for (PVR15MinFragmentDirCode code : stationDirCodes) {
                out.print(',');
                out.print(code.toString());
                out.print(CSVPVR_DisplaySequenceExport.toBlankRec());
            }
            out.println();
        }

        public void println(long value) {
            out.println(RawFmtUtils.ISO8601_MSECS_format(value));
        }

        public void println() {
            out.println();
        }

        /**
         * Null marks a column with no fragment in this period or with fewer records than the row
         * index; it is written as a blank record.
         */
        public void print(String rec) {
            out.print(',');
            if (rec != null) {
                out.print(rec);
            } else {
                out.print(CSVPVR_DisplaySequenceExport.toBlankRec());
            }
        }

        @Override
        public void close() {
            out.close();
        }

    }

    /**
     * Keeps every fragment under its file-name key and grouped by period time, plus the set of
     * station/direction codes seen in any period, which become the output columns.
     */
    static class PVR15MinFragmentIndex {

        File cacheDir;

        Map<String, PVR15MinFragment> all = new HashMap<>();
        Map<Long, List<PVR15MinFragment>> fragmentsByTime = new HashMap<>();
        HashSet<PVR15MinFragmentDirCode> stationDirCodes = new HashSet<>();

        PVR15MinFragmentIndex() {
        }

        /**
         * Returns the fragment for this key, or creates one with its file in cacheDir and
         * registers it in all three collections. Either way the vehicle count rises by one, so
         * call it exactly once per line written.
         */
        public PVR15MinFragment getOrCreate(long time, String stationID, ChannelDirEnum d) {
            String code = PVR15MinFragment.toString(time, stationID, d);
            PVR15MinFragment result = all.get(code);
            if (result == null) {
                result = new PVR15MinFragment(time, stationID, d);
                result.file = new File(this.cacheDir, result.toString());
                all.put(result.toString(), result);
                stationDirCodes.add(result.dirCode);
                List<PVR15MinFragment> byTime = fragmentsByTime.get(time);
                if (byTime == null) {
                    byTime = new ArrayList<>();
                    fragmentsByTime.put(time, byTime);
                }
                byTime.add(result);
            }
            result.countOfVehicles++;
            return result;
        }

        /**
         * Precondition: time must be a key of fragmentsByTime, as the times from getSortedTimes
         * are; the list lookup is not checked.
         */
        public Map<PVR15MinFragmentDirCode, PVR15MinFragment> get(long time) {
            List<PVR15MinFragment> frags = fragmentsByTime.get(time);
            Map<PVR15MinFragmentDirCode, PVR15MinFragment> result = new HashMap<>();
            for (PVR15MinFragment f : frags) {
                result.put(f.dirCode, f);
            }
            return result;
        }

        public List<Long> getSortedTimes() {
            ArrayList<Long> result = new ArrayList<>();
            result.addAll(fragmentsByTime.keySet());
            Collections.sort(result);
            return result;
        }

        public List<PVR15MinFragmentDirCode> getSortedStationDirCodes() {
            List<PVR15MinFragmentDirCode> result = new ArrayList<>();
            result.addAll(stationDirCodes);
            Collections.sort(result);
            return result;
        }

    }

    /**
     * Identifies an output column by station ID plus direction. Hashing goes through the string
     * stationID_code, and two codes are equal when those hashes match.
     */
    static class PVR15MinFragmentDirCode implements Comparable<PVR15MinFragmentDirCode> {

        private final ChannelDirEnum dir;
        private final String stationID;

        public PVR15MinFragmentDirCode(String s, ChannelDirEnum d) {
            this.stationID = s;
            this.dir = d;
        }

        @Override
        public String toString() {
            return toString(stationID, dir);
        }

        @Override
        public int hashCode() {
            return this.toString().hashCode();
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof PVR15MinFragmentDirCode) {
                return o.hashCode() == this.hashCode();
            }
            return false;
        }

        public static String toString(String stationID, ChannelDirEnum d) {
            return stationID + "_" + d.getCode();
        }

        @Override
        public int compareTo(PVR15MinFragmentDirCode o) {
            // Orders by direction code, then by station ID. Example: stations A and B with
            // direction codes 1 and 2 sort as A_1, B_1, A_2, B_2.
            int A = this.dir.getCode() - o.dir.getCode();
            if (A != 0) {
                return A;
            }
            return this.stationID.compareTo(o.stationID);
        }
    }

    /**
     * One period's records for one station and direction. The toString key, time_station_code.txt,
     * is both the cache file name and the key in PVR15MinFragmentIndex.all.
     */
    static class PVR15MinFragment implements TimedObject, Comparable<PVR15MinFragment> {

        public final PVR15MinFragmentDirCode dirCode;
        final private long time;
        private File file;
        /**
         * Number of getOrCreate calls for this key, equal to the lines appended to file.
         */
        int countOfVehicles;

        public PVR15MinFragment(long t, String s, ChannelDirEnum d) {
            this.time = t;
            this.dirCode = new PVR15MinFragmentDirCode(s, d);
        }

        @Override
        public long getTime() {
            return this.time;
        }

        @Override
        public String toString() {
            return toString(this.time, this.dirCode.stationID, this.dirCode.dir);
        }

        @Override
        public int hashCode() {
            return this.toString().hashCode();
        }

        public static String toString(long time, String stationID, ChannelDirEnum d) {
            return time + "_" + PVR15MinFragmentDirCode.toString(stationID, d) + ".txt";
        }

        @Override
        public int compareTo(PVR15MinFragment o) {
            return this.toString().compareTo(o.toString());
        }

    }
}
