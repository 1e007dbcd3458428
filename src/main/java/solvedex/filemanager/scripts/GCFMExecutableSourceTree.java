/*
 * Holds a package root folder and a boolean flag, true by default; copyFrom overwrites both from
 * another tree.
 */
package solvedex.filemanager.scripts;

import java.io.File;

public class GCFMExecutableSourceTree {

    public File packageRoot;
    public boolean isGlobalOrLocal = true;

    public void copyFrom(GCFMExecutableSourceTree other) {
        this.packageRoot = other.packageRoot;
        this.isGlobalOrLocal = other.isGlobalOrLocal;
    }

}
