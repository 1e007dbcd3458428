/*
 * Adapts an open project and the reader engine to GCConvertContext, so a converter can get its
 * directories and names without knowing the project types. Every call is forwarded as it arrives,
 * and nothing is cached.
 */
package solvedex.filemanager.plugins.gcconvert;

import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.gcfreader.GCFReaderApplication;

import java.io.File;

public class GCConvertMainControllerProjectImpl implements GCConvertContext
{
    private final GCFileManagerCurrentProject project;
    private final GCFReaderApplication engine;

    public GCConvertMainControllerProjectImpl(GCFileManagerCurrentProject proj, GCFReaderApplication eng)
    {
        this.project = proj;
        this.engine = eng;
    }

    @Override
    public File getOutputDir()
    {
        // The output goes to the bound directory of the project's key files.
        return project.getKeyFiles().getBoundDir();
    }

    @Override
    public File getTempFile(String localFile)
    {
        // The name is resolved inside the project's own temp directory.
        return project.getTempDir().getFile(localFile);
    }

    @Override
    public String getProjectName()
    {
        return project.getProjectName();
    }

    @Override
    public File getImportFileSchemaDir()
    {
        // Comes from the engine configuration and is the same for every project.
        return engine.config.getImportFileSchemaDir();
    }

}
