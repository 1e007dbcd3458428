/*
 * Lists delivery metadata entries for a chosen directory in an editable JavaFX table, lets the
 * user set station IDs and tick rows, and writes the kept rows to META.PROPERTIES in that
 * directory. Choosing a directory calls setCurrentDirectory, which merges an existing
 * META.PROPERTIES with entries scanned from the directory through MetaDataSource, wraps each entry
 * in a MetaDataFileRow and sorts the rows. The text of lbDirectory is the current directory shared
 * by loading, building and the double-click handler. Building copies the package ID, links each
 * kept row to a project file by its station ID and stores the result.
 */
package solvedex.filemanager;

import solvedex.gcfreader.Nullifier;
import solvedex.gcfreader.exports.multi.TAPSSurveyExport_Multi;
import solvedex.relayapi.DeliveryMetaData;
import solvedex.relayapi.DeliveryMetaDataIO;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.WKTimelessFileID;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.control.cell.TextFieldTableCell;
import javafx.scene.input.MouseEvent;

/**
 * FXML Controller class
 *
 */
public class BuildRelayMetaDataController extends GCFileManagerAbstractController {

    @FXML
    Label lbDirectory;
    @FXML
    TextField txtPackageID;
    @FXML
    Label lblCount;

    @FXML
    TableView<MetaDataFileRow> tbFiles;
    @FXML
    TableColumn<MetaDataFileRow, Boolean> colChecked;
    @FXML
    TableColumn<MetaDataFileRow, String> colStationID;
    @FXML
    TableColumn<MetaDataFileRow, String> colName;
    @FXML
    TableColumn<MetaDataFileRow, String> colExt;
    @FXML
    TableColumn<MetaDataFileRow, Long> colLength;
    @FXML
    TableColumn<MetaDataFileRow, String> colDate;
    @FXML
    TableColumn<MetaDataFileRow, String> colLinkedDesc;
    @FXML
    TableColumn<MetaDataFileRow, String> colLinkedLayout;

    @FXML
    ComboBox<String> cbStationParser;

    @FXML
    private void initialize() {
        // The table must be editable, or the checkbox and text cells below would not accept edits.
        tbFiles.setEditable(true);
        // Each row gets its own double-click handler, which opens the file named in that row from
        // the current directory.
        tbFiles.setRowFactory(tv -> {
            TableRow<MetaDataFileRow> row = new TableRow<>();
            row.setOnMouseClicked(new DoubleClickedTbFiles(this, row));
            return row;
        });

        // The checked column binds straight to the row's SimpleBooleanProperty, so ticking a box
        // changes the row without any commit handler.
        colChecked.setCellValueFactory((TableColumn.CellDataFeatures<MetaDataFileRow, Boolean> item) -> item.getValue().getChecked());
        colChecked.setCellFactory((TableColumn<MetaDataFileRow, Boolean> arg0) -> new CheckBoxTableCell<MetaDataFileRow, Boolean>());
        // PropertyValueFactory finds getters by name, so "name" calls getName() and "dateStr"
        // calls getDateStr(); renaming a getter leaves its column empty.
        colName.setCellValueFactory(new PropertyValueFactory<>("name"));
        colName.setCellFactory(TextFieldTableCell.forTableColumn());
        colExt.setCellValueFactory(new PropertyValueFactory<>("ext"));
        colExt.setCellFactory(TextFieldTableCell.forTableColumn());

        colStationID.setCellValueFactory(new PropertyValueFactory<>("stationID"));
        colStationID.setCellFactory(TextFieldTableCell.forTableColumn());
        // Station ID edits go through HandleCommitStationID, which writes the value into the entry
        // and re-ticks the row.
        colStationID.setOnEditCommit(new HandleCommitStationID());
        // Length, date and the two linked columns have no cell factory and are display only.
        colLength.setCellValueFactory(new PropertyValueFactory<>("length"));
        colDate.setCellValueFactory(new PropertyValueFactory<>("dateStr"));
        colLinkedDesc.setCellValueFactory(new PropertyValueFactory<>("linkedDesc"));
        colLinkedLayout.setCellValueFactory(new PropertyValueFactory<>("linkedLayout"));
    }

    /**
     * The label text wins; only when it nullifies to null does the last directory saved under
     * "relaymetadata.dir" in recent settings apply.
     */
    private File getCurrentDirectory() {
        final String dirPath = Nullifier.nullify(lbDirectory.getText());
        if (dirPath != null) {
            return new File(dirPath);
        }
        return super.getEngine().config.systemRecentSettings.getFile("relaymetadata.dir");
    }

    /**
     * A null directory clears the label and leaves the table rows as they are; otherwise the table
     * is cleared first and the package ID starts as the client project ID.
     */
    private void setCurrentDirectory(File dir, boolean replaceExistingIfMetaFileExists) {
        if (dir == null) {
            lbDirectory.setText(null);
            return;
        }
        tbFiles.getItems().clear();
        lbDirectory.setText(dir.getAbsolutePath());
        String clientProjectID = super.getGCFileManager().getCurrentProject().getClientProjectID();
        txtPackageID.setText(clientProjectID);
        // valueOf throws for a null or unknown combo value, and the catch keeps none, whose
        // operator is null.
        Supplier<UnaryOperator<String>> howToReadStationID = HowToReadStationID.none;
        try {
            howToReadStationID = HowToReadStationID.valueOf(cbStationParser.getValue());
        } catch (Exception ignore) {
        }
        UnaryOperator<String> getStationID = howToReadStationID.get();
        MetaDataSource metaSourceOfData = new MetaDataSource();
        try {
            // If META.PROPERTIES does not exist, load returns at once and combined stays an empty
            // DeliveryMetaData, so the table shows no rows; on a load error the table stays empty.
            metaSourceOfData.load(new File(dir, "META.PROPERTIES"), dir, getStationID, replaceExistingIfMetaFileExists);
        } catch (Exception e) {
            super.handleError(e);
            return;
        }
        String refid = metaSourceOfData.combined.refID.toString();
        if (refid != null) {
            txtPackageID.setText(refid);
        } else {
            txtPackageID.setText(clientProjectID);
        }
        ArrayList<MetaDataFileRow> files = new ArrayList<>();
        for (DeliveryMetaData.DeliveryMetaDataEntry f : metaSourceOfData.combined) {
            MetaDataFileRow row = new MetaDataFileRow(this, f);
            // Rows start ticked; a row without a station ID is unticked, since getIgnore would
            // skip it on build anyway.
            if (row.getStationID() == null) {
                row.checked.set(false);
            }
            files.add(row);
        }
        // Rows sort by station ID, with a missing ID treated as an empty string so it comes first,
        // then by file name.
        Collections.sort(files);
        tbFiles.getItems().setAll(files);
        lblCount.setText(Integer.toString(files.size()));
    }

    // how the station ID is taken from a file name; looked up by the combo box value
    static enum HowToReadStationID implements Supplier<UnaryOperator<String>> {
        none {
            @Override
            public UnaryOperator<String> get() {
                return null;
            }
        },
        underscore {
            @Override
            public UnaryOperator<String> get() {
                return new GetLeftSideUntilChar('_');
            }
        },
        space {
            @Override
            public UnaryOperator<String> get() {
                return new GetLeftSideUntilChar(' ');
            }
        },;
    }

    @FXML
    void onChooseDirectory(ActionEvent event) {
        try {
            final FileChooserWrapper chooseDir = super.getGCFileManager().popup.newDirChooser(null, getWindow());
            chooseDir.setInitialDirectory(getCurrentDirectory());
            File chosenDir = chooseDir.showOpenDialog();
            if (chosenDir != null) {
                // With false, values already stored in META.PROPERTIES win over values read from
                // the directory, except file length.
                boolean replaceExistingIfMetaFileExists = false;
                setCurrentDirectory(chosenDir, replaceExistingIfMetaFileExists);
                // The directory is remembered even after a load error, because setCurrentDirectory
                // reports its own errors and returns normally.
                super.getEngine().config.systemRecentSettings.set("relaymetadata.dir", chosenDir);
            }
        } catch (Exception ex) {
            super.getGCFileManager().errorHandler.accept(ex);
        }
    }

    @FXML
    void onBuildPackage(ActionEvent event) {
        DeliveryMetaData meta = new DeliveryMetaData();
        meta.refID.set(txtPackageID.getText());
        for (MetaDataFileRow f : tbFiles.getItems()) {
            // Unticked rows and rows without a station ID are skipped; if linking one row throws,
            // that row is reported and left out while the rest are still added.
            if (!f.getIgnore()) {
                try {
                    // getLinkedFile may return null when no project file matches the station ID.
                    TAPSSurveyExport_Multi.setCoordinateAndPath(f.file, f.getLinkedFile());
                    meta.addEntry(f.file);
                } catch (Exception ex) {
                    handleError(ex);
                }
            }
        }
        File cd = this.getCurrentDirectory();
        // Without a current directory nothing is written and the built metadata is dropped.
        if (cd == null) {
            return;
        }
        try {
            File metaFile = new File(this.getCurrentDirectory(), "META.PROPERTIES");
            DeliveryMetaDataIO.store(meta, metaFile);

        } catch (Exception ex) {
            super.getGCFileManager().errorHandler.accept(ex);
        }
    }

    static class HandleCommitStationID implements EventHandler<TableColumn.CellEditEvent<MetaDataFileRow, String>> {

        @Override
        public void handle(TableColumn.CellEditEvent<MetaDataFileRow, String> event) {
            // The row is found by table position, and checked becomes true exactly when a station
            // ID remains after nullifying the new value; refresh makes the linked columns
            // recompute from that ID.
            final MetaDataFileRow row = (MetaDataFileRow) event.getTableView().getItems().get(
                    event.getTablePosition().getRow());
            row.setStationID(event.getNewValue());
            row.checked.set(row.hasStationID());
            event.getTableView().refresh();
        }
    }

    /**
     * Opens the row's file, resolved against the current directory, through the file manager;
     * failures to open are ignored.
     */
    static class DoubleClickedTbFiles extends MouseDoubleClickHandler<MetaDataFileRow> {

        private final BuildRelayMetaDataController parent;

        DoubleClickedTbFiles(BuildRelayMetaDataController parent, TableRow<MetaDataFileRow> row) {
            super(row);
            this.parent = parent;
        }

        @Override
        public void handleDoubleClick(MouseEvent event) {
            File d = parent.getCurrentDirectory();
            if (d == null) {
                return;
            }
            File path = new File(d, getItem().getName());
            try {
                parent.getGCFileManager().exec(path);
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * Holds the meta file path, the metadata read from it, the metadata scanned from the
     * directory, and their merge, which get returns.
     */
    static class MetaDataSource implements Supplier<DeliveryMetaData> {

        File metaFile = null;
        DeliveryMetaData fromFile = null;
        DeliveryMetaData fromDir = null;
        DeliveryMetaData combined = new DeliveryMetaData();

        @Override
        public DeliveryMetaData get() {
            return this.combined;
        }

        /**
         * Example: the file has a.dat with station 7 and the scan finds a.dat with length 120 plus
         * b.dat; with replace false combined keeps the file's a.dat entry with its length set to
         * 120 and gains b.dat, and with replace true the scanned a.dat entry is also passed to
         * addEntry.
         */
        public void load(File file, File dir, UnaryOperator<String> getStationID, boolean replaceExistingIfMetaFileExists) throws Exception {
            metaFile = file;
            if (!file.exists()) {
                return;
            }
            fromFile = DeliveryMetaDataIO.load(metaFile);
            fromDir = DeliveryMetaDataIO.loadFromDir(dir, dir.getName(), getStationID);
            combined = new DeliveryMetaData();
            // if the file exists, replaceExistingIfMetaFileExists determines whether an existing value or a new value has priority 
            // but if it is missing, always take value from the dir
            combined.refID.set(fromFile.refID.toString());
            // The package reference comes from the file, and only when that is not set from the
            // scan, which is given the directory's name.
            if (!combined.refID.isSet()) {
                combined.refID.set(fromDir.refID.toString());
            }
            for (DeliveryMetaData.DeliveryMetaDataEntry e : fromFile) {
                combined.addEntry(e);
            }
            for (DeliveryMetaData.DeliveryMetaDataEntry e : fromDir) {
                DeliveryMetaData.DeliveryMetaDataEntry existing = this.combined.getEntry(e.originalFileName);
                if ((existing == null) || replaceExistingIfMetaFileExists) {
                    combined.addEntry(e);
                } else {
                    existing.setFileLength(e.getFileLength());
                }
            }
        }
    }

    /**
     * Wraps one metadata entry for the table; the station ID lives in the entry's geo field, so
     * edits write through to the same entry that onBuildPackage adds.
     */
    public static class MetaDataFileRow implements Comparable<MetaDataFileRow> {

        private final DeliveryMetaData.DeliveryMetaDataEntry file;
        private final BuildRelayMetaDataController parent;

        public MetaDataFileRow(BuildRelayMetaDataController p, DeliveryMetaData.DeliveryMetaDataEntry f) {
            this.parent = p;
            this.file = f;
        }

        /**
         * Looks up the first project file whose file ID matches the station ID, reading the header
         * only; any exception, such as no match, yields null.
         */
        public RawTrafficDataHeader getLinkedFile() {
            try {
                return parent.getCurrentProject().getFirstFileWithFileID(this.getStationID(), WKTimelessFileID.headeronly).header();
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Falls back from the station label's description to its pathname, and to "LINKED" when
         * both are null.
         */
        public String getLinkedDesc() {
            RawTrafficDataHeader result = getLinkedFile();
            if (result == null) {
                return null;
            }
            String label = result.S.SL.getStationLabel(StationLabelElementField.description);
            if (label == null) {
                label = result.S.SL.getStationLabel(StationLabelElementField.pathname);
            }
            return (label != null) ? label : "LINKED";
        }

        public String getLinkedLayout() {
            RawTrafficDataHeader result = getLinkedFile();
            if (result == null) {
                return null;
            }
            return FilesCol.channelLayout.getText(result, this.parent.getMessages());
        }

        public String getName() {
            return file.originalFileName;
        }

        /**
         * Returns the text after the last dot: "a.b.dat" gives "dat", a name without a dot gives
         * null, and a trailing dot gives an empty string.
         */
        public String getExt() {
            int pos = getName().lastIndexOf('.');
            return (pos > -1) ? getName().substring(pos + 1) : null;
        }

        public String getDateStr() {
            return DeliveryMetaDataIO.formatDate(file.ymdJanEq1);
        }

        public Long getLength() {
            return file.getFileLength();
        }

        public String getStationID() {
            return file.geo.getValue();
        }

        public void setStationID(String value) {
            // The value is nullified before storing, so hasStationID and getIgnore treat a
            // nullified value as missing.
            file.geo.set(Nullifier.nullify(value));
        }

        public boolean hasStationID() {
            return getStationID() != null;
        }

        /**
         * Every row starts ticked; setCurrentDirectory and the station ID commit handler adjust
         * it.
         */
        private final SimpleBooleanProperty checked = new SimpleBooleanProperty(true);

        /**
         * A row is left out of the package when unticked or when it has no station ID, whatever
         * the checkbox shows.
         */
        public boolean getIgnore() {
            return !checked.getValue() || (getStationID() == null);
        }

        public SimpleBooleanProperty getChecked() {
            return checked;
        }

        /**
         * Example: ("12", "b.dat") sorts before ("12", "c.dat"), and a row with no station ID
         * sorts before "12" because it compares as "".
         */
        @Override
        public int compareTo(MetaDataFileRow other) {
            String sID1 = this.getStationID();
            if (sID1 == null) {
                sID1 = "";
            }
            String sID2 = other.getStationID();
            if (sID2 == null) {
                sID2 = "";
            }
            int result = sID1.compareTo(sID2);
            if (result != 0) {
                return result;
            }
            return this.getName().compareTo(other.getName());
        }

    }

    /**
     * Returns the file name up to the first lookForChar: "0042_am.dat" with '_' gives "0042", a
     * name without the char gives null, and a name starting with it gives an empty string.
     */
    static class GetLeftSideUntilChar implements UnaryOperator<String> {

        private final char lookForChar;

        GetLeftSideUntilChar(char c) {
            this.lookForChar = c;
        }

        @Override
        public String apply(String fileName) {
            int pos1 = fileName.indexOf(lookForChar);
            if (pos1 == -1) {
                return null;
            }
            return fileName.substring(0, pos1);
        }
    }

}
