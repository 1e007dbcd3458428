/*
 * Contract that exporters use to reach everything beyond the records they write. It covers project
 * identity, counts and tags, the user and the parsed user parameter, classification systems,
 * templates and factor files, temporary files, logging and progress, project timeframes, drive
 * side, and services such as CRM, relay configuration, resources, properties and HTML-to-PDF
 * conversion. The FileExportContextUserParam it returns is the same type that
 * ExportOptions.initFromUserParams and CarTruckDetectorFactory read.
 */
package solvedex.gcfreader.exports;

import solvedex.domod.FactorFile;
import solvedex.domod.SolveDexProject;
import solvedex.domod.ResourceMessages;
import solvedex.domod.WorkDay;
import solvedex.gcfreader.GCFReaderApplicationUser;
import solvedex.gcfreader.GCFReaderResourceFileHelper;
import solvedex.gcfreader.config.RelayService_Config;
import solvedex.gcfreader.config.WebLocalFiles;
import solvedex.gcfreader.crm.GCFM_CRM;
import solvedex.project.PsProjectCountData;
import solvedex.project.PsProjectFileTags;
import solvedex.traffic.classification.VehicleClassificationSystem;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.Timeframe;

import java.io.File;
import java.util.List;
import java.util.Properties;
import java.util.function.DoublePredicate;
import java.util.function.Function;

public interface FileExportContext {

    public String getDocumentTitle();

    public long getProjectID();

    public String getProjectTitle();

    public SolveDexProject getProject();  

    public GCFReaderApplicationUser getUser();

    public FileExportContextUserParam getUserParam();

    /**
     * The system is looked up by name, and the method is declared to throw when it cannot be
     * provided.
     */
    public VehicleClassificationSystem getVehicleClassificationSystem(String name) throws Exception;

    public PsProjectCountData counts();

    public PsProjectFileTags tags();

    public Iterable<String> getProjectWorkbenchColumns();

    /**
     * Images are keyed by the raw data filename together with an image type string.
     */
    public File getSparklineImage(RawTrafficDataFilename filename, String imageType);

    /**
     * The factor file is chosen from the export format and the user parameter text.
     */
    public FactorFile getFactorFile(String format, String userparam);

    /**
     * The template is chosen by export format, the same format string ExportOptions reads from key
     * "f".
     */
    public File getTemplateFile(String format);
    
    public File newTempFile(String ext);


    public int size();

    public long getLength();

    /**
     * Get current work day.
     */
    public WorkDay getWorkDay();

    //true to drive on right.
    public boolean getDriveRightOrLeft();

    public boolean log(Object log);

    public DoublePredicate getCurrentFileProgress();

    public List<Timeframe> getProjectTimeframes();
    
    public Object getCanvas();
    
    public GCFM_CRM getCRM();
    
    public RelayService_Config getRelayConfig();
    
    /**
     * The function takes a data file paired with its filename and maps it to an image File.
     */
    public Function<RawTrafficDataPlusFilename,File> getFileHasImageFunction();

    public String getGCTraffic();

    public WebLocalFiles getWebLocalFiles();

    public ResourceMessages getResources();

    public GCFReaderResourceFileHelper getResourceFileHelper();
    /**
     * Properties are selected by a service ID and a security ID, and the method is declared to
     * throw.
     */
    public Properties getProperties(String serviceID, String securityID) throws Exception ;
    
    //convert the specified HTML file to a PDF
    public File convertHTMLToPDF(File htmlFile, boolean landscape) throws Exception;
}
