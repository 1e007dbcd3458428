/*
 * Adds an "Uplink to Cloud" tool to the file manager that registers project files in a local
 * folder and uploads them with the connection details set on the project. init stores the context,
 * builds the analysis and upload helpers, loads the scene and menu entry, and registers
 * currentProjectConnection. showScene fills that connection object from the project attributes and
 * offers the project options screen if one is missing. addImagesAndOtherFiles writes records into
 * one subfolder per RecognizedFileTypeEnum under "_files", and getFiles reads them back into a
 * ReceiveTrafficServerFiles. filesRegistry is assigned only in getFiles, so getFileRegistryDir
 * returns null until getFiles has run.
 */
package solvedex.filemanager.plugins.tsuplink;

import solvedex.filemanager.ContextSensitiveHelpID;
import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.filemanager.plugins.GCFileManagerPlugin;
import solvedex.filemanager.plugins.GCFileManagerPluginContext;
import solvedex.filemanager.plugins.PluginProjectProperty;
import solvedex.gcfreader.GCFReaderApplicationUser;
import solvedex.traffic.formats.IdDesc;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;

/**
 * This class is used to upload all files in the project which match the
 * plugin's criteria.
 *
 * Files are associated with a station ID using a custom formatter.
 */
public class TrafficServerUplinkPlugin implements GCFileManagerPlugin
{
    /**
     * Comes from the FXML loader in init, which also gives it a back-reference to this plugin.
     */
    private TrafficServerUplinkController controller;

    /**
     * Folder name under the plugin context that holds the upload registry; it is also reported by
     * getDoNotShareFolders.
     */
    private final String KEY_FILES = "_files";

    /**
     * Returns the context stored by init, so it is null before init runs.
     */
    @Override
    public GCFileManagerPluginContext getContext()
    {
        return fileManager;
    }

    /**
     * Goes through getContext, so it needs init to have run first.
     */
    protected void logInfo(String value)
    {
        getContext().getFileManager().messageLog.info(value);
    }
    //--------------------------------------------------------------------------
    /**
     * Not implemented.
     *
     * @param properties
     * @throws Exception
     */
    @Override
    public void testProperties(List<PluginProjectProperty> properties)
        throws Exception
    {
    }

    /**
     * Not implemented.
     *
     * @param properties
     * @throws Exception
     */
    @Override
    public void propertiesChanged(List<PluginProjectProperty> properties)
        throws Exception
    {
    }

    private final String VERSION = "1.12";

    @Override
    public String getVersion()
    {
        return VERSION;
    }
    //--------------------------------------------------------------------------

    @Override
    public ContextSensitiveHelpID getHelpID()
    {
        return null;
    }

    /**
     * Builds a new list on each call, holding only the registry folder name.
     */
    @Override
    public List<String> getDoNotShareFolders()
    {
        ArrayList<String> result = new ArrayList<>();
        result.add(KEY_FILES);
        return result;
    }

    @Override
    public String getName()
    {
        return "Uplink to Cloud";
    }

    @Override
    public String getID()
    {
        return "uplink";
    }
    //--------------------------------------------------------------------------
    private GCFileManagerPluginContext fileManager;
    /**
     * The analysis helpers are created in init and stay null until then.
     */
    public SurveyAnalysis surveyAnalysis;
    public SpecialEventsAnalysis eventsAnalysis;
    public NetworkOutagesAnalysis networkOutagesAnalysis;
    /**
     * One uploader instance is reused; sendFiles reinitialises it for each batch.
     */
    protected RunnableFileUploadTask fileUploader;
    /**
     * A single connection object that setConnectionProperties refills per project and that
     * sendFiles passes to the uploader.
     */
    protected final ServerConnectionDetails currentProjectConnection = new ServerConnectionDetails();

    /**
     * Stores the fileManager reference, creates the analysis and upload
     * helpers, loads the plugin scene and registers the menu entry.
     *
     * @param fm
     * @throws Exception
     */
    @Override
    public void init(GCFileManagerPluginContext fm) throws Exception
    {
        // Assigned first so that getContext works for everything after it in init.
        this.fileManager = fm;
        surveyAnalysis = new SurveyAnalysis(this);
        fileUploader = new RunnableFileUploadTask(this);
        eventsAnalysis = new SpecialEventsAnalysis();
        networkOutagesAnalysis = new NetworkOutagesAnalysis();

        FXMLLoader loader = fm.getFileManager().resources.newFXMLLoader(
            "UplinkController.fxml");

        // Kept so that showScene can return the same scene on each call.
        root = loader.load();
        controller = loader.getController();
        controller.plugin = this;

        fileManager.addToMenu(getName(), null);
        // Registers the connection details with the file manager once, when the plugin starts.
        currentProjectConnection.addToFileManager(this.fileManager);
    }

    /**
     * An optional hook run by both closedProject and shutdown; when it is null, neither does
     * anything.
     */
    public Runnable onCloseProject = null;

    @Override
    public void closedProject(GCFileManagerCurrentProject project)
        throws Exception
    {
        // The hook is not cleared after it runs, so it can run again at shutdown.
        if (onCloseProject != null)
        {
            onCloseProject.run();
        }
    }

    @Override
    public void shutdown()
        throws Exception
    {
        if (onCloseProject != null)
        {
            onCloseProject.run();
        }
    }

    private Parent root;
    private File filesRegistry;

    @Override
    public void activateFileMenu(String menuTitle)
    {
    }

    @Override
    public void activateToolsMenu(String menuTitle)
    {
    }

    @Override
    public void activateHelpMenu(String menuTitle)
    {
    }

    /**
     * Shows the plugin scene for the project.
     * @param project the project
     * @param user
     * @return null if the project options were opened instead, Parent otherwise.
     * @throws Exception
     */
    @Override
    public Object showScene(GCFileManagerCurrentProject project,
        GCFReaderApplicationUser user)
        throws Exception
    {
        // Tries an automatic sign-in but does not check the result; the method carries on either
        // way.
        if (!user.getIsSignedIn())
        {
            this.fileManager.getEngine().gcSignIn.autoSignIn();
        }

        // Returns the first connection property that could not be set, or null when all of them
        // were set.
        IdDesc valueNotSet = this.setConnectionProperties(project);
        if (valueNotSet != null)
        {
            // If the user declines, execution goes on to assertIsSet with the property still
            // unset.
            boolean showProjectOptions = this.fileManager.getPopup().confirm(
                "You have not set the connection property '" + valueNotSet.
                getDescription() + "'.",
                "Open the 'Edit Project' screen?");
            if (showProjectOptions)
            {
                this.fileManager.showProjectOptions();
                // Null tells the caller that the options screen opened instead of the plugin
                // scene.
                return null;
            }
        }
        this.currentProjectConnection.assertIsSet();
        controller.refreshFiles();
        return root;
    }
    
    /**
     * Walks UplinkPropertyID in declaration order, and each id copies its value from the project
     * attributes into currentProjectConnection. It stops at the first id that reports failure and
     * returns it, so properties before that one have already been written.
     */
    public final IdDesc setConnectionProperties(
        GCFileManagerCurrentProject project) { 
        Map<String, PluginProjectProperty> props = 
            this.fileManager.getProjectAttributes(project.getID());
        for (UplinkPropertyID id : UplinkPropertyID.values()) {
            if (!id.setFromFileManager(this.fileManager, props.values(), 
                this.currentProjectConnection)) {
                return id;
            }
        }
        return null;
    }

    protected ReceiveTrafficServerFiles getFiles(boolean addTimelessFiles)
        throws Exception
    {
        GCFileManagerCurrentProject cp = fileManager.getCurrentProject();
        // This is the only place filesRegistry is set; the other registry methods rely on it.
        filesRegistry = this.getContext().getFile(KEY_FILES);
        filesRegistry.mkdirs();
        // Makes one storage subfolder per recognised type, named after the enum constant, so the
        // listFiles calls below find existing folders.
        for (RecognizedFileTypeEnum r : RecognizedFileTypeEnum.values())
        {
            File f = new File(filesRegistry, r.name());
            // create the storage area
            f.mkdir();
        }
        // The result is built from the project's key files and the registry folder; records are
        // then added from several sources.
        ReceiveTrafficServerFiles result = new
            ReceiveTrafficServerFiles(cp.getKeyFiles(), this.
                getFileRegistryDir());
        result.addTimelessFiles = addTimelessFiles;
        // When usegcf_or_unknown is true, count data comes from the raw count metadata, with the
        // result passed as the iterator target. When it is false, the unknown and pdf folders are
        // read instead.
        if (this.currentProjectConnection.usegcf_or_unknown)
        {
            cp.counts().iterateRawCountMetaData(result);
        }
        File imagesDir = new File(filesRegistry,
            RecognizedFileTypeEnum.image.name());
        // Images are read in both modes; each entry in the folder is one record directory.
        for (File f : imagesDir.listFiles())
        {
            UploadedFileRegistryRecord rec = UploadedFileRegistryRecord.
                fromDir(f);
            result.addImage(rec);
        }

        if (!this.currentProjectConnection.usegcf_or_unknown)
        {
            // add the unknown files.
            File unknownDir = new File(filesRegistry,
                RecognizedFileTypeEnum.unknown.name());
            for (File f : unknownDir.listFiles())
            {
                UploadedFileRegistryRecord rec = UploadedFileRegistryRecord.fromDir(f);
                // Records without index info are skipped.
                if (!rec.indexInfo.exists())
                {
                    continue;
                }
                TrafficServerFileRecord_Unknown file = result.addUnknown(rec);
                // The station ID and parent folder come from the configured formatters applied to
                // the original source file.
                file.stationID = this.currentProjectConnection.
                    unknown_stationidformat.getStationID(rec.getSourceFile());
                file.parentDir = this.currentProjectConnection.unknown_sendparentdir.
                    getDir(rec.getSourceFile());
            }

            // add the PDF files.
            File pdfDir = new File(filesRegistry, RecognizedFileTypeEnum.pdf.
                name());
            for (File f : pdfDir.listFiles())
            {
                UploadedFileRegistryRecord rec = UploadedFileRegistryRecord.
                    fromDir(f);
                if (!rec.indexInfo.exists())
                {
                    continue;
                }
                // PDF records are added through addUnknown and use the unknown_ formatters, not
                // pdf_stationidformat.
                TrafficServerFileRecord_Unknown file = result.addUnknown(rec);
                file.stationID = this.currentProjectConnection.unknown_stationidformat.
                    getStationID(rec.getSourceFile());
                file.parentDir = this.currentProjectConnection.unknown_sendparentdir.
                    getDir(rec.getSourceFile());
            }
        }

        this.syncStatusWithTrafficServer(result);
        return result;
    }

    /**
     * Gets the list of files to send, including timeless files.
     *
     * @return List of files to send
     * @throws java.lang.Exception if there is an error associating the
     * file with a station ID, such as the file name format.
     *
     */
    public List<TrafficServerFileRecord> getFilesToSend() throws Exception
    {
        // Passes true so timeless files are included, and returns only the record list of the
        // result.
        return this.getFiles(true).records;
    }

    /**
     * Empties each type folder but keeps the folders themselves, because deleteParent is false at
     * the top level.
     */
    public void clearAllFiles()
    {
        for (RecognizedFileTypeEnum rt : RecognizedFileTypeEnum.values())
        {
            File dir = new File(this.getFileRegistryDir(), rt.name());
            this.deleteFilesInDir(dir, false);
        }
    }

    /**
     * Recursive: plain files are deleted, and each subfolder is emptied and then removed, because
     * the nested call passes true. A missing folder returns at once, and failed deletes are
     * ignored.
     */
    private void deleteFilesInDir(File dir, boolean deleteParent)
    {
        if (!dir.exists())
        {
            return;
        }
        for (File f : dir.listFiles())
        {
            if (f.isFile())
            {
                f.delete();
            } else
            {
                this.deleteFilesInDir(f, true);
            }
        }
        if (deleteParent)
        {
            dir.delete();
        }
    }

    /**
     * Get a value indicating whether a source file has been copied to the
     * uplink folder.
     *
     * @param srcFile
     * @param rft
     * @return
     */
    private boolean fileExists(File srcFile, RecognizedFileTypeEnum rft)
    {
        // Reloads every record of the type from disk on each call and compares source files with
        // File.equals, which compares path names.
        List<UploadedFileRegistryRecord> recs = UploadedFileRegistryRecord.load(
            this.getFileRegistryDir(), rft);
        for (UploadedFileRegistryRecord rec : recs)
        {
            if (rec.getSourceFile().equals(srcFile))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Registers the given files in the uplink folder.
     *
     * @param imageContentFiles Files to transmmit with image mime type.
     * @param otherContentFiles Other files to transmmit.
     * @param unknownCountFiles Files containing count data
     * @throws Exception Invalid station ID.
     */
    public void addImagesAndOtherFiles(List<File> imageContentFiles,
        List<File> otherContentFiles, List<File> unknownCountFiles) throws Exception
    {
        // Record IDs start at the current time in milliseconds and go up by one per record. For
        // example, three new images get 1000, 1001 and 1002 if the clock reads 1000.
        long ID = System.currentTimeMillis();
        for (File f : imageContentFiles)
        {
            // Files already registered with the same source path are skipped and do not use up an
            // ID.
            if (!this.fileExists(f, RecognizedFileTypeEnum.image))
            {
                UploadedFileRegistryRecord urec = new UploadedFileRegistryRecord(
                    ID, this.getFileRegistryDir(),
                    RecognizedFileTypeEnum.image);
                String stationID = currentProjectConnection.image_stationidformat.
                    getStationID(f);
                urec.store(stationID, f);
                ID++;
            }
        }

        for (File f : otherContentFiles)
        {
            // Names are upper-cased before matching extensions. Files that match neither pdf nor
            // xls are dropped without a record.
            String fileNameUpperCase = f.getName().toUpperCase();
            if (RecognizedFileTypeEnum.pdf.matchExtension(fileNameUpperCase))
            {
                if (!this.fileExists(f, RecognizedFileTypeEnum.pdf))
                {
                    UploadedFileRegistryRecord urec = new UploadedFileRegistryRecord(
                        ID, this.getFileRegistryDir(),
                        RecognizedFileTypeEnum.pdf);
                    String stationID = currentProjectConnection.pdf_stationidformat.
                        getStationID(f);
                    urec.store(stationID, f);
                    ID++;
                }
            } else if (RecognizedFileTypeEnum.xls.matchExtension(
                fileNameUpperCase))
            {
                if (!this.fileExists(f, RecognizedFileTypeEnum.xls))
                {
                    UploadedFileRegistryRecord urec = new UploadedFileRegistryRecord(
                        ID, this.getFileRegistryDir(),
                        RecognizedFileTypeEnum.xls);
                    String stationID = currentProjectConnection.xls_stationidformat.
                        getStationID(f);
                    urec.store(stationID, f);
                    ID++;
                }
            }
        }
        // In GCF mode, unknown count files are not registered at all.
        if (this.currentProjectConnection.usegcf_or_unknown)
        {
            return; // Skip the other count files.
        }
        for (File f : unknownCountFiles)
        {
            // The record is created before the filters run, and it is deleted below if the file is
            // rejected.
            UploadedFileRegistryRecord urec = new UploadedFileRegistryRecord(
                ID, this.getFileRegistryDir(),
                RecognizedFileTypeEnum.unknown);
            // The station ID is derived before filtering, so a formatter exception aborts the call
            // even for a file that would be rejected.
            String stationID = currentProjectConnection.unknown_stationidformat.
                getStationID(f);
            boolean addToList = true;
            if (this.currentProjectConnection.unknown_ignoreext != null)
            {
                // The upper-cased ignore list is searched for the extension as a substring. For
                // example, with "dat;log", a file whose extension comes back as "LOG" is rejected.
                String ext = UploadedFileRegistryRecord.getFileExt(f.getName());
                if (ext != null)
                {
                    if (this.currentProjectConnection.unknown_ignoreext.
                        toUpperCase().contains(ext))
                    {
                        addToList = false;
                    }
                }
            }
            // A length of zero or less turns this check off. With 12, only names exactly 12
            // characters long are kept.
            if (this.currentProjectConnection.unknown_filenamelength > 0)
            {
                if (f.getName().length()
                    != this.currentProjectConnection.unknown_filenamelength)
                {
                    addToList = false;
                }
            }
            if (addToList)
            {
                urec.store(stationID, f);
            } else
            {
                urec.delete();
            }
            // Unlike the loops above, the ID goes up for rejected files too.
            ID++;
        }
    }

    private File getFileRegistryDir()
    {
        return this.filesRegistry;
    }

    /**
     * Any exception goes to the context's handler instead of propagating, so the caller keeps
     * going.
     */
    public void setUploadResult(TrafficServerFileRecord file, boolean success,
        String text)
    {
        try
        {
            file.f.setUploadResult(success, text);
        } catch (Exception ex)
        {
            this.getContext().handleException(ex, "setUploadResult");
        }
    }

    /**
     * @param gcFilesToSend List of items to send
     * @param showOptionsIfNotSet True if this method must show an explanation
     * on failure.
     * @param runThreaded True if this method spawns a thread.
     * @param referenceID reference ID passed to the uploader.
     * @throws Exception
     */
    public void sendFiles(List<TrafficServerFileRecord> gcFilesToSend,
        boolean showOptionsIfNotSet, boolean runThreaded, String referenceID)
        throws Exception
    {
        // An empty list returns before any sign-in prompt.
        if (gcFilesToSend.size() == 0)
        {
            return;
        }
        // If the user is not signed in, the method returns without a message.
        if (!this.fileManager.ensureSignedIn(true))
        {
            return;
        }
        try
        {
            this.currentProjectConnection.assertIsSet();
        } catch (Exception ex)
        {
            // The exception message from assertIsSet is used as the name of the missing attribute.
            String msg = "You must first set the '" + ex.getMessage()
                + "' attribute";
            // In interactive use, the user is sent to the options screen. Otherwise the error is
            // rethrown with the original as its cause.
            if (showOptionsIfNotSet)
            {
                this.fileManager.getPopup().alert(msg);
                this.fileManager.showProjectOptions();
                return;
            }
            throw new Exception(msg, ex);
        }
        // Old statuses are cleared before the uploader starts, so stale results are not shown
        // during the run.
        for (TrafficServerFileRecord rec : gcFilesToSend)
        {
            rec.
                f.clearUploadStatus();
        }
        fileUploader.init(gcFilesToSend, this.currentProjectConnection,
            referenceID);
        // When threaded, each call starts a new thread on the same uploader instance; otherwise
        // the upload runs on the caller's thread.
        if (runThreaded)
        {
            Thread t = new Thread(fileUploader, "GC Uplink Traffic Server Uploader");
            t.start();
        } else
        {
            fileUploader.run();
        }
    }

    private void syncStatusWithTrafficServer(
        ReceiveTrafficServerFiles result)
    {
    }
    /**
     * Non-null while a quality-control run is active; performQC_Finished resets it.
     */
    private Thread qualityControllerThread;

    /**
     * Synchronized so that only one run starts: a call made while the field is set returns without
     * doing anything.
     */
    public synchronized void performQC(List<TrafficServerFileRecord> files)
    {
        if (qualityControllerThread != null)
        {
            return;
        }
        qualityControllerThread = QualityControllerTask.start(this, files);
    }

    public void performQC_Finished()
    {
        this.qualityControllerThread = null;
    }

    public void setProgress(double value)
    {
        this.getContext().getFileManager().setProgress(value);
    }

    /**
     * Each record's backing entry is deleted; the list itself is not changed here.
     */
    public void removeFiles(Iterable<TrafficServerFileRecord> selectedItems)
    {
        for (TrafficServerFileRecord o : selectedItems)
        {
            o.f.delete();
        }
    }
}
