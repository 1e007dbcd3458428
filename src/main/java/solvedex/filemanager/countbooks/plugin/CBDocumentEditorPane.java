/*
 * Editor pane for a whole TOCDocument: it shows the document's CSS text in an editable area and
 * its station selectors in a read-only table. setTOCEntryData fills both from the document,
 * wrapping each selector in a row object whose getters supply the column text through
 * PropertyValueFactory. Saving writes back only the CSS text, to the document held as the pane's
 * user data. cbInitialize runs during FXML loading and wires each column to a row property by
 * name.
 */
package solvedex.filemanager.countbooks.plugin;

import solvedex.filemanager.countbooks.TOCDocument;
import solvedex.filemanager.countbooks.TOCEntry;
import solvedex.filemanager.countbooks.TOCStationSelector;
import solvedex.gcfselectors.SelectorOperand;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.cell.PropertyValueFactory;

public class CBDocumentEditorPane extends CBEditorPane {

    @FXML
    private TextArea taCSS;
    @FXML
    private TableView<TOCStationSelectorRowWrapper> table;
    @FXML
    private TableColumn<TOCStationSelectorRowWrapper,String> index;
    @FXML
    private TableColumn<TOCStationSelectorRowWrapper,String> title;
    @FXML
    private TableColumn<TOCStationSelectorRowWrapper,String> td;
    @FXML
    private TableColumn<TOCStationSelectorRowWrapper,String> tf;
    @FXML
    private TableColumn<TOCStationSelectorRowWrapper,String> fileID;
    @FXML
    private TableColumn<TOCStationSelectorRowWrapper,String> tags;
    @FXML
    private TableColumn<TOCStationSelectorRowWrapper,String> flowDirections;
    @FXML
    private TableColumn<TOCStationSelectorRowWrapper,String> route;
    @FXML
    private TableColumn<TOCStationSelectorRowWrapper,String> region;
    @FXML
    private TableColumn<TOCStationSelectorRowWrapper,String> geoType;
    @FXML
    private TableColumn<TOCStationSelectorRowWrapper,String> references;

    public CBDocumentEditorPane(){
        super(CountBooksDocumentElementEnum.Document);
    }
    @Override
    public void cbInitialize() {
        // PropertyValueFactory finds a getter from the property name, so "index" calls getIndex
        // and "flowDirections" calls getFlowDirections. If a getter is renamed without changing
        // its string here, that column's cells show nothing.
        index.setCellValueFactory(new PropertyValueFactory<TOCStationSelectorRowWrapper,String>("index"));
        title.setCellValueFactory(new PropertyValueFactory<TOCStationSelectorRowWrapper,String>("title"));
        td.setCellValueFactory(new PropertyValueFactory<TOCStationSelectorRowWrapper,String>("td"));
        tf.setCellValueFactory(new PropertyValueFactory<TOCStationSelectorRowWrapper,String>("tf"));
        fileID.setCellValueFactory(new PropertyValueFactory<TOCStationSelectorRowWrapper,String>("fileID"));
        tags.setCellValueFactory(new PropertyValueFactory<TOCStationSelectorRowWrapper,String>("tags"));
        flowDirections.setCellValueFactory(new PropertyValueFactory<TOCStationSelectorRowWrapper,String>("flowDirections"));
        route.setCellValueFactory(new PropertyValueFactory<TOCStationSelectorRowWrapper,String>("route"));
        region.setCellValueFactory(new PropertyValueFactory<TOCStationSelectorRowWrapper,String>("region"));
        geoType.setCellValueFactory(new PropertyValueFactory<TOCStationSelectorRowWrapper,String>("geoType"));
        references.setCellValueFactory(new PropertyValueFactory<TOCStationSelectorRowWrapper,String>("references"));
    }
    @FXML
    private void onChangeTheme(ActionEvent event) {
    }
    @Override
    public void setTOCEntryData(TOCEntry value) {
        // The cast means this pane expects only TOCDocument entries; any other TOCEntry throws
        // ClassCastException here.
        TOCDocument doc = (TOCDocument) value;
        taCSS.setText(doc.getCSSText());
        ArrayList<TOCStationSelectorRowWrapper> list = new ArrayList<>();
        for (TOCStationSelector selector : doc.getSelectors()){
            list.add(new TOCStationSelectorRowWrapper(selector));
        }
        // A new observable list replaces the rows each time an entry is set, so the table shows
        // the selectors as they were at that moment and does not follow later changes.
        table.setItems(FXCollections.observableArrayList(list));
    }
    @Override
    protected void saveTOCEntryData() throws Exception {
        // Only the CSS is written back, because the table has no edit path. The method returns
        // without doing anything when no document is set as user data.
        TOCDocument doc = (TOCDocument)getUserData();
        if (doc == null) return;
        doc.setCSSText(taCSS.getText());
    }

    /**
     * Adapts one TOCStationSelector for the table. Each getter turns a rule list into display text
     * and returns null, rather than an empty string, when there is nothing to show.
     */
    public class TOCStationSelectorRowWrapper {
        private final TOCStationSelector ss;

        public TOCStationSelectorRowWrapper(TOCStationSelector ss) {
            this.ss = ss;
        }
        public String getIndex() {
            return ss.getID();
        }
        public String getTitle() {
            return ss.getTitle();
        }
        /**
         * Joins the IDs of referenced entries with ';', so IDs a and b give "a;b". With no
         * references it returns null, leaving the cell blank.
         */
        public String getReferences() {
            StringBuilder result = new StringBuilder();
            for (TOCEntry e : ss.references()) {
                if (result.length() > 0) result.append(';');
                result.append(e.getID());
            }
            return result.length() > 0 ? result.toString() : null;
        }

        /**
         * Zero operands give null and one operand gives its value unchanged. More operands are
         * joined with ", ", e.g. values 1, 2 and 3 give "1, 2, 3".
         */
        private String getValuesAsString(List<? extends SelectorOperand> ops) {
            if (ops.size() == 0) return null;
            if (ops.size() == 1) return ops.get(0).getValueAsString();
            StringBuilder result = new StringBuilder();
            for (SelectorOperand o : ops) {
                if (result.length() > 0) result.append(", ");
                result.append(o.getValueAsString());
            }
            return result.toString();
        }
        public String getTd() {
            return getValuesAsString(ss.rules.getTD());
        }

        public String getTf() {
            return getValuesAsString(ss.rules.getTF());
        }

        public String getFileID() {
            return getValuesAsString(ss.rules.getFileID());
        }

        public String getTags() {
            return getValuesAsString(ss.rules.getTags());
        }

        public String getGeoType() {
            return getValuesAsString(ss.rules.getGeoType());
        }

        public String getFlowDirections() {
            return getValuesAsString(ss.rules.getFlowDirections());
        }

        /**
         * The Route and Region columns show the selector's starts-with rules, not exact values.
         */
        public String getRoute() {
            return getValuesAsString(ss.rules.getRouteStarts());
        }

        public String getRegion() {
            return getValuesAsString(ss.rules.getRegionStarts());
        }

        public String getCity() {
            return getValuesAsString(ss.rules.getCityStarts());
        }
    }
}
