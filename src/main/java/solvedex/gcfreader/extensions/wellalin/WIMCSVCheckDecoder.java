/*
 * Decodes a WIM data-check CSV file into a tree of network, station, lane, start-time and
 * per-class records, then answers lookups on that tree. load builds an empty WIMCSVCheckNetworkRec
 * and hands a line reader to CopyUtils.parseStrings; each data row is routed to a station (after
 * optional merging of station IDs), then to a lane by LOC_ID, then to a time record keyed by the
 * row's start time, then to one vehicle-class slot that receives the remaining numeric columns.
 * Lanes are held both per station and in one network-wide map by LOC_ID, so that getValue can find
 * a lane without knowing its station. QCFieldEnum picks one numeric column from a class record for
 * getValue.
 */
package solvedex.gcfreader.extensions.wellalin;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.Timeframe;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This will decode WIM Data-Check CSV File Record
 */
public class WIMCSVCheckDecoder {

    /**
     * List of information on how to stitch two station IDs together.
     */
    public final Map<String, String> mergeInfo = new HashMap<String, String>();

    /**
     * Maps each raw station ID to the merged key, so rows for any of singleKeys land in one
     * station record; must be called before load, because the reader reads this map while parsing.
     * A later call for the same single key replaces the earlier mapping.
     */
    public void addMergeInfo(String mergedKey, String... singleKeys) {
        for (String s : singleKeys) {
            mergeInfo.put(s, mergedKey);
        }
    }

    /**
     * Check if the input lines contain the WIM data-check CSV header
     *
     * @param lines
     * @return true if we can parse lines as a Wellalin CSV file
     */
    public static boolean isRecognized(Iterable<String> lines) {
        // Returns on the first decisive line: a null line gives false, a line starting with the
        // header gives true; an empty input or one with no header line gives false.
        for (String l : lines) {
            if (l == null) {
                return false;
            }
            if (
                    l.startsWith("STATION ID, LOC ID, DIR, LANE, DATE FROM, DATE TO, CLASS"))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Load File
     *
     * @param f        File to load
     * @param limitYear If >0, then only records starting in this year are kept.
     * @return the decoded network
     * @throws IOException if the file cannot be read
     */
    public WIMCSVCheckNetworkRec load(File f, int limitYear) throws IOException {
        // The network starts empty and is filled only as a side effect of the reader receiving
        // lines, so it is returned after parseStrings completes.
        WIMCSVCheckNetworkRec result = new WIMCSVCheckNetworkRec();
        // The reader shares this decoder's mergeInfo map rather than a snapshot, so merge entries
        // added later would affect a later load.
        WIMCSVCheckStationRecLineReader d
                = new WIMCSVCheckStationRecLineReader(result, mergeInfo, limitYear);
        CopyUtils.parseStrings(f, d);
        return result;
    }

    /**
     * Read the Station Record into a station record
     */
    static class WIMCSVCheckStationRecLineReader implements CopyUtils.OnReadLine {

        private final WIMCSVCheckNetworkRec network;
        private final Map<String, String> mergeInfo;
        private final int limitYear;

        WIMCSVCheckStationRecLineReader(WIMCSVCheckNetworkRec n, Map<String, String> mI, int year) {
            this.network = n;
            this.mergeInfo = mI;
            this.limitYear = year;
        }

        /**
         * @param lineNumber    line number we are reading in
         * @param line          line we are reading in
         * @return true to continue reading
         */
        public boolean receive(int lineNumber, String line) {
            // Rows shorter than 50 characters, rows with fewer than 5 comma fields, and the header
            // row (first field starting with STATION) are skipped and reading continues.
            if (line.length() < 50) {
                return true;
            }
            String[] fields = RawFmtUtils.split(line, ',');
            if (fields.length < 5) {
                return true;
            }
            if (fields[0].startsWith("STATION")) {
                return true;
            }
            // setFields reads columns 1 to 26, so a data row must have at least 27 fields; any
            // parse failure is rethrown with the whole line as the message, which stops the load.
            try {
                String stationID = fields[0].trim();
                // With mapping A->M, a row for station A is stored under M and A is remembered in
                // M's mergedStationIDs; an unmapped ID is used as-is and adds nothing to that set.
                String mergedStationID = mergeInfo.get(stationID);
                boolean hasMerge = true;
                if (mergedStationID == null) {
                    mergedStationID = stationID;
                    hasMerge = false;
                }

                WIMCSVCheckStationRec s = network.get(mergedStationID);
                if (hasMerge) {
                    s.mergedStationIDs.add(stationID);
                }
                setFields(fields, s);

                return true;
            } catch (Exception e) {
                throw new RuntimeException(line, e);
            }
        }

        /**
         * Column layout: 1 LOC_ID, 2 direction, 3 lane number, 4 and 5 start and end date, 6
         * class, 7 count, 8-10 axles, 11-13 speed, 14-16 weight, 17-19 length, 20-22 wheel base
         * (each min, avg, max), 23-24 speed-limit under and over, 25-26 GVM under and over.
         */
        private void setFields(String[] fields, WIMCSVCheckStationRec target) throws Exception {
            long LOC_ID = Long.parseLong(fields[1].trim());
            // The lane is created and its direction and number are set before the year test, so a
            // row filtered out by limitYear still leaves its lane in the station and in the
            // network-wide map.
            WIMCSVCheckDecoderLaneRec lane = target.getLane(LOC_ID);
            // The direction text is lower-cased before Enum.valueOf, so it must match a constant
            // name of ChannelDirEnum exactly after lower-casing, or valueOf throws and the line is
            // rejected.
            lane.DIR = ChannelDirEnum.valueOf(fields[2].trim().toLowerCase());
            lane.lane =  Integer.parseInt(fields[3].trim());

            long fromTime = RawFmtUtils.ISO8601_DATEONLY().parse(fields[4].trim()).getTime();
            // With limitYear 0 or below every row is kept; otherwise only rows whose start time
            // falls in that year are stored, and the end date is not even parsed for the others.
            if (limitYear > 0) {
                if (RawFmtUtils.getYear(fromTime) != limitYear) {
                    return;
                }
            }
            long toTime   = RawFmtUtils.ISO8601_DATEONLY().parse(fields[5].trim()).getTime();

            // Creates the time record for this start time and the class slot on first use; the
            // class number indexes an array of getMaxClass()+1 entries, so values outside 0 to 14
            // throw.
            WIMCSVCheckDecoderClassValidation v = lane.getClassValidation(fromTime, Integer.parseInt(fields[6].trim()),true);
            // All classes sharing a start time share one time record, so each row for that start
            // time overwrites its end time and the last row read wins.
            v.parent.fromTo.setEndTime(toTime);
            v.count = Integer.parseInt(fields[7].trim());
            v.Axles.min = Double.parseDouble(fields[8].trim());
            v.Axles.avg = Double.parseDouble(fields[9].trim());
            v.Axles.max = Double.parseDouble(fields[10].trim());
            v.Speed.min = Double.parseDouble(fields[11].trim());
            v.Speed.avg = Double.parseDouble(fields[12].trim());
            v.Speed.max = Double.parseDouble(fields[13].trim());
            v.Weight.min = Double.parseDouble(fields[14].trim());
            v.Weight.avg = Double.parseDouble(fields[15].trim());
            v.Weight.max = Double.parseDouble(fields[16].trim());
            v.Length.min = Double.parseDouble(fields[17].trim());
            v.Length.avg = Double.parseDouble(fields[18].trim());
            v.Length.max = Double.parseDouble(fields[19].trim());
            v.WBase.min = Double.parseDouble(fields[20].trim());
            v.WBase.avg = Double.parseDouble(fields[21].trim());
            v.WBase.max = Double.parseDouble(fields[22].trim());
            v.SpeedLimit.under = Integer.parseInt(fields[23].trim());
            v.SpeedLimit.over = Integer.parseInt(fields[24].trim());
            v.GVM.under = Integer.parseInt(fields[25].trim());
            v.GVM.over = Integer.parseInt(fields[26].trim());
        }
    }


    /**
     * All Stations
     */
    public static class WIMCSVCheckNetworkRec implements Iterable<WIMCSVCheckStationRec> {

        /**
         * All station recs
         */
        private final Map<String, WIMCSVCheckStationRec> stationRecs
                = new HashMap<String, WIMCSVCheckStationRec>();

        /**
         * Keyed by LOC_ID alone across all stations; if two stations use the same LOC_ID, the
         * later-created lane replaces the earlier one here while both stay in their own stations.
         */
        private Map<Long,WIMCSVCheckDecoderLaneRec> allLanes = new HashMap<Long, WIMCSVCheckDecoderLaneRec>();

        /**
         * @return the maximum class we are likely to expect
         */
        public int getMaxClass() {
            // Fixed upper bound that sizes every per-time class array at 15 slots, classes 0 to
            // 14.
            return 14;
        }

        /**
         * Collects start times from every lane of every station into a set to drop duplicates,
         * then returns them sorted ascending.
         */
        public List<Long> getStartDates() {
            HashSet<Long> dates = new HashSet<Long>();
            for (WIMCSVCheckStationRec r : this) {
                dates.addAll(r.getStartDates());
            }
            List<Long> result = new ArrayList<Long>();
            result.addAll(dates);
            Collections.sort(result);
            return result;
        }

        /**
         * Get-or-create: an unknown ID yields a new empty station that is stored, so this never
         * returns null.
         */
        public WIMCSVCheckStationRec get(String stationID) {
            WIMCSVCheckStationRec result = stationRecs.get(stationID);
            if (result == null) {
                result = new WIMCSVCheckStationRec(this,stationID);
                stationRecs.put(stationID, result);
            }
            return result;
        }

        /**
         * Sorted as strings, so for example "10" comes before "9".
         */
        public List<String> getStationIDs() {
            ArrayList<String> result = new ArrayList<String>();
            result.addAll(stationRecs.keySet());
            Collections.sort(result);
            return result;
        }

        public int size() {
            return stationRecs.size();
        }

        /**
         * @return an iterator that returns the stations in increasing order of STATIONID.
         */
        @Override
        public Iterator<WIMCSVCheckStationRec> iterator() {
            // Returns an iterator over a fresh list built in station-ID order, so the stations are
            // visited in that order rather than in hash order.
            List<String> stationIDs = getStationIDs();
            List<WIMCSVCheckStationRec> result = new ArrayList<WIMCSVCheckStationRec>();
            for (String stationID : stationIDs) {
                result.add(stationRecs.get(stationID));
            }
            return result.iterator();
        }

        /**
         * Return a value
         * @param loc_id    lane id
         * @param vclass    vehicle class
         * @param date      date number (long number)
         * @param field     field to retrieve
         * @return          validation value number
         */
        public Number getValue(long loc_id, int vclass, long date, QCFieldEnum field) {
            // Returns null when the lane is unknown or when no time record has exactly this start
            // time; the date must equal a stored start time, not merely fall inside a period.
            WIMCSVCheckDecoderLaneRec l = allLanes.get(loc_id);
            if (l == null){
                return null;
            }
            // For an existing time record, getClassRec creates an empty slot for a class never
            // read, so such a query returns 0 rather than null and adds that empty slot to the
            // record.
            WIMCSVCheckDecoderClassValidation v = l.getClassValidation(date, vclass);
            if (v== null){
                return null;
            }
            return field.getValue(v);
        }

    }

    /**
     * Set of records on a station
     */
    public static class WIMCSVCheckStationRec implements Iterable<WIMCSVCheckDecoderLaneRec> {
        /**
         * The key the station is stored under, which for merged rows is the merged key, not the
         * raw ID from the file.
         */
        public final String          STATION_ID;

        /**
         * All the Lanes for this station
         */
        private final Map<Long, WIMCSVCheckDecoderLaneRec> lanes
                = new HashMap<Long, WIMCSVCheckDecoderLaneRec>();

        /**
         * The parent network we are a part of.
         */
        final WIMCSVCheckNetworkRec parent;

        public WIMCSVCheckStationRec(WIMCSVCheckNetworkRec p, String s) {
            this.parent = p;
            this.STATION_ID = s;
        }

        /**
         * If the merge info has told us to merge this row with on that we already have then
         * we will have it listed here:
         */
        private final HashSet<String> mergedStationIDs = new HashSet<String>();

        public int getMaxClass() {
            return parent.getMaxClass();
        }

        /**
         * Get-or-create by LOC_ID; a new lane is registered both here and in the network-wide map
         * so getValue can reach it.
         */
        public WIMCSVCheckDecoderLaneRec getLane(long LOC_ID){
           WIMCSVCheckDecoderLaneRec result = lanes.get(LOC_ID);
           if (result == null){
               result = new WIMCSVCheckDecoderLaneRec(this, LOC_ID);
               lanes.put(LOC_ID, result);
               parent.allLanes.put(LOC_ID, result);
           }
            return result;
        }

        public int size() {
            return lanes.size();
        }

        /**
         * Union of all start times across this station's lanes; duplicates collapse because times
         * are set keys.
         */
        public Set<Long> getStartDates() {
            HashSet<Long> result = new HashSet<Long>();
            for(WIMCSVCheckDecoderLaneRec r:this){
               for(Long t: r.validationByTime.keySet()){
                   result.add(t);
               }
            }
            return result;
        }

        @Override
        public Iterator<WIMCSVCheckDecoderLaneRec> iterator() {
            // Builds a new sorted list on each call, so lanes are visited by direction and then
            // lane number.
            List<WIMCSVCheckDecoderLaneRec> result = new ArrayList<WIMCSVCheckDecoderLaneRec>();
            result.addAll(lanes.values());
            Collections.sort(result,new LaneComparator());
            return result.iterator();
        }

        @Override
        public String toString(){
            // Shows the station key followed by the raw IDs that were merged into it, an empty set
            // if none were.
            return STATION_ID +" "+mergedStationIDs;
        }
    }

    /**
     * Lane Comparator
     */
    private static class LaneComparator implements Comparator<WIMCSVCheckDecoderLaneRec> {
        @Override
        public int compare(WIMCSVCheckDecoderLaneRec o1, WIMCSVCheckDecoderLaneRec o2) {
            // Orders first by the enum declaration order of the direction, then by ascending lane
            // number; DIR is set whenever a row reaches setFields, before any filtering.
            int r = o1.DIR.compareTo(o2.DIR);
            if (r != 0) {
                return r;
            }
            return o1.lane - o2.lane;
        }
    }

    /**
     * One Lane
     */
    public static class WIMCSVCheckDecoderLaneRec {
        private final WIMCSVCheckStationRec parent;

        WIMCSVCheckDecoderLaneRec(WIMCSVCheckStationRec p, long locid){
            this.parent = p;
            this.LOC_ID = locid;
        }
        /**
         * LOC_ID is fixed at creation; DIR and lane are rewritten by every row for this LOC_ID, so
         * the last row read decides them.
         */
        public long                             LOC_ID;
        public ChannelDirEnum                       DIR;
        public int                            lane;

        public int getMaxClass() {
            return parent.getMaxClass();
        }


        /**
         * Lookup only: returns null for an unknown start time instead of creating a record.
         */
        public WIMCSVCheckDecoderClassValidation getClassValidation(long fromTime, int classID) {
            return getClassValidation(fromTime, classID, false);
        }

        /**
         * With addIfNotThere true, a missing start time gets a new record whose Timeframe starts
         * at fromTime; the class slot is then created if missing in either mode.
         */
        private WIMCSVCheckDecoderClassValidation getClassValidation(long fromTime, int classID, boolean addIfNotThere ) {
            WIMCSVCheckDecoderLaneTimeRec rec = validationByTime.get(fromTime);
            if (rec==null){
                if (!addIfNotThere){
                    return null;
                }
                rec = new WIMCSVCheckDecoderLaneTimeRec(this);
                rec.fromTo.setStartTime(fromTime);
                validationByTime.put(fromTime,rec);
            }
            return rec.getClassRec(classID);
        }

        public String STATION_ID(){
            return parent.STATION_ID;
        }

        /**
         * Keyed by start time in milliseconds as parsed from the date column; each key is also the
         * start time of its record's Timeframe.
         */
        public Map<Long,WIMCSVCheckDecoderLaneTimeRec> validationByTime
                = new HashMap<Long,WIMCSVCheckDecoderLaneTimeRec>();

        /**
         * Sums counts over every start time of this lane, so overlapping periods would each be
         * counted.
         */
        public int getTotalVehicles(){
            int result = 0;
            for(WIMCSVCheckDecoderLaneTimeRec r:validationByTime.values()){
                result+=r.getTotalVehicles();
            }
            return result;
        }

        @Override
        public String toString(){
            return LOC_ID +" ["+DIR+" "+lane+"]";
        }
    }


    /**
     * One Lane, one start time.
     */
    public static class WIMCSVCheckDecoderLaneTimeRec {

        private final WIMCSVCheckDecoderLaneRec parent;

        WIMCSVCheckDecoderLaneTimeRec(WIMCSVCheckDecoderLaneRec p){
            this.parent =  p;
            // Sized from the lane's station's network maximum, giving indices 0 to getMaxClass()
            // inclusive.
            this.classes = new WIMCSVCheckDecoderClassValidation[1+parent.getMaxClass()];
        }

        public final Timeframe fromTo = new Timeframe();
        public final WIMCSVCheckDecoderClassValidation[] classes;

        /**
         * Skips class slots never created; slots that exist but were only created by a lookup add
         * 0.
         */
        public int getTotalVehicles(){
            int result = 0;
            for(int c=0;c<classes.length;c++){
                if (classes[c]!=null){
                    result += classes[c].count;
                }
            }
            return result;
        }

        /**
         * Lazily creates the slot, so callers always get a record for an index in range; an index
         * outside the array throws ArrayIndexOutOfBoundsException.
         */
        public WIMCSVCheckDecoderClassValidation getClassRec(int classID) {
            if (classes[classID] == null){
                classes[classID] = new WIMCSVCheckDecoderClassValidation(this,classID);
            }
            return classes[classID];
        }
    }


    /**
     * Validation values for one vehicle class
     */
    public static class WIMCSVCheckDecoderClassValidation {
        public final int                        classID;
        public final WIMCSVCheckDecoderLaneTimeRec parent;
        /**
         * Vehicle count from column 7; also the amount summed by getTotalVehicles at time and lane
         * level.
         */
        public int                            count;

        /**
         * Private, so class records are made only through getClassRec, which keeps one record per
         * class slot.
         */
        private WIMCSVCheckDecoderClassValidation(WIMCSVCheckDecoderLaneTimeRec p, int cID) {
            this.parent =  p;
            this.classID = cID;
        }

        /**
         * Each group holds the min, avg and max columns of one measurement; they stay 0.0 until a
         * row for this class is read.
         */
        public WIMCSVCheckDecoderMinMax       Axles = new WIMCSVCheckDecoderMinMax();
        public WIMCSVCheckDecoderMinMax       Speed = new WIMCSVCheckDecoderMinMax();
        public WIMCSVCheckDecoderMinMax       Weight = new WIMCSVCheckDecoderMinMax();
        public WIMCSVCheckDecoderMinMax       Length = new WIMCSVCheckDecoderMinMax();
        public WIMCSVCheckDecoderMinMax       WBase = new WIMCSVCheckDecoderMinMax();
        /**
         * Under and over counts for a limit, read as integers from columns 23 to 26.
         */
        public WIMCSVCheckDecoderUnderOver    SpeedLimit = new WIMCSVCheckDecoderUnderOver();
        public WIMCSVCheckDecoderUnderOver    GVM = new WIMCSVCheckDecoderUnderOver();
    }

    /**
     * Min/Max/Avg columns
     */
    public static class WIMCSVCheckDecoderMinMax {
        public double                        min;
        public double                        avg;
        public double                        max;
    }

    /**
     * Limit columns
     */
    public static class WIMCSVCheckDecoderUnderOver {
        public int                         under;
        public int                         over;
    }

    /**
     * Each Field has an enum
     */
    public enum QCFieldEnum {

        /**
         * Each constant reads one column of a class record; integer columns come back boxed as
         * Integer and the min, avg and max columns as Double.
         */
        COUNT {
            @Override
            public Number getValue(WIMCSVCheckDecoderClassValidation validation) {
                return validation.count;
            }
        },

        MIN_AXLE {
            @Override
            public Number getValue(WIMCSVCheckDecoderClassValidation validation) {
                return validation.Axles.min;
            }
        },

        AVG_AXLE {
            @Override
            public Number getValue(WIMCSVCheckDecoderClassValidation validation) {
                return validation.Axles.avg;
            }
        },

        MAX_AXLE {
            @Override
            public Number getValue(WIMCSVCheckDecoderClassValidation validation) {
                return validation.Axles.max;
            }
        },

        MIN_SPD {
            @Override
            public Number getValue(WIMCSVCheckDecoderClassValidation validation) {
                return validation.Speed.min;
            }
        },

        AVG_SPD {
            @Override
            public Number getValue(WIMCSVCheckDecoderClassValidation validation) {
                return validation.Speed.avg;
            }
        },

        MAX_SPD {
            @Override
            public Number getValue(WIMCSVCheckDecoderClassValidation validation) {
                return validation.Speed.max;
            }
        },

        MIN_WEIGHT {
            @Override
            public Number getValue(WIMCSVCheckDecoderClassValidation validation) {
                return validation.Weight.min;
            }
        },

        AVG_WEIGHT {
            @Override
            public Number getValue(WIMCSVCheckDecoderClassValidation validation) {
                return validation.Weight.avg;
            }
        },

        MAX_WEIGHT {
            @Override
            public Number getValue(WIMCSVCheckDecoderClassValidation validation) {
                return validation.Weight.max;
            }
        },

        MIN_LEN {
            @Override
            public Number getValue(WIMCSVCheckDecoderClassValidation validation) {
                return validation.Length.min;
            }
        },

        AVG_LEN {
            @Override
            public Number getValue(WIMCSVCheckDecoderClassValidation validation) {
                return validation.Length.avg;
            }
        },

        MAX_LEN {
            @Override
            public Number getValue(WIMCSVCheckDecoderClassValidation validation) {
                return validation.Length.max;
            }
        },

        MIN_WBASE {
            @Override
            public Number getValue(WIMCSVCheckDecoderClassValidation validation) {
                return validation.WBase.min;
            }
        },

        AVG_WBASE {
            @Override
            public Number getValue(WIMCSVCheckDecoderClassValidation validation) {
                return validation.WBase.avg;
            }
        },

        MAX_WBASE {
            @Override
            public Number getValue(WIMCSVCheckDecoderClassValidation validation) {
                return validation.WBase.max;
            }
        },

        /**
         * The four limit constants return the under and over integers, so callers comparing across
         * fields must allow for both Integer and Double results.
         */
        UNDER_SPEED_LIMIT {
            @Override
            public Number getValue(WIMCSVCheckDecoderClassValidation validation) {
                return validation.SpeedLimit.under;
            }
        },
        OVER_SPEED_LIMIT {
            @Override
            public Number getValue(WIMCSVCheckDecoderClassValidation validation) {
                return validation.SpeedLimit.over;
            }
        },
        UNDER_GVM_LIMIT {
            @Override
            public Number getValue(WIMCSVCheckDecoderClassValidation validation) {
                return validation.GVM.under;
            }
        },
        OVER_GVM_LIMIT {
            @Override
            public Number getValue(WIMCSVCheckDecoderClassValidation validation) {
                return validation.GVM.over;
            }
        }
        ;

        /**
         * Called by getValue after the lane, start time and class have been resolved; the
         * validation argument is the record returned by getClassValidation.
         */
        public abstract Number getValue(WIMCSVCheckDecoderClassValidation validation);
    }
}
