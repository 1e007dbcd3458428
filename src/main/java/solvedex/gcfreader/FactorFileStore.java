/*
 * Maps a factor type and a station ID to a text file laid out as factorsDir/<type>/<ID>.txt, and
 * lists the files already present in that layout. getFile builds the record without touching disk,
 * hasFile adds an existence check, and getAll rebuilds records by scanning the directory two
 * levels deep.
 */
package solvedex.gcfreader;

import solvedex.domod.FactorFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FactorFileStore {

    public final boolean systemOrProject;
    private final File factorsDir;

    /**
     * mkdir creates only the last directory level, so the parent of fdir must already exist for
     * the directory to be created here.
     */
    public FactorFileStore(File fdir, boolean systemOrProject) {
        this.factorsDir = fdir;
        factorsDir.mkdir();
        this.systemOrProject = systemOrProject;
    }

    /**
     * Returns null for a null station ID. For example, ("Seasonal", "st01") gives typeID
     * "seasonal", objectID "ST01" and the file <factorsDir>/seasonal/ST01.txt, whether or not that
     * file exists.
     */
    public FactorFile getFile(String factortype, String stationID) {
        if (stationID==null)
            return null;
        FactorFile result = newFactorFile(systemOrProject);
        result.typeID = factortype.toLowerCase();
        result.objectID = stationID.toUpperCase();
        result.file = new File(new File(factorsDir, result.typeID), result.objectID+".txt");
        return result;
    }

    public boolean hasFile(String factortype, String stationID) {
        FactorFile result = getFile(factortype,stationID);
        return result != null && result.exists();
    }

    public List<FactorFile> getAll() {
        ArrayList<FactorFile> result = new ArrayList<FactorFile>();
        if (!factorsDir.exists()) {
            return result;
        }
        for (File d : factorsDir.listFiles()) {
            if (!d.isDirectory())
                continue;
            for (File f : d.listFiles()) {
                // Matches the first ".txt" anywhere in the name, so "ST01.txt.bak" also yields
                // objectID "ST01". The ID keeps its on-disk case instead of being uppercased as in
                // getFile.
                int pos = f.getName().indexOf(".txt");
                if (pos>-1) {
                    FactorFile ffile = new FactorFile(systemOrProject);
                    ffile.typeID = d.getName().toLowerCase();
                    ffile.objectID = f.getName().substring(0, pos);
                    ffile.file = f;
                    result.add(ffile);
                }
            }
        }
        return result;
    }

    public static FactorFile newFactorFile(boolean systemOrProject) {
        return new FactorFile(systemOrProject);
    }
}
