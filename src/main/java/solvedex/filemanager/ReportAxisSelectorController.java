/*
 * Lists the report IDs supplied by a factory in a JavaFX table. The list is narrowed by
 * comma-separated words that are typed into a filter field or set by quick-filter buttons and
 * perspective menu items. The user can add, remove, export or get help on reports. Filtering runs
 * through getCurrentlySelectedList: FilterTextField turns the text into words, FilterByWords or
 * NoFilter wraps each factory ID in a NumericReportIDWrapper and keeps or drops it, and
 * doFilterReports pushes the result into the table and the summary label. Adding goes through the
 * externally set onRequestAddReport hook, and after each change TabsChangedCallback re-runs the
 * filter and reloads the TF combo box. initialize must run first because it builds the factory and
 * the callback that every other path uses.
 */
package solvedex.filemanager;

import com.vaultagemedia.apputils.CopyUtils;
import com.vaultagemedia.apputils.Nullifier;

import solvedex.domod.AsciiIcons;
import solvedex.filemanager.filedisplaytabs.OnTabsChanged;
import solvedex.formats.reports.NumericReportID;
import solvedex.gcfreader.GCFReaderConfiguration;
import solvedex.gcfreader.config.StandardReportPerspective;
import solvedex.gcfreader.config.StandardReportPerspectiveLoader;
import solvedex.gcfreader.reports.NumericReportIDFactory;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.TallyCountDef;
import solvedex.traffic.formats.TallyCountField;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;

public class ReportAxisSelectorController extends GCFileManagerAbstractController {
    @FXML private TableView<NumericReportIDWrapper> reportIDTableView;

    @FXML private Label lbReportCountSummary;

    @FXML private Button btnExportAll;

    @FXML private ToggleButton btnFilter;
    @FXML private Button btnAddAll;

    @FXML protected TableColumn<NumericReportIDWrapper, String> colX;
    @FXML protected TableColumn<NumericReportIDWrapper, String> colY;
    @FXML protected TableColumn<NumericReportIDWrapper, String> colS;
    @FXML protected TableColumn<NumericReportIDWrapper, String> colDescription;

    @FXML protected TableColumn<NumericReportIDWrapper, String> colUsed;

    @FXML private Button btnAddTFReport;
    @FXML private ComboBox<String> cbTFReport;

    @FXML private TextField txtFilter;

    @FXML private Label lblDimensionDescription;

    @FXML private ChartAxisBuilderWidgetController chartAxisBuilderWidgetController;
    		
    @FXML private Menu mnuPerspectives;

    /**
     * Created in initialize and shared by the add and remove paths; getOnTabsChanged also hands it
     * out, so the tab display can trigger the same refresh.
     */
    private TabsChangedCallback doTabsChanged;
    /**
     * Stays null until getOnTabsChanged is called; until then wrappers can only show a report as
     * used or leave it blank, never as failed.
     */
    private Predicate<NumericReportID> checkStatus;

    /**
     * Set from outside; while it is null, addReport counts every attempt as not added and shows
     * the alert.
     */
    public OnRequestAddReport onRequestAddReport;

    /**
     * addReport treats a true result as success and passes its own clearCache flag as the second
     * argument.
     */
    public static interface OnRequestAddReport {
        public boolean execute(final NumericReportID currentID, final boolean updateTabs) throws Exception;
    }
    
    private final FilterTextField filterTextField = new FilterTextField(this);

    /**
     * Built in initialize; its get() yields the ID strings that are wrapped and listed, and every
     * refilter walks all of them again.
     */
    private NumericReportIDFactory factory;

    /**
     * Gives null when no row is selected; addReport, removeReport, onClickHelp and the mouse
     * handler all stop early on null.
     */
    private NumericReportID getCurrentID() {
        final NumericReportIDWrapper selected = reportIDTableView.getSelectionModel().getSelectedItem();
        if(selected == null) {
            return null;
        }else {
            return selected.currentID;
        }
    }

    @FXML public void initialize() {
        this.factory = new NumericReportIDFactory();
        // Unreleased reports are listed only when the debug configuration turns them on.
        this.factory.addUnreleasedReports = super.getEngine().config.debug.useUnreleasedReports;

        // Each property name maps to a wrapper getter ("usedStr" to getUsedStr, "colX" to getColX
        // and so on), and the cells read the values from the wrappers through those getters.
        colUsed.setCellValueFactory(new PropertyValueFactory<NumericReportIDWrapper, String>("usedStr"));
        colX.setCellValueFactory(new PropertyValueFactory<NumericReportIDWrapper, String>("colX"));
        colY.setCellValueFactory(new PropertyValueFactory<NumericReportIDWrapper, String>("colY"));
        colS.setCellValueFactory(new PropertyValueFactory<NumericReportIDWrapper, String>("colS"));
        colDescription.setCellValueFactory(new PropertyValueFactory<NumericReportIDWrapper, String>("colDescription"));

        // A primary-button press with count 1 only previews the axis titles in the builder widget.
        // A double click adds the report with clearCache false and a tab refresh. Because the
        // press with count 1 comes first, the preview is set just before the add.
        reportIDTableView.setOnMousePressed( (MouseEvent event) -> {
                if(event.isPrimaryButtonDown()) {
                    final NumericReportID cID = getCurrentID();
                    if(cID != null) {
                        if(event.getClickCount() == 2) {
                            ReportAxisSelectorController.this.addReport(cID, false, true);
                        }else {
                            chartAxisBuilderWidgetController.lbXAxis.setText(cID.getXAxis().getTitle());
                            chartAxisBuilderWidgetController.lbYAxis.setText(cID.getYAxis().getTitle());
                            // A report without a series clears the series label.
                            chartAxisBuilderWidgetController.lbSeries.setText(cID.hasSeries() ? cID.getSeries().getTitle() : null);
                        }
                    }
                }
            }
        );

        // The TF report button and combo box are shown only when the engine configuration has this
        // patch.
        this.btnAddTFReport.setVisible(super.getEngine().config.patches.hasPatch(2884));
        this.cbTFReport.setVisible(super.getEngine().config.patches.hasPatch(2884));

        // Registers this controller with the file manager's report axis selector, so other parts
        // of the file manager can reach it.
        getGCFileManager().reportAxisSelector.controller = this;

        this.doTabsChanged = new TabsChangedCallback(this);
        this.chartAxisBuilderWidgetController.cbDimensions.setVisible(super.getEngine().config.debug.useChartAxisBuilderWidget);

        // Initial fill of the table from the current filter text; the event argument is unused by
        // doFilterReports, so null is fine.
        this.doFilterReports(null);

        // One handler serves all perspective items; it finds which perspective was chosen from the
        // clicked item's user data.
        final HandlePerspectivesAction actions = new HandlePerspectivesAction(this);
        
        for(final StandardReportPerspective i : this.getStandardReportPerspectiveLoader().load()) {
        	final MenuItem mnu = new MenuItem(i.getDescription());
        	mnu.setUserData(i);
        	
        	// Perspectives with a layout show its code as a black label beside the description.
        	if(i.wklayout != null) {
            	final Label lb = new Label(i.wklayout.code);
            	lb.setTextFill(Color.BLACK);
            	mnu.setGraphic(lb);
        	}
        	
        	// Turns off mnemonic parsing, so underscores in descriptions are shown as they are and
        	// not taken as mnemonics.
        	mnu.setMnemonicParsing(false);
        	mnu.setOnAction(actions);

        	this.mnuPerspectives.getItems().add(mnu);
        }
    }

    /**
     * Builds a loader from the engine configuration, the file resources and the error handler; it
     * is called in initialize and again on every perspective click.
     */
    private StandardReportPerspectiveLoader getStandardReportPerspectiveLoader() {
        final GCFReaderConfiguration config = super.getEngine().config;
        return config.getStandardReportPerspectiveLoader(super.getGCFileManager().fileResources, this.getGCFileManager().errorHandler);
    }

    /**
     * Turns a chosen perspective menu item into a filter: the perspective's words replace the
     * filter text and the table is refiltered.
     */
    static class HandlePerspectivesAction implements EventHandler<ActionEvent>{
        private final ReportAxisSelectorController parent;

        private HandlePerspectivesAction(final ReportAxisSelectorController p) {
            this.parent = p;
        }

        @Override
        public void handle(final ActionEvent event) {
        	final MenuItem mnu = (MenuItem)event.getSource();
        	final StandardReportPerspective item = (StandardReportPerspective)mnu.getUserData();

        	// Menu items without a perspective in their user data are ignored.
        	if(item == null) {
        		return;
        	}

        	// The loaded words become the filter text, joined by ", ", and are applied at once.
        	final String[] valuesOR = this.parent.getStandardReportPerspectiveLoader().load(item.getId());
        	this.parent.clickFilterButton(valuesOR);
        }
    };
    
    /**
     * Stores the status check used by the report list and returns the tab change callback
     * @param checkStatus
     * @return
     */
    public OnTabsChanged getOnTabsChanged(final Predicate<NumericReportID> checkStatus) {
        this.checkStatus = checkStatus;
        return this.doTabsChanged;
    }

    @FXML
    private void onClickAdd(final ActionEvent event) {
        // A button add clears the cache and refreshes the tabs, unlike a double click, which keeps
        // the cache.
        this.addReport(this.getCurrentID(), true, true);
    }

    /**
     * Each report is added with clearCache true but without its own refresh, and a single refresh
     * runs at the end. An empty list returns with no refresh, and each failed add still shows its
     * own alert.
     */
    private void addAll(final List<NumericReportID> reportsToAdd) {
        if(reportsToAdd.size() == 0) {
            return;
        }

        for(final NumericReportID reportID : reportsToAdd) {
            this.addReport(reportID, true, false);
        }

        this.doTabsChanged.refresh();
    }

    @FXML
    private void onClickAddAll(final ActionEvent event) {
        // Collects only the rows now shown, so the active filter decides what is added;
        // doFilterReports enables this button only for 1 to 8 rows.
        final List<NumericReportID> reportsToAdd = new ArrayList<>();

        for(final NumericReportIDWrapper w : reportIDTableView.getItems()) {
            reportsToAdd.add(w.currentID);
        }

        this.addAll(reportsToAdd);
    }

    @FXML
    private void onClickRemove(final ActionEvent event) {
        this.removeReport(this.getCurrentID(), true);
    }

    @FXML
    private void onClickAddTFReport(final ActionEvent event) {
        // Popup dialog for entering a TF report id
        final String TFlist = getGCFileManager().popup.promptString("TF Time Series Report", new String[]{"Enter a TF value to plot"}, (String)this.cbTFReport.getValue(), true, null);
        // A cancelled prompt returns null and nothing is added.
        if(TFlist == null) { return; }
        try {
            super.getCurrentProject().getReports().addTFReportToProject(TFlist, 0.0);
        }catch(final Exception e) {
            super.getGCFileManager().handleException(e, "Add TF Report To Project " + TFlist);
        }
    }

    /**
     * Delegates to onRequestAddReport. The alert appears whenever the hook is missing, returns
     * false or throws; in the last case handleException runs first, then the alert. refreshTabs is
     * false only in addAll, which refreshes once at the end.
     */
    private void addReport(final NumericReportID reportID, final boolean clearCache, final boolean refreshTabs) {
        if(reportID == null) {
            return;
        }

        boolean didAdd = false;
        if(this.onRequestAddReport != null) {
            try {
                didAdd = this.onRequestAddReport.execute(reportID, clearCache);
            }catch(final Exception ex) {
                super.getGCFileManager().handleException(ex, reportID);
            }
        }

        if(!didAdd) {
            super.getGCFileManager().popup.alert("This report can not be created", "The source data file does not contain the required information");
        }

        if(refreshTabs) {
            this.doTabsChanged.refresh();
        }
    }

    /**
     * Removes the report by name from the project. The chart tab is closed and the list refreshed
     * only when the project reports that something was removed; failures go to handleException.
     */
    public void removeReport(final NumericReportID id, final boolean clearCache) {
        if(id == null) {
            return;
        }

        try {
            final boolean didRemove = super.getCurrentProject().getReports().removeReportFromProject(id.name());
            if(didRemove) {
                super.getGCFileManager().displayTabsController().removeChartTab(id.name());
                this.doTabsChanged.refresh();
            }
        }catch(final Exception e) {
            super.getGCFileManager().handleException(e, "Remove report " + id);
        }
    }

    /**
     * Writes the words into the filter field and then refilters from that text, so the field
     * always shows what is applied. With no words the field is cleared and every report is listed.
     */
    private void clickFilterButton(final String... valuesOR) {
        this.filterTextField.set(valuesOR);
        this.doFilterReports(null);
    }

    /**
     * Empty or absent filter text selects NoFilter, which keeps every ID; otherwise FilterByWords
     * is used. totalAllReports counts every factory ID, kept or not: with 120 IDs and 15 kept, the
     * label reads "Found 15 of 120".
     */
    private CurrentlySelectedReportList getCurrentlySelectedList() {
        final List<String> dimensionContainsFilters = this.filterTextField.getWords();
        final Function<String, NumericReportIDWrapper> filter = dimensionContainsFilters != null ?
            new FilterByWords(dimensionContainsFilters, this) :
            new NoFilter(this);

        final CurrentlySelectedReportList result = new CurrentlySelectedReportList();

        for(final String currentID : this.factory.get()) {
            result.totalAllReports++;

            final NumericReportIDWrapper w = filter.apply(currentID);
            if(w != null) {
                result.reports.add(w);
            }
        }

        return result;
    }

    @FXML
    private void doFilterReports(final KeyEvent event) {
        final CurrentlySelectedReportList selectedReports = this.getCurrentlySelectedList();
        lbReportCountSummary.setText(selectedReports.toString());        
        reportIDTableView.getItems().setAll(selectedReports.reports);
        // The filter toggle shows as selected whenever fewer rows are kept than exist in total.
        btnFilter.setSelected(selectedReports.isFilteringOn());

        // Add all is enabled only for 1 to 8 rows: 8 rows enables it, while 0 or 9 rows disable
        // it.
        final boolean showAll = selectedReports.reports.size() > 0 && selectedReports.reports.size() <= 8;
        btnAddAll.setDisable(!showAll);
    }

    @FXML
    private void onClickExportAll(ActionEvent event) {
        final CurrentlySelectedReportList selectedReports = this.getCurrentlySelectedList();
        final TabularReportListExport exporter = new TabularReportListHTMLExport();
        final File result = new File(super.getCurrentProjectKeyFiles().getExportFileDir(), "all_countbooks_reports." + exporter.getExt());
        try {
            exporter.export(selectedReports.reports, result);
            super.getGCFileManager().exec(result);
        }catch(final Exception e) {
            super.handleError(e);
            return;
        }
    }

    @FXML
    private void onClickFilterAll(ActionEvent event) {
        // No words clears the filter and lists every report.
        this.clickFilterButton();
    }
    @FXML
    private void onClickFilterClass(ActionEvent event) {
        this.clickFilterButton("class");
    }
    
    @FXML
    private void onClickFilterSpeed(final ActionEvent event) {
        this.clickFilterButton("speed");
    }
    
    @FXML
    private void onClickFilterMass(final ActionEvent event) {
        final String[] valuesOR = {
            "mass", // Mass & total mass
            "esa", // Equivalent single axle (ESA)
        };
        this.clickFilterButton(valuesOR);
    }

    @FXML
    private void onClickFilterLengthWBase(ActionEvent event) {
        final String[] valuesOR = {
            "length", // Vehicle length
            "wbase", // Wheelbase
        };
        this.clickFilterButton(valuesOR);
    }

    @FXML
    private void onClickFilterYear(ActionEvent event) {
        final String[] valuesOR = {
            "aad", // Yearly AADT, ADT, AWDT....
            "year" // Yearly
        };
        this.clickFilterButton(valuesOR);
    }
    @FXML
    private void onClickFilterMonth(ActionEvent event) {
        this.clickFilterButton("month");
    }
    @FXML
    private void onClickFilterDay(ActionEvent event) {
        this.clickFilterButton("dow");
    }
    @FXML
    private void onClickFilterDate(ActionEvent event) {
        this.clickFilterButton("date");
    }

    @FXML
    private void onClickFilterHour(ActionEvent event) {
        this.clickFilterButton("hour");
    }

    @FXML
    private void onClickFilterTimes(ActionEvent event) {
        this.clickFilterButton("time");
    }

    @FXML
    private void onClickFilterDirection(ActionEvent event) {
        this.clickFilterButton("direction");
    }
    
    @FXML
    private void onClickFilterChannel(ActionEvent event) {
        this.clickFilterButton("channel");
    }

    @FXML
    private void onClickFilterMotorized(ActionEvent event) {
        this.clickFilterButton("motorized");
    }

    @FXML
    private void onClickFilterTruck(ActionEvent event) {
        this.clickFilterButton("truck");
    }

    @FXML
    private void onClickFilterMotorcycle(ActionEvent event) {
        this.clickFilterButton("motorcycle");
    }

    @FXML
    private void onClickFilterBikePed(ActionEvent event) {
        this.clickFilterButton("bicycle", "peds");
    }

    @FXML
    private void onClickHelp(final ActionEvent event) {
        final NumericReportID id = this.getCurrentID();
        if(id == null) {
            return;
        }

        // Opens help for the selected report by its string form; nothing happens without a
        // selection.
        super.getGCFileManager().openFragmentHelp(true, id.toString());
    }

    /**
     * Converts between a word list and the comma-separated text in txtFilter, which is the only
     * place filter state is kept.
     */
    static class FilterTextField {
        private final ReportAxisSelectorController parent;

        FilterTextField(final ReportAxisSelectorController p) {
            this.parent = p;
        }

        public void set(String... valuesOR) {
            // Null or no words become one empty string, which clears the field.
            if(valuesOR == null || valuesOR.length == 0) {
                valuesOR = new String[]{""};
            }
            
            // Several words are joined with ", ": {"mass", "esa"} becomes "mass, esa", which
            // getWords splits back into the same two words.
            if(valuesOR.length == 1) {
                this.parent.txtFilter.setText(valuesOR[0]);
            }else {
                final StringBuilder value = new StringBuilder();
                for(int i = 0; i < valuesOR.length; i++) {
                    if(i > 0) {
                        value.append(", ");
                    }
                    value.append(valuesOR[i]);
                }

                this.parent.txtFilter.setText(value.toString());
            }
        }

        /**
         * Gives null when the field is absent or its text is null or empty, and FilterByWords
         * treats null as no filter. Text made only of spaces and no comma gives one empty word,
         * which every report contains.
         */
        public List<String> getWords() {
            if(this.parent.txtFilter == null) {
                return null;
            }

            final String t = this.parent.txtFilter.getText();
            if(t == null) {
                return null;
            }

            if(t.length() < 1) {
                return null;
            }

            final List<String> result = new ArrayList<>();
            // With commas, each piece is trimmed and empty pieces are dropped: "speed, ,class"
            // gives [speed, class].
            if(t.indexOf(',') > -1) {
                final String[] words = RawFmtUtils.split(t, ',');
                for(String word : words) {
                    word = word.trim();
                    if(word.length() > 0) {
                        result.add(word);
                    }
                }
            }else {
                result.add(t.trim());
            }

            return result;
        }
    }

    /**
     * Both notifications from the tab display run the same refresh.
     */
    static class TabsChangedCallback implements OnTabsChanged {
        private final ReportAxisSelectorController s;
        private TabsChangedCallback(final ReportAxisSelectorController s) {
            this.s = s;
        }

        /**
         * Refilters first, so the used column reflects the current tabs. It then fills the TF
         * combo with the field IDs from the selected file's header; any exception on that path
         * leaves the combo empty.
         */
        private void refresh() {
            this.s.doFilterReports(null);

            try {
                final TallyCountDef TF = s.getGCFileManager().getUIState().fileSelectionManager.getFile().header().T.TF;

                final ArrayList<String> tfReportIDs = new ArrayList<String>();
                for(final TallyCountField o : TF) {
                    tfReportIDs.add(o.getId());
                }

                this.s.cbTFReport.getItems().setAll(tfReportIDs);
            }catch(final Exception ex) {
                // ignored
                this.s.cbTFReport.getItems().clear();
            }
        }

        @Override
        public void cleared() {
            this.refresh();
        }

        @Override
        public void added(final String reportID) {
            this.refresh();
        }
    }

    /**
     * Holds one filtering pass: the kept wrappers and the count of every factory ID.
     */
    static class CurrentlySelectedReportList {
        int totalAllReports = 0;
        final List<NumericReportIDWrapper> reports = new ArrayList<>();

        @Override
        public String toString() {
            // Filtering counts as off whenever the kept count equals the total, so 120 of 120
            // reads "All 120", even under a filter that matches everything.
            if(this.isFilteringOff()) {
                return "All " + this.reports.size();
            }else {
                return "Found " + this.reports.size() + " of " + this.totalAllReports;
            }
        }

        public boolean isFilteringOn() {
            return !this.isFilteringOff();
        }

        public boolean isFilteringOff() {
            return this.reports.size() == this.totalAllReports;
        }
    }

    /**
     * Wraps every ID and rejects none.
     */
    static class NoFilter implements Function<String, NumericReportIDWrapper> {
        private final ReportAxisSelectorController parent;
        private NoFilter(final ReportAxisSelectorController p) {
            this.parent = p;
        }

        @Override
        public NumericReportIDWrapper apply(final String currentID) {
            return new NumericReportIDWrapper(currentID, this.parent.getGCFileManager(), this.parent.checkStatus);
        }
    };

    /**
     * Words starting with "-" exclude reports and the others include them. A report is kept if it
     * contains any include word, or if no include words exist, and contains no exclude word. For
     * example, "truck, -hour" keeps truck reports that do not mention hour.
     */
    static class FilterByWords implements Function<String, NumericReportIDWrapper> {
        final List<String> dimensionContainsFilters = new ArrayList<>();
        final List<String> dimensionDoesntContainFilters = new ArrayList<>();
        private final ReportAxisSelectorController parent;

        private FilterByWords(final List<String> tags, final ReportAxisSelectorController p) {
            for(final String tag : tags) {
                // A lone "-" is dropped, and "- hour" becomes the exclude word "hour" after the
                // dash is removed and the rest trimmed.
                if(tag.startsWith("-")) {
                    if(tag.length() > 1) {
                        dimensionDoesntContainFilters.add(tag.substring(1).trim());
                    }
                }else {
                    dimensionContainsFilters.add(tag.trim());
                }
            }

            this.parent = p;
        }

        @Override
        public NumericReportIDWrapper apply(final String currentID) {
            // The wrapper is built before the tests and thrown away when the report is rejected.
            final NumericReportIDWrapper id = new NumericReportIDWrapper(currentID, this.parent.getGCFileManager(), this.parent.checkStatus);

            boolean passContains = false;
            if(dimensionContainsFilters.size() > 0) {
                for(String word : dimensionContainsFilters) {
                    if(id.containsText(word)) {
                        passContains = true;
                        break;
                    }
                }
            }else {
                // with no words to include, every report passes this check
                passContains = true;
            }

            boolean passDoesntContain = true;
            for(String word : dimensionDoesntContainFilters) {
                if(id.containsText(word)) {
                    passDoesntContain = false;
                    break;
                }
            }

            return passContains && passDoesntContain ? id : null;
        }
    };

    public enum ReportUseEnum {
        unknown, used, failed
    }

    /**
     * Row model for the table and the exports; the getters feed the cell value factories by
     * property name.
     */
    public static class NumericReportIDWrapper {
        private final NumericReportID currentID;
        private GCFileManager gcfMan;
        private final Predicate<NumericReportID> checkStatus;

        /**
         * Parses the ID string into a NumericReportID.
         */
        public NumericReportIDWrapper(final String r, final GCFileManager gcfMan, final Predicate<NumericReportID> cs) {
            this.currentID = new NumericReportID(r);
            this.gcfMan = gcfMan;
            this.checkStatus = cs;
        }

        public String getColX() {
            return currentID.getXAxis().toString();
        }
        public String getColY() {
            return currentID.getYAxis().toString();
        }
        public String getColS() {
            return currentID.getSeries() != null ? currentID.getSeries().toString() : null;
        }
        public String getColDescription() {
            return currentID.getTitle();
        }

        /**
         * An open chart tab takes priority, so a report shown in a tab reads as used even when
         * checkStatus accepts it. Otherwise checkStatus accepting the ID marks it as failed.
         */
        public ReportUseEnum getUsed() {
            if(gcfMan.displayTabsController().containsChart(this.currentID)) {
                return ReportUseEnum.used;
            }else if(this.checkStatus != null && this.checkStatus.test(this.currentID)) {
                return ReportUseEnum.failed;
            }else {
                return ReportUseEnum.unknown;
            }
        }

        /**
         * Unknown status gives null, leaving the cell blank.
         */
        public String getUsedStr() {
            final ReportUseEnum e = this.getUsed();
            switch(e) {
                case unknown: return null;
                case used: return AsciiIcons.process.checked.toString();
                case failed: return AsciiIcons.process.failed.toString();
                default: return null;
            }
        }

        @Override
        public String toString() {
            return currentID.toString();
        }

        /**
         * The search word is lower-cased and then matched against the report name as it is and
         * against the lower-cased title.
         */
        public boolean containsText(String t) {
            t = t.toLowerCase();

            if(this.currentID.name().contains(t)) {
                return true;
            }else if(this.currentID.getTitle().toLowerCase().contains(t)) {
                return true;
            }else {
                return false;
            }
        }
    }

    /**
     * getExt supplies the extension for the export file name built in onClickExportAll.
     */
    public static interface TabularReportListExport {
        public String getExt();
        public void export(final List<NumericReportIDWrapper> reports, final File result) throws Exception;
    }

    /**
     * Writes one header line and then one comma-joined line per report, with the ID first; the
     * series passes through Nullifier.notNull because it is null for reports without one.
     */
    public static class TabularReportListCSVExport implements TabularReportListExport {
        @Override
        public String getExt() {
            return "csv";
        }

        @Override
        public void export(final List<NumericReportIDWrapper> reports, final File result) throws Exception {
            final List<String> lines = new ArrayList<>();
            lines.add("ID,X Axis,Y Axis,Series,Description");
            for(final NumericReportIDWrapper w : reports) {
                final String s = Nullifier.notNull(w.getColS()).toString();
                lines.add(w.toString() + "," + w.getColX() + "," + w.getColY() + "," + s + "," + w.getColDescription());
            }

            CopyUtils.storeStrings(lines, result);
        }
    }

    /**
     * Writes a style block and a four-column table (X Axis, Y Axis, Series, Description); unlike
     * the CSV export, the ID is not included.
     */
    public static class TabularReportListHTMLExport implements TabularReportListExport {
        @Override
        public String getExt() {
            return "html";
        }

        @Override
        public void export(final List<NumericReportIDWrapper> reports, final File result) throws Exception {
            final List<String> lines = new ArrayList<>();
            lines.add("<style>");
            lines.add("  .all_countbooks_reports {");
            lines.add("    font-family: Verdana;");
            lines.add("    font-size: 12px;");
            lines.add("  }");
            lines.add("  .all_countbooks_reports th {");
            lines.add("    text-align: left;");
            lines.add("  }");
            lines.add("</style>");
            lines.add("<table class=\"all_countbooks_reports\">");
            lines.add("<thead>");
            lines.add("  <tr>");
            lines.add("    <th>X Axis</th>");
            lines.add("    <th>Y Axis</th>");
            lines.add("    <th>Series</th>");
            lines.add("    <th>Description</th>");
            lines.add("  </tr>");
            lines.add("</thead>");
            lines.add("<tbody>");
            for(final NumericReportIDWrapper w : reports) {
                final String s = Nullifier.notNull(w.getColS()).toString();
                lines.add("<tr>");
                lines.add("  <td>" + w.getColX() + "</td>");
                lines.add("  <td>" + w.getColY() + "</td>");
                lines.add("  <td>" + s + "</td>");
                lines.add("  <td>" + w.getColDescription() + "</td>");
                lines.add("</tr>");
            }
            lines.add("</tbody>");
            lines.add("</table>");

            CopyUtils.storeStrings(lines, result);
        }
    }
}
