/*
 * Backs a JavaFX table of upload candidates, showing each file's type icon, station, path, date,
 * size, tags, QC status and upload status. Files dropped on the table go to the parent controller,
 * which supplies rows back through setFiles. QC and upload columns bind to per-ID properties held
 * by TrafficServerFileRecordCallback, and that callback's changedQC and changedUpload methods
 * update them, so those cells refresh without the rows being replaced. The filter dialog gets the
 * table's live items through a callback.
 */
package solvedex.filemanager.plugins.tsuplink;

import solvedex.filemanager.GCFileManagerPluginController;
import solvedex.gcfreader.GCFReaderConfiguration;
import solvedex.traffic.formats.RawFmtUtils;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.ImageView;
import javafx.scene.input.DragEvent;
import javafx.scene.input.TransferMode;
import javafx.util.Callback;

public class UploadTable extends GCFileManagerPluginController {

    /**
     * Stays null until the owning controller sets it, and handleDropped ignores drops until then.
     */
    protected TrafficServerUplinkController parent;
    @FXML private TableView< TrafficServerFileRecord> tableUpload;
    @FXML private TableColumn< TrafficServerFileRecord, Boolean> colChecked;
    @FXML private TableColumn< TrafficServerFileRecord, RecognizedFileTypeEnum> colFileType;
    @FXML private TableColumn< TrafficServerFileRecord, String> colStationID;
    @FXML private TableColumn< TrafficServerFileRecord, String> colParentDir;
    @FXML private TableColumn< TrafficServerFileRecord, String> colFilename;
    @FXML private TableColumn< TrafficServerFileRecord, String> colFileExt;
    @FXML private TableColumn< TrafficServerFileRecord, Date> colDate;
    @FXML private TableColumn< TrafficServerFileRecord, Long> colSize;
    @FXML private TableColumn< TrafficServerFileRecord, String> colTags;
    @FXML protected TableColumn< TrafficServerFileRecord, QCStatusEnum> colQCStatus;
    @FXML private TableColumn< TrafficServerFileRecord, FileUploadStatusEnum> colUploadStatus;
    /**
     * The table shows this list directly, so setFiles, remove and clearAllFiles change the visible
     * rows at once.
     */
    private final ObservableList< TrafficServerFileRecord> allFileRecs = FXCollections.observableArrayList();
    private SimpleDateFormat dateFormat = RawFmtUtils.simpleDateFormat("yyyy-MM-dd HH:mm");
    private TrafficServerFileRecordCallback fileRecordChangeObserver;

    @FXML
    private void handleDragOver(DragEvent evt) {
        // Only drags that carry files are accepted, so other content shows as not droppable.
        if (evt.getDragboard().hasFiles()) {
            evt.acceptTransferModes(TransferMode.ANY);
        }
    }

    @FXML
    private void handleDropped(DragEvent evt) {
        if (this.parent == null) {
            return;
        }

        this.parent.addFiles(evt.getDragboard().getFiles());
        // Clearing the dragboard after the files are passed on drops the transfer data so it is
        // not held any longer.
        evt.getDragboard().clear();
    }

    @FXML
    public void initialize() {
        // Runs from the FXML loader, and it creates fileRecordChangeObserver, so setFiles and the
        // QC and upload cell factories all depend on initialize having run first.
        tableUpload.setItems(allFileRecs);
        {
            // CheckBoxTableCell only lets the user toggle boxes when the table is editable.
            tableUpload.setEditable(true);
            // Binding to the record's own checked property lets checkbox clicks write straight
            // back to the record.
            colChecked.setCellValueFactory(
                    cellData -> cellData.getValue().getChecked());
            colChecked.setCellFactory((column) -> {
                return new CheckBoxTableCell();
            });

            colFileType.setCellValueFactory(new PropertyValueFactory<>("fileType"));
            colFileType.setCellFactory((column) -> {
                return new RecognizedFileTypeCell();
            });
            colStationID.setCellValueFactory(new PropertyValueFactory<>("stationID"));
            colParentDir.setCellValueFactory(new PropertyValueFactory<>("parentDir"));
            colFilename.setCellValueFactory(new PropertyValueFactory<>("filename"));
            colFileExt.setCellValueFactory(new PropertyValueFactory<>("fileExt"));
            colDate.setCellValueFactory(new PropertyValueFactory<>("date"));
            colDate.setCellFactory((column) -> {
                return new FileDateCell();
            });
            colSize.setCellValueFactory(new PropertyValueFactory<>("size"));
            colTags.setCellValueFactory(new PropertyValueFactory<>("tags"));
            fileRecordChangeObserver = new TrafficServerFileRecordCallback();
            // QC and upload values come from properties kept by the observer rather than from
            // record getters, so status changes can reach a row that is already on screen.
            colQCStatus.setCellValueFactory(fileRecordChangeObserver.getQCCellValueFactory());
            colQCStatus.setCellFactory((TableColumn<TrafficServerFileRecord, QCStatusEnum> column) -> {
                return new QCStatusCell();
            });
            colUploadStatus.setCellValueFactory(fileRecordChangeObserver.getUploadCellValueFactory());
            // This column has no custom cell factory, so the default cell shows the enum's text,
            // centred by this style.
            colUploadStatus.setStyle("-fx-alignment: CENTER;");
        }
    }

    @FXML
    void onClickFilter(ActionEvent event) {
        // The dialog receives a callback that passes the table's current items to the chosen
        // Options.
        UplinkFilterDialogPane filter = new UplinkFilterDialogPane(
                new SetTheCheckboxesFromOptionsCallback(),
                super.getGCFileManager());
        filter.show(true);
    }

    public ReadOnlyObjectProperty< TrafficServerFileRecord> selectedItemProperty() {
        return tableUpload.getSelectionModel().selectedItemProperty();
    }

    public void setFiles(Collection< TrafficServerFileRecord> records) {
        // The rows are replaced first and the status properties are registered after. A record
        // that never went through addRecords gets a null property, and its status cells stay
        // blank.
        allFileRecs.setAll(records);
        fileRecordChangeObserver.addRecords(records);
    }

    public void remove(TrafficServerFileRecord record) {
        // Finds the position with equals and removes only the first match. A record that is not in
        // the list is ignored, and its status properties stay in the observer's maps.
        int pos = allFileRecs.indexOf(record);
        if (pos > -1) {
            allFileRecs.remove(pos);
        }
    }

    /**
     * Keeps table order and skips records whose ignore flag is set, so an empty table or
     * all-ignored rows give an empty list.
     */
    public List< TrafficServerFileRecord> getFilesToSend() {
        ArrayList< TrafficServerFileRecord> result = new ArrayList<>();
        for (TrafficServerFileRecord rec : this.allFileRecs) {
            if (!rec.getIgnore()) {
                result.add(rec);
            }
        }
        return result;
    }

    public List< TrafficServerFileRecord> getAllFiles() {
        // Returns the live observable list, not a copy, so callers that change it also change the
        // table.
        return this.allFileRecs;
    }

    public void clearAllFiles() {
        this.allFileRecs.clear();
    }

    class SetTheCheckboxesFromOptionsCallback implements Consumer< UplinkFilterDialogPane.Options> {

        public void accept(UplinkFilterDialogPane.Options t) {
            // Options.accept gets the table's own item list, so any change it makes to those
            // records shows in the table.
            t.accept(tableUpload.getItems());
        }
    }

    class FileDateCell extends TableCell< TrafficServerFileRecord, Date> {

        protected void updateItem(Date item, boolean empty) {
            super.updateItem(item, empty);
            // Alignment and text are reset on every call because cells are reused for different
            // rows and for empty rows.
            this.setAlignment(Pos.CENTER_RIGHT);
            if (!empty) {
                // dates within the first day of the epoch are treated as unset
                if (item.getTime() <= RawFmtUtils.MSEC_IN_DAY) {
                    this.setText(null);
                } else {
                    this.setText(dateFormat.format(item));
                }
            } else {
                this.setText(null);
            }
        }
    }

    class RecognizedFileTypeCell extends TableCell< TrafficServerFileRecord, RecognizedFileTypeEnum> {

        /**
         * Only the graphic is used and the text is always cleared. For example, an item named gcf
         * loads /solvedex/filemanager/assets/filetype_gcf.png scaled to 20 by 20.
         */
        public void updateItem(RecognizedFileTypeEnum item, boolean empty) {
            super.updateItem(item, empty);
            this.setAlignment(Pos.CENTER);
            this.setText(null);
            if (empty) {
                this.setGraphic(null);
            } else {
                this.setGraphic(fileTypeNode(item));
            }
        }

        private Node fileTypeNode(RecognizedFileTypeEnum item) {
            GCFReaderConfiguration config = UploadTable.this.getGCFileManager().engine.config;
            String fileName = "/solvedex/filemanager/assets/" + "filetype_" + item.name() + ".png";
            ImageView image = new ImageView(this.getClass().getResource(fileName).toString());
            image.setFitWidth(20);
            image.setFitHeight(20);
            return image;
        }
    }

    class QCStatusCell extends TableCell< TrafficServerFileRecord, QCStatusEnum> {

        /**
         * Empty cells drop their graphic so a reused cell does not keep the previous row's icon.
         */
        public void updateItem(QCStatusEnum item, boolean empty) {
            super.updateItem(item, empty);
            this.setText(null);
            this.setAlignment(Pos.CENTER);
            if (empty) {
                this.setGraphic(null);
            } else {
                this.setGraphic(qcNode(item));
            }
        }

        /**
         * A null status, such as one from a record that has no registered property, gives no icon.
         */
        private Node qcNode(QCStatusEnum item) {
            if (item == null) {
                return null;
            }
            GCFReaderConfiguration config = UploadTable.this.getGCFileManager().engine.config;
            // The enum name is lower-cased, so PASSED maps to
            // /solvedex/filemanager/assets/qc_passed.png. If no such resource exists, the cell
            // shows nothing.
            String fileName = "/solvedex/filemanager/assets/" + "qc_" + item.name().toLowerCase() + ".png";
            URL url = this.getClass().getResource(fileName);
            if (url == null) {
                return null;
            }
            ImageView image = new ImageView(url.toString());
            image.setFitWidth(20);
            image.setFitHeight(20);
            return image;
        }
    }

    /**
     * Holds one QC property and one upload property per record ID. Table cells bind to these
     * properties, and the changedQC and changedUpload callbacks update them, so records sharing an
     * ID share one display value.
     */
    class TrafficServerFileRecordCallback implements UploadedFileRegistryRecord.OnTrafficServerFileRecordChanged {

        private HashMap< String, SimpleObjectProperty< QCStatusEnum>> tableOfQCValues = new HashMap<>();
        private HashMap< String, SimpleObjectProperty< FileUploadStatusEnum>> tableOfUploadValues = new HashMap<>();

        @Override
        public void changedQC(UploadedFileRegistryRecord rec) {
            // Notifications for IDs that were never added are dropped.
            SimpleObjectProperty< QCStatusEnum> prop = this.tableOfQCValues.get(rec.getID());
            if (prop != null) {
                prop.set(rec.getQCStatusEnum());
            }
        }

        @Override
        public void changedUpload(UploadedFileRegistryRecord rec) {
            SimpleObjectProperty< FileUploadStatusEnum> prop = this.tableOfUploadValues.get(rec.getID());
            if (prop != null) {
                prop.set(rec.getUploadStatusEnum());
            }
        }

        private SimpleObjectProperty< QCStatusEnum> getQCProperty(TrafficServerFileRecord rec) {
            return this.tableOfQCValues.get(rec.getID());
        }

        private SimpleObjectProperty< FileUploadStatusEnum> getUploadProperty(TrafficServerFileRecord rec) {
            return this.tableOfUploadValues.get(rec.getID());
        }

        public void addRecords(Collection<? extends TrafficServerFileRecord> records) {
            for (TrafficServerFileRecord rec : records) {
                // An existing property is reused when an ID is added again, so cells already bound
                // to it keep updating.
                SimpleObjectProperty<QCStatusEnum> qcprop = this.tableOfQCValues.get(rec.getID());
                if (qcprop == null) {
                    qcprop = new SimpleObjectProperty<>();
                    this.tableOfQCValues.put(rec.getID(), qcprop);
                }
                qcprop.set(rec.getQCStatus());

                SimpleObjectProperty<FileUploadStatusEnum> uploadprop = this.tableOfUploadValues.get(rec.getID());
                if (uploadprop == null) {
                    uploadprop = new SimpleObjectProperty<>();
                    this.tableOfUploadValues.put(rec.getID(), uploadprop);
                }
                uploadprop.set(rec.getUploadStatusEnum());

                // Registering this observer is the last step, after both properties exist, so
                // change notifications sent for this record's ID find their properties.
                rec.f.setOnChange(this);
            }
        }

        public Callback<TableColumn.CellDataFeatures< TrafficServerFileRecord, QCStatusEnum>, ObservableValue<QCStatusEnum>> getQCCellValueFactory() {
            return new Callback<TableColumn.CellDataFeatures< TrafficServerFileRecord, QCStatusEnum>, ObservableValue<QCStatusEnum>>() {
                public ObservableValue<QCStatusEnum> call(TableColumn.CellDataFeatures< TrafficServerFileRecord, QCStatusEnum> data) {
                    // Looks up the property by the row's ID on each call, returning null for IDs
                    // not yet added.
                    return TrafficServerFileRecordCallback.this.getQCProperty((TrafficServerFileRecord) data.getValue());
                }
            };
        }

        public Callback<TableColumn.CellDataFeatures< TrafficServerFileRecord, FileUploadStatusEnum>, ObservableValue<FileUploadStatusEnum>> getUploadCellValueFactory() {
            return new Callback<TableColumn.CellDataFeatures< TrafficServerFileRecord, FileUploadStatusEnum>, ObservableValue<FileUploadStatusEnum>>() {
                public ObservableValue<FileUploadStatusEnum> call(TableColumn.CellDataFeatures< TrafficServerFileRecord, FileUploadStatusEnum> data) {
                    return TrafficServerFileRecordCallback.this.getUploadProperty((TrafficServerFileRecord) data.getValue());
                }
            };
        }
    }
}
