/*
 * Shows a string in a files tree table cell and lets WorkbenchFilesTreeView colour the whole row
 * when it accepts the row's item. Empty cells and rows it rejects have the row style and the
 * cell's style and graphic reset, so a reused cell does not keep an earlier row's colour.
 */
package solvedex.filemanager;

import javafx.scene.control.TreeTableCell;
import javafx.scene.control.TreeTableRow;

public class Files_TreeCellBasedOnTags extends TreeTableCell<FilesTableRowWrapper, String> {


    private void setBlank(String value, TreeTableRow<FilesTableRowWrapper> row) {
        try{
            row.setStyle( "" );
        }
        catch( Exception e ) { }
        setText(value);
        setStyle("");
        setGraphic(null);
    }


  @Override
    protected void updateItem(String item, boolean empty) {
        super.updateItem(item, empty);
        TreeTableRow<FilesTableRowWrapper> row = getTreeTableRow();
        FilesTableRowWrapper row_ = row.getItem();
        if (item == null || empty ) {
            setBlank(null, row);
            return;
        }
        else if (!WorkbenchFilesTreeView.useRowForColors(row_)) {
            setBlank(item, row);
            return;
        }
        else {
            setText(item);
        }
        // This cast holds only when useRowForColors accepted a FilesTableRowWrapper_File; any
        // other row item would throw ClassCastException here.
        final FilesTableRowWrapper_File record = (FilesTableRowWrapper_File) row.getItem();
        WorkbenchFilesTreeView.assignColorForRow(record, row);
    }


}
