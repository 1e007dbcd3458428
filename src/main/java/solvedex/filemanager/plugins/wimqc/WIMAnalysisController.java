/*
 * FXML controller for the WIM QC scene: on initialization it loads a report page into the embedded
 * web view, and its button runs the plugin's calibration test on a fixed raw file.
 */
package solvedex.filemanager.plugins.wimqc;

import solvedex.filemanager.GCFileManagerPluginController;

import java.io.File;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.web.WebView;

public class WIMAnalysisController extends GCFileManagerPluginController {

  /**
   * Assigned by WIMQCPlugin.init right after the FXML is loaded.
   */
  protected WIMQCPlugin plugin;
  
  @FXML private WebView wimWebView;
  
  @FXML protected final void btnExecOneOnClick(ActionEvent evt) throws Exception {
    
      File f = new File("C:\\Users\\someuser\\Downloads\\87488_201812220003_0.txt");
      plugin.testTemperature(f);
  }
  
  
  @FXML 
  public void initialize() {
    wimWebView.getEngine().load("https://reports.example/site/temp/wimqcmonthly/");
  }
}
