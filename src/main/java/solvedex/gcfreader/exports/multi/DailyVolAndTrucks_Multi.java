/*
 * Builds one GeoJSON file with one point feature per station, carrying that station's header
 * properties plus the volume and truck share for its latest day of data. doExport groups the
 * incoming files by upper-cased station ID, then by the file's start-of-day timestamp, into
 * GeoVolTruckRecs and GeoDailyVolTruckRec objects. Each day record adds up volume with its chosen
 * VolumeMethodOfComputation and counts trucks from the observations. printFile then writes the
 * features, and toProps reads only the last day of each station.
 */
package solvedex.gcfreader.exports.multi;

import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcfreader.exports.CarTruckDetectorFactory;
import solvedex.gcfreader.exports.FileExportContext;
import solvedex.gcfreader.exports.GeoJsonFeatureCollectionPrinter;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.TimedObject;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

public class DailyVolAndTrucks_Multi extends MultiFileExport {

	@Override	public String getId() { return "geojson_lastdayvol"; }
	@Override	public String getDescription() { return "Daily Volume and Trucks GeoJSON"; }
	@Override	public String getExt() { return WKFileExportFormatEnum.json.name(); }
	@Override 	public String getOrigin() { return null; }
	@Override 	public boolean getNeedsBodyData() { return true; }
	@Override 	public FileExportMainDataEnum getMainData() { return FileExportMainDataEnum.rawcount; }
	
	
	/**
	 * Skips files with no station ID, no file name or a timeless name. Because
	 * observations.canCompute always returns false, a file is used only if its header's tally
	 * fields include motorized. Station IDs are upper-cased before lookup, so "ab12" and "AB12" on
	 * the same day add into one GeoDailyVolTruckRec. The volume method is fixed by the first file
	 * seen for each station-day.
	 */
	@Override
    protected File doExport(FileExportContext context, Iterable<MultiFileExportData> data, File toDir, MultiFileExportCallback callback) throws Exception {
        
        HashMap<String, GeoVolTruckRecs> GeoVolTruckRecs_ByStationID = new HashMap<>();
        for (MultiFileExportData d: data) {
            String stationID = d.getStationID();
            if (stationID != null && d.fileName != null && !d.fileName.isTimeless()) {
                VolumeMethodOfComputation methodOfVolume = null;
                if (VolumeMethodOfComputation.motorized.canCompute(d.data)) methodOfVolume = VolumeMethodOfComputation.motorized;
                else if (VolumeMethodOfComputation.observations.canCompute(d.data)) methodOfVolume = VolumeMethodOfComputation.observations;
                
                if (methodOfVolume != null) {
                    stationID = stationID.toUpperCase();
                    GeoVolTruckRecs recs = GeoVolTruckRecs_ByStationID.get(stationID);
                    if (recs == null) {
                        recs = new GeoVolTruckRecs(stationID, d.header());
                        GeoVolTruckRecs_ByStationID.put(stationID, recs);
                    }
                    long date = d.fileName.getStartDateNoTime().getTimeInMillis();
                    GeoDailyVolTruckRec t = recs.days.get(date); //be careful of TZ here
                    if (t == null) {
                        t = new GeoDailyVolTruckRec(date);
                        t.methodOfVolume = methodOfVolume;
                        recs.days.put(date, t);
                    }
                    t.add(d.data);
                }
            }
        }
        
        
        File result = newFile(toDir);
        printFile(result, GeoVolTruckRecs_ByStationID);
        return result;
    }
	
	/**
	 * The writer is closed in the finally block, so the file is released even if printFeature
	 * throws partway through the stations.
	 */
	private void printFile(File result, Map<String, GeoVolTruckRecs> l) throws Exception {
	    GeoJsonFeatureCollectionPrinter writer = new GeoJsonFeatureCollectionPrinter(result, true);
	    try {
    	    for (GeoVolTruckRecs t: l.values()) {
                writer.printFeature(t.getStationID(), t.header.S.SG.getCoordinate(), toProps(t));
            }
	    } finally {
	        writer.close();
	    }
	}
	

    /**
     * getLastDay is not null here, because doExport only creates a GeoVolTruckRecs when it also
     * stores a day in it.
     */
    private Map<String, Object> toProps(GeoVolTruckRecs t) {
        Map<String, Object> result = GeoJsonFeatureCollectionPrinter.toProps(t.header, null);
        final GeoDailyVolTruckRec lastDay = t.getLastDay();
        result.put("lastday_hours", null);
        result.put("lastday_volume", lastDay.volume);
        // pctcv gives a percentage: for example, 150 trucks out of 3000 vehicles gives 5.0.
        result.put("lastday_pctcv", lastDay.pctcv());
        result.put("lastday_date", RawFmtUtils.ISO8601_DATEONLY_format(lastDay.date));
        return result;
    }


    /**
     * Holds the per-station grouping: the header from the first file seen for the station, and day
     * records keyed by start-of-day milliseconds.
     */
    public static class GeoVolTruckRecs {
        public  final String stationID;
        public  final RawTrafficDataHeader header;
        public final Map<Long, GeoDailyVolTruckRec> days = new HashMap<>();
        /**
         * Returns the record with the greatest date that is above zero. It returns null when days
         * is empty or every key is zero or below.
         */
        public GeoDailyVolTruckRec getLastDay() {
            GeoDailyVolTruckRec result = null;
            long min = 0;
            for (GeoDailyVolTruckRec r: days.values()) {
                if (r.date > min) {
                    min = r.date;
                    result = r;
                }
            }
            return result;
        }
		public String getStationID() { return stationID; }
        public GeoVolTruckRecs(String sID, RawTrafficDataHeader h) { stationID = sID; header = h; }
    }
    
    /**
     * Strategies for turning one file's data into a vehicle count. When a filter is given, only
     * records it accepts are counted.
     */
    public static enum VolumeMethodOfComputation {
    	/**
    	 * Counts one per observation record.
    	 */
    	observations() { 
    		@Override public boolean canCompute(RawTrafficData data) { return false; }
    		@Override
    		public int compute(RawTrafficData data, Predicate<TimedObject> filter) {
    			int result = 0;
    			for (VehicleRec v: data.observations()) {
					if (filter != null && !filter.test(v)) continue;
					result++;
    			}
    			return result;
    		}
    	},
    	/**
    	 * Sums totalMotorized across tally records. The raw Predicate cast lets the TimedObject
    	 * filter be applied to VehicleTallyRec entries.
    	 */
    	motorized() {
    		@Override public boolean canCompute(RawTrafficData data) { return data.header.T.TF.contains(TrafficMonitoringTallyFieldNamespace.motorized); }
    		@SuppressWarnings({ "rawtypes", "unchecked" })
    		@Override
    		public int compute(RawTrafficData data, Predicate<TimedObject> filter) {
    			int result = 0;
    			for (VehicleTallyRec t: data.tallies()) {
    				if (filter != null && !((Predicate) filter).test(t)) continue;
    				result += t.trafficmonitoring.totalMotorized;
    			}
    			return result;
    		}
    	};
    	public abstract boolean canCompute(RawTrafficData data);
    	public abstract int compute(RawTrafficData data, Predicate<TimedObject> filter);
    	public final int compute(RawTrafficData data) { return compute(data, null); }
    }
    
    /**
     * Adds up one station-day and also acts as its own filter: test accepts only timed records
     * whose trimmed day matches date. Only records from this day are counted, even when a file
     * holds more than one day.
     */
    public static class GeoDailyVolTruckRec implements Predicate<TimedObject> {
        /**
         * Set by doExport right after construction. add dereferences it, so it must not be null
         * before the first call.
         */
        private VolumeMethodOfComputation methodOfVolume;
        public final long date;
        public long volume;
        public long trucks;
        
        public GeoDailyVolTruckRec(long date) { this.date = date; }

        /**
         * Adds this file's in-day volume to the total. A truck is an in-day observation that the
         * detector rejects. If the factory returns no detector, trucks stay unchanged. An
         * exception from the detector on a record leaves that record uncounted.
         */
        public void add(RawTrafficData data) {
            
            final Predicate<VehicleRec> truckDetector = CarTruckDetectorFactory.TC.create(data.header, null);
            this.volume += this.methodOfVolume.compute(data, this);
            
            if (truckDetector != null) {
                for (VehicleRec v: data.observations()) {
                    if (test(v)) {
                        try {
                            if (!truckDetector.test(v)) trucks++;
                        } catch (Exception e) {}
                    }
                }
            }
        }

        @Override public boolean test(TimedObject e) {
            return RawFmtUtils.trimDay(e.getTime()).getTimeInMillis() == this.date;
        }

        /**
         * Returns 0 for zero volume instead of dividing by zero.
         */
        public double pctcv() {
            if (this.volume == 0) return 0;
            return 100.0 * this.trucks / this.volume;
        }
    }
}
