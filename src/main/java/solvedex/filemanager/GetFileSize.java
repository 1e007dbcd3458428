/*
 * Reports a size for a path: the byte length for a regular file, the number of entries for a
 * directory, and 0 if it does not exist.
 */
package solvedex.filemanager;

import java.io.File;
import java.util.function.ToLongFunction;

public class GetFileSize implements ToLongFunction<File> {

    @Override
    public long applyAsLong(File file) {
        if (!file.exists()) {
            return 0;
        } else if (file.isFile()) {
            return file.length();
        } else if (file.isDirectory()) {
            // For a directory this is a count of direct entries, not bytes; a folder with three
            // files returns 3.
            return file.list().length;
        }
        return 0;
    }

}
