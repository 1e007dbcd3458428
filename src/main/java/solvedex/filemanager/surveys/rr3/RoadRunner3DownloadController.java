/*
 * Controller for the RoadRunner 3 download panel, with one tab per serial port found.
 * initForDownload lists the ports through a shared helper device and builds a tab for each one. It
 * also restores the saved download folder and shows the helper's version. Status messages go to
 * lbMessage through CallbackMsgRunnable, and per-tab feedback is also forwarded to the optional
 * error callback. A folder audit runs on its own thread, and the resulting text file is shown in
 * the file explorer when it finishes.
 */
package solvedex.filemanager.surveys.rr3;

import solvedex.filemanager.FileChooserWrapper;
import solvedex.filemanager.GCFileManager;
import solvedex.filemanager.GCFileManagerAbstractController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.TabPane;

public class RoadRunner3DownloadController extends GCFileManagerAbstractController {
  @FXML
  private TabPane tabPane;

  private Consumer<Exception> closerCallback;
  private BiConsumer<Object, Object> errorCallback;
  @FXML
  private Label lbMessage;

  @FXML
  private Label lblDownloadFolder;
  @FXML
  private Label lblVersion;
  @FXML
  private Button btnConnect, btnDisconnect, btnAudit;

  /**
   * Source of direction and lane entries for the tabs.
   */
  protected final RR3LaneInfo lanes = new RR3LaneInfo();
  /**
   * Every tab created by initCommon is added here; disconnectAll walks this list.
   */
  private final List<RoadRunner3DownloadTabController> tabs = new ArrayList<>();

  /**
   * This is a 'dummy' device used to access the BIN file utility
   * and the COMPORT for auto-discovery.
   */
  private RoadRunner3WIMShot rr3Dummy;

  private RunFileAudit auditRunner;
  
  public void disconnectAll() {
    for (RoadRunner3DownloadTabController tab : tabs) {
     tab.disconnect();
    }
  }
  
  @FXML
  private void initialize() throws Exception {
    // The completion handler opens the audit output file in the file explorer; errors go to
    // handleError.
    auditRunner = new RunFileAudit(this);
    auditRunner.onComplete = new Consumer<File>() {
      @Override
      public void accept(File t) {
        try {
          getGCFileManager().showFileInExplorer(t);
        }
        catch (Exception ex) {handleError(ex);}
      }
    };
  }

  /**
   *
   * @param closerCB this is a callback to close parent panel (if any)
   * @param errorCallback this is a callback for errors, e.g., when the comports cannot be listed; may be null
   * @throws Exception
   */
  private List<RoadRunner3DownloadTabController> initCommon(Consumer<Exception> closerCB, BiConsumer<Object, Object> errorCallback) throws Exception {
    // Returns only the tabs created by this call. tabPane is cleared first, and the tabs list is
    // not.
    closerCallback = closerCB;
    this.errorCallback = errorCallback;
    lbMessage.setText(null);
    // The helper device is created once and reused on later calls.
    if (rr3Dummy == null) {
      rr3Dummy = new RoadRunner3WIMShot();
    }
    tabPane.getTabs().clear();
    ReceiveFeedback receiveFeedback = new ReceiveFeedback(this);
    List<RoadRunner3DownloadTabController> result = new ArrayList<>();
    List<ComportInfo> ports = null;
    try {
      ports = rr3Dummy.getCommports(newCallback(true));
    }
    catch (Throwable th) {
      // If listing the ports fails, the panel shows no tabs. The failure message goes to
      // errorCallback with a null source.
      ports = new ArrayList<>();
      if (errorCallback != null) {
        errorCallback.accept(null,th.getMessage());
      }
    }
    for (ComportInfo cp : ports) {
      RoadRunner3DownloadTabController controller = newComportTab(cp, receiveFeedback);
      result.add(controller);
      tabs.add(controller);
      tabPane.getTabs().add(controller.tab);
    }
    return result;
  }

  private RoadRunner3DownloadTabController newComportTab(ComportInfo cp, ReceiveFeedback receiveFeedback) throws Exception {
    // The tab controller must be initialised before its loaded view is set as the tab content.
    FXMLLoader loader = getGCFileManager().resources.newFXMLLoader("/solvedex/filemanager/surveys/rr3/RoadRunner3DownloadTab.fxml");
    Parent root = (Parent) loader.load();
    RoadRunner3DownloadTabController result = (RoadRunner3DownloadTabController) loader.getController();
    result.init(this, cp, receiveFeedback);
    result.tab.setContent(root);
    // Marks a port green when the recent setting "commport.<ID>" is true.
    if (getEngine().config.systemRecentSettings.getBoolean("commport." + cp.ID)) {
      result.tab.setStyle("-fx-background-color: green;");
    }
    return result;
  }
  
  public void initForDownload(Consumer<Exception> closerCB, BiConsumer<Object, Object> errorCallback) throws Exception {
    List<RoadRunner3DownloadTabController> tabs = initCommon(closerCB,errorCallback);
    for(RoadRunner3DownloadTabController t : tabs) {
      t.initForDownload();
    }
    // The audit button is hidden in download mode.
    btnAudit.setVisible(false);
    File downloadFolder =  getEngine().config.systemRecentSettings.getFile("rr3.download.dir");
    setDownloadFolderAndVersion(downloadFolder, rr3Dummy.getVersion(newCallback(true)));
  }
  
  protected File getCurrentDownloadFolder() {
    // An empty or null label means no folder is chosen, and null is returned.
    if (lblDownloadFolder.getText()== null) {return null;}
    if (lblDownloadFolder.getText().length() == 0) {return null;}
    return new File(lblDownloadFolder.getText());
  }

  private void setDownloadFolderAndVersion(File downloadFolder, String version) {
    if (downloadFolder != null) {
      lblDownloadFolder.setText(downloadFolder.getAbsolutePath());
    }
    else {
      lblDownloadFolder.setText(null);
    }
    lblVersion.setText(version);
  }

  /**
   * With runLater true, label updates are posted through GCFileManager.runLater rather than made
   * right away.
   */
  public Predicate<Object> newCallback(boolean runLater) {
    return new CallbackMsgRunnable(lbMessage, runLater);
  }
  
  @FXML
  public void doClose(ActionEvent evt) {
    // Tabs are disconnected before the parent is asked to close.
    disconnectAll();
    if (closerCallback != null) {
      closerCallback.accept(null);
    }
  }
  
  @FXML
  private void doAuditFolder(ActionEvent evt) {
    // Ignores the request while an audit is already running.
    if (auditRunner.isRunning) {return;}
    FileChooserWrapper fileChooser = super.getGCFileManager().popup.newDirChooser(null, getWindow());
    // Starts from the last audit folder, or the current download folder on the first audit.
    fileChooser.setInitialDirectory((auditRunner.auditFolder != null)
        ? auditRunner.auditFolder: getCurrentDownloadFolder());
    File inputFolder = fileChooser.showOpenDialog();
    if (inputFolder == null) return;
    auditRunner.auditFolder = inputFolder;
    auditRunner.outputTxt = super.getCurrentProject().getTempDir().newFile("txt");
    // The audit runs on a new thread so the dialog is not blocked.
    new Thread(auditRunner).start();
  }

  static class RunFileAudit implements Runnable {
    File outputTxt;
    File auditFolder = null;
    private boolean isRunning = false;
    private Consumer<File> onComplete;
    private final RoadRunner3DownloadController controller;

    RunFileAudit(RoadRunner3DownloadController owner) {
      this.controller = owner;
    }

    @Override
    public void run() {
      // isRunning guards against overlapping runs and is reset in finally, even when the audit
      // throws. onComplete runs only when the audit returns normally.
      if (isRunning) {return;}
      isRunning = true;
      try {
        controller.rr3Dummy.auditDirectory(auditFolder, outputTxt, controller.newCallback(true));
      }
      finally {isRunning = false;}
      onComplete.accept(outputTxt);
    }
  }

  @FXML
  public void doSetDownloadFolder(ActionEvent evt) {
    FileChooserWrapper fileChooser = super.getGCFileManager().popup.newDirChooser(null, getWindow());
    fileChooser.setInitialDirectory(getCurrentDownloadFolder());
    File f = fileChooser.showOpenDialog();
    if (f != null) {
      lblDownloadFolder.setText(f.getAbsolutePath());
      try {
        // Saves the choice so initForDownload restores it next time; a save failure goes to
        // handleError.
        getEngine().config.systemRecentSettings.set("rr3.download.dir", f);
      }
      catch (Exception ex) {handleError(ex);}
    }
  }

  static class ReceiveFeedback implements BiConsumer<RoadRunner3DownloadTabController,Object> {
    private final RoadRunner3DownloadController parent;
    ReceiveFeedback(RoadRunner3DownloadController parent) {
      this.parent = parent;
    }

    @Override
    public void accept(RoadRunner3DownloadTabController controller, Object msg) {
      // Prefixes the message with the tab's text, shows it in the panel label, then passes the
      // same tab and message to errorCallback if one was set.
      CallbackMsgRunnable r = new CallbackMsgRunnable(parent.lbMessage,true);
      r.test(controller.toString() + " " +  msg);
      if (parent.errorCallback != null) {
        parent.errorCallback.accept(controller, msg);
      }
    }
  }
  
  static class CallbackMsgRunnable implements Predicate<Object>, Runnable {
    final Labeled lbMessage;
    final boolean runLater;
    private String nextMsg;
    CallbackMsgRunnable(Labeled label, boolean runLater) {
      this.lbMessage = label;
      this.runLater = runLater;
    }

    @Override
    public void run() {
      lbMessage.setText(nextMsg);
    }

    @Override
    public boolean test(Object t) {
      // Keeps only the latest message, so several calls before run show the last one. Always
      // returns true.
      nextMsg = (t == null) ? null : t.toString();
      if (runLater) {
        GCFileManager.runLater.accept(this);
      }
      else {
        run();
      }
      return true;
    }
  }
}
