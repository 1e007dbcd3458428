package solvedex.gcconvert;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ExportInstructions {
    
    /** the GC file to export */
    public File inputGCFile;
    /** key of the export format to use */
    public String formatKey = null;

    public String userParam = null;
    
    /** full path to the directory where the converted file should be placed*/
    public File outputDir;
    
    /**
     * Always returns a new empty list.
     */
    public List<String[]> options() {
        ArrayList<String[]> result = new ArrayList<>();
        return result;
    }
}
