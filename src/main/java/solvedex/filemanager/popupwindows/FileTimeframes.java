/*
 * Modal popup for editing a file's time frames that refreshes the workbench file table on close
 * when the controller reports a change.
 */
package solvedex.filemanager.popupwindows;

import solvedex.filemanager.AbstractPopupScreen;
import solvedex.filemanager.FilesTableRowWrapper_File;
import solvedex.filemanager.GCFileManagerTimeframes;

import javafx.event.EventHandler;
import javafx.stage.WindowEvent;

public class FileTimeframes extends AbstractPopupScreen<GCFileManagerTimeframes> implements EventHandler<WindowEvent> {

  protected FilesTableRowWrapper_File file;
  
  private void init(FilesTableRowWrapper_File f) {
    // A null file leaves the previous file and controller state untouched.
    if (f==null) {
      return;
    }
    
    file = f;
    
    controller.initSupplierAsFile(f);
  }
  
  public boolean initAndShowModal(FilesTableRowWrapper_File f) {
    init(f);
    
    // wasChanged is read after showModal, so the result reflects edits made in the window.
    showModal(this.gcfm().getLogo());
    
    return controller.wasChanged();
  }

  @Override
  protected String getTitle() {
    // Relies on init having set file; with file null this throws.
    return "Time Frames " + file.fileName.toString();
  }

  @Override
  protected EventHandler<WindowEvent> getCloseListener() {
    return this;
  }

  @Override
  public void handle(WindowEvent event) {
    if (controller.wasChanged()) {
      gcfm().refreshWorkbenchFileTable();
    }
  }
  
}
