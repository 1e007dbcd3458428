/*
 * Empties a directory tree in place, deleting files at every depth but leaving all the
 * directories.
 */
package solvedex.domod;

import java.io.File;

public class FileDeleter {

    /**
     * A null, missing or non-directory argument returns without doing anything, and failed deletes
     * are not reported.
     */
    public static void clearDir(File d) {
        if (d == null) {
            return;
        }
        if (!d.isDirectory()) {
            return;
        }
        if (!d.exists()) {
            return;
        }
        for (File f : d.listFiles()) {
            if (f.isDirectory()) {
                clearDir(f);
            } else {
                f.delete();
            }
        }
    }

}
