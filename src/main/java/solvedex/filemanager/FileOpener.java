/*
 * Opens a file through the file manager, first asking the user to confirm when the file is large;
 * if the user declines, the file is shown in the explorer instead. Directories and files of 2 MB
 * or less never prompt, and larger ones are checked against a per-extension limit from the nested
 * enum. Any error while opening goes to the manager's exception handler.
 */
package solvedex.filemanager;

import java.io.File;
import java.util.function.Consumer;

/** This class opens a file, or shows it in the explorer when the user
 * declines to open a large file. The size thresholds depend on the file extension.
 */
public class FileOpener implements Consumer<File> {
    private final GCFileManager gcfm;

    FileOpener(GCFileManager manager) {
        this.gcfm = manager;
    }

    private boolean confirmOpen(File f){
        if( f.isDirectory() )return true;

        final long ONE_MEG = 1024 * 1024;
        if( f.length() <= 2*ONE_MEG )return true;

        // Example: a 6 MB report.csv matches csv with a 10 MB limit and opens without a prompt,
        // while a 6 MB notes.txt falls to UNKNOWN with 5 MB and asks first.
        WKFileExtensions ext = WKFileExtensions.get(f.getName().toLowerCase());
        if( ext.showWarning(f) ){
            boolean reply = gcfm.popup.confirm("Open Large File",
                //ToDo: translate prior message
                f.getName()+" is a large file.", f.length()+" bytes.", "Do you wish to open it?");
            if( !reply )return false;
        }
        return true;
    }

    @Override
    public void accept(File rawFile) {
        try {
            if( confirmOpen(rawFile) )gcfm.exec(rawFile);
            else gcfm.showFileInExplorer(rawFile);
        } catch (Throwable ex) {
            gcfm.handleException(ex, rawFile);
        }
    }
    public void exec(File rawFile){
        accept(rawFile);
    }

    enum WKFileExtensions{
        UNKNOWN(5), xml(2), json(2), xlsx(10), csv(10), xls(10), zip(50);

        public final long maxLength;

        WKFileExtensions(long meg) {
            maxLength = meg*1024*1024;
        }

        public boolean showWarning(File f){
            return f.length() > maxLength;
        }

        public static WKFileExtensions get(String nameLwrCase){
            for( WKFileExtensions e : values() ){
                // Matches by plain name suffix in declaration order, without requiring a dot; a
                // name matching none gets UNKNOWN's limit.
                if( nameLwrCase.endsWith(e.name()) )return e;
            }
            return UNKNOWN;
        }
    }
}
