/*
 * Reads and writes station records as two-line text files: the station ID, then the annual data
 * file name, or an empty line when there is none. nullify and noNull convert between that empty
 * line and a null file name.
 */
package solvedex.gcfreader.comparecounts;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.traffic.formats.RawTrafficDataFilename;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

public class CCWStationRecordIO {
    private final CompareCountsWorkbench parent;

    protected CCWStationRecordIO(CompareCountsWorkbench parent) {
        this.parent = parent;
    }

    public CCWStationRecord load(File textFile) throws IOException {
        List<String> recs = CopyUtils.loadStrings(textFile);
        // Fewer than two lines makes get throw; every caller shown catches it and goes on without
        // the record.
        CCWStationRecord result = new CCWStationRecord(recs.get(0),parent);
        String fn = nullify(recs.get(1));
        if (fn!=null) {
            result.annualDataFilename = new RawTrafficDataFilename(fn);
        }

        return result;
    }

    public void store(CCWStationRecord rec, File output) throws Exception {
        output.getParentFile().mkdirs();
        PrintWriter out = new PrintWriter(output);
        try {
            out.println(rec.getStationID());
            out.println(noNull(rec.annualDataFilename));
            out.flush();
        } finally {
            out.close();
        }
    }

    private String nullify(String value) {
        return value.length()==0?null:value;
    }

    private String noNull(Object value) {
        return value==null?"":value.toString();
    }
}
