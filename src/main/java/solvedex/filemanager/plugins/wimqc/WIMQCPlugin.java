/*
 * File manager plugin that adds a monthly WIM QC export and a menu entry, and shows an FXML scene
 * whose controller calls back into this plugin. init must run before showScene, since it loads the
 * scene root and hands the controller a reference to the plugin; showScene then returns that same
 * root for every project and user. testTemperature loads one raw file, computes class-9 WIM
 * calibration data, walks its daily per-channel results and prints the data as text to standard
 * output.
 */
package solvedex.filemanager.plugins.wimqc;

import solvedex.filemanager.ContextSensitiveHelpID;
import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.filemanager.plugins.GCFileManagerPlugin;
import solvedex.filemanager.plugins.GCFileManagerPluginContext;
import solvedex.filemanager.plugins.PluginProjectProperty;
import solvedex.formats.io.RawTrafficDataFileTXTEncoder;
import solvedex.gcfreader.GCFReaderApplicationUser;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.operators.ComputeWIMCalibrationData;
import solvedex.traffic.formats.operators.MultipleRawTrafficDataLoaderArray;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;

public class WIMQCPlugin implements GCFileManagerPlugin  {

  /**
   * Built once in init and reused by showScene; null until init has run.
   */
  private Parent root;
  private GCFileManagerPluginContext ctx;

  @Override
  public String getID() {
    return "wimqc";
  }

  @Override
  public String getVersion() {
    return null;
  }

  @Override
  public String getName() {
    return "WIM QC";
  }
  
  @Override
  public GCFileManagerPluginContext getContext() {
    return ctx;
  }

  @Override
  public void init(GCFileManagerPluginContext context) throws Exception {
    ctx = context;
    
    // export the monthly report
    WIMQCExportMonthly info = new WIMQCExportMonthly();
    context.addToExports(info);
    
    // init the scene
    FXMLLoader loader = new FXMLLoader(getClass().getResource("WIMAnalysisController.fxml"));
    root = loader.load();
    WIMAnalysisController controller = loader.getController();
    // The controller's button handler calls testTemperature through this reference, so it must be
    // set before the scene is shown.
    controller.plugin = this;
    
    context.addToMenu(getName(), null);
  }

  @Override
  public void closedProject(GCFileManagerCurrentProject project) throws Exception {
  }

  @Override
  public void shutdown() throws Exception {
  }

  @Override
  public Object showScene(GCFileManagerCurrentProject project, GCFReaderApplicationUser user) throws Exception {
    return root;
  }

  @Override
  public ContextSensitiveHelpID getHelpID() {
    return null;
  }
  
  @Override
  public List<String> getDoNotShareFolders() {
    // Returns a new empty list on each call, so callers may modify it without affecting the
    // plugin.
    return new ArrayList<>();
  }

  @Override
  public void testProperties(List<PluginProjectProperty> properties) throws Exception {
  }

  @Override
  public void propertiesChanged(List<PluginProjectProperty> properties) throws Exception {
  }
  
  /**
   * Computes the WIM calibration data for a raw file and writes the result to standard output.
   * */
  public void testTemperature(File rawFile) throws Exception {

    MultipleRawTrafficDataLoaderArray arr = new MultipleRawTrafficDataLoaderArray(true, new File[] { rawFile });
    
    ComputeWIMCalibrationData operator = ComputeWIMCalibrationData.createForClass9();
    ComputeWIMCalibrationData.ComputeWIMCalibrationDataResult output = operator.operateWIM(arr);
    
    // Iterates every channel of the station in the computed data's header, fetching that channel's
    // daily WIM entries by channel id.
    for (ChannelData channel : output.data.header.S.getAllChannels()) {

      List<ComputeWIMCalibrationData.DailyWIMInfoForChannel> d = output.getDaily(channel.getChannelID());
      
      for (ComputeWIMCalibrationData.DailyWIMInfoForChannel channel1 : d) {
       
      }
    }
    
    // The writer wraps System.out and is not closed here, which leaves standard output open.
    RawTrafficDataFileTXTEncoder.writeData(new PrintWriter(System.out), null, output.data);
  }
  
  
  @Override
  public void activateFileMenu(String menuTitle) {
  }

  @Override
  public void activateToolsMenu(String menuTitle) {
  }

  @Override
  public void activateHelpMenu(String menuTitle) {
  }
}
