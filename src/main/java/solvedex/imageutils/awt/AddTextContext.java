/*
 * Carries the current file and its ID to AddText callbacks.
 */
package solvedex.imageutils.awt;

import java.io.File;

public class AddTextContext {

    public File currentFile;
    public int currentFileID;
}
