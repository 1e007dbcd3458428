/*
 * Sorts files by import format. addFile asks SupportedImportFormat for each file's format and
 * appends the file to that format's list, or, for a plain file with no format, to
 * unrecognizedFiles. Iteration yields every format with its list, empty lists included, in HashMap
 * order.
 */
package solvedex.filemanager.importdata;

import solvedex.gcfreader.ImportFileResult;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** List of files for each file type. */
public class ImportableFiles implements Iterable<Map.Entry<SupportedImportFormat,List<File>>> {

    /**
     * Updated on every addFile, whether or not the format was recognized.
     */
    private File lastFile = null;
    
    private final Map<SupportedImportFormat,List<File>> lists = new HashMap<>();
        {
        // Every format gets a list up front, so lists.get never returns null in addFile.
        for(SupportedImportFormat f : SupportedImportFormat.values()) {
            lists.put(f, new ArrayList<>());
        }
    }
    
    public void addFile(File f) {
        SupportedImportFormat fmt = SupportedImportFormat.getFormat(f);
        if(fmt!=null) {
            lists.get(fmt).add(f);
        } else {
            // Folders and other non-files with no format are dropped without being recorded.
            if(f.isFile()) {
                unrecognizedFiles.add(f);
            }
        }
        lastFile = f;
    }
    
    public final List<File> unrecognizedFiles = new ArrayList<>();
    public final List<ImportFileResult> importSuccesses = new ArrayList<>();
    
    /**
     * Parent folder of the most recently added file, or null before any add.
     */
    public File getLastFileSourceDirectory() {
        return lastFile!=null ? lastFile.getParentFile() : null;
    }
    
    @Override
    public Iterator<Map.Entry<SupportedImportFormat, List<File>>> iterator() {
        return lists.entrySet().iterator();
    }
}
