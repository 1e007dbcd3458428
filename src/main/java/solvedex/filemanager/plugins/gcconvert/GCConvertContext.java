/*
 * Gives a converter its output directory, project-local temporary files, the project name and the
 * schema directory for imported files.
 */
package solvedex.filemanager.plugins.gcconvert;

import java.io.File;

public interface GCConvertContext
{
    public File getOutputDir();
    public File getTempFile(String path);
    public String getProjectName();
    public File getImportFileSchemaDir();
}
