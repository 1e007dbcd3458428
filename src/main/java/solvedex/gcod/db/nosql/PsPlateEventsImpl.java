/*
 * Stores licence-plate events as one text file per plate, under
 * region/lpevents/first-character/plate.txt inside the database directory. The listing and
 * counting methods walk that two-level tree and recover plate values from file names.
 * GetLPEventFile turns a region and plate into that path, rejecting any path that resolves outside
 * the region's folder, and it also feeds the importer that writes new events.
 */
package solvedex.gcod.db.nosql;

import solvedex.gcod.LicensePlateEvent;
import solvedex.gcod.db.PsPlateEvents;
import solvedex.gcod.io.LicensePlateEventFile;
import solvedex.traffic.formats.VehicleRec;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

public class PsPlateEventsImpl implements PsPlateEvents {
    
    private final ODNoSQLDatabase db;
    
    public PsPlateEventsImpl(ODNoSQLDatabase db) {
        this.db = db;
    }
    public File getLPEvents(String regionID) {
        // The region is upper-cased for the folder, so "au" and "AU" share one store.
        File result = new File(db.getDir(regionID.toUpperCase()), "lpevents");
        result.mkdir();
        return result;
    }

    @Override
    public int countPlates(String regionID) {
        File d = getLPEvents(regionID);
        int result = 0;
        for (File f: d.listFiles()) {
            // Each file in a first-character folder is one plate, so this counts plates rather
            // than events.
            if (f.isDirectory()) result += f.listFiles().length;
        }
        
        return result;
    }

    @Override
    public List<LicensePlateEvent> getEvents(String regionID, String plateNumber) throws Exception {
        GetLPEventFile getF = new GetLPEventFile(this);
        File file = getF.getFile(regionID, plateNumber);
        
        List<LicensePlateEvent> result = LicensePlateEventFile.getEvents(file);
        
        for (LicensePlateEvent e: result) {
            // The region set on each returned plate is the regionID as the caller passed it, not
            // the upper-cased folder name.
            if (e.veh.hasLicensePlate()) e.veh.getLicensePlate().region = regionID;
        }
        return result;
    }

    @Override
    public List<String> getPlatesStartingWith(String regionID, String prefix) throws Exception {
        List<String> result = new ArrayList<String>();
        
        File d = getLPEvents(regionID);
        for (File f: d.listFiles()) {
            if (f.isDirectory()) {
                for (File pF: f.listFiles()) {
                    String value = GetLPEventFile.getValue(pF.getName());
                    if (value.startsWith(prefix)) result.add(value);
                }
            }
        }
        
        return result;
    }

    @Override
    public List<String> getPlatesEndingWith(String regionID, String suffix) throws Exception {
        List<String> result = new ArrayList<String>();
        
        File d = getLPEvents(regionID);
        for (File f: d.listFiles()) {
            if (f.isDirectory()) {
                for (File pF: f.listFiles()) {
                    String value = GetLPEventFile.getValue(pF.getName());
                    if (value.endsWith(suffix)) result.add(value);
                }
            }
        }
        
        return result;        
    }
    
    @Override
    public List<String> getAllPlates(String regionID, int max) throws Exception {
        List<String> result = new ArrayList<String>();
        
        File d = getLPEvents(regionID);
        for (File f: d.listFiles()) {
            if (f.isDirectory()) {
                for (File pF: f.listFiles()) {
                    String value = GetLPEventFile.getValue(pF.getName());
                    result.add(value);
                    // The check runs after each add, so a max of 0 or less never matches and every
                    // plate is returned.
                    if (result.size() == max) return result;
                }
            }
        }
        
        return result;
    }

    public Predicate<VehicleRec> getLPEventImporter(String stationID) {
        return new ODNoSQLDatabase.NumberPlateEventLoader(stationID, 
            new LicensePlateEventFile(new GetLPEventFile(this)));
    }
    static class GetLPEventFile implements Function<VehicleRec.VehicleLicensePlate, File> {
        private PsPlateEventsImpl lpDir;
       
        GetLPEventFile(PsPlateEventsImpl owner) {
            lpDir = owner;
        }
        
        @Override
        public File apply(VehicleRec.VehicleLicensePlate idTag) {
            return getFile(idTag.region, idTag.value);
        }
        public File getFile(String regionID, String value) {
            // A plate with no region is stored under "AU".
            if (regionID == null) regionID = "AU";
            
            String name = value + ".txt";
            
            File base = lpDir.getLPEvents(regionID);
            // Plates are bucketed by their first character; "ABC123" lands in base/A/ABC123.txt.
            File d = new File(base, name.substring(0, 1));
            File result = new File(d, name);
            // Compares canonical paths, so a value containing separators or ".." that resolves
            // outside base throws IllegalArgumentException before any folder is created.
            requireInside(base, result);
            d.mkdir();
            
            return result;
        }
        
        private static void requireInside(File base, File f) {
            try {
                // The trailing separator stops a sibling folder whose name merely begins with the
                // base name from passing the check.
                String basePath = base.getCanonicalPath() + File.separator;
                if (!f.getCanonicalPath().startsWith(basePath)) {
                    throw new IllegalArgumentException("Invalid license plate value: " + f.getName());
                }
            }
            catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        
        public static String getValue(String fileName) {
            // Removes the four-character ".txt" suffix added by getFile; a name shorter than four
            // characters throws.
            return fileName.substring(0, fileName.length() - 4);
        }
    }
    
}
