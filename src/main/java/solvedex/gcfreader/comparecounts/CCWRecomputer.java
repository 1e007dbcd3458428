/*
 * Handles raw count files one at a time during a metadata iteration, keeping each station's record
 * file current: it loads the saved record or starts a new one, and for a yearly tally file records
 * that file as the station's annual data source. Every failure is swallowed and receive always
 * returns normal, so one unreadable file never halts the iteration.
 */
package solvedex.gcfreader.comparecounts;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.project.RawTrafficDataHeaderReceiver;
import solvedex.traffic.formats.TallyDurationEnum;

import java.io.File;

public class CCWRecomputer implements RawTrafficDataHeaderReceiver {
    private final CompareCountsWorkbench parent;

    public CCWRecomputer(CompareCountsWorkbench parent) {
        this.parent = parent;
    }

    @Override
    public boolean onStart(int numberOfFiles) {
        return true;

    }

    @Override
    public ReceiveResponse receive(RawTrafficDataPlusFilenameAndTags file) {

        // 1. get existing record
        // 2. check contents of file and update

        File f = parent.fileIndex.getStationRecordFile(file.getStationID());
        CCWStationRecord sr = null;
        boolean shouldStore = true;

        try {
            if (f.exists()) {
                sr = parent.io.load(f);
            } else {
                sr = new CCWStationRecord(file.getStationID(),parent);
            }
        } catch (Exception e) {
            // keep going without a record
        }

        if (file.data.header.T.TD==TallyDurationEnum.year) {
            // test it
            try {
                // The trial load means a file whose annual data cannot be read leaves the stored
                // name unchanged.
                parent.loadAnnualData(file.fileName);
                sr.annualDataFilename = file.fileName;
            } catch (Exception e) {
                // go without
            }
        }

        try {
            if (shouldStore) {
                parent.io.store(sr,f);
            }
        } catch (Exception e) {
            // nothing
        }

        return ReceiveResponse.normal;
    }
}
