package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisNumericData;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericReportData;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** creates a histogram of how many times each unique vehicle was seen
 * 
 * series "vehicles": unique vehicles seen x times
 * series "cumulative": cumulative unique vehicles per day
 * series "volumes": cumulative traffic volumes per day
 * 
*/
public class visits_vehicle extends AbstractPVRReport {
    
    @Override
    public boolean doInit(
            RawTrafficDataFilename file, 
            RawTrafficData data,
            FragmentComputationOptions computationOptions) {
        // The report is only produced when the vehicle fields include idtag, since appearances are
        // counted per tag.
        return data.header.VV.contains(VehicleFieldsEnum.idtag);
    }
    
    @Override
    public NumericReportData doCreate(
            RawTrafficDataFilename file,
            RawTrafficData data) throws Exception {
        // Slots run 0 to 30, so every vehicle seen 30 or more times lands in slot 30.
        FrequencyOfAppearances vehiclesPerAppearance = 
            computeFrequencyOfAppearances(31, data.observations());
        NumericReportHelper.SeriesData sd = new NumericReportHelper.SimpleSeriesData("Counts", 
            new String[]{"vehicles", "cumulative", "volumes"},
            new String[]{"Unique Vehicles", "Cumulative UVs", "Traffic Volumes"}
            );
        AxisNumericData x = new AxisNumericData(
            "Visits per Vehicle",
            0, vehiclesPerAppearance.length(), 1,
            WKAxisFieldEnum.count.scale);
        NumericReportData result = new NumericReportData(getKey(),
            file.getStationID(), 
            x, WKAxisFieldEnum.count, sd);
        int totalUnique = 0, volumes = 0;
        // Slot 0 is skipped because a vehicle that is counted was seen at least once.
        for ( int xx = 1 ; xx < vehiclesPerAppearance.length() ; xx++ ){
            result.setValue(0, xx, vehiclesPerAppearance.visitspervehicle[xx]);
            totalUnique += vehiclesPerAppearance.visitspervehicle[xx];
            // A vehicle seen xx times adds xx to the volume, e.g. 4 vehicles seen 3 times add 12;
            // the last slot undercounts vehicles seen more often.
            volumes += vehiclesPerAppearance.visitspervehicle[xx] * xx;
            // Integer totals are divided by a double day count, e.g. 45 unique vehicles over 3
            // days gives 15 per day; with no plate-bearing records the day count is 0 and the
            // division yields NaN or infinity.
            result.setValue(1, xx, totalUnique / vehiclesPerAppearance.numberOfDays());
            result.setValue(2, xx, volumes / vehiclesPerAppearance.numberOfDays());
        }
        return result;
    }
    /**
     * Counts per vehicle and per day, built only by computeFrequencyOfAppearances.
     */
    static class FrequencyOfAppearances {
        /* visitspervehicle[x] is the number of unique vehicles seen x times,
           the last slot also holds vehicles seen more often
        */
        final int[] visitspervehicle;
        // key is the start of the day in millis, value[0] is the number of vehicles first seen that day
        final Map<Long, int[]> newVisitorsPerDay = new HashMap<>();
        private FrequencyOfAppearances(int length){
            this.visitspervehicle = new int[length];
        }
        /**
         * Days with no recorded first sighting return 0.
         */
        public int getNewVisitorsInDay(long date){
            int[] result = this.newVisitorsPerDay.get(date);
            return result != null ? result[0] : 0;
        }
        /**
         * Counts only days that had at least one record with a license plate.
         */
        public double numberOfDays(){ return this.newVisitorsPerDay.size(); }
        public int length(){ return this.visitspervehicle.length; }
        /**
         * Returns day starts in ascending order, as a new list each call.
         */
        public List<Long> getDates(){
            ArrayList<Long> result = new ArrayList<>();
            result.addAll(this.newVisitorsPerDay.keySet());
            Collections.sort(result);
            return result;
        }
    }
    /** 
     * @param length length of the return type's visitspervehicle[] data member
     * @param vehs the list of vehicles
    */
    protected static FrequencyOfAppearances computeFrequencyOfAppearances(int length, Iterable<VehicleRec> vehs){
        // Records without a license plate are ignored entirely, so they add neither a day nor a
        // vehicle.
        FrequencyOfAppearances result = new FrequencyOfAppearances(length);
        HashMap<String, int[]> observedAppearances = new HashMap<>();
        for ( VehicleRec r : vehs ){
            if ( r.hasLicensePlate() ) {
                
                // get the accumulator for new visitors on this day
                Long date = RawFmtUtils.trimDay(r.getTime()).getTimeInMillis();
                int[] newVisitorsInDay = result.newVisitorsPerDay.get(date);
                if ( newVisitorsInDay == null ){
                    // One-element arrays serve as mutable counters so the map value can be
                    // incremented in place.
                    newVisitorsInDay = new int[1];
                    result.newVisitorsPerDay.put(date, newVisitorsInDay);
                }
                
                // get the accumulator for vehicle's appearance
                String IDTAG = r.getLicensePlate().toString();
                int[] appearances = observedAppearances.get(IDTAG);
                if ( appearances == null ){
                    appearances = new int[1];
                    observedAppearances.put(IDTAG, appearances);
                    // A vehicle is counted as new only on the day of its first record in iteration
                    // order, so the input order decides which day gets it.
                    newVisitorsInDay[0]++;
                }
                appearances[0]++;
            }
        }
        for ( Map.Entry<String, int[]> uniqueVehicle : observedAppearances.entrySet() ){
            int numberOfAppearances = uniqueVehicle.getValue()[0];
            try {
                // Overflowing counts are caught here rather than clamped with a bounds check.
                result.visitspervehicle[numberOfAppearances]++;
            } catch ( ArrayIndexOutOfBoundsException ee ){
                // counts beyond the last slot are added to the last slot
                result.visitspervehicle[result.length()-1]++;
            }
        }
        return result;
    }
}
