/*
 * Contract for file-table actions: whether it is disabled for a row, its icon and title, optional
 * init text for the row, and exec, which runs it and may throw.
 */
package solvedex.filemanager.uiactions;

import solvedex.filemanager.FilesTableRowWrapper_File;

public interface UIAction {
    boolean isDisabled(FilesTableRowWrapper_File f, UIActionContext context);
    String getImgSrc();
    String getTitle(UIActionContext context);
    String init(FilesTableRowWrapper_File f, UIActionContext context);
    void exec(FilesTableRowWrapper_File f, UIActionContext context) throws Exception; 
}
