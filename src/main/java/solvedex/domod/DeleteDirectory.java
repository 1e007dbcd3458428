/*
 * Deletes the contents of a directory tree recursively and counts the files it removes, and it can
 * also delete the root.
 */
package solvedex.domod;

import java.io.File;
import java.util.function.ToIntFunction;

public class DeleteDirectory implements ToIntFunction<File> {

    private boolean deleteRoot = true;
    
    public DeleteDirectory(boolean deleteRoot) {
        this.deleteRoot = deleteRoot;
    }
    
    @Override
    public int applyAsInt(File d) {
        // doDelete gives -1 for a non-directory, so with deleteRoot a plain file that gets deleted
        // returns 0.
        int result = doDelete(d);
        if (deleteRoot) {
            if (d.delete()) { result++; }
        }
        return result;
    }
    
    private int doDelete(File d) {
        if (!d.isDirectory()) return -1;
        int result = 0;
        // Subdirectories are emptied but not deleted here; only plain files are deleted and
        // counted.
        for (File f : d.listFiles()) {
            if (f.isDirectory()) {
                result += doDelete(f);
            } else {
                if (f.delete())
                    result++;
            }
        }
        return result;
    }
    
}
