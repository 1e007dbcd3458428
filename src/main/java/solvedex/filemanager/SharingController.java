/*
 * Drives a JavaFX table that lists either shared documents or delivered content files, each
 * wrapped as a DocumentWrapper so one set of columns serves both. init stores the client, format,
 * callbacks and flags, then loads the listing through client.getDocs. A single click records the
 * selection and fires onClick, while a double click on a row or the open button fires onSelect and
 * may hide the window. The remove button deletes documents the user authored, after confirmation,
 * or unshares the others, then reloads the listing. error replaces the rows with a message.
 */
package solvedex.filemanager;

import solvedex.domod.DocumentWrapper;
import solvedex.domod.YesNoLabel;
import solvedex.relayapi.ContentDataFile;
import solvedex.servlet.gcfilemanager.domod.SharedDoc;
import solvedex.servlet.gcfilemanager.domod.SharedDocListing;
import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.formats.RawFmtUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.stage.Window;

/**
 *
 * Provides a UI for browsing and removing shared documents.
 *
 */
public class SharingController
        extends GCFileManagerAbstractController {

    @FXML
    private TableView<DocumentWrapper> tableSharedDocuments;
    @FXML
    private Label lblPlaceholder;
    @FXML
    private Button btnOpenDoc;
    @FXML
    private Button btnRemoveDoc;
    @FXML
    private ButtonBar btnbarTop;
    @FXML
    protected TableColumn<DocumentWrapper, String> colCreated;
    @FXML
    protected TableColumn<DocumentWrapper, String> colModified;
    @FXML
    protected TableColumn<DocumentWrapper, String> colTitle;
    @FXML
    protected TableColumn<DocumentWrapper, String> colAuthor;
    @FXML
    protected TableColumn<DocumentWrapper, String> colFormat;
    @FXML
    protected TableColumn<DocumentWrapper, String> colWriteable;
    @FXML
    protected TableColumn<DocumentWrapper, Integer> colShares;
    @FXML
    protected TableColumn<DocumentWrapper, Long> colLength;
    @FXML
    protected TableColumn<DocumentWrapper, String> colCoordinate;
    @FXML
    private TableColumn<DocumentWrapper, String> colID;

    /**
     * Written by the single-click handler and the row double-click handler, read by the open and
     * remove actions; null until a row is first chosen.
     */
    private DocumentWrapper currentSelection;
    private BiConsumer<DocumentWrapper, SharingClient> onSelect;
    private BiConsumer<DocumentWrapper, SharingClient> onClick;
    private SharingClient client;
    private SharedDocFormat docFormat;
    /**
     * When true, the window is hidden after onSelect has run.
     */
    private boolean closeAfterSelect;

    @FXML
    private void initialize() {
        // Each row gets its own double-click handler bound to that row, so opening uses the row's
        // item rather than the table selection.
        tableSharedDocuments.setRowFactory((var tv) -> {
            TableRow<DocumentWrapper> row = new TableRow();
            row.setOnMouseClicked(new OpenSharedDoc(row, this));
            return row;
        });

        // PropertyValueFactory finds getters by property name, so each string must match a
        // DocumentWrapper getter: "iD" reads getID and "coordinateStr" reads getCoordinateStr; a
        // name with no matching getter leaves that column empty.
        colCreated.setCellValueFactory(new PropertyValueFactory("created"));
        colModified.setCellValueFactory(new PropertyValueFactory("modified"));

        colTitle.setCellValueFactory(new PropertyValueFactory("title"));
        colAuthor.setCellValueFactory(new PropertyValueFactory("author"));
        colFormat.setCellValueFactory(new PropertyValueFactory("format"));
        colWriteable.setCellValueFactory(new PropertyValueFactory("writeable"));
        colShares.setCellValueFactory(new PropertyValueFactory("shares"));
        colLength.setCellValueFactory(new PropertyValueFactory("length"));
        colID.setCellValueFactory(new PropertyValueFactory("iD"));
        colCoordinate.setCellValueFactory(new PropertyValueFactory("coordinateStr"));

    }

    /**
     * Authored documents are wrapped with isAuthor true and shared-from ones with false; the
     * listing's author ID is passed so each wrapper can check write access.
     */
    public void setDocuments(SharedDocListing docs) {
        ArrayList<DocumentWrapper> x = new ArrayList();
        for (SharedDoc f : docs.authored) {
            x.add(new ShareDocWrapper_Impl(docs.authorID, f, true));
        }
        for (SharedDoc f : docs.sharedfrom) {
            x.add(new ShareDocWrapper_Impl(docs.authorID, f, false));
        }

        //sort by date updated
        Collections.sort(x);

        // The sort above uses the wrappers' compareTo, which orders by getTime ascending, so the
        // oldest update comes first and a zero time comes before all positive ones.
        tableSharedDocuments.setItems(FXCollections.observableArrayList(x));
    }

    /**
     * Content files are never authored, so removing one unshares it by its gcpath instead of
     * deleting it.
     */
    public void setDocuments(List<ContentDataFile> docs) {
        ArrayList<DocumentWrapper> x = new ArrayList();
        for (ContentDataFile f : docs) {
            x.add(new ContentDataFileWrapper_Impl(f));
        }

        //sort by date sent envelope
        Collections.sort(x);

        tableSharedDocuments.setItems(FXCollections.observableArrayList(x));
    }

    @FXML
    private void tableSharedDocumentsClicked(MouseEvent evt) {
        // With nothing selected the click is ignored; otherwise the first selected item becomes
        // currentSelection, even if several are selected.
        ObservableList<DocumentWrapper> selected = tableSharedDocuments.getSelectionModel().getSelectedItems();

        if (selected.size() == 0) {
            return;
        }

        currentSelection = selected.get(0);

        if (onClick != null) {
            onClick.accept(currentSelection, client);
        }

    }

    /**
     *
     * Launch the view with the parameters passed
     *
     * @param onClick Action to perform on click of a row (optional)
     */
    public void init(
            SharingClient sc,
            SharedDocFormat docFormat,
            BiConsumer<DocumentWrapper, SharingClient> onClick,
            BiConsumer<DocumentWrapper, SharingClient> onSelect,
            boolean showForPopup, //if false, hide some columns & features
            boolean closeAfterSelect
    ) throws Exception {
        // Either callback may be null, since each is checked before it is called. showForPopup
        // controls the open button and the format column. Any exception from getDocs reaches the
        // caller.
        this.docFormat = docFormat;
        this.client = sc;
        btnOpenDoc.setVisible(showForPopup);
        colFormat.setVisible(showForPopup);
        this.onClick = onClick;
        this.onSelect = onSelect;
        this.closeAfterSelect = closeAfterSelect;
        setDocuments(client.getDocs(docFormat));
    }

    /**
     * Falls back to toString when the exception has no message; a null exception leaves the label
     * text null. Both buttons are hidden and the rows are cleared, so nothing can be opened or
     * removed afterwards.
     */
    protected void error(Exception e) {
        String msg = null;
        if (e != null) {
            msg = e.getMessage();
            if (msg == null) {
                msg = e.toString();
            }
        }

        btnOpenDoc.setVisible(false);
        btnRemoveDoc.setVisible(false);
        colFormat.setVisible(true);

        tableSharedDocuments.getItems().clear();
        lblPlaceholder.setText(msg);
        lblPlaceholder.setVisible(true);
    }

    /**
     * Skips the table selection: it sets currentSelection to getItem() and then runs the same path
     * as the open button, passing a null event.
     */
    static class OpenSharedDoc extends MouseDoubleClickHandler<DocumentWrapper> {

        private final SharingController p;

        public OpenSharedDoc(TableRow<DocumentWrapper> row, SharingController p) {
            super(row);
            this.p = p;
        }

        @Override
        public void handleDoubleClick(MouseEvent event) {
            p.currentSelection = getItem();
            p.btnOpenDocAction(null);
        }

    }

    /**
     *
     *
     * Fires 'onSelect' if a document is selected
     */
    @FXML
    private void btnOpenDocAction(ActionEvent event) {
        if (currentSelection == null) {
            return;
        }
        // Zero-length documents are not opened: for a ShareDocWrapper_Impl this is the case where
        // the parent's length() is 0, the same case getTitle marks with " [no content!]".
        if (currentSelection.getLength() == 0) {
            return;
        }

        if (onSelect != null) {
            onSelect.accept(currentSelection, client);
        }
        // The window closes only after onSelect returns, so the callback runs while the window is
        // still shown.
        if (closeAfterSelect) {
            closeMe();
        }

    }

    /**
     * Scene and window are both checked for null, so calling this while the table is not attached
     * to a window does nothing.
     */
    private void closeMe() {
        Scene scene = tableSharedDocuments.getScene();
        if (scene != null) {
            Window window = scene.getWindow();
            if (window != null) {
                window.hide();
            }
        }

    }

    private boolean confirm(String msg) {
        return getGCFileManager().popup.confirm("Document Sharing", msg);
    }

    @FXML
    private void btnRemoveDocAction(ActionEvent event) {
        if (currentSelection == null) {
            return;
        }
        try {
            // An author is asked before deleting, and cancelling either prompt aborts. With 3
            // shares the prompt reads "You are sharing this document with 3 others." A non-author
            // only unshares, with no prompt.
            if (currentSelection.isAuthor()) {
                if (currentSelection.getShares() > 0) {
                    if (!this.confirm("You are sharing this document with " + currentSelection.getShares() + " others.\nContinue?")) {
                        return;
                    }
                } else {
                    if (!this.confirm("You are about to permanently delete this document.\nContinue?")) {
                        return;
                    }
                }
                client.deleteDoc(currentSelection.getID());
            } else {
                client.unshareTo(currentSelection.getID());
            }
            // The listing is reloaded only after success, so the removed row disappears; on
            // failure the table stays as it was and the exception goes to handleException with the
            // document ID.
            setDocuments(client.getDocs(docFormat));
        } catch (Exception ex) {
            getGCFileManager().handleException(ex, currentSelection.getID());
        }
    }

    /**
     * Wraps a content file: time_sent serves as both the update and the creation time. The author
     * is always "Unknown", shares is 0 and isAuthor is false, so writeable is derived from false.
     */
    public static class ContentDataFileWrapper_Impl implements DocumentWrapper {

        private final ContentDataFile parent;

        ContentDataFileWrapper_Impl(ContentDataFile f) {
            this.parent = f;
        }

        @Override
        public int compareTo(DocumentWrapper o) {
            return Long.compare(this.getTime(), o.getTime());
        }

        @Override
        public long getTime() {
            return this.parent.time_sent;
        }

        @Override
        public LatLongCoordinate getCoordinate() {
            return new LatLongCoordinate(this.parent.latitude, this.parent.longitude);
        }

        @Override
        public String getID() {
            return this.parent.gcpath;
        }

        @Override
        public long getLength() {
            return this.parent.file_length;
        }

        @Override
        public String getTitle() {
            return this.parent.file_name;
        }

        @Override
        public String getDescription() {
            return this.parent.delivery_ref;
        }

        @Override
        public String getAuthor() {
            return "Unknown";
        }

        @Override
        public String getFormat() {
            return this.parent.mime;
        }

        @Override
        public int getShares() {
            return 0;
        }

        @Override
        public String getCreated() {
            // Unlike getModified, there is no zero check here, so a time_sent of 0 is still
            // formatted as a date.
            return RawFmtUtils.ISO8601_DATEONLY().format(this.getCreatedTime());
        }

        @Override
        public String getModified() {
            if (this.getTime() == 0) {
                return null;
            }
            return RawFmtUtils.ISO8601_format(this.getTime());
        }

        @Override
        public String getWriteable() {
            return YesNoLabel.Yes_No.apply(isAuthor());
        }

        @Override
        public String getCoordinateStr() {
            return ProjectsTableRowWrapper.getCoordinate(getCoordinate());
        }

        @Override
        public long getCreatedTime() {
            return this.parent.time_sent;
        }

        @Override
        public boolean isAuthor() {
            return false;
        }

    }

    /**
     * Wraps a SharedDoc. userID is the viewing user's ID, taken from the listing, and is used to
     * check write access for documents shared from others.
     */
    public static class ShareDocWrapper_Impl implements DocumentWrapper {

        private final SharedDoc parent;
        private final boolean isAuthor;
        private final long userID;

        public ShareDocWrapper_Impl(long userID, SharedDoc doc, boolean isAuthor) {
            this.parent = doc;
            this.isAuthor = isAuthor;
            this.userID = userID;
        }

        public String getID() {
            return parent.ID;
        }

        public LatLongCoordinate getCoordinate() {
            return parent.latlng;
        }

        public String getCoordinateStr() {
            return ProjectsTableRowWrapper.getCoordinate(getCoordinate());
        }

        public String getCreated() {
            long t = getCreatedTime();
            if (t == 0) {
                return null;
            }
            return RawFmtUtils.ISO8601_DATEONLY().format(t);
        }

        public long getCreatedTime() {
            return parent.created;
        }

        public long getTime() {
            return parent.getTime();
        }

        public String getModified() {
            if (this.getTime() == 0) {
                return null;
            }
            return RawFmtUtils.ISO8601_format(this.getTime());

        }

        public long getLength() {
            return parent.length();
        }

        public String getTitle() {
            // An empty document keeps its title with a suffix: a title "Plan" with length() 0 is
            // shown as "Plan [no content!]".
            if (parent.length() == 0) {
                return parent.title + " [no content!]";
            }
            return parent.title;
        }

        public String getDescription() {
            return parent.description;
        }

        public String getFormat() {
            return parent.format;
        }

        public String getAuthor() {
            // Returns "Me" for authored documents, null when authorID is 0, and otherwise the
            // numeric ID as text, so 42 becomes "42".
            if (isAuthor) {
                return "Me";
            }
            if (parent.authorID == 0) {
                return null;
            }
            return Long.toString(parent.authorID);

        }

        public String getWriteable() {
            // Authors are always shown as writable; for others the result comes from
            // parent.canWrite for the viewing user.
            if (this.isAuthor()) {
                return YesNoLabel.Yes_No.apply(true);
            }
            return YesNoLabel.Yes_No.apply(parent.canWrite(userID));
        }

        public String toString() {
            return parent.ID;
        }

        public int getShares() {
            return parent.sharedTo.size();
        }

        @Override
        public boolean isAuthor() {
            return isAuthor;
        }

        /**
         * Ordering is ascending by getTime, and it goes through the interface, so both wrapper
         * types can be compared with each other.
         */
        public int compareTo(DocumentWrapper o) {
            return Long.compare(this.getTime(), o.getTime());
        }

    }

}
