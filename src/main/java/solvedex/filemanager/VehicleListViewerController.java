/*
 * Shows the vehicle observations of one raw traffic data set in a JavaFX view, one time page at a
 * time, with a filter drop-down, a per-period summary tab and vehicle tagging. setData resets
 * everything, loads tags, rebuilds the filter list and the per-channel columns, sorts
 * observations, sets paging bounds, fills the summary table and calls showPage. showPage streams
 * every observation through the chosen filter into a receiver that keeps only those inside the
 * current page window and appends table rows. The page position is one start time held by
 * SelectedPageButtons and shared by all four granularity buttons through a callback. Tags
 * double-clicked in the table can be turned into a new classification scheme stored in the current
 * project.
 */
package solvedex.filemanager;

import com.vaultagemedia.apputils.Base64EncoderDecoder;

import solvedex.domod.ChannelDataFormatter;
import solvedex.filemanager.analysisofdimensions.VehicleDisplayPanel;
import solvedex.filemanager.analysisofdimensions.VehicleDisplayPanel_VehicleRenderer;
import solvedex.gcfreader.VehicleRecTags;
import solvedex.gcfreader.exports.VehicleFilterFactory;
import solvedex.traffic.classification.VCRule;
import solvedex.traffic.classification.VehicleClassification;
import solvedex.traffic.classification.VehicleClassificationBuilder;
import solvedex.traffic.classification.VehicleClassificationSystem;
import solvedex.traffic.formats.AxleRec;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.DetectorFileHelper;
import solvedex.traffic.formats.ObservationRec;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.RawTrafficDataStation;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.TimedObject;
import solvedex.traffic.formats.Timeframe;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.operators.ComputeHeadway;
import solvedex.traffic.formats.operators.RawTrafficDataOperator;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.util.Callback;

/**
 * The loaded data, the tag set and the paging state are instance state here; the nested static
 * classes reach them through an explicit parent reference, so they can only work on a controller
 * whose FXML fields are already injected.
 */
public class VehicleListViewerController extends GCFileManagerAbstractController {

   
    /**
     * Handed to the schematic renderer in initialize; ANPR images are drawn onto the same canvas
     * through vehicleDisplay.canvas.
     */
    @FXML
    private Canvas pnVehicle;

    @FXML
    private TableView<VehicleTableRow> tbVehicles;

    @FXML
    private TableColumn<VehicleTableRow, String> colVehTag;

    /**
     * Its text is the current number of tagged vehicles, set by refreshControlsForTaggedVehicles.
     */
    @FXML
    private Tooltip ttVehTagTip;

    @FXML
    private TableColumn<VehicleTableRow, String> colVehDate;

    @FXML
    private TableColumn<VehicleTableRow, String> colVehTime;
    
    @FXML
    private TableColumn<VehicleTableRow, Long> colVehTimeDiff;

    @FXML
    private TableColumn<VehicleTableRow, Integer> colVehChannel;

    @FXML
    private TableColumn<VehicleTableRow, Integer> colVehClass;

    @FXML
    private TableColumn<VehicleTableRow, Integer> colVehSpeed;

    @FXML
    private TableColumn<VehicleTableRow, Integer> colVehMass;
    
    @FXML
    private TableColumn<VehicleTableRow, Integer> colVehTemperature;

    @FXML
    private TableColumn<VehicleTableRow, Integer> colVehQC;

    @FXML
    private TableColumn<VehicleTableRow, String> colVehLP;
    
    @FXML
    private TableColumn<VehicleTableRow, String> colVehRegoDescription;
    
    @FXML
    private TableColumn<VehicleTableRow, Long> colVehID;
    
    /**
     * One column per channel is added by setData and recorded here so the next load can remove it
     * again.
     */
    private List<TableColumn<VehicleTableRow, String> > colVehPictures = new ArrayList<>();

    @FXML
    private TableView<VehicleRecSummary> tbSummaries;

    @FXML
    private TableColumn<VehicleRecSummary, String> colSummaryDate;

    @FXML
    private TableColumn<VehicleRecSummary, Integer> colSummaryHour;

    @FXML
    private TableColumn<VehicleRecSummary, Integer> colSummaryTotal;

    /**
     * Same as colVehPictures, but for the per-channel count columns of the summary table.
     */
    private List<TableColumn<VehicleRecSummary, String> > colSummaryChannelCounts = new ArrayList<>();
    
    /**
     * The selected item is passed as the observation filter in showPage; if it is also a
     * VehiclePreComputer its operate step runs on the data first.
     */
    @FXML
    private ChoiceBox<Predicate<VehicleRec>> cbVehFilter;

    @FXML
    private ToggleButton bnToggleYear;

    @FXML
    private ToggleButton bnToggleMonth;

    @FXML
    private ToggleButton bnToggleDay;

    @FXML
    private ToggleButton bnToggleHour;
    
    @FXML
    private Button bnConvertTagsToClassScheme;
    
    @FXML
    private TabPane tabPane;

    @FXML
    private Tab tabSummaries;

    @FXML
    private Tab tabObservations;
    
    /**
     * Used twice: as the step of the hour paging button and as the length of each summary period,
     * so 6 gives pages and summary rows that start at 00, 06, 12 and 18 o'clock.
     */
    private final int HOURS_PER_PERIOD = 6;
    
    @FXML
    private Label lblSrcFilename;
    
    /**
     * These three functions are passed unchanged into every VehicleTableRow built by the paging
     * receivers.
     */
    private final Function<VehicleTableRow, String> vehRecText = GCFileManagerDimensionalAnalysisController.createVehicleDisplayString(0, null);
    private final Function<VehicleTableRow, String> grpRecText = GCFileManagerDimensionalAnalysisController.createVehicleDisplayString(1, null);
    private final Function<VehicleTableRow, String> tagString = GCFileManagerDimensionalAnalysisController.createVehicleDisplayString(2, "X");

    
    private VehicleDisplayPanel vehicleDisplay;
    
    private SelectedPageButtons pagingButtons;

    /**
     * Null until setData runs and again after doFreeResources; showPage draws nothing while it is
     * null.
     */
    private RawTrafficDataPlusFilename rtd;
    
    /**
     * Shared with TaggedVehiclePredicate and the row click handler, so a tag change is seen by the
     * next filter pass without rebuilding anything.
     */
    public final VehicleRecTags taggedVehicles = new VehicleRecTags();

    /**
     * Must be called after any change to the tag set: the tag column only appears and the convert
     * button is only enabled when at least one vehicle is tagged.
     */
    private void refreshControlsForTaggedVehicles() {
        this.ttVehTagTip.setText(Integer.toString(this.taggedVehicles.size()));
        this.colVehTag.setVisible(this.taggedVehicles.size() > 0);
        this.bnConvertTagsToClassScheme.setDisable(this.taggedVehicles.size() == 0);
    }
    
    /**
     * The tag is stored against the vehicle record and the row's pageID, which is what load and
     * isTagged work from later.
     */
    private void setTag(VehicleTableRow row, int tagID) {
        this.taggedVehicles.set(row.getVehicleRec(), row.pageID, tagID);
    }

    /**
     * Runs after FXML injection, so every field above is non-null here. The property names below
     * must match getters on VehicleTableRow and VehicleRecSummary (for example "vehclass" needs
     * getVehclass); a misspelled name gives an empty column rather than an error.
     */
    @FXML
    private void initialize() throws Exception
    {
        tbVehicles.setColumnResizePolicy(TableView.UNCONSTRAINED_RESIZE_POLICY);
        // Each row gets its own click handler so a single click shows the vehicle and a double
        // click toggles its tag.
        tbVehicles.setRowFactory(tv -> {
                TableRow<VehicleTableRow> row = new TableRow<>();
                row.setOnMouseClicked(new SingleClickedVehicleRow(row, this));
                return row;
            });
        
        this.colVehTag.setCellValueFactory(new PropertyValueFactory<>("tagString"));
        this.colVehTag.setVisible(false);
        this.colVehChannel.setCellValueFactory(new PropertyValueFactory<>("channelID"));
        this.colVehDate.setCellValueFactory(new PropertyValueFactory<>("date"));
        this.colVehTime.setCellValueFactory(new PropertyValueFactory<>("time"));
        this.colVehTimeDiff.setCellValueFactory(new PropertyValueFactory<>("timeDiff"));
        this.colVehClass.setCellValueFactory(new PropertyValueFactory<>("vehclass"));
        this.colVehSpeed.setCellValueFactory(new PropertyValueFactory<>("speed"));
        this.colVehMass.setCellValueFactory(new PropertyValueFactory<>("mass"));
        this.colVehTemperature.setCellValueFactory(new PropertyValueFactory<>("temperatureSurface"));
        this.colVehQC.setCellValueFactory(new PropertyValueFactory<>("qC"));
        this.colVehLP.setCellValueFactory(new PropertyValueFactory<>("licencePlate"));
        this.colVehRegoDescription.setCellValueFactory(new PropertyValueFactory<>("regoDescription"));
        this.colVehID.setCellValueFactory(new PropertyValueFactory<>("vehicleID"));

        tbSummaries.setRowFactory(tv -> {
                TableRow<VehicleRecSummary> row = new TableRow<>();
                row.setOnMouseClicked(new DoubleClickedVehicleRecSummaryRow(row, this));
                return row;
            });
        this.colSummaryDate.setCellValueFactory(new PropertyValueFactory<>("dateStr"));
        this.colSummaryHour.setCellValueFactory(new PropertyValueFactory<>("hour"));
        this.colSummaryTotal.setCellValueFactory(new PropertyValueFactory<>("total"));

        // Created here rather than at field level because its constructor puts the injected toggle
        // buttons into a group and selects the hour button.
        this.pagingButtons = new SelectedPageButtons(this);
        
        vehicleDisplay = new VehicleDisplayPanel_VehicleRenderer(this.pnVehicle);
        
        super.setNodeForAdjustingPopup(this.lblSrcFilename);
    }

    /**
     * The display mode follows column configuration: the ANPR constant of SetColumnsForEnum is the
     * one that makes the licence plate column visible, and that switches showVehicle from
     * schematics to images.
     */
    private boolean isANPR() {
        return colVehLP.isVisible();
    }
    
    // MetricUSC - if true use metric units m kg
    //           - if false use USC: 
    private static void setupVehicleFilter(ChoiceBox<Predicate<VehicleRec>> cb, int maxVClass, boolean metric_or_usc, RawTrafficDataHeader h) throws Exception 
    {
        // choose the default axle cutoffs for groups
        int AXLES_CUTOFF_05 = 5;
        // The axle, wheelbase, speed and mass cutoffs below feed the min/max filters; setData
        // passes true for metric_or_usc, so the metric values are the ones used from there.
        int AXLES_CUTOFF_07 = 7;
        int AXLES_CUTOFF_10 = 10;
        
        // choose the default wbase cutoffs
        double WBASE_CUTOFF0 = metric_or_usc ? 5.000 : 4.572;
        // The non-metric values are round foot figures in metres: 4.572 m is 15 ft, 6.096 m is 20
        // ft, 30.48 m is 100 ft, and below 0.9144 m is 3 ft and 1.524 m is 5 ft.
        double WBASE_CUTOFF1 = metric_or_usc ? 6.000 : 6.096;
        double WBASE_CUTOFF2 = metric_or_usc ? 30.000 : 30.48;

        double WBASE_CUTOFF3 = metric_or_usc ? 1.000 : 0.9144000000000001;
        double WBASE_CUTOFF4 = metric_or_usc ? 1.500 : 1.524;

        // choose the default speed cutoffs
        double SPEED_CUTOFF_60 = metric_or_usc ? 60 : 64.3736;
        double SPEED_CUTOFF_100 = metric_or_usc ? 100 : 96.5604;
        double SPEED_CUTOFF_120 = metric_or_usc ? 120 : 120.7005;
        
        // choose the default mass cutoffs
        double MASS_CUTOFF = metric_or_usc ? 50000 : 45359.290943563974;
        
        long HEADWAY_CUTOFF_1 = 1000; // valid headway wrt earliest previous timestamp in ms
        long HEADWAY_CUTOFF_2 = 2000; // valid headway wrt earliest previous timestamp in ms

        // TRY ME - cast any pre-computations into a VehiclePreComputer
        
        cb.getItems().clear();
        // Order here is the order shown in the drop-down; the accept-all entry goes first because
        // index 0 is selected at the end.
        cb.getItems().add(VehicleFilterFactory.acceptAll());
        
        // Exact-axle filters for 2 to 9 axles; 10 or more is covered by the minaxles 10 entry that
        // follows.
        for (int naxles = 2; naxles < 10; ++naxles) {
            cb.getItems().add(VehicleFilterFactory.PredicateEnum.naxles.create(Integer.toString(naxles), null));
        }
        cb.getItems().add(VehicleFilterFactory.PredicateEnum.minaxles.create(Integer.toString(AXLES_CUTOFF_05), null));
        cb.getItems().add(VehicleFilterFactory.PredicateEnum.minaxles.create(Integer.toString(AXLES_CUTOFF_07), null));
        cb.getItems().add(VehicleFilterFactory.PredicateEnum.minaxles.create(Integer.toString(AXLES_CUTOFF_10), null));
        
        cb.getItems().add(VehicleFilterFactory.PredicateEnum.minwbase.create(Double.toString(WBASE_CUTOFF0), null));
        cb.getItems().add(VehicleFilterFactory.PredicateEnum.minwbase.create(Double.toString(WBASE_CUTOFF1), null));
        cb.getItems().add(VehicleFilterFactory.PredicateEnum.minwbase.create(Double.toString(WBASE_CUTOFF2), null));
        
        cb.getItems().add(VehicleFilterFactory.PredicateEnum.maxwbase.create(Double.toString(WBASE_CUTOFF3), null));
        cb.getItems().add(VehicleFilterFactory.PredicateEnum.maxwbase.create(Double.toString(WBASE_CUTOFF4), null));
        
        cb.getItems().add(VehicleFilterFactory.PredicateEnum.minspeed.create(Double.toString(SPEED_CUTOFF_60), null));
        cb.getItems().add(VehicleFilterFactory.PredicateEnum.minspeed.create(Double.toString(SPEED_CUTOFF_100), null));
        cb.getItems().add(VehicleFilterFactory.PredicateEnum.minspeed.create(Double.toString(SPEED_CUTOFF_120), null));
        
        cb.getItems().add(VehicleFilterFactory.PredicateEnum.minmass.create(Double.toString(MASS_CUTOFF), null));
        
        // These entries are VehiclePreComputers, so showPage recomputes headways on the whole data
        // set before filtering with them.
        cb.getItems().add(new HeadwayPreComputer(HEADWAY_CUTOFF_1));
        cb.getItems().add(new HeadwayPreComputer(HEADWAY_CUTOFF_2));
        
        // The bound is inclusive, so a maximum bin of 12 adds 13 entries, classes 0 to 12.
        for (int vclass = 0; vclass <= maxVClass; ++vclass) {
            cb.getItems().add(VehicleFilterFactory.PredicateEnum.vclass.create(Integer.toString(vclass), null));
        }
        
        cb.getItems().add(new LongCombinationVehicle());
        
        cb.getItems().add(VehicleFilterFactory.PredicateEnum.sametime.create("0", null));

        // Channel filters need the header to resolve channels; without one none are added.
        if (h != null) {
            for (ChannelData cd : h.getAllChannels()) {
                cb.getItems().add(VehicleFilterFactory.PredicateEnum.channel.create(Integer.toString(cd.getChannelID()), h));
            }
        }
        
        cb.getSelectionModel().select(0);
    }
    
    /**
     * Removing by type before re-adding keeps repeated calls from duplicating entries, and lets a
     * scheme that was replaced in the project appear once with its new content. The re-added
     * entries go at the end of the list.
     */
    private void setupVehicleFilter_UserChooseVClasses(ChoiceBox<Predicate<VehicleRec>> cb) 
    {
        // remove all user defined vehicle classes
        List<Predicate<VehicleRec>> toRemove = new ArrayList<>();
        for (Predicate<VehicleRec> item : cb.getItems()) {
            if (item instanceof UserChooseVClassesPredicate) {
                toRemove.add(item);
            }
        }
        cb.getItems().removeAll(toRemove);

        // re-add vehicle classes for the current project
        for (ClassificationSystemManager.ClassificationSystemWrapper c : getCurrentProject().getClassificationSystemManager().getLocalFiles()) {
            cb.getItems().add(new UserChooseVClassesPredicate(c));
        }
    }
    
    /**
     * Only data, tags and rows are dropped here; the dynamic per-channel columns are removed later
     * by setData.
     */
    public void doFreeResources() 
    {
        this.rtd = null;
        this.taggedVehicles.clear();

        tbVehicles.getItems().clear();
        tbSummaries.getItems().clear();
    }

    /**
     * Starts an empty data set carrying the given station's header so that the station's channels
     * get their picture and count columns. The returned receiver accepts every vehicle it is given
     * and appends it as a row, with the page window fixed at the moment it is created.
     */
    @SuppressWarnings("unchecked")
    public Consumer<VehicleRec> setForRealtime(RawTrafficDataFilename filename, RawTrafficDataStation station) throws Exception
    {
        RawTrafficData rtd = new RawTrafficData();
        rtd.header.S.copyFrom(station);
        
        this.setData(new RawTrafficDataPlusFilename(rtd, filename), null, 0);
        
        return new VehicleRecPagingControlReceiver_Simple(this);
    }
    
    @SuppressWarnings("unchecked")
    public void setData(RawTrafficDataPlusFilename rawData, File vehicleRecTagFile, long jumpToTime) throws Exception
    {
        // Must come first so rows, tags and the old data reference from a previous file do not mix
        // with the new one.
        this.doFreeResources();
        
        this.rtd = rawData;
        
        // The tag file may be null, as setForRealtime passes; the tag controls are refreshed at
        // once so they match what was loaded.
        this.taggedVehicles.load(vehicleRecTagFile);
        this.refreshControlsForTaggedVehicles();
        
        int maxVClass = rtd.header().T.TC.getMaximumBin();

        // This clears the drop-down, so the tagged-vehicle and user-scheme entries must be
        // appended afterwards, as the next two calls do.
        setupVehicleFilter(cbVehFilter, maxVClass, true, rtd.header());
        
        // add a taggedVehicles option in the filter box
        cbVehFilter.getItems().add(new TaggedVehiclePredicate(taggedVehicles));
        
        // add any user choose vclass predicates to the filter list
        setupVehicleFilter_UserChooseVClasses(cbVehFilter);

        if (rtd.header().F.FV.sourceFilenames.size() > 0 ) {
            lblSrcFilename.setText(rtd.header().F.FV.sourceFilenames.get(0));
        } else {
            lblSrcFilename.setText(null);
        }

        // get rid of the old pictures columns
        for (TableColumn c : this.colVehPictures) {
            this.tbVehicles.getColumns().remove(c);
        }

        // get rid of the old summary columns
        for (TableColumn c : this.colSummaryChannelCounts) {
            this.tbSummaries.getColumns().remove(c);
        }
        
        // add a table column to display pictures?
        for (ChannelData cd : rtd.header().S.getAllChannels()) {
            TableColumn<VehicleTableRow, String> colVehPicture = new TableColumn<>();
            colVehPicture.setText(ChannelDataFormatter.default_label.apply(cd));
            colVehPicture.setPrefWidth(120);
            colVehPicture.setCellValueFactory(new VehicleDisplayPictureCallback(cd));

            this.tbVehicles.getColumns().add(colVehPicture);
            this.colVehPictures.add(colVehPicture);
            
            // add a summary column for this channel
            TableColumn<VehicleRecSummary, String> colChannelCount = new TableColumn<>();
            colChannelCount.setText(ChannelDataFormatter.default_label.apply(cd));
            colChannelCount.setPrefWidth(120);
            colChannelCount.setCellValueFactory(new SummaryChannelCountCallback(cd));
            this.tbSummaries.getColumns().add(colChannelCount);
            this.colSummaryChannelCounts.add(colChannelCount);
        }
        
        // If this changes the selected toggle, the toggle listener runs showPage before the bounds
        // below are set; the showPage call at the end redraws with the final bounds.
        this.bnToggleHour.setSelected(true);

        // Sorted here so rows come out in time order; the time difference each row shows is taken
        // from the previous accepted row.
        rtd.data.sortObservations();

        // With no observations every bound is 0 and setTime(0) blanks the date buttons to their
        // placeholder text.
        if (rtd.data.numberOfObservations() > 0) {
            ObservationRec[] firstAndLast = rtd.data.getFirstAndLastObservation(); 
            this.pagingButtons.setBounds(firstAndLast[0].getTime(), firstAndLast[1].getTime());
        } else {
            this.pagingButtons.setBounds(0, 0);
            this.pagingButtons.setTime(0);
        }

        // The summary is built from every observation with no filter, so it covers the whole file
        // regardless of the current page or drop-down choice; sorted() orders the periods by
        // Timeframe's natural order.
        VehicleRecSummaryReceiver summaryReceiver = new VehicleRecSummaryReceiver(HOURS_PER_PERIOD);
        rtd.data.observations(null, summaryReceiver);
        tbSummaries.getItems().addAll(summaryReceiver.sorted());

        showPage();
    }

    /**
     * Clears the table and drawing first so a failure part way leaves an empty view, not stale
     * rows. The receiver captures the page window when it is constructed, so paging state must be
     * settled before this runs.
     */
    private void showPage() throws Exception
    {
        this.vehicleDisplay.clear();
        tbVehicles.getItems().clear();
        tbVehicles.getSelectionModel().clearSelection();
        if (this.rtd == null) {
            return;
        }
        
        Consumer<VehicleRec> receiver = new VehicleRecPagingControlReceiver_Withtimeframe(this);
        
        // The pre-compute step changes the data itself, for example recomputed headways or
        // regrouped axles, and it runs again on every page change while such a filter is chosen.
        if (this.cbVehFilter.getValue() instanceof VehiclePreComputer) {
            VehiclePreComputer pre = (VehiclePreComputer)this.cbVehFilter.getValue();
            pre.operate(this.rtd.data);
        }
        
        rtd.data.observations(this.cbVehFilter.getValue(), receiver);

        // Selecting and drawing the first row gives an immediate picture for a new page; an empty
        // page leaves the display cleared.
        if (tbVehicles.getItems().size() > 0) {
            tbVehicles.getSelectionModel().select(0);
            showVehicle(tbVehicles.getSelectionModel().getSelectedItem());
        }
    }

    /**
     * Called when the drop-down value changes; failures go to the shared error handler.
     */
    @FXML
    public void onChangeVehFilter(ActionEvent arg0)
    {
        try {
            this.showPage();
        } catch (Exception e) {
            this.handleError(e);
        }
    }
    
    /**
     * Nothing is redrawn when previous returns false, which it does once the first page is
     * reached. Exceptions are caught and ignored here.
     */
    @FXML
    public void onClickPrevPeriod(ActionEvent event) 
    {
        try {
            if (this.pagingButtons.previous()) {
                this.showPage();
            }
        } catch (Exception e) {
            
        }
    }

    /**
     * Same as onClickPrevPeriod, stepping forward until the last page.
     */
    @FXML
    private void onClickNextPeriod(ActionEvent event) 
    {
        try {
            if (this.pagingButtons.next()) {
                this.showPage();
            }
        } catch (Exception e) {
            
        }
    }

    /**
     * Tagged vehicles are collected from all observations, not only the current page, and sorted
     * by axle count so class 1 is the vehicle with the fewest axles.
     */
    @FXML
    private void onClickConvertTagsToClassScheme(ActionEvent event) 
    {
        if (this.taggedVehicles.size() == 0) {
            return;
        }
        
        List<VehicleRec> useTheseTaggedVehicles = new ArrayList<>();
        
        for (VehicleRec v : this.rtd.data.observations()) {
            if (this.taggedVehicles.isTagged(v)) {
                useTheseTaggedVehicles.add(v);
            }
        }
        
        if (useTheseTaggedVehicles.size() > 0) {
            // sort by number of axles
            VehicleFieldsEnum.naxles.sortMetric(useTheseTaggedVehicles);
        }

        // The Runnable from super.close() is run in the finally block, so it runs on every exit
        // path, including the early returns after a null answer or a scheme too small to store.
        Runnable runnable = super.close();

        try {
            String helpID = null;
            String title = "Convert " + useTheseTaggedVehicles.size() + " Vehicles To Classification Scheme";

            // The answer is in centimetres and is divided by 100 below, so 10 becomes a 0.1 m
            // tolerance on each axle spacing; a null answer ends the method without creating
            // anything.
            Long toleranceCM = this.getGCFileManager().popup.promptLong(title, new String[]{"Enter a tolerance in CM"}, 10L, null, true, helpID);
            if (toleranceCM == null) {
                return;
            }
            
            // The current time in milliseconds is both the scheme ID and part of the suggested
            // name.
            long ID = System.currentTimeMillis();

            String name = this.getGCFileManager().popup.prompt(title, "Enter a name for this scheme", "Classification System " + ID, true, helpID);
            if (name == null) {
                return;
            }
            
            VehicleClassificationSystem classifier = this.createVehicleClassificationSystem(ID, name, useTheseTaggedVehicles, toleranceCM/100.0);
            
            // Fewer than two classes means fewer than two tagged vehicles with two or more axles;
            // such a scheme is not stored.
            if (classifier.size() < 2) {
                 return;
            }

           // store the new vehicle classification scheme in the local project space
            try {
                this.getCurrentProject().getClassificationSystemManager().storeLocal(classifier);
            } catch (Exception e) {
                // Storage errors are reported together with the scheme rather than thrown, so the
                // finally block and the filter refresh still follow.
                this.getGCFileManager().handleException(e, classifier);
            }
        } finally {
            runnable.run();
        }

        // re-add any user defined vehicle classes to the filter list (if the new classification scheme is there, remove the old instance)
        this.setupVehicleFilter_UserChooseVClasses(this.cbVehFilter);
    }
    
    /**
     * Each vehicle with at least two axles becomes its own class, numbered 1, 2, 3 in iteration
     * order; vehicles with fewer axles are skipped without using an ID. Axle 0 is skipped, and
     * each spacing read from axles 1 to n-1 becomes a range of plus or minus the tolerance, so a
     * 3.2 m spacing with 0.1 m tolerance gives 3.1 to 3.3 m. The first spacing creates the rule
     * set and later ones are pushed onto it; aR cannot be null at commit because the class is only
     * made when there are two or more axles.
     */
    private VehicleClassificationSystem createVehicleClassificationSystem(long ID, String name, Iterable<VehicleRec> vehicles, double axleSpacingToleranceM)
    {
        VehicleClassificationSystem result = new VehicleClassificationSystem(Long.toString(ID), name, 0);
        
        VehicleClassificationBuilder builder = result.newBuilder();
        
        int classID = 1;
        for(VehicleRec v : vehicles) {
            if (v.axles.size() > 1) {
                VehicleClassification vc = result.addVehicleClass(classID);
                ++classID;
                
                VehicleClassificationBuilder.AxleSpacingsRules aR = null;
                for (int a = 1; a < v.axles.size(); ++a) {
                    double aspaceMeters = v.axles.get(a).aspaceMeters;
                    if (aR == null) {
                        aR = builder.buildAxleSpacingsRulesMeters(vc, aspaceMeters-axleSpacingToleranceM, aspaceMeters+axleSpacingToleranceM);
                    } else {
                        aR.push(aspaceMeters-axleSpacingToleranceM, aspaceMeters+axleSpacingToleranceM);
                    }
                }
                aR.commit();
            }
        }
        
        return result;
    }
    
    /**
     * Returns whether something was drawn; any Throwable from drawing is reported and turned into
     * false so a bad record cannot break table navigation.
     */
    private boolean showVehicle(VehicleTableRow row)
    {
        if (row == null) {
            return false;
        }

        try {
            if (this.isANPR()) {
                return this.showVehicleImage(row.veh);
            } else {
                return this.showVehicleSchematic(row);
            }
        } catch (Throwable e) {
            super.handleError(e);
            return false;
        }
    }

    /**
     * Applied to a row just before drawing and undone straight after, so the row values in the
     * table are not left scaled.
     */
    private final MassScaleFactor massFactor = new MassScaleFactor();
    
    private boolean showVehicleSchematic(VehicleTableRow row) throws Exception
    {
        massFactor.apply(row);
        
        if (this.rtd.fileName == null) {
            return false;
        }
        

        boolean didDraw = this.vehicleDisplay.displayVehicle(row);
        
        // revert to old settings
        massFactor.applyInverse(row);
        
        return didDraw;
    }
    
    /**
     * Clears first so an earlier drawing does not remain when there is no image. The stored image
     * is a Base64 string; it is decoded and scaled to 800 by 600 without keeping its aspect ratio
     * or smoothing, then drawn at the canvas origin.
     */
    private boolean showVehicleImage(VehicleRec veh) throws Exception
    {
        this.vehicleDisplay.clear();

        if (veh == null) {
            return false;
        }

        if (veh.img == null) {
            return false;
        }
        
        Base64EncoderDecoder base64 = new Base64EncoderDecoder();
        byte bytes[] = base64.decode(veh.img);
        
        Image wi = new Image(new ByteArrayInputStream(bytes), 800, 600, false, false);

        this.vehicleDisplay.canvas.getGraphicsContext2D().drawImage(wi, 0, 0);
        return true;
    }

    /**
     * Only the up and down arrow keys redraw; the first selected row is shown.
     */
    @FXML
    private void onVehiclesKeyPressed(KeyEvent event) throws Exception 
    {
        if (event.getCode().equals(KeyCode.UP) == false && event.getCode().equals(KeyCode.DOWN) == false) {
            return;
        }
        
        ObservableList<VehicleTableRow> selections = this.tbVehicles.getSelectionModel().getSelectedItems();
        
        if (selections.size() == 0) {
            return;
        }
        
        this.showVehicle(selections.get(0));
    }

    /**
     * Each constant decides from a file whether it applies (match) and sets column visibility on a
     * controller (accept). Detectors, WIM and ANPR start from Normal and then change a few
     * columns, so a column added to Normal's settings affects all of them. Normal matches every
     * file.
     */
    public enum SetColumnsForEnum implements Consumer<VehicleListViewerController> 
    {
        Normal {
            @Override
            public boolean match(FilesTableRowWrapper_File currentFile) {
                return true;
            }
            @Override
            public void accept(VehicleListViewerController target) {
                target.colVehRegoDescription.setVisible(false);
                target.colVehLP.setVisible(false);
                target.colVehID.setVisible(false);
                target.colVehClass.setVisible(true);
                target.colVehSpeed.setVisible(true);
                target.colVehQC.setVisible(true);
                target.colVehMass.setVisible(false);
                target.colVehTemperature.setVisible(false);
                target.colVehTimeDiff.setVisible(false);
                target.tabSummaries.setDisable(false);
            }
        },
        Detectors {
            @Override
            public boolean match(FilesTableRowWrapper_File currentFile) {
                // Chosen when the header describes two detectors; that layout shows the time
                // difference column and hides class, speed and QC.
                DetectorFileHelper dfh = new DetectorFileHelper(currentFile.header());
                return dfh.has2Detectors();
            }
            @Override
            public void accept(VehicleListViewerController target) {
                Normal.accept(target);
                target.colVehTimeDiff.setVisible(true);
                target.colVehClass.setVisible(false);
                target.colVehSpeed.setVisible(false);
                target.colVehQC.setVisible(false);
            }
        },
        WIM {
            @Override
            public boolean match(FilesTableRowWrapper_File currentFile) {
                return currentFile.hasWeights();
            }
            @Override
            public void accept(VehicleListViewerController target) {
                Normal.accept(target);
                target.colVehMass.setVisible(true);
                target.colVehTemperature.setVisible(true);
                target.colVehID.setVisible(true);
            }
        },
        ANPR {
            @Override
            public boolean match(FilesTableRowWrapper_File currentFile) {
                return false; //TODO: ANPR determination
            }
            @Override
            public void accept(VehicleListViewerController target) {
                Normal.accept(target);
                target.colVehRegoDescription.setVisible(true);
                target.colVehLP.setVisible(true);
                target.colVehID.setVisible(true);
                target.tabSummaries.setDisable(true);
            }
        };
        
        public abstract boolean match(FilesTableRowWrapper_File currentFile);
    }

    // -------------------------------------------------------------------------------------
    interface VehiclePreComputer extends Predicate<VehicleRec>, RawTrafficDataOperator {}
    
    /**
     * Pairs a minimum-headway filter with a step that recomputes headways over the whole data set,
     * so the filter sees current values; its drop-down label is the wrapped filter's text.
     */
    static class HeadwayPreComputer implements VehiclePreComputer {
        final Predicate<VehicleRec> e;
        HeadwayPreComputer(long headway_cutoff_msecs) {
            this.e = VehicleFilterFactory.PredicateEnum.minheadway.create(Long.toString(headway_cutoff_msecs), null);
        }
        @Override
        public boolean test(VehicleRec t) {
            return e.test(t);
        }
        @Override
        public void operate(RawTrafficData data) throws Exception {
            ComputeHeadway h = new ComputeHeadway();
            h.operate(data);
        }
        @Override
        public String toString() {
            return e.toString();
        }
    }
    
    /**
     * Passes vehicles with five or more axle groups; records without a group count fail. The axles
     * are regrouped across the data before testing so the group count is current.
     */
    static class LongCombinationVehicle implements VehiclePreComputer {
        @Override
        public boolean test(VehicleRec t) {
            Number ngroups = VehicleFieldsEnum.ngroups.getNumber(t);
            if (ngroups == null) {
                return false;
            }
            return ngroups.intValue() >= 5;
        }
        @Override
        public void operate(RawTrafficData data) throws Exception {
            AxleGrouperHelper.reGroup(data);
        }
        @Override
        public String toString() {
            return "Long Combinations";
        }
    }
    
    /**
     * Keeps a reference to the controller's live tag set, so tags added after the drop-down was
     * built still take effect on the next pass.
     */
    static class TaggedVehiclePredicate implements Predicate<VehicleRec>
    {
        private final VehicleRecTags taggedVehicles;
        
        public TaggedVehiclePredicate(VehicleRecTags taggedVehicles) { this.taggedVehicles = taggedVehicles; }
        
        @Override
        public boolean test(VehicleRec veh) {
            return this.taggedVehicles.isTagged(veh);
        }

        @Override
        public String toString() {
            return "Tagged Vehicles"; // this is the label to display in the filter drop down for tagged vehicles
        }
    }
    
    /**
     * Passes a vehicle when the project scheme puts it in any class other than that scheme's
     * unclassified one; the comparison is by identity.
     */
    static class UserChooseVClassesPredicate implements Predicate<VehicleRec>
    {
        private final ClassificationSystemManager.ClassificationSystemWrapper classMan;
        
        UserChooseVClassesPredicate(ClassificationSystemManager.ClassificationSystemWrapper m) { this.classMan = m; }
        
        @Override
        public boolean test(VehicleRec veh) {
            VCRule rule = this.classMan.vehicleClassSystem.apply(veh);
            VehicleClassification vc = rule.getVehicleClass();
            return (vc != this.classMan.vehicleClassSystem.getUnclassified());
        }

        @Override
        public String toString() {
            return this.classMan.getDescription();
        }

    }
    
    // ---------------------------------------------------------------------------
    
    static class SelectedPageButtons implements ChangeListener<Toggle>, PagingToggleButtonDataCallback
    {
        /**
         * Makes the year, month, day and hour buttons mutually exclusive; each button's userData
         * holds its paging data.
         */
        private final ToggleGroup tgDateSelection;
        private final VehicleListViewerController parent;
        
        /**
         * The single page position shared by all four granularities: each PagingToggleButtonData
         * reads and writes it through the callback interface, so switching buttons keeps the
         * position.
         */
        private long currentPageStartTime;
        private final PagingToggleButtonData bn_year;
        private final PagingToggleButtonData bn_month;
        private final PagingToggleButtonData bn_day;
        private final PagingToggleButtonData bn_hour;
        
        /**
         * The hour button steps by HOURS_PER_PERIOD hours, the others by one unit of their field.
         */
        private SelectedPageButtons(VehicleListViewerController p) {
            this.parent = p;
            
            tgDateSelection = new ToggleGroup();
            tgDateSelection.selectedToggleProperty().addListener(this);
            
            this.bn_year = bindToButton(TallyDurationEnum.year, 1, parent.bnToggleYear);
            this.bn_month = bindToButton(TallyDurationEnum.month, 1, parent.bnToggleMonth);
            this.bn_day = bindToButton(TallyDurationEnum.day, 1, parent.bnToggleDay);
            this.bn_hour = bindToButton(TallyDurationEnum.hr, p.HOURS_PER_PERIOD, parent.bnToggleHour);

            parent.bnToggleYear.setToggleGroup(tgDateSelection);
            parent.bnToggleMonth.setToggleGroup(tgDateSelection);
            parent.bnToggleDay.setToggleGroup(tgDateSelection);
            parent.bnToggleHour.setToggleGroup(tgDateSelection);

            parent.bnToggleHour.setSelected(true);
        }

        private PagingToggleButtonData bindToButton(TallyDurationEnum tD, int incAmount, ToggleButton target) {
            PagingToggleButtonData result = new PagingToggleButtonData(this, tD, incAmount);
            target.setUserData(result);
            return result;
        }

        /**
         * A null new toggle, for example after the selected button is clicked off, is ignored.
         * Otherwise the current start is trimmed by the new granularity (unless no time is set
         * yet) and the page is redrawn; exceptions from showPage are dropped here.
         */
        @Override
        public void changed(ObservableValue<? extends Toggle> observable, Toggle oldToggle, Toggle newToggle) {
            if (newToggle == null) {
                return;
            }

            PagingToggleButtonData selectedDuration = this.getPagingData((ToggleButton)newToggle);
            
            if (this.getTime() != 0) {
                selectedDuration.reset();
            }
            
            try {
                this.parent.showPage();
            } catch (Exception e) {        
            }
        }

        /**
         * Placeholder text shown when no page time is set.
         */
        public void clearText() {
            this.parent.bnToggleYear.setText("----");
            this.parent.bnToggleMonth.setText("--");
            this.parent.bnToggleDay.setText("--");
            this.parent.bnToggleHour.setText("--:--");
        }
        
        /**
         * Relies on the ISO 8601 layout noted below: characters 0 to 4 are the year, 5 to 7 the
         * month, 8 to 10 the day and 11 to 16 the hours and minutes.
         */
        private void setText(long value) {
            if (value == 0) {
                this.clearText();
                return;
            }
            
            String text = RawFmtUtils.ISO8601_MSECS_format(value);

              // "yyyy-mm-ddThh:mm:ss.xxx",
            this.parent.bnToggleYear.setText(text.substring(0, 4));
            this.parent.bnToggleMonth.setText(text.substring(5, 7));
            this.parent.bnToggleDay.setText(text.substring(8, 10));
            this.parent.bnToggleHour.setText(text.substring(11, 16));
        }
        
        /**
         * Each granularity rounds the data's first and last time to its own page starts. Each call
         * also moves the shared start to its own first page, so the hour button, called last, sets
         * the value passed to setTime.
         */
        public void setBounds(long start, long end) {
            getPagingData(parent.bnToggleYear).setFirstAndLastPageTime(start, end);
            getPagingData(parent.bnToggleMonth).setFirstAndLastPageTime(start, end);
            getPagingData(parent.bnToggleDay).setFirstAndLastPageTime(start, end);
            getPagingData(parent.bnToggleHour).setFirstAndLastPageTime(start, end);
            setTime(getCurrentPageStartTime());
        }

        @Override
        public void setCurrentPageStartTime(long value) {
            this.currentPageStartTime = value;
        }
        
        @Override
        public long getCurrentPageStartTime() {
            return this.currentPageStartTime;
        }
        
        /**
         * Zero only blanks the button text and leaves the stored start unchanged. Otherwise the
         * value is trimmed by the selected granularity alone, with no rounding to a multiple of
         * its step, before becoming the new page start.
         */
        @Override
        public void setTime(long value) {
            if (value == 0) {
                this.clearText();
                return;
            }
            
            GregorianCalendar currentPageTime = RawFmtUtils.newGregorianCalendar(value);
            
            this.getSelectedData().duration.trim(currentPageTime);
            this.currentPageStartTime = currentPageTime.getTimeInMillis();

            this.setText(this.currentPageStartTime);
        }

        @Override
        public long getTime() {
            return this.currentPageStartTime;
        }
        
        /**
         * Always adds one hour-button page (HOURS_PER_PERIOD hours) whichever granularity is
         * selected, so a page starting at 06:00 ends at 12:00.
         */
        @Override
        public long getEndTime() {
            GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(this.getTime());
            this.addOnePageDuration(gc, 1);
            return gc.getTimeInMillis();
        }
        
        private void addOnePageDuration(GregorianCalendar target, int multiple) {
            PagingToggleButtonData hr = this.getPagingData(this.parent.bnToggleHour); 
            target.add(hr.duration.GC_ID, multiple * hr.incAmount);
        }
        
        /**
         * Works only for the four buttons bound in the constructor, since the cast relies on their
         * userData.
         */
        private PagingToggleButtonData getPagingData(ToggleButton selectedButton) {
            return (PagingToggleButtonData)selectedButton.getUserData();
        }

        private PagingToggleButtonData getSelectedData() {
            return getPagingData((ToggleButton)this.tgDateSelection.getSelectedToggle());
        }

        /**
         * The selected granularity moves the shared start, then setTime trims it and updates the
         * button text; false means the move was refused and nothing changed.
         */
        public boolean next() {
            if (this.getSelectedData().next()) {
                this.setTime(this.getTime());
                return true;
            }
            return false;
        }

        public boolean previous() {
            if (this.getSelectedData().previous()) {
                this.setTime(this.getTime());
                return true;
            }
            return false;
        }
    }

    /**
     * Lets PagingToggleButtonData read and move the page position without holding the button set
     * itself.
     */
    public static interface PagingToggleButtonDataCallback extends TimedObject {
        public void setTime(long value);
        public void setCurrentPageStartTime(long value);
        public long getCurrentPageStartTime();
        public long getEndTime();
    }

    /**
     * One granularity of paging: its calendar field, step and first and last page starts. As a
     * predicate it passes vehicles in the shared page window, start inclusive and end exclusive.
     */
    static class PagingToggleButtonData implements Predicate<VehicleRec>
    {
        private final PagingToggleButtonDataCallback callback;
        final TallyDurationEnum duration;
        
        private PagingToggleButtonData(PagingToggleButtonDataCallback callback, TallyDurationEnum tD, int incAmount) {
            this.callback = callback;
            this.duration = tD;
            this.incAmount = incAmount;
        }
        
        /**
         * Trims the shared time by this granularity and stores it through setTime, which trims
         * again by the selected one.
         */
        public void reset() {
            GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(callback.getTime());
            this.duration.trim(gc);
            callback.setTime(gc.getTimeInMillis());
        }

        private final Timeframe firstAndLastPageTime = new Timeframe();
        final int incAmount;
        
        /**
         * Both raw times are rounded down to page starts, and the shared position is moved to the
         * first page.
         */
        private void setFirstAndLastPageTime(long rawStartTime, long rawEndTime) {
            long firstPageTime = this.getPageStartTime(rawStartTime);
            long lastPageTime = this.getPageStartTime(rawEndTime);
            this.firstAndLastPageTime.set(firstPageTime, lastPageTime);
            callback.setCurrentPageStartTime(firstPageTime);
        }
        
        /**
         * With a step above 1 the field is floored to a multiple of it: with 6-hour pages, hour 14
         * gives 14 / 6 = 2, times 6 = 12, and hour 5 gives 0. With a step of 1 the time is only
         * trimmed.
         */
        public long getPageStartTime(long time) {
            if (this.incAmount > 1) {
                GregorianCalendar gc = this.duration.trim(time);
                
                int thisPeriod = gc.get(this.duration.GC_ID);
                int floorPeriod = (thisPeriod / this.incAmount) * this.incAmount;
                gc.set(this.duration.GC_ID, floorPeriod);
                
                return gc.getTimeInMillis();
            }
            
            return this.duration.trim(time).getTimeInMillis();
        }
        
        @Override
        public boolean test(VehicleRec t) {
            if (t.getTime() < callback.getCurrentPageStartTime()) {
                return false;
            }
            long endTime = callback.getEndTime();
            if (t.getTime() >= endTime) {
                return false;
            }
            return true;
        }
        
        /**
         * Refused once the start is at or before the first page; otherwise the start moves back
         * one step of this granularity's field.
         */
        public boolean previous() {
            long startTime = callback.getCurrentPageStartTime();
            if (startTime <= this.firstAndLastPageTime.getStartTime()) {
                return false;
            }
            GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(startTime);
            gc.add(this.duration.GC_ID, -this.incAmount);
            callback.setCurrentPageStartTime(gc.getTimeInMillis());
            return true;
        }
        
        /**
         * Refused once the current page's end passes the last page start. With 6-hour pages and a
         * last page at 18:00, a page at 12:00 ends at 18:00, which is not past it, so it moves to
         * 18:00; from there the end 24:00 is past it and paging stops.
         */
        public boolean next() {
            long endTime = callback.getEndTime();
            
            if (endTime > this.firstAndLastPageTime.getEndTime()) {
                return false;
            }
            
            GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(callback.getCurrentPageStartTime());
            gc.add(this.duration.GC_ID, this.incAmount);
            callback.setCurrentPageStartTime(gc.getTimeInMillis());
            return true;
        }
        
        @Override
        public String toString() {
            return duration.name();
        }
    }
    
    // ----------------------------------------------------------------------------------------------------------
    public static class VehicleRecSummary extends Timeframe
    {
        /**
         * The hour at which the period starts, shown in the summary table.
         */
        private final int hour;
        /**
         * Indexed directly by channel ID, so IDs must lie in 0 to 31; any other ID throws when
         * counted or read.
         */
        public final int[] countsPerChannel;
        
        public VehicleRecSummary(long start, long end, int hour) {
            this.countsPerChannel = new int[32];
            
            super.set(start, end);
            this.hour = hour;
        }
        
        /**
         * The date of the period's start time.
         */
        public String getDateStr() {
            return RawFmtUtils.ISO8601_DATEONLY_format(this.getTime());
        }
        
        public int getHour() {
            return this.hour;
        }
        
        /**
         * Sums all 32 slots, so the total matches the sum of the shown channel columns only while
         * every channel in use has a column.
         */
        public int getTotal() {
            int result = 0;
            
            for(int c : this.countsPerChannel) {
                result += c;
            }
            
            return result;
        }
        
        public void inc(int channelID) {
            this.countsPerChannel[channelID] += 1;
        }

        public int getChannelCount(int channelID) {
            return this.countsPerChannel[channelID];
        }
        
    }
    
    /**
     * Groups vehicles into fixed periods of the day, keyed by the period's start time in
     * milliseconds, and counts them per channel.
     */
    static class VehicleRecSummaryReceiver implements Consumer<VehicleRec>
    {
        private Map<Long, VehicleRecSummary> summariesPerPeriod = new HashMap<>();
        private final int periodsPerDay;
        private final int hoursPerPeriod;
        
        public VehicleRecSummaryReceiver(int hoursPerPeriod) {
            this.hoursPerPeriod = hoursPerPeriod;
            this.periodsPerDay = 24 / hoursPerPeriod;
        }
        
        /**
         * Copies the map values and sorts them by Timeframe's natural order.
         */
        public List<VehicleRecSummary> sorted() {
            List<VehicleRecSummary> result = new ArrayList<>();
            result.addAll(this.summariesPerPeriod.values());
            Collections.sort(result);
            
            return result;
        }
        
        /**
         * The hour is floored to its period: with 6-hour periods a vehicle at 14:35 falls in
         * period 14 / 6 = 2, which starts at 12:00. The first vehicle in a period creates its
         * record, ending hoursPerPeriod hours later, at 18:00 here.
         */
        @Override
        public void accept(VehicleRec veh) {
            GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(veh.getTime());

            int year = gc.get(Calendar.YEAR);
            int month = gc.get(Calendar.MONTH);
            int date = gc.get(Calendar.DAY_OF_MONTH);
            int hour = gc.get(Calendar.HOUR_OF_DAY);
            
            int period = hour / this.hoursPerPeriod; 
            int hourOfThePeriod = period * this.hoursPerPeriod;
            
            GregorianCalendar p = RawFmtUtils.newGregorianCalendar(year, month, date, hourOfThePeriod);
            long timeOfPeriod = p.getTimeInMillis();
            
            Long key = (long)(timeOfPeriod);
            VehicleRecSummary rec = this.summariesPerPeriod.get(key);
            
            if (rec == null) {
                p.add(Calendar.HOUR_OF_DAY, this.hoursPerPeriod);
                rec = new VehicleRecSummary(timeOfPeriod, p.getTimeInMillis(), hourOfThePeriod);
                this.summariesPerPeriod.put(key, rec);
            }
            
            rec.inc((int)veh.channelID);
        }
    }

    /**
     * The page window is taken from the paging buttons when the receiver is built, not when
     * vehicles arrive. This base version accepts every vehicle.
     */
    static class VehicleRecPagingControlReceiver_Simple extends Timeframe implements Consumer<VehicleRec>
    {
        private final VehicleListViewerController parent;
        /**
         * Counts every vehicle offered, including rejected ones, and is passed into each row.
         */
        int numberExamined;
        /**
         * Time of the last accepted vehicle, 0 before the first; each new row receives it as its
         * previous time.
         */
        private long previousTime;
        
        VehicleRecPagingControlReceiver_Simple(VehicleListViewerController parent) {
            this.previousTime = 0;
            this.numberExamined = 0;
            this.parent = parent;
            long minPageTime = parent.pagingButtons.getTime();
            long maxPageTime = parent.pagingButtons.getEndTime();
            super.set(minPageTime, maxPageTime);
        }
        
        public boolean isAccepted(VehicleRec veh) {
            return true;
        }
        
        @Override
        public void accept(VehicleRec veh) {
            ++numberExamined;
            if (!this.isAccepted(veh)) {
                return;
            }
            
            final int TAG = 1;

            
            VehicleTableRow vtr = new VehicleTableRow(parent.vehRecText, parent.grpRecText, parent.tagString, veh, null, numberExamined, previousTime);
            
            if (parent.taggedVehicles.isTagged(veh)) {
                vtr.setTag(TAG);
            }
            
            // Rows are appended directly to the table as vehicles arrive.
            parent.tbVehicles.getItems().add(vtr);
            previousTime = veh.getTime();
        }
    }
    
    /**
     * Keeps only vehicles in the page window, start inclusive and end exclusive, so a vehicle
     * exactly at the end time belongs to the next page.
     */
    static class VehicleRecPagingControlReceiver_Withtimeframe extends VehicleRecPagingControlReceiver_Simple
    {
        VehicleRecPagingControlReceiver_Withtimeframe(VehicleListViewerController parent) {
            super(parent);
        }

        @Override
        public boolean isAccepted(VehicleRec veh) {
            if (veh.getTime() < super.getStartTime()) {
                return false;
            }
            if (veh.getTime() >= super.getEndTime()) {
                return false;
            }
            return true;
        }
    }
    
    /**
     * A first click shows the vehicle. A double click toggles its tag, stores it in the shared tag
     * set, updates the tag controls and refreshes the table so the tag column redraws.
     */
    static class SingleClickedVehicleRow extends MouseDoubleClickHandler<VehicleTableRow>
    {
        private final VehicleListViewerController parent; 
        
        public SingleClickedVehicleRow(TableRow<VehicleTableRow> row, VehicleListViewerController p) {
            super(row);
            this.parent = p;
        }

        @Override
        protected void handleFirstClick(VehicleTableRow event) {
            parent.showVehicle(event);
        }

        @Override
        public void handleDoubleClick(MouseEvent event) {
            VehicleTableRow row = getItem();
            row.toggleTag();
            parent.setTag(row, row.getTag());
            parent.refreshControlsForTaggedVehicles();
            parent.tbVehicles.refresh();
        }
    }

    /**
     * A double click moves the page to the period's start, trimmed by the selected granularity,
     * redraws the page and switches to the observations tab.
     */
    static class DoubleClickedVehicleRecSummaryRow extends MouseDoubleClickHandler<VehicleRecSummary>
    {
        private final VehicleListViewerController parent; 
        
        public DoubleClickedVehicleRecSummaryRow(TableRow<VehicleRecSummary> row, VehicleListViewerController p) {
            super(row);
            this.parent = p;
        }

        @Override
        public void handleDoubleClick(MouseEvent event) {
            VehicleRecSummary row = getItem();

            parent.pagingButtons.setTime(row.getTime());
            
            try {
                parent.showPage();
                parent.tabPane.getSelectionModel().select(parent.tabObservations);
            } catch (Exception e) {
                parent.handleError(e);
            }
        }
    }
    
    // ----------------------------------------------------------------------------------------------------------
    static class VehicleDisplayPictureCallback implements javafx.util.Callback<TableColumn.CellDataFeatures<VehicleTableRow, String>, ObservableValue<String>> 
    {
        private final ChannelData channelData;
        
        VehicleDisplayPictureCallback(ChannelData cd) { 
            this.channelData = cd; 
        }

        /**
         * Cells of rows from other channels stay empty, and a missing picture becomes an empty
         * string. A new property is made for each call, so the cell does not follow later changes
         * to the row.
         */
        @Override
        public ObservableValue<String> call(TableColumn.CellDataFeatures<VehicleTableRow, String> item) {
            String value = null;
            
            if (item.getValue().getChannelID() == this.channelData.getChannelID()) {
                value = item.getValue().getPicture();
            }
            
            return new SimpleStringProperty(value != null ? value : "");        
        }
        
    }
    
    /**
     * Each summary column shows the period's count for its own channel, read from countsPerChannel
     * by channel ID.
     */
    static class SummaryChannelCountCallback implements javafx.util.Callback<TableColumn.CellDataFeatures<VehicleRecSummary, String>, ObservableValue<String>> 
    {
        private final ChannelData channelData;
        
        SummaryChannelCountCallback(ChannelData cd) { 
            this.channelData = cd; 
        }

        @Override
        public ObservableValue<String> call(TableColumn.CellDataFeatures<VehicleRecSummary, String> item) {
            int value = item.getValue().getChannelCount(this.channelData.getChannelID());
            return new SimpleStringProperty(Integer.toString(value));        
        }
        
    }

}
