/*
 * Imports micromobility station records: the decoder loads the records from the file, each record
 * is turned into a header, and the headers go to _importHeaders with progress reporting.
 */
package solvedex.filemanager.importdata;

import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.gcfreader.ImportFileResult;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.operators.usa.TMG2022MicromobilityStationExport;
import solvedex.traffic.formats.usa.TMG2022MicromobilityStationRecord;
import solvedex.traffic.formats.usa.TMG2022MicromobilityStationRecordDecoder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class Import_SMM extends Import_AbstractHelper {

    @Override
    public ImportFileResult[] importFile(GCFileManagerCurrentProject proj, File file, Predicate<Object> userContinue) throws Exception {
        List<TMG2022MicromobilityStationRecord> stations = TMG2022MicromobilityStationRecordDecoder.load(file);
        List<RawTrafficDataHeader> headers = new ArrayList<>();
        for(TMG2022MicromobilityStationRecord stn : stations) {
            headers.add(TMG2022MicromobilityStationExport.toHeader(stn));
        }
        // Overwrite is off here, unlike the CSV, KML and SHP station imports.
        return super._importHeaders(proj, headers, false);
    }
    
}
