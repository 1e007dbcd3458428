/*
 * A JavaFX controller for one plugin's upload pane. It sets the title and which buttons show from
 * the current project's connection settings. It sorts files picked in file or folder choosers into
 * three lists (images, spreadsheets and PDFs, everything else) and passes them to the plugin. It
 * also drives upload, stop, QC, delete and clear on the upload table, and fills the survey, event
 * and outage tables from the plugin's analysis objects. The last chosen source folder is kept in
 * plugin.currentProjectConnection and saved with the project attributes. FXML injection and
 * initialize must complete, and plugin must be set, before refreshFiles runs.
 */
package solvedex.filemanager.plugins.tsuplink;

import solvedex.filemanager.FileChooserWrapper;
import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.filemanager.GCFileManagerPluginController;
import solvedex.filemanager.plugins.GCFileManagerPluginContext;
import solvedex.project.PsSingleProject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;

public class TrafficServerUplinkController extends GCFileManagerPluginController  {
    
    // fields ------------------------------------------------
    
    @FXML private Label lbTitle;
    @FXML private Button btnAddFile;
    @FXML private Button btnAddDir;
    @FXML private Button btnDelete;
    @FXML private Button btnClear;
    @FXML private Button btnUpload;
    @FXML private Button btnStop;
    @FXML private Button btnQC;
    @FXML private Label lbReferenceID;

    protected TrafficServerUplinkPlugin plugin;
    private PostFilesCallback callback=null;
    @FXML private TextArea labelUploadStatus;
    @FXML private UploadTable uploadTableController;
    @FXML private SurveysTable surveysTableController;
    @FXML private EventsTable eventsTableController;
    @FXML private NetworkOutagesTable networkOutagesTableController;
    @FXML private FilePreview filePreviewController;
  
    @FXML
    private void initialize() {
        // Binding makes the preview follow the upload table's selected record with no further
        // wiring.
        filePreviewController.data.bind(uploadTableController.selectedItemProperty());
        // Child table controllers get a back reference here, so it must be set before they call
        // back into this controller.
        uploadTableController.parent=this;
        surveysTableController.parent=this;
    }

    // methods ------------------------------------------------

    protected void refreshFiles() throws Exception
    {
        GCFileManagerCurrentProject cp = this.plugin.getContext().getCurrentProject();
        PsSingleProject project = cp.getPs();
        this.lbReferenceID.setText(cp.getClientProjectID());
        // Title format example: plugin name "P", project "Q", server type "S" and the GCF flag set
        // give "P - Q [S, GCF]"; with the flag clear the tail reads "Other files".
        this.lbTitle.setText(this.plugin.getName()+" - "+project.info().getName()+" ["+this.plugin.currentProjectConnection.cloudservertype+", "+(plugin.currentProjectConnection.usegcf_or_unknown?"GCF":"Other files")+"]");
        // In GCF mode, manual list editing (add, delete, clear) is hidden and QC with its status
        // column is shown; otherwise the reverse.
        if (plugin.currentProjectConnection.usegcf_or_unknown)
        {
          this.btnAddFile.setVisible(false);
          this.btnAddDir.setVisible(false);
          this.btnDelete.setVisible(false);
          this.btnClear.setVisible(false);
          this.btnQC.setVisible(true);
          this.uploadTableController.colQCStatus.setVisible(true);
        }
        else
        {
          this.btnAddFile.setVisible(true);
          this.btnAddDir.setVisible(true);
          this.btnDelete.setVisible(true);
          this.btnClear.setVisible(true);
          this.btnQC.setVisible(false);
          this.uploadTableController.colQCStatus.setVisible(false);
        }
        this.uploadTableController.setFiles(this.plugin.getFiles(false).records);
        
        //register on close project event
        plugin.onCloseProject=()->surveysTableController.clearItems();
    }

    
    /**
     * Returns null when no folder was saved, when the saved path no longer exists, or when it is
     * not a directory.
     */
    private File initDir()
    {
      File result = null;
      if (plugin.currentProjectConnection.local_sourcedir!=null)
      {
        result = new File(plugin.currentProjectConnection.local_sourcedir); 
        if (!result.exists()) result=null;
        else if (!result.isDirectory()) result=null;
      }
      return result;
    }
    
    private void setInitDir(File value)
    {
      // Stores the absolute path and persists the project attributes right away, so the next
      // chooser opens there.
      plugin.currentProjectConnection.local_sourcedir = value.getAbsolutePath();
      plugin.getContext().saveCurrentProjectAttributes();
    }
    
    /**
     * Delegate add selected files to upload list
    */
    @FXML
    public void btnAddFileOnClick(final ActionEvent evt) {
        FileChooserWrapper fileChooser = this.getGCFileManager().popup.newFileChooser(null);
        fileChooser.setInitialDirectory(this.initDir());
        List<File> imageContentFiles =new ArrayList();
        List<File> otherContentFiles =new ArrayList();
        List<File> otherCountFiles =new ArrayList();
        // A cancelled dialog gives null; the empty lists are then still passed to the plugin and
        // the table reloads.
        List<File> listGcFile = fileChooser.showOpenMultipleDialog();
        if (listGcFile !=null && listGcFile.size()>0) 
        {
          // Only the folder of the first selected file is remembered.
          this.setInitDir(listGcFile.get(0).getParentFile());
          for(File f : listGcFile) 
          {
            this._addToFiles(f, imageContentFiles, otherContentFiles, otherCountFiles);
          }
        }
        try 
        {
          this.plugin.addImagesAndOtherFiles(imageContentFiles, otherContentFiles, otherCountFiles);
          reload();
        } catch (Exception ex) {
          this.handleError(ex);
        }
    }

    
    /**
     * Same three-way sort as the chooser handlers, for any iterable of files or directories
     * supplied by a caller.
     */
    protected void addFiles(final Iterable<File> files)
    {
        List<File> imageContentFiles =new ArrayList();
        List<File> otherContentFiles =new ArrayList();
        List<File> otherTrafficFiles =new ArrayList();
        for(File f : files) 
        {
            // The third list is named differently here but receives the same leftover files as the
            // chooser handlers' third list.
            this._addToFiles(f, imageContentFiles, otherContentFiles, otherTrafficFiles);
        }
        try 
        {
          this.plugin.addImagesAndOtherFiles(imageContentFiles, otherContentFiles, otherTrafficFiles);
          reload();
        } catch (Exception ex) {
          this.handleError(ex);
        }
    }
    
    /**
     * Delegate add selected dir to upload list
    */
    @FXML
    public void btnAddDirOnClick(final ActionEvent evt) {
        FileChooserWrapper fileChooser =  this.getGCFileManager().popup.newDirChooser(null);
        fileChooser.setInitialDirectory(this.initDir());
        List<File> imageContentFiles =new ArrayList();
        List<File> otherContentFiles =new ArrayList();
        List<File> otherCountFiles =new ArrayList();
        File listGcDir = fileChooser.showOpenDialog();
        if (listGcDir != null)
        {
          this.setInitDir(listGcDir);
          // A chosen directory is walked recursively, so every file beneath it is sorted.
          this._addToFiles(listGcDir, imageContentFiles, otherContentFiles, otherCountFiles);
        }
        try 
        {
          this.plugin.addImagesAndOtherFiles(imageContentFiles, otherContentFiles, otherCountFiles);
          reload();
        } catch (Exception ex) {
          this.handleError(ex);
        }
    }

    /**
     * List files
     *
     * When it encounters a directory, it performs
     * a recursively call.
     */
    private void _addToFiles(File fileToAdd, List<File> imageFiles, List<File> otherContentFiles, List<File> otherCountFiles)
    {
        if (fileToAdd.isDirectory())
        {
            File[] listGcFile = fileToAdd.listFiles();
            // listFiles returns null when the directory cannot be read; such a directory is
            // skipped silently.
            if (listGcFile == null) return;
            for(File f : listGcFile)
            {
              this._addToFiles(f, imageFiles, otherContentFiles , otherCountFiles);
            }
            return;
        }
        // The name is uppercased before matching. Checks run image first, then xls, then pdf, and
        // the first match wins; for example "notes.pdf" becomes "NOTES.PDF" and, if the pdf type
        // matches it, goes to otherContentFiles.
        String fileNameUpperCase = fileToAdd.getName().toUpperCase();
        if (RecognizedFileTypeEnum.image.matchExtension(fileNameUpperCase))
        {
          imageFiles.add(fileToAdd);
          return;
        }
        if (RecognizedFileTypeEnum.xls.matchExtension(fileNameUpperCase))
        {
          otherContentFiles.add(fileToAdd);
          return;
        }
        if (RecognizedFileTypeEnum.pdf.matchExtension(fileNameUpperCase))
        {
          otherContentFiles.add(fileToAdd);
          return;
        }
        // Anything not recognised as image, xls or pdf lands here.
        otherCountFiles.add(fileToAdd);
    }

    /**
     * Delegate delete selected files from upload list
    */
    @FXML
    public void btnDeleteOnClick(final ActionEvent evt) {
        if (!plugin.getContext().getPopup().confirm("Remove these files?")) return;
        // Only the single selected record is removed, and only after confirmation.
        TrafficServerFileRecord rec = (TrafficServerFileRecord) this.uploadTableController.selectedItemProperty().get();
        if (rec == null) return;
        // The file is deleted from disk before its row leaves the table.
        rec.f.delete();
        this.uploadTableController.remove(rec);
    }

    /**
     * Delegate upload of the files in the upload list
    */
    @FXML
    public void btnUploadOnClick(final ActionEvent evt) {
        // Upload is disabled during the sendFiles call; the finally block re-enables it even when
        // sendFiles throws.
        this.btnUpload.setDisable(true);
        try {
          this.plugin.sendFiles(this.uploadTableController.getFilesToSend(), true, true, super.getCurrentProject().getClientProjectID());
        } catch (Exception ex) {
          this.plugin.getContext().handleException(ex, this);
        } finally {
          this.btnUpload.setDisable(false);
        }
        
    }
       
    /**
     * QC files (all)
     */
    @FXML
    public void btnQCOnClick(final ActionEvent evt) {
      // QC covers every file in the table, not just the selection.
      this.plugin.performQC(uploadTableController.getAllFiles());
    }

    private void reload()
    {
      try
      {
        // Checked exceptions are wrapped in RuntimeException; the add handlers call this inside
        // their try blocks, so the wrapper reaches handleError.
        this.uploadTableController.setFiles(this.plugin.getFiles(false).records);
      }
      catch(Exception ex)
      {
        throw new RuntimeException(ex);
      }
    }
    /**
     * Delegate stop uploading
    */
    @FXML
    public void btnStopOnClick(final ActionEvent evt) {
        // The uploader is stopped first, then the callback if one is set.
        this.plugin.fileUploader.stopUploading();
        if (this.callback!=null) this.callback.stop();
    }

    /**
     * Delegate clear upload list
    */
    @FXML
    public void btnClearOnClick(final ActionEvent evt) {
        if (this.getGCFileManager().popup.confirm(this.plugin.getName(), "Clear this list?"))
        {
            // The plugin's list is cleared before the table, so both are emptied together.
            this.plugin.clearAllFiles();
            this.uploadTableController.clearAllFiles();
        }
    }

    @FXML
    public void btnShowAllSurveys(final ActionEvent evt) 
    {
        try
          {
          // The surveys table is replaced wholesale; the export buttons later write whatever it
          // currently shows.
          this.surveysTableController.setItems(this.plugin.surveyAnalysis.getAllSurveys());
          }
        catch(Exception ex)
          {
          this.plugin.getContext().handleException(ex, "Show All Surveys In Project");
          }
    }
    
    @FXML
    public void btnShowSurveysAvailableToInvoice(final ActionEvent evt) 
    {
        try
          {
          this.surveysTableController.setItems(this.plugin.surveyAnalysis.getSurveysAvailableToInvoice());
          }
        catch(Exception ex)
          {
          this.plugin.getContext().handleException(ex, "Show Surveys Available To Invoice");
          }
    }
    
    @FXML
    public void btnShowSpecialEvents(final ActionEvent evt) 
    {
        try
          {
          this.eventsTableController.setItems(this.plugin.eventsAnalysis.getSpecialEvents());
          }
        catch(Exception ex)
          {
          this.plugin.getContext().handleException(ex, "Show Surveys Available To Invoice");
          }
    }
    
    @FXML
    public void btnShowNetworkOutages(final ActionEvent evt) 
    {
        try
          {
          this.networkOutagesTableController.setItems(this.plugin.networkOutagesAnalysis.getNetworkOutages());
          }
        catch(Exception ex)
          {
          this.plugin.getContext().handleException(ex, "Show Surveys Available To Invoice");
          }
    }
    
    @FXML
    public void btnAssignInvoiceID(final ActionEvent evt) 
    { 
      String invoiceID = null;
      try
      {
        // A null result skips the assignment; invoiceID is passed as context to handleException
        // and is still null if the prompt itself threw.
        invoiceID = this.getGCFileManager().popup.promptString(this.plugin.getName(), new String[]{"Enter your new invoice ID"}, null, true, null);
        if (invoiceID!=null)
        {
          this.plugin.surveyAnalysis.assignInvoiceID(invoiceID);
        }
      } 
      catch (Exception ex)
      {
        this.plugin.getContext().handleException(ex, invoiceID);
      }
    }

    @FXML
    public void btnExportSurveysKML(final ActionEvent evt)
    {
        this.execExport(ExportTSSurveysEnum.kml);
    }
    
    @FXML
    public void btnExportSurveysCSV(final ActionEvent evt)
    {
        this.execExport(ExportTSSurveysEnum.csv);
    }
    
    @FXML
    public void btnExportSurveysExcel(final ActionEvent evt)
    {
        this.execExport(ExportTSSurveysEnum.xlsx);
    }

    /**
     * Shared by the three export buttons: writes the surveys currently in the table, then opens
     * the written file in the system explorer. Failures are reported with labels such as "Export
     * kml".
     */
    private void execExport(final ExportTSSurveysEnum e)
    {
      try
      {
        File file = e.export(this.plugin.getContext(), surveysTableController.getItems());
        this.plugin.getContext().getFileManager().showFileInExplorer(file);
      } 
      catch (Exception ex)
      {
        this.plugin.getContext().handleException(ex, "Export "+e.name());
      }
    }
    
    /**
     * Each constant's name doubles as the output file extension, and each constant builds its own
     * exporter.
     */
    enum ExportTSSurveysEnum
    {
      xlsx
      {
        @Override
        protected ExportTSSurveys newExportTSSurveys(GCFileManagerPluginContext ctx) throws Exception
        {
          // The Excel exporter is loaded by class name at run time; if loading fails, the
          // exception surfaces during export and is reported by execExport.
          return (ExportTSSurveys) Class.forName("solvedex.filemanager.plugins.tsuplink.ExportTSSurveysExcel").newInstance();
        }
      },
      kml
      {
        @Override
        protected ExportTSSurveys newExportTSSurveys(GCFileManagerPluginContext ctx) throws Exception
        {
          ExportTSSurveysKML result = new ExportTSSurveysKML();
          // Only the KML exporter gets a title, built from the current project's ID.
          result.title = "Surveys in project "+ctx.getCurrentProject().getID();
          return result;
        }
      },
      csv
      {
        @Override
        protected ExportTSSurveys newExportTSSurveys(GCFileManagerPluginContext ctx) throws Exception
        {
          return new ExportTSSurveysCSV();
        }
      };
      
      protected abstract ExportTSSurveys newExportTSSurveys(GCFileManagerPluginContext ctx) throws Exception;
      
      public final File export(GCFileManagerPluginContext ctx, Iterable<TrafficServerSurveyRecord> items) throws Exception
      {
        // Example: at millisecond value 12345 the kml export is named "gcfilemanager_12345.kml";
        // two exports of the same type in the same millisecond get the same name.
        String fileName = "gcfilemanager_"+System.currentTimeMillis()+'.'+this.name();
        // The context turns the bare name into a file, and the exporter then writes to it.
        File result = ctx.getFile(fileName);
        ExportTSSurveys exporter = this.newExportTSSurveys(ctx);
        exporter.export(items,result);
        return result;
      }
    }
    
    @Override public String toString()
    {
        // Uses the plugin's name as the display text, so plugin must be set before this is called.
        return this.plugin.getName();
    }
    
}
