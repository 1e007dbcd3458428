/*
 * Loads a delimited file into raw traffic data and names it after its station. After the delimiter
 * is taken from the first line, the seventh column heading decides the kind of data. "msec" means
 * per-vehicle records, built row by row through the tabular vehicle converter; anything else means
 * turning-movement tallies, built through the tabular movement converter and grouped into periods.
 * Either path sets the survey's start and end times. apply then pairs those times with the station
 * ID from the file name to create the file name object returned with the data. The delimiter and
 * error count are instance fields overwritten by each call.
 */
package solvedex.gcconvert;

import com.vaultagemedia.io.DelimitedRecordSet;

import solvedex.traffic.formats.Intersection;
import solvedex.traffic.formats.ObservationRec;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.TalliesInPeriod;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Function;

public class CSVToVehicleConverter implements Function<File, RawTrafficDataPlusFilename> {
    public final TabularVehicleConverter tabularPVRConverter = new TabularVehicleConverter();
    public final TabularTMDConverter tabularTMDConverter = new TabularTMDConverter();
    
    public boolean hasHeader = true;
    // delimiter detected from the first line of the file
    private String token;
    
    private int errors = 0;

    /** this method loads the file and computes data here */
    @Override
    public RawTrafficDataPlusFilename apply(File file) {
        
        try {
            // Reuses the station converter's loose detection, so a first line without a tab, comma
            // or space still gets a comma.
            this.token = CSVToStationConverter.getToken(file);
        } catch ( Exception e ) {
            throw new RuntimeException(e);
        }
        
        RawTrafficData rtd = null;
        DelimitedRecordSet drs = new DelimitedRecordSet();
        drs.setToken(this.token);
        try{
            try {
                drs.setColumnheadings(hasHeader);
                drs.load(file);
            } catch ( Exception ex ) {
                throw new RuntimeException(ex);
            }
            // The heading at index 6 selects the loader. The comparison ignores case, so "MSEC"
            // also selects per-vehicle loading.
            if ( drs.getColHeadingNames()[6].equalsIgnoreCase("msec") )
                rtd = loadPVR(drs);
            else try {
                rtd = loadTallies(drs);
            } catch ( Exception ex ) {
                throw new RuntimeException(ex);
            }
        } finally {
            drs.close();
        }
        
        // The station ID is the file name up to its first dot; for example, "N042.csv.txt" gives
        // "N042".
        int pos = file.getName().indexOf('.');
        String stationID = file.getName().substring(0, pos);
        rtd.header.S.SI.set(stationID);
        // The date part comes from the survey start time set by whichever loader ran.
        RawTrafficDataFilename fileName = RawTrafficDataFilename.create(stationID, 
            RawFmtUtils.newGregorianCalendar(rtd.header.S.SR.getStartTime()), 
            0);
        
        RawTrafficDataPlusFilename result = new RawTrafficDataPlusFilename(rtd, fileName);
        return result;
    }
    
    private RawTrafficData loadTallies(DelimitedRecordSet drs) throws Exception {
        errors = 0;
        String[] headers = null;
        if ( hasHeader ) {
            headers = drs.getColHeadingNames();
            for ( int i = 0 ; i < headers.length ; i++ ){}
        }
        RawTrafficData result = new RawTrafficData();
        // Tallies always carry the motorized field and a 15-minute duration, whatever the file
        // holds.
        result.header.T.TF.addField(TrafficMonitoringTallyFieldNamespace.motorized);
        result.header.T.TD = TallyDurationEnum.m15;
        if ( drs.numFields() == 0 )
            return result;
        
        List<TabularTMDConverter.TMDRecord> recs = new ArrayList<>();
        while ( drs.next() > -1 ){
            String[] fields = nextLine(drs);
            // skip short rows and rows without a second value
            if ( fields.length > 2 && fields[1] != null ){
                TabularTMDConverter.TMDRecord tly = tabularTMDConverter.convert(fields, result.header);
                recs.add(tly);
            }
        }
        
        // Finds the highest class number above the header's current highest class; it stays -1
        // when no record exceeds it. For example, a header highest of 3 and records with classes
        // 2, 5 and 4 give 5.
        int maxClass = -1;
        for ( TabularTMDConverter.TMDRecord rec : recs ){
            if ( rec.hasVehicleClass() && rec.vclass() > result.header.T.TC.HighestClassID && rec.vclass() > maxClass )
                maxClass = rec.vclass();
        }
        // set the vehicle class range
        result.header.T.TC.setAll("unknown", maxClass, 0);
        // Adds the pedestrian field once, as soon as any record is neither road nor crossing; the
        // loop stops at the first such record.
        for ( TabularTMDConverter.TMDRecord rec : recs ) {
            if ( !rec.isRoadOrCrossing() ){
                result.header.T.TF.addField(TrafficMonitoringTallyFieldNamespace.peds);
                break;
            }
        }
        
        Intersection intersection = new Intersection(result.header.S);
        // Records are grouped by start time. The first record with a given start time creates the
        // period from its hour and period ID, and later records with the same start time add to
        // that same period.
        HashMap<Long, TalliesInPeriod> tallies = new HashMap<>();
        for ( TabularTMDConverter.TMDRecord rec : recs ){
            TalliesInPeriod period = tallies.get(rec.getStartTime());
            if ( period == null ) {
                period = TalliesInPeriod.create(
                    result.header.T,
                    result.header.S, 
                    rec.timeAtHour, 
                    rec.periodID);
                tallies.put(rec.getStartTime() ,period);
            }
            rec.setTallies(period, result.header, intersection);
        }
        
        // HashMap iteration order is unspecified, so the flattened tallies are sorted afterwards.
        for ( TalliesInPeriod tip : tallies.values() ){
            for ( VehicleTallyRec vtr : tip )
                result.addTally(vtr);
        }
        result.sortTallies();
        
        // The survey start is the first tally's time and the end is the last tally's actual end;
        // each is set only when such a tally exists.
        VehicleTallyRec firstRec = result.getFirstTally();
        if ( firstRec != null )
            result.header.S.SR.setStartTime(firstRec.getTime());
        VehicleTallyRec lastRec = result.getLastTally();
        if ( lastRec != null )
            result.header.S.SR.setEndTime(lastRec.getTimeActualEnd());
        
        return result;
    }

    /** load pvr data vehicle counts */
    private RawTrafficData loadPVR(DelimitedRecordSet drs) {
        errors = 0;
        String[] headers = null;
        if ( hasHeader ) {
            headers = drs.getColHeadingNames();
            for ( int i = 0 ; i < headers.length ; i++ ){}
        }
        RawTrafficData result = new RawTrafficData();
        // Per-vehicle data always declares the vehicle class field.
        result.header.VV.addField(VehicleFieldsEnum.vclass);
        if ( drs.numFields() == 0 )
            return result;
        
        while ( drs.next() > -1 ){
            String[] fields = nextLine(drs);
            // skip short rows and rows without a second value
            if ( fields.length > 2 && fields[1] != null ){
                VehicleRec veh = tabularPVRConverter.convert(fields, result.header);
                result.addObservation(veh);
            }
        }
        // Sorted first so that the first and last observations bound the survey range.
        result.sortObservations();
        ObservationRec[] recs = result.getFirstAndLastObservation();
        // The range is set only when a first observation exists, so a file with no kept rows
        // leaves it untouched.
        if ( recs[0] != null )
            result.header.S.SR.set(recs[0].getTime(), recs[1].getTime());
        return result;
    }
    /**
     * Reads every column of the current row into a new array with one slot per column.
     */
    private String[] nextLine(DelimitedRecordSet drs){
        String[] fields = new String[drs.numFields()];
        // unreadable cells are left null and counted as errors
        for ( int colID = 0 ; colID < drs.numFields() ; colID++ ){
            try {
                fields[colID] = drs.getString(colID);
            } catch ( Exception exIgnored ){ this.errors++; } 
        }
        return fields;
    }

}
