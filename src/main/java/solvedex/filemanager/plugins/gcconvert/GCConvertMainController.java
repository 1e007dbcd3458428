/*
 * Controls a conversion: it is given a context and a callback to run after converting, can list
 * the exports it offers, and can be stopped.
 */
package solvedex.filemanager.plugins.gcconvert;

import solvedex.gcf.export.FileExportInfo;

import java.util.List;

public interface GCConvertMainController
{
    public void stop();
    public String getConverterEngineVersion();

    void setContext(boolean useProjectFiles, GCConvertContext context, Runnable afterConvert);
    /**
     * force is passed through by the caller; how it affects the result depends on the
     * implementation.
     */
    List<FileExportInfo> getExports(boolean force) throws Exception;
}
