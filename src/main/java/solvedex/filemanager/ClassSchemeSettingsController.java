/*
 * Shows, in a settings table, the classification schemes decoded from the current project's local
 * files, with ID, name, description and highest class per row. initialize sets up the columns and
 * rows and fills the table, and setView refills it from whatever project is current.
 * Double-clicking a row opens a popup table that lists that scheme's vehicle classes with their
 * ID, description and rules.
 */
package solvedex.filemanager;

import solvedex.traffic.classification.VehicleClassification;

import java.util.ArrayList;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;

public class ClassSchemeSettingsController extends GCFileManagerAbstractController implements SettingsController.SetView {
    @FXML TableView<ClassificationSystemManager.ClassificationSystemWrapper> tbClassSchemes;
    @FXML TableColumn<ClassificationSystemManager.ClassificationSystemWrapper, Long> colID;
    @FXML TableColumn<ClassificationSystemManager.ClassificationSystemWrapper, String> colName;
    @FXML TableColumn<ClassificationSystemManager.ClassificationSystemWrapper, String> colDescription;
    @FXML TableColumn<ClassificationSystemManager.ClassificationSystemWrapper, Integer> colNumClasses;

    @FXML public void initialize() {
        // PropertyValueFactory capitalises the first letter and looks for a getter, so "iD"
        // resolves to getID() and "max" to getMax(), the highest bin of the scheme's TC record.
        colID.setCellValueFactory(new PropertyValueFactory<> ("iD"));
        colName.setCellValueFactory(new PropertyValueFactory<> ("name"));
        colDescription.setCellValueFactory(new PropertyValueFactory<> ("description"));
        colNumClasses.setCellValueFactory(new PropertyValueFactory<> ("max"));


        // Each row gets its own handler bound to that row, so a double-click reads the item of the
        // row that was clicked.
        tbClassSchemes.setRowFactory(tv -> {
            TableRow<ClassificationSystemManager.ClassificationSystemWrapper> row = new TableRow<>();
            row.setOnMouseClicked(new DoubleClickedSchemeFile(row, getGCFileManager()));
            return row;
        });

        set(getCurrentProject());
    }

    @Override public void setView() throws Exception {
        set (getCurrentProject());
    }

    @Override public String getTitleID() {
        return "menu.systemsettings.classschemes";
    }

    /**
     * With no project the table is emptied rather than left showing the previous project's
     * schemes; otherwise setAll replaces the whole contents.
     */
    private void set (GCFileManagerCurrentProject project) {
        if (project == null) {
            tbClassSchemes.getItems().clear();
            return;
        }

        List<ClassificationSystemManager.ClassificationSystemWrapper> files = project.getClassificationSystemManager().getLocalFiles();

        tbClassSchemes.getItems().setAll(files);
    }

    static class DoubleClickedSchemeFile extends MouseDoubleClickHandler<ClassificationSystemManager.ClassificationSystemWrapper> {
        private final GCFileManager gcfm;

        private DoubleClickedSchemeFile(TableRow<ClassificationSystemManager.ClassificationSystemWrapper> row, GCFileManager parent) {
            super(row);
            gcfm = parent;
        }

        @Override public void handleDoubleClick(MouseEvent event) {
            // Empty table rows carry a null item, which fails instanceof, so clicking below the
            // last scheme does nothing.
            if (!(getItem() instanceof ClassificationSystemManager.ClassificationSystemWrapper)) return;
            ClassificationSystemManager.ClassificationSystemWrapper ssw = (ClassificationSystemManager.ClassificationSystemWrapper) getItem();
            try {
                List<Object[]> rows = new ArrayList<>();

                // The bound is inclusive, so the highest class ID itself is listed; IDs with no
                // class, including 0 in schemes numbered from 1, are skipped.
                for (int classID = 0; classID<=ssw.getHighestClassID(); classID++) {
                    VehicleClassification vehClass = ssw.getVehClass(classID);
                    if (vehClass != null) {
                        Object[] row = toRow(new ClassificationSystemRulesTableController.ClassificationRow(vehClass, ssw.vehicleClassSystem));
                        rows.add(row);
                    }
                }

                String [] colHeaders = {
                    "ID", "Description", "Rule"
                };
                gcfm.popupWindows.showTableViewer(ssw.getName(), ssw.getDescription(), colHeaders, rows, null, null, null);

            } catch (Exception e) {
            }
        }
        /**
         * The array positions must match colHeaders: ID, then description, then rules.
         */
        private Object[] toRow (ClassificationSystemRulesTableController.ClassificationRow classRow) {
            Object [] result = new Object [3];
            result [0] = classRow.getID();
            result [1] = classRow.getDescription();
            result [2] = classRow.getRules();
            return result;
        }
    }
}
