/*
 * Loads a raw traffic text file and keeps only the observations and tallies that the trim
 * instruction's filter accepts. trimExec calls trim, rejects a result with nothing left when the
 * instruction asks for that, then records a "trim" change in the FX header. trim returns null
 * whenever operate throws, including when no trim is required.
 */
package solvedex.gcfreader;

import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.TimedObject;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;
import solvedex.traffic.formats.operators.RawTrafficDataOperator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.ToIntFunction;

public class TrimFileOperator implements RawTrafficDataOperator {
    public TrimBoundaryFactory.TrimInfo instruction;
    
    public TrimFileOperator(TrimBoundaryFactory.TrimInfo instruction) {
        this.instruction = instruction;
    }

    public RawTrafficData trimExec(File inputFile) throws Exception {
        RawTrafficData result = trim(inputFile);
        if (result == null) {
            return null;
        }
        // Runs only when the flag is set; a null result from trim skips this check and is returned
        // as null.
        if (instruction.errorIfAllDataRemoved && result.numberOfObservations() == 0 && result.numberOfTallies() == 0) {
            throw new Exception("A trim operation cannot remove all the data");
        }
        if (instruction.addUserToFX != null) {
            result.header.F.FX.addChange(System.currentTimeMillis(),  "trim", instruction.addUserToFX, null);
        }
        return result;
    }
    
    public RawTrafficData trim(File inputFile) throws Exception {
        // Exceptions from loading propagate to the caller, while those from operate are turned
        // into a null result.
        RawTrafficData result = RawTrafficDataFileTXTDecoder.loadFromFile(inputFile, true);
        try {
            operate(result);
        } catch (Exception ex)  {
            return null;
        }
        return result;
    }

    @Override
    public void operate(RawTrafficData result) throws Exception { // BEFORE instruction.addUserToFX
        List<VehicleRec> vehicles = new ArrayList<>();
        List<VehicleTallyRec> tallies = new ArrayList<>();

        // A positive filter value keeps the record; a null filter means no boundary applies, and
        // the exception makes trim return null.
        ToIntFunction<TimedObject> filter = instruction.newIncludeThisTime(result, true);
        if (filter == null) {
            throw new RuntimeException("No trim required");
        }
        for(VehicleRec v : result.observations()) {
            if (filter.applyAsInt(v) > 0) {
                vehicles.add(v);
            }
        }
        for (VehicleTallyRec t : result.tallies()) {
            if (filter.applyAsInt(t) > 0) {
                tallies.add(t);
            }
        }
        // Kept records are collected first and the data is rebuilt afterwards, so the collections
        // are not changed while being iterated.
        result.clearObservations();
        result.clearTallies();
        result.addObservations(vehicles);
        result.addTallies(tallies);
    }
}
