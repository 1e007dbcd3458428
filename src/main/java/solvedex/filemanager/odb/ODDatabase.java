/*
 * Wraps a NoSQL plate-event store kept in a directory and answers licence-plate queries against
 * it. newFileReceiver hands out ReceiveODFile objects, which feed traffic files into the store
 * through loaders from newPlateLoader. The map-returning searches first collect candidate plate
 * strings and then fetch each candidate's events, giving a map from plate to its events. The
 * candidates are look-alike variants, prefix or suffix matches, or a capped list of all plates.
 * Every lookup is scoped by a region ID.
 */
package solvedex.filemanager.odb;

import com.vaultagemedia.apputils.Nullifier;

import solvedex.filemanager.GCFileManagerAbstractController;
import solvedex.formats.io.RawTrafficDataFileDecoderCallback;
import solvedex.gcod.HomographicCharacters;
import solvedex.gcod.LicensePlateEvent;
import solvedex.gcod.db.PsPlateEvents;
import solvedex.gcod.db.nosql.LoadNumberPlatesIntoDB;
import solvedex.gcod.db.nosql.ODNoSQLDatabase;
import solvedex.gcod.db.nosql.PsPlateEventsImpl;
import solvedex.project.RawTrafficDataHeaderReceiver;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Origin-Destination database.
 *
 *
 */
public class ODDatabase {

    /**
     * Homograph table used by findPlateEventsWithHomograms to expand one plate into its look-alike
     * variants.
     */
    private final HomographicCharacters homoGraphs;
    private ODNoSQLDatabase db;

    /**
     * mkdirs creates the directory and any missing parents before init receives its canonical
     * path.
     */
    public ODDatabase(File dbDir) throws Exception {
        dbDir.mkdirs();
        db = new ODNoSQLDatabase();
        db.init(dbDir.getCanonicalPath());
        homoGraphs = HomographicCharacters.AU();
    }

    public RawTrafficDataHeaderReceiver newFileReceiver(String stationID, GCFileManagerAbstractController owner) {
        // When the station ID passed on is null, the receiver skips its station check and loads
        // files from any station.
        return new ReceiveODFile(Nullifier.nullify(stationID), owner, this);
    }

    protected RawTrafficDataFileDecoderCallback newPlateLoader() throws Exception {
        PsPlateEvents ps = db.getPsPlateEvents();
        // Each call builds a new loader, and ReceiveODFile closes it after one file; the cast
        // throws ClassCastException if the store returns a different PsPlateEvents type.
        return new LoadNumberPlatesIntoDB((PsPlateEventsImpl) ps);
    }

    /**
     * Find number plate(s).
     *
     * @param regionID
     * @param plateNumber
     * @return
     */
    public List<LicensePlateEvent> findPlateEvents(String regionID, String plateNumber) throws Exception {
        return db.getPsPlateEvents().getEvents(regionID, plateNumber);
    }

    public int countPlates(String regionID) throws Exception {
        return db.getPsPlateEvents().countPlates(regionID);
    }

    public Map<String, List<LicensePlateEvent>> findPlateEvents(LPSearchTypeEnum searchType, String regionID, String plateNumber) throws Exception {
        // matching expands homographs, starting and ending do prefix and suffix lookups, and all
        // ignores plateNumber and passes a cap of 1000.
        switch (searchType) {
            case matching: {
                return findPlateEventsWithHomograms(regionID, plateNumber);
            }
            case starting: {
                return findPlateEventsStartingWith(regionID, plateNumber);
            }
            case ending: {
                return findPlateEventsEndingWith(regionID, plateNumber);
            }
            case all: {
                return findAllPlateEvents(regionID, 1000);
            }
        }
        // Reached only when no case matches; a null searchType throws NullPointerException at the
        // switch instead.
        return new HashMap<>();
    }

    public Map<String, List<LicensePlateEvent>> findPlateEventsWithHomograms(String regionID, String plateNumber) throws Exception {
        PsPlateEvents ps = db.getPsPlateEvents();
        Map<String, List<LicensePlateEvent>> result = new HashMap<>();
        // A null plate yields an empty map rather than an error; the prefix and suffix searches
        // behave the same way.
        if (plateNumber != null) {
            List<String> plateNumbers = homoGraphs.apply(plateNumber.toCharArray());
            for (String pN : plateNumbers) {
                // Each distinct variant becomes a key even if it has no events, so the map has one
                // entry per distinct variant.
                result.put(pN, ps.getEvents(regionID, pN));
            }
        }
        return result;
    }

    public Map<String, List<LicensePlateEvent>> findPlateEventsStartingWith(String regionID, String plateNumber) throws Exception {
        PsPlateEvents ps = db.getPsPlateEvents();
        Map<String, List<LicensePlateEvent>> result = new HashMap<>();
        if (plateNumber != null) {
            List<String> plateNumbers = ps.getPlatesStartingWith(regionID, plateNumber);
            for (String pN : plateNumbers) {
                result.put(pN, ps.getEvents(regionID, pN));
            }
        }
        return result;
    }

    public Map<String, List<LicensePlateEvent>> findPlateEventsEndingWith(String regionID, String plateNumber) throws Exception {
        Map<String, List<LicensePlateEvent>> result = new HashMap<>();
        if (plateNumber != null) {
            List<String> plateNumbers = db.getPsPlateEvents().getPlatesEndingWith(regionID, plateNumber);
            for (String pN : plateNumbers) {
                result.put(pN, db.getPsPlateEvents().getEvents(regionID, pN));
            }
        }
        return result;
    }

    public Map<String, List<LicensePlateEvent>> findAllPlateEvents(String regionID, int max) throws Exception {
        Map<String, List<LicensePlateEvent>> result = new HashMap<>();
        // Unlike the other searches there is no null check; regionID and max go straight to
        // getAllPlates.
        List<String> plateNumbers = db.getPsPlateEvents().getAllPlates(regionID, max);
        for (String pN : plateNumbers) {
            result.put(pN, db.getPsPlateEvents().getEvents(regionID, pN));
        }
        return result;
    }

    public List<String> getRegionIDs() {
        return db.getRegionIDs();
    }
}
