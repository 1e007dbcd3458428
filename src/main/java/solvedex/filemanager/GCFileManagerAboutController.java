/*
 * Fills the About dialog with version strings, plugin and branding details, runtime environment
 * facts, machine code and license status, and closes the dialog on request. initVersion sets most
 * controls directly from GCFileManager, the engine configuration and system properties. Four
 * values (FFMPEG version, python path, coordinates, serial number) are held in small wrapper
 * objects whose toString does the lookup, and RunnableTextSetter performs that lookup later
 * through GCFileManager.runLater. Environment facts are collected as "name: value" lines and
 * joined into the txtPlugins text area. initVersion relies on the @FXML fields, so it has to run
 * after the FXML loader has injected them.
 */
package solvedex.filemanager;

import solvedex.filemanager.importdata.FileImportHelper;
import solvedex.gcfreader.GCFReaderApplication;
import solvedex.gcfreader.GCFReaderConfiguration;
import solvedex.traffic.formats.LatLongCoordinate;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputControl;
import javafx.scene.image.ImageView;

import serialwrapper.WrapperFactory;

import nortetec.ffmpeg.GetVersion;

public class GCFileManagerAboutController
extends GCFileManagerAbstractController
{
  @FXML
  private Label lbVersion;
  @FXML
  private Label lbSlogan;
  @FXML
  private Label lbDecoderVersion;
  @FXML
  private Label lbAppEngineVersion;
  @FXML
  private Label lbBrowserEngineVersion;
  @FXML
  private Label lbConnectorAPIVersion;
  @FXML
  private Label lbCountBooksVersion;
  @FXML
  private Label lbConverters;
  @FXML
  private Label lbFieldTeam;
  @FXML
  private Label lbGCRelay;
  @FXML
  private Label lbPlugins;
  @FXML
  private Label lbUplink;
  @FXML
  private Label lbFFMPEG;
  @FXML
  private TextField txtSerialNumber;
  @FXML
  private TextField txtPythonPath;
  @FXML
  private Label lbPatches;
  @FXML
  private TextArea txtPlugins;
  @FXML
  private TextField txtCoordinates;
  @FXML
  private TextField txtMachineCode;
  @FXML
  private Label lbLicenseStatus;
  @FXML
  private Label lbCopyRight;
  @FXML
  private Button btnClose;
  @FXML
  private ImageView imgCobrand;

  /**
   * Closes the dialog through the base class; this only works because initVersion registered
   * btnClose as the popup node, otherwise close() does nothing.
   */
  @FXML
  public void btnCloseOnClick(ActionEvent evt)
  {
    close();
  }
  
  /**
   * Defers formatting: target.toString() is called only when run executes, so the lookups inside
   * the wrapper classes happen then and not during initVersion. Each constructor sets exactly one
   * of text and label, so run writes to one control.
   */
  static class RunnableTextSetter implements Runnable
  {
    final TextInputControl text;
    final Labeled label;
    final Object target;
    
    private RunnableTextSetter(Labeled l, Object o) {
      this.text = null;
      this.label = l;
      this.target = o;
    }
    
    private RunnableTextSetter(TextInputControl t, Object o) {
      this.text = t;
      this.label = null;
      this.target = o;
    }

    @Override
    public void run() 
    {
      // A null from target.toString(), which CoordinatesLabel returns when no coordinate is set,
      // is passed straight to setText.
      final String value = target.toString();
      if (label != null)
      {
        label.setText(value);
      }
      if (text != null)
      {
        text.setText(value);
      }
    }
  }
  
  /**
   * Any exception from the version lookup becomes the displayed text, so a failing FFMPEG call
   * shows its error in the label instead of breaking the dialog.
   */
  static class FFMPEGLabel {
    private final GCFileManager gcfm;
    private FFMPEGLabel(GCFileManager gcfm) {
      this.gcfm = gcfm;
    }
    @Override
    public String toString() 
    {
      try {
        return GetVersion.get(gcfm.fs.getFFMPEG());
      }
      catch (Exception ee)
      {
        return ee.toString();
      }
    }
  }

  /**
   * The serial number lookup follows the same pattern: a failure is shown as the exception text.
   */
  static class SerialNumberLabel {
    private final GCFileManager gcfm;
    private SerialNumberLabel(GCFileManager gcfm) {
      this.gcfm = gcfm;
    }
    @Override
    public String toString() 
    {
      try {
        return gcfm.fs.getSerialNumber();
      }
      catch (Exception ee)
      {
        return ee.toString();
      }
    }
  }
  
  /**
   * Shows the path from getWhichExecutable("python"), or the exception text if the lookup throws.
   */
  static class PythonPathLabel {
    private final GCFileManager gcfm;
    private PythonPathLabel(GCFileManager gcfm) {
      this.gcfm = gcfm;
    }
    @Override
    public String toString() 
    {
      try {
        return gcfm.fs.getWhichExecutable("python");
      }
      catch (Exception ee)
      {
        return ee.toString();
      }
    }
  }
  
  /**
   * Formats a set coordinate as "latitude,longitude", e.g. 51.5 and -0.12 give "51.5,-0.12"; an
   * unset coordinate yields null.
   */
  static class CoordinatesLabel {
    private final GCFileManager gcfm;
    private CoordinatesLabel(GCFileManager gcfm) {
      this.gcfm = gcfm;
    }
    @Override
    public String toString() 
    {
      try {
        LatLongCoordinate coords = gcfm.fs.getCoordinate();
        if (!coords.isSet())
        {
          return null;
        }
        return coords.getLatitude()+","+coords.getLongitude();
      }
      catch (Exception ee)
      {
        // Shows the cause's text when there is one, so a wrapping exception does not hide the
        // underlying message.
        if (ee.getCause() != null)
        {
          return ee.getCause().toString();
        }
        return ee.toString();
      }
    }
  }
  
  // actually inits "anything" and "everything"...
  public void initVersion()
  {
    // Registering btnClose is what lets close() reach this dialog's Stage through the button's
    // scene.
    super.setNodeForAdjustingPopup(btnClose);
    
    // Tab skips the machine code and serial number fields and stops on the close button.
    txtMachineCode.setFocusTraversable(false);
    txtSerialNumber.setFocusTraversable(false);
    btnClose.setFocusTraversable(true);
    
    lbVersion.setText(GCFileManager.VERSION.GUI());
    lbDecoderVersion.setText(GCFileManager.VERSION.API());
    lbAppEngineVersion.setText(GCFileManager.VERSION.APP_ENGINE());
    lbBrowserEngineVersion.setText(GCFileManager.VERSION.WEB_BROWSER());
    lbConnectorAPIVersion.setText(GCFileManager.VERSION.CONNECTOR_API());
    lbCountBooksVersion.setText(GCFileManager.VERSION.COUNTBOOKS_REPORTS());
    
    lbConverters.setText(FileImportHelper.getConverterVersion());
    
    lbFieldTeam.setText(this.getGCFileManager().pluginManager.getPluginVersion(WKPlugins.fieldteam.name()));
    lbUplink.setText(this.getGCFileManager().pluginManager.getPluginVersion(WKPlugins.uplink.name()));    
    lbGCRelay.setText(Integer.toString(5));
    
    lbPlugins.setText(this.getGCFileManager().pluginManager.getLoadedIDs());
    
    this.imgCobrand.setImage(this.getGCFileManager().COBRANDING.logoImage());
    
    this.lbSlogan.setText(this.getGCFileManager().COBRANDING.getDescription());
    
    // These four lookups are queued rather than run here; each value lands in its control when the
    // queued runnable runs.
    GCFileManager.runLater.accept(new RunnableTextSetter(lbFFMPEG, new FFMPEGLabel(getGCFileManager()))); 
    
    GCFileManager.runLater.accept(new RunnableTextSetter(txtPythonPath, new PythonPathLabel(getGCFileManager()))); 
    
    GCFileManager.runLater.accept(new RunnableTextSetter(txtCoordinates, new CoordinatesLabel(getGCFileManager()))); 
    
    GCFileManager.runLater.accept(new RunnableTextSetter(txtSerialNumber, new SerialNumberLabel(getGCFileManager()))); 
    
    // Each entry has the form "Title: value" and becomes one line of txtPlugins.
    ArrayList<String> lines = new ArrayList();
    addSystemLine(lines, "OS Arch", "os.arch");
    addSystemLine(lines, "OS Name", "os.name");
    addSystemLine(lines, "OS Version", "os.version");
    final GCFReaderConfiguration config = this.getEngine().config;
    addLine(lines, "OS User", GCFReaderConfiguration.getOSUserName());
    
    addSystemLine(lines, "Java Library Path", "java.library.path");
    addSystemLine(lines, "Java Version", "java.version");
    addSystemLine(lines, "Java Home", "java.home");
    addSystemLine(lines, "Java Bitness", "sun.arch.data.model");
    addSystemLine(lines, "Java VM Version", "java.vm.version");
    addSystemLine(lines, "Java VM Name", "java.vm.name");

    
    addLine(lines, "YOLO", this.getEngine().config.getAIConfig().getYoloConfig().version);
    
    // The int is passed as an Object and printed through string concatenation.
    addLine(lines, "Run times", this.getEngine().config.systemRecentSettings.getInt("runtimes"));
    
    addLine(lines, "Det2Veh Algorithm", 22);
    
    // Catching Throwable means Errors as well as exceptions from WrapperFactory.getVersion are
    // shown as the line's value rather than stopping initVersion.
    try
    {
      addLine(lines, "Serial Wrapper", WrapperFactory.getVersion());
    }
    catch (Throwable th)
    {
      addLine(lines, "Serial Wrapper", th.getMessage());
    }
    
    Runtime rt = Runtime.getRuntime();
    // Byte counts are divided by 1048576 with integer division, e.g. 2147483648 gives 2048 and 1.5
    // MB free shows as 1.
    long MEG = 1024*1024;
    addLine(lines, "Memory (Meg)", "Max=" + (rt.maxMemory() / MEG) + " Tot=" + (rt.totalMemory() / MEG) + " Free=" + (rt.freeMemory() / MEG));
    
    addLine(lines, "Touchscreen", this.getGCFileManager().fs.hasTouchScreen());
    
    addLine(lines, "Language", this.getGCFileManager().resources.getLocale());
    addLine(lines, "CRM", this.getEngine().config.crmHomeServer);
    
    txtPlugins.setText(this.toString(lines));
    
    lbPatches.setText(this.getEngine().config.patches.getPatchIDs());
    
    try
    {
      txtMachineCode.setText(this.getGCFileManager().machineCodeAccess.getMachineCode());
    }
    catch (Exception ex)
    {
      this.getGCFileManager().handleException(ex, "machine code");
    }
    
    lbLicenseStatus.setText(this.getEngine().licensing.getStatus().toString());
    lbCopyRight.setText(GCFReaderApplication.VERSION.COPYRIGHT);
  }
  
  /**
   * A missing property prints as "Title: null"; a null title falls back to the property name.
   */
  private void addSystemLine(List<String> lines, String title, String systemPropname)
  {
    this.addLine(lines, title != null ? title : systemPropname, System.getProperty(systemPropname));
  }
  
  /**
   * File values are shown by absolute path; anything else through string concatenation, so a null
   * value prints "null".
   */
  private void addLine(List<String> lines, String name, Object value)
  {
    if (value instanceof File)
    {
      File f = (File) value;
      lines.add(name+": "+f.getAbsolutePath());
    }
    else
    {
      lines.add(name+": "+value);
    }
  }
  
  /**
   * Every entry, including the last, ends with '\n', and a null entry becomes an empty line, e.g.
   * ["a", null] gives "a\n\n".
   */
  private String toString(List<String> lines)
  {
    StringBuilder result = new StringBuilder();
    for (String s : lines)
    {
      if (s != null)
      {
        result.append(s);
      }
      result.append('\n');
    }
    return result.toString();
  }
}
