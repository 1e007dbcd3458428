package solvedex.domod;

import com.vaultagemedia.apputils.CopyUtils;

import java.io.File;
import java.io.IOException;

/**
 * Factor File stored for Project or System scope.
 */
public class FactorFile {
    /**
     * Sets the scope name returned by getScope.
     */
    public final boolean systemOrProject; // if true then system wide, if false then project
    public String typeID; // string name of the Factor Type associated with the factor data
    public String objectID; // identifier related to the object that has used the factor data
    public File file;

    public FactorFile(boolean sOrP) {
        this.systemOrProject = sOrP;
    }

    public void save(Iterable<String> lines) throws IOException {
        // mkdir creates only the last directory, so the grandparent must exist; a null parent
        // throws.
        file.getParentFile().mkdir();
        CopyUtils.storeStrings(lines, file);
    }

    public boolean exists() {
        return file.exists();
    }

    public String getTypeID() {
        return typeID;
    }

    public String getObjectID() {
        return objectID;
    }

    public String getScope() {
        return systemOrProject ? "system" : "project";
    }

}
