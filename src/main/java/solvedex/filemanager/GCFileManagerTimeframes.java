/*
 * Lets the user view and edit a list of timeframes, each a start, an end and a label, either for a
 * whole project or for one data file. Which one depends on the init method called last: it sets
 * `db`, and add, delete, duplicate, label edits and `refreshTable` all go through that store. The
 * date picker, start-time field, quarter-hour scrollbar, duration field and unit combo together
 * describe one candidate timeframe. `DurationManager` turns those inputs into a `Timeframe` and
 * previews its end time. In file mode a chart of the file's channel counts is loaded, and a click
 * on it fills either the start inputs or the duration, depending on which input the user touched
 * last.
 */
package solvedex.filemanager;

import solvedex.domod.DurationFormatter;
import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.domod.TagValue;
import solvedex.domod.TimeframeFormatter;
import solvedex.filemanager.d2v.GetNumericReportDataHelper;
import solvedex.filemanager.dialogs.DialogInputHelper;
import solvedex.filemanager.filedisplaytabs.CallbackChartClicked;
import solvedex.filemanager.filedisplaytabs.NumericChartTabData_Date;
import solvedex.formats.reports.NumericReportData;
import solvedex.gcfreader.Nullifier;
import solvedex.gcfreader.reports.GCFReaderApplicationReports;
import solvedex.project.PsTimeframes;
import solvedex.project.impl.RawTrafficDataTimeframeNoteIO;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.TimedObject;
import solvedex.traffic.formats.Timeframe;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.ScrollBar;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableColumn.CellDataFeatures;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.util.Callback;

public class GCFileManagerTimeframes extends GCFileManagerAbstractController {

    @FXML
    private _PrimaryTitleController primaryTitleController;

    @FXML
    private DatePicker datePicker;

    @FXML
    private TextField textStartTime;
    /**
     * Wraps `textStartTime`, whose text holds the start time of day as "HH:mm"; the date part
     * comes from `datePicker`.
     */
    private TimeHoursAndMinutes startTime;

    @FXML
    private TextField textDuration;

    @FXML
    private ComboBox<DurationEnum> cbDurationIncrement;
    /**
     * Reads the input fields through this controller, so it only works after FXML injection and
     * after `startTime` is set in `initialize`.
     */
    private final DurationManager durationManager = new DurationManager(this);
    @FXML
    private TextField textLabel;

    @FXML
    private Button buttonDelete;

    @FXML
    private Button buttonDuplicate;

    @FXML
    private TableView<Timeframe> table;
    @FXML
    private TableColumn<Timeframe, String> colDateTimeStart;
    @FXML
    private TableColumn<Timeframe, String> colDateTimeEnd;
    @FXML
    private TableColumn<Timeframe, String> colDuration;
    @FXML
    private TableColumn<Timeframe, String> colLabel;

    @FXML
    private ScrollBar scrollQuarterHour;
    
    /**
     * Stays null until an init method runs; `refreshTable` does nothing while it is null.
     */
    private PsTimeframes db;
    
    @FXML
    private TabPane tabFixedPane;
    
    @FXML
    private Tab tabTable;
    
    @FXML
    private Tab tabChart;
    
    @FXML
    LineChart<Date, Double> chart_channel_count_time;
    
    @FXML
    HackedDateAxis xaxis_channel_count_time;
    
    @FXML
    NumberAxis yaxis_channel_count_time;

    private final BiConsumer<Object, Object> onClickChart = new ShowChartDataInInputs(this);
    /**
     * True means a chart click sets the start; false means it sets the end through the duration.
     * Reset to true by every `refreshTable`.
     */
    private boolean userIsSelectingStartOrEnd = true;

    @SuppressWarnings("unchecked")
    @FXML
    private void initialize() throws Exception
    {
        DatePickerHelper.setToNow(datePicker);

        DialogInputHelper.setNumeric(textDuration, "0.00");

        this.primaryTitleController.setTitle("navbar.projecttimeframes");

        // Start column shows date, time and weekday; the end column uses `EndAtCallback`, which
        // drops the date for short frames.
        this.colDateTimeStart.setCellValueFactory((CellDataFeatures<Timeframe, String> item) -> new SimpleObjectProperty<>(RawFmtUtils.simpleDateFormat("yyyy-MM-dd HH:mm [EEE]").format(item.getValue().getStartTime())));
        this.colDuration.setCellValueFactory((CellDataFeatures<Timeframe, String> item) -> new SimpleStringProperty(new DurationFormatter().apply(item.getValue().getDuration())));
        this.colDateTimeEnd.setCellValueFactory(new EndAtCallback());
        this.colLabel.setCellValueFactory((CellDataFeatures<Timeframe, String> item) -> new SimpleStringProperty(item.getValue().label));

        this.table.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

        // Each row gets its own double-click handler, which edits the label of the timeframe in
        // that row.
        this.table.setRowFactory((TableView<Timeframe> tv) ->
        {
            TableRow<Timeframe> row = new TableRow<>();
            row.setOnMouseClicked(new DoubleClickedLabel(this, row));
            return row;
        });

        this.cbDurationIncrement.getItems().setAll(DurationEnum.values());
        this.cbDurationIncrement.setValue(DurationEnum.hr);

        // Delete and Duplicate stay disabled while no row is selected, so their handlers normally
        // see a selection.
        BooleanBinding isSelectionEmpty = Bindings.isEmpty(this.table.getSelectionModel().getSelectedItems());
        this.buttonDelete.disableProperty().bind(isSelectionEmpty);
        this.buttonDuplicate.disableProperty().bind(isSelectionEmpty);
        
        // The scrollbar value counts quarter hours since midnight, e.g. 38 writes "09:30" into the
        // start field, after which the end preview is recomputed.
        this.scrollQuarterHour.valueProperty().addListener((ChangeListener<Number>) (ObservableValue<? extends Number> obs, Number oldValue, Number newValue) ->
        {
            this.startTime.set15MinPeriods(newValue.intValue());
            this.durationManager.updateEnd();
        });
        
        // Chart clicks reach `ShowChartDataInInputs` with the clicked X and Y values.
        CallbackChartClicked.attach(chart_channel_count_time, onClickChart);

        this.startTime = new TimeHoursAndMinutes(this.textStartTime);

        // Any change to date, start, duration or unit recomputes the end-time preview.
        this.cbDurationIncrement.setOnAction((ActionEvent event) -> durationManager.updateEnd());
        this.textStartTime.setOnKeyReleased((KeyEvent event) -> durationManager.updateEnd());
        this.textDuration.setOnKeyReleased((KeyEvent event) -> durationManager.updateEnd());
        this.datePicker.setOnAction((ActionEvent event) -> durationManager.updateEnd());
        
        // the input touched last decides whether a chart click sets the start or the end
        this.textDuration.setOnMouseClicked((MouseEvent event) -> { userIsSelectingStartOrEnd = false; });
        this.textLabel.setOnMouseEntered((MouseEvent event) -> { userIsSelectingStartOrEnd = false; });
        this.textStartTime.setOnMouseClicked((MouseEvent event) -> {  userIsSelectingStartOrEnd = true; });
        this.datePicker.setOnMouseEntered((MouseEvent event) -> {  userIsSelectingStartOrEnd = true; });
                
    }

    /**
     * A null project returns right after clearing `wasChanged`, leaving `db` and the table as they
     * were.
     */
    public void initSupplierAsProject(GCFileManagerCurrentProject project)
    {
        wasChanged = false;
        if (project == null)
        {
            return;
        }

        this.primaryTitleController.setVisible();

        this.db = project.getPs().timeframes();

        // The chart only has data in file mode, so its tab is disabled here.
        this.tabChart.setDisable(true);
        this.textDuration.setText("0");
        
        refreshTable();
    }

    public void initSupplierAsFile(FilesTableRowWrapper_File file)
    {
        wasChanged = false;
        this.primaryTitleController.setInVisible();

        // A timed file pre-fills the start inputs with its own start, quarter-hour trimmed, and a
        // duration of 0.
        if (!file.getSrc().isTimeless())
        {
            this.setStartHours(file.getSrc().getTime(), 0);
        }
        
        try
        {
            // Chart loading failures are ignored so the timeframe table still loads without a
            // chart.
            reloadChannelCountTime(file.fileName, this.getEngine().getReports(file.getCurrentProject().getID()));
        }
        catch (Exception ex)
        {
            
        }

        // Timeframes for a file live in one of its tags; `ChangedTagCallback` writes each changed
        // tag back to the project.
        this.db = new TimeFrameSupplierFromFile(file, new ChangedTagCallback(file));

        this.tabChart.setDisable(false);
        
        refreshTable();

    }

    private void reloadChannelCountTime(RawTrafficDataFilename fileName, GCFReaderApplicationReports reports) throws Exception
    {
        // Null means there is no channel_count_time data for this file; the chart is then left
        // untouched.
        NumericReportData data_channel_count_time = GetNumericReportDataHelper.get("channel_count_time", fileName, null, null, reports);

        if (data_channel_count_time == null)
        {
            return;
        }
        
        // The axis runs from the day of the first sample to one day past the day of the last
        // sample, so the whole last day is shown.
        GregorianCalendar gc1 = RawFmtUtils.trimDay(data_channel_count_time.X.getFirst().getValue().longValue());
        GregorianCalendar gc2 = RawFmtUtils.trimDay(data_channel_count_time.X.getLast().getValue().longValue());
        gc2.add(Calendar.DAY_OF_MONTH, 1);
        this.xaxis_channel_count_time.init(HackedDateAxis_Increment.hourly, HackedDateAxis.Interval.HOUR_6, gc1.getTime(), gc2.getTime());
        NumericChartTabData_Date.setChartData(data_channel_count_time, 10000, this.chart_channel_count_time);
        
        // Expects at least two series after `setChartData`; with fewer, `get(1)` throws and the
        // caller ignores it.
        this.chart_channel_count_time.getData().get(0).setName("A");
        this.chart_channel_count_time.getData().get(1).setName("B");


    }

    /**
     * Sets the start field, scrollbar, date picker and duration to a given instant and hour count;
     * called with 0 hours from file init and 1 hour from a chart click.
     */
    private void setStartHours(long startTimeMSecs, int hours)
    {
        GregorianCalendar gc = this.startTime.setHours(startTimeMSecs);
        // Keeps the scrollbar on the same quarter hour as the text; its listener then rewrites the
        // text from that count, which gives the same "HH:mm".
        this.scrollQuarterHour.setValue(this.startTime.get15MinPeriods());
        DatePickerHelper.setTo(this.datePicker, gc.getTimeInMillis());
        
        this.textDuration.setText(Integer.toString(hours));
        this.cbDurationIncrement.setValue(DurationEnum.hr);
        this.textLabel.clear();
    }

    /**
     * Turns a clicked end instant into a whole-hour duration from the current start; clicks before
     * the start are ignored.
     */
    private void setEndTime(long time)
    {
        if (time < durationManager.getStartTime())
        {
            return;
        }

        // Whole hours elapsed plus one, so the end lands at or after the click: start 09:00 and
        // click 11:40 give 2 + 1 = 3 hours, ending 12:00.
        double hoursDiff = 1+((time - durationManager.getStartTime()) / RawFmtUtils.MSEC_IN_HOUR);
        
        this.textDuration.setText(Long.toString((long) hoursDiff));
        
        this.cbDurationIncrement.setValue(DurationEnum.hr);
        
        this.textLabel.clear();
        durationManager.updateEnd();
    }


    
    /**
     * Set only by a successful add, delete or duplicate, and reset by both init methods.
     */
    private boolean wasChanged = false;
    private void didChange()
    {
        wasChanged = true;
    }
    
    public boolean wasChanged()
    {
        return wasChanged;
    }

    private void refreshTable()
    {
        // After a reload a chart click sets the start again until the user touches the duration or
        // label inputs.
        userIsSelectingStartOrEnd = true;
        
        List<Timeframe> tfs;
        try
        {
            if (this.db == null)
            {
                return;
            }

            tfs = this.db.getTimeframes();
            // Rows appear in the natural order of `Timeframe`, whatever order the store returns.
            Collections.sort(tfs);
            
            this.table.getItems().setAll(tfs);
        }
        catch (Exception e)
        {
            // On failure the table keeps its old rows and the tab is not switched.
            super.getGCFileManager().handleException(e, null);
            return;
        }
        
        // Reached only after a successful reload; shows the table tab so the result is visible.
        this.tabFixedPane.getSelectionModel().select(this.tabTable);
    }

    @FXML
    void onAdd(ActionEvent event)
    {
        // Null when the duration text does not parse as a number; then nothing is added.
        Timeframe tf = this.durationManager.getTimeFrame();
        if (tf == null)
        {
            return;
        }
        // The label is taken as typed, so an empty field gives an empty label rather than null.
        tf.label = this.textLabel.getText();

        try
        {
            this.db.addTimeframe(tf);
            didChange();
        }
        catch (Exception e)
        {
            getGCFileManager().handleException(e, tf);
        }
        refreshTable();
    }

    @FXML
    void onDelete(ActionEvent event)
    {
        // Only the selected item that `getSelectedItem` returns is deleted, even when several rows
        // are selected.
        Timeframe selected = this.table.selectionModelProperty().get().getSelectedItem();
        if (selected == null)
        {
            return;
        }
        try
        {
            // `didChange` is called only when the store reports that it removed something.
            boolean didDelete = this.db.deleteTimeFrame(selected.ID);
            if (didDelete)
            {
                didChange();
            }
        }
        catch (Exception e)
        {
            getGCFileManager().handleException(e, selected);
        }
        refreshTable();
    }

    @FXML
    void onDuplicate(ActionEvent event)
    {
        // Asks for a whole number of days with 1 as the default; null means the user cancelled.
        Long offsetDays = getGCFileManager().popup.promptLong("Offset Days",
                                                         new String[]
                                                         {
                                                             "Input Offset Days"
                                                         },
                                                         1L,
                                                         null,
                                                         true,
                                                         null);
        if (offsetDays == null)
        {
            return;
        }

        ObservableList<Timeframe> list = this.table.getSelectionModel().getSelectedItems();
        if (list.isEmpty())
        {
            return;
        }

        // Rows are copied one by one and the table is reloaded only after the loop, so the
        // selected list does not change while it is being iterated.
        for (Timeframe frame : list)
        {
            duplicate(frame, offsetDays.intValue());
        }
        refreshTable();
    }

    /**
     * Adds a copy of a frame moved by whole days; a store failure is reported but does not stop
     * the caller's loop.
     */
    void duplicate(Timeframe frame, int offsetDay)
    {
        // Shift by a fixed number of milliseconds, e.g. 2 days = 2 × 86,400,000 = 172,800,000 ms,
        // added to start and end alike.
        long offset = offsetDay * RawFmtUtils.MSEC_IN_DAY;

        Timeframe tf = new Timeframe();
        long startTime = frame.getStartTime();
        startTime += offset;
        long finishTime = frame.getEndTime();
        finishTime += offset;
        tf.set(startTime, finishTime);

        // Only the interval and the label are copied into the new `Timeframe`.
        tf.label = frame.label;

        try
        {
            this.db.addTimeframe(tf);
            didChange();
        }
        catch (Exception e)
        {
            getGCFileManager().handleException(e, tf);
        }
    }

    /**
     * Builds the End column text: full date and time when the frame lasts more than 24 hours,
     * otherwise only "HH:mm"; exactly 24 hours still shows the short form.
     */
    static class EndAtCallback implements Callback<CellDataFeatures<Timeframe, String>, ObservableValue<String>>
    {

        public static final String FORMAT = "yyyy-MM-dd HH:mm [EEE]";

        @Override
        public ObservableValue<String> call(CellDataFeatures<Timeframe, String> item)
        {
            long endTime = item.getValue().getEndTime();
            if (item.getValue().getDurationHours() > 24)
            {
                return new SimpleStringProperty(RawFmtUtils.simpleDateFormat(FORMAT).format(endTime).toString());
            }
            else
            {
                return new SimpleStringProperty(RawFmtUtils.simpleDateFormat("HH:mm").format(endTime).toString());
            }

        }
    }

    /**
     * Copies a changed timeframe tag into the project's tag store for the file; the third argument
     * is true exactly when the tag has a note. Write failures are ignored.
     */
    static class ChangedTagCallback implements Consumer<TagValue>
    {

        FilesTableRowWrapper_File file;

        ChangedTagCallback(FilesTableRowWrapper_File f)
        {
            this.file = f;
        }

        @Override
        public void accept(TagValue t)
        {
            try
            {
                file.getCurrentProject().getPs().tags().setValue(file.fileName, t.ID, t.note != null, t.note);
            }
            catch (Exception ex)
            {
            }
        }
    }

    /**
     * Units shown in the duration combo; each turns a start time and an amount into an end time.
     */
    public static enum DurationEnum
    {
        hr("Hours") {

            @Override
            public long getFinishTime(long startTime, double durationHours)
            {
                // Fixed milliseconds, so fractions count: 1.5 hours gives start + 5,400,000 ms.
                return (long) (startTime + (durationHours * RawFmtUtils.MSEC_IN_HOUR));
            }

        },
        day("Days") {

            @Override
            public long getFinishTime(long startTime, double duration)
            {
                // Calendar arithmetic; the fraction is dropped, so 1.5 days adds 1 day.
                GregorianCalendar time = RawFmtUtils.newGregorianCalendar(startTime);
                time.add(Calendar.DATE, (int) duration);
                return time.getTimeInMillis();
            }
        },
        week("Weeks") {

            @Override
            public long getFinishTime(long startTime, double duration)
            {
                // Converted to days before truncation: 1.5 weeks becomes 10.5 days, which adds 10
                // days.
                return day.getFinishTime(startTime, duration * 7);
            }
        },
        month("Months") {

            @Override
            public long getFinishTime(long startTime, double duration)
            {
                // Calendar months with the fraction dropped, so 2.9 months adds 2 months.
                GregorianCalendar time = RawFmtUtils.newGregorianCalendar(startTime);
                time.add(Calendar.MONTH, (int) duration);
                return time.getTimeInMillis();
            }
        };

        private final String label;

        DurationEnum(String label)
        {
            this.label = label;
        }

        @Override
        public String toString()
        {
            // The combo shows this label instead of the constant name.
            return this.label;
        }

        public abstract long getFinishTime(long startTime, double duration);
    }

    /**
     * Reads and writes the start time of day held as "HH:mm" text in one field.
     */
    static class TimeHoursAndMinutes implements TimedObject
    {

        final TextField textStartTime;

        TimeHoursAndMinutes(TextField t)
        {
            this.textStartTime = t;
        }

        /**
         * Splits a quarter-hour count into hours and minutes: 38 gives 38 / 4 = 9 hours and 38 % 4
         * = 2 quarters, i.e. 30 minutes.
         */
        public void set15MinPeriods(int value)
        {
            int hours = value / 4;
            int m15s = value % 4;
            int mins = m15s * 15;
            this.textStartTime.setText(TimeframeFormatter.toHHMM(hours, mins));
        }

        public int get15MinPeriods()
        {
            return get15MinPeriods(this.textStartTime.getText());
        }

        @Override
        public long getTime()
        {
            return getTime(textStartTime.getText());
        }

        /**
         * Trims the instant with `TallyDurationEnum.m15`, writes its "HH:mm" (the first five
         * characters of the time-only format) and returns the calendar so the caller can set the
         * date.
         */
        public GregorianCalendar setHours(long startTime)
        {
            GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(startTime);
            TallyDurationEnum.m15.trim(gc);
            String timeStr = RawFmtUtils.ISO8601_TIMEONLY().format(gc.getTimeInMillis()).substring(0, 5);
            this.textStartTime.setText(timeStr);
            return gc;
        }

        /**
         * Milliseconds since midnight: "09:30" gives 9 × 3,600,000 + 30 × 60,000 = 34,200,000. If
         * the hours fail to parse the result is 0; if only the minutes fail, the hours alone are
         * returned.
         */
        private long getTime(String HH_mm)
        {
            long result = 0;
            try
            {
                result = Integer.parseInt(HH_mm.substring(0, 2)) * 3600000;
                result += (Integer.parseInt(HH_mm.substring(3, 5)) * 60000);
            }
            catch (Exception e)
            {
            }
            return result;
        }

        /**
         * Minutes are rounded down to a quarter: "09:40" gives 9 × 4 + 40 / 15 = 36 + 2 = 38. Bad
         * text yields 0, or the hours alone when only the minutes fail.
         */
        private int get15MinPeriods(String HH_mm)
        {
            int result = 0;
            try
            {
                result = Integer.parseInt(HH_mm.substring(0, 2)) * 4;
                result += (Integer.parseInt(HH_mm.substring(3, 5)) / 15);
            }
            catch (Exception e)
            {
            }
            return result;
        }

    }

    /**
     * Builds the candidate timeframe from the controller's inputs and shows its end as a hint.
     */
    static class DurationManager
    {

        private final GCFileManagerTimeframes parent;

        public DurationManager(GCFileManagerTimeframes p)
        {
            this.parent = p;
        }

        public long getStartTime()
        {
            // The date picker's date plus the start field's milliseconds since midnight.
            return DatePickerHelper.getDate(this.parent.datePicker) + this.parent.startTime.getTime();
        }

        public Timeframe getTimeFrame()
        {
            long startTimeMSec = getStartTime();

            double duration = 0;
            try
            {
                duration = Double.parseDouble(this.parent.textDuration.getText());
            }
            catch (Exception e)
            {

                // Any unparsable duration, including an empty field, makes the whole timeframe
                // null.
                return null;
            }

            DurationEnum td = parent.cbDurationIncrement.getValue();

            long finishTime = td.getFinishTime(startTimeMSec, duration);

            Timeframe result = new Timeframe();
            result.set(startTimeMSec, finishTime);
            return result;
        }

        public void updateEnd()
        {
            Timeframe tf = getTimeFrame();
            if (tf != null)
            {
                // The end is shown as the label field's prompt text, so it is visible only while
                // the label is empty; it is cleared when the inputs are invalid.
                this.parent.textLabel.setPromptText(RawFmtUtils.ISO8601_format(tf.getEndTime()));
            }
            else
            {
                this.parent.textLabel.setPromptText(null);
            }
        }
    }

    /**
     * On a double-click on a non-empty row, asks for a new label and saves it through `db`.
     */
    static class DoubleClickedLabel extends MouseDoubleClickHandler<Timeframe>
    {

        private final GCFileManagerTimeframes parent;

        public DoubleClickedLabel(GCFileManagerTimeframes p, TableRow<Timeframe> row)
        {
            super(row);
            this.parent = p;
        }

        @Override
        public void handleDoubleClick(MouseEvent event)
        {
            if (this.getItem() == null)
            {
                return;
            }
            Timeframe tf = this.getItem();

            String newLabel = this.parent.getGCFileManager().popup.promptString("Edit Label", null, tf.label, false, null);
            // Null means the prompt was cancelled; the label stays unchanged.
            if (newLabel == null)
            {
                return;
            }
            // The row's object is changed in place before the store is updated.
            tf.label = Nullifier.nullify(newLabel);
            try
            {
                this.parent.db.updateTimeframe(tf);
            }
            catch (Exception ex)
            {
                this.parent.getGCFileManager().handleException(ex, newLabel);
            }
            // The reload is deferred with `runLater` and rebuilds the rows from `db`, so the table
            // shows whatever the store kept.
            GCFileManager.runLater.accept(()
                -> 
            {
                this.parent.refreshTable();
            });
        }

    }

    /**
     * Keeps all timeframes of one file as a single encoded note in the file's validtimeframes tag,
     * looked up by the enum ordinal. Each call decodes the note again, and each change re-encodes
     * the whole list and passes the tag to the callback.
     */
    static class TimeFrameSupplierFromFile implements PsTimeframes
    {

        private final RawTrafficDataTimeframeNoteIO noteIO = new RawTrafficDataTimeframeNoteIO();

        private final RawTrafficDataPlusFilenameAndTags file;
        private final Consumer<TagValue> callback;

        TimeFrameSupplierFromFile(RawTrafficDataPlusFilenameAndTags f, Consumer<TagValue> cb)
        {
            this.file = f;
            this.callback = cb;
        }

        @Override
        public List<Timeframe> getTimeframes() throws Exception
        {
            TagValue tag = file.getFileTagValues().get(WKTagIDs.validtimeframes.ordinal());
            return noteIO.decode(tag);
        }

        @Override
        public long addTimeframe(Timeframe tf) throws Exception
        {
            TagValue tag = file.getFileTagValues().get(WKTagIDs.validtimeframes.ordinal());
            // `decode` is called before the null check, so a missing tag has to decode to a list
            // that can be added to.
            List<Timeframe> timeframes = noteIO.decode(tag);

            for (Timeframe existing : timeframes)
            {
                // A frame with the same start and end as one already stored is not added; the
                // current count is returned.
                if (existing.getStartTime() == tf.getStartTime() && existing.getEndTime() == tf.getEndTime())
                {
                    return timeframes.size();
                }
            }
            timeframes.add(tf);
            if (tag == null)
            {
                // The tag is created only on the first add, stamped with the current time.
                tag = file.getFileTagValues().add(WKTagIDs.validtimeframes.ordinal(), System.currentTimeMillis());
            }

            tag.note = noteIO.encode(timeframes);
            callback.accept(tag);
            return timeframes.size();
        }

        @Override
        public boolean updateTimeframe(Timeframe tf) throws Exception
        {
            // Label edits are not stored in file mode; this always reports that nothing was
            // updated.
            return false;
        }

        @Override
        public boolean deleteTimeFrame(long ID) throws Exception
        {
            TagValue tag = file.getFileTagValues().get(WKTagIDs.validtimeframes.ordinal());
            List<Timeframe> timeframes = noteIO.decode(tag);
            for (Timeframe tf : timeframes)
            {
                if (tf.ID == ID)
                {
                    // Removing inside the for-each is fine here because the method returns right
                    // away.
                    timeframes.remove(tf);
                    tag.note = noteIO.encode(timeframes);
                    callback.accept(tag);

                    // After the empty list has been encoded and passed on, the tag is also dropped
                    // from the file's tag values.
                    if (timeframes.size() == 0)
                    {
                        file.getFileTagValues().remove(WKTagIDs.validtimeframes.ordinal());
                    }

                    return true;
                }
            }
            return false;
        }

        @Override
        public Timeframe getTimeframe(long ID) throws Exception
        {
            TagValue tag = file.getFileTagValues().get(WKTagIDs.validtimeframes.ordinal());
            List<Timeframe> timeframes = noteIO.decode(tag);
            for (Timeframe tf : timeframes)
            {
                if (tf.ID == ID)
                {
                    return tf;
                }
            }
            return null;
        }

        @Override
        public boolean hasTimeframes()
        {
            TagValue tag = file.getFileTagValues().get(WKTagIDs.validtimeframes.ordinal());
            return noteIO.decode(tag).size() > 0;
        }

    }
    
    /**
     * Chart click handler: fills the start inputs or the end, depending on
     * `userIsSelectingStartOrEnd`.
     */
    public static class ShowChartDataInInputs implements BiConsumer<Object, Object>
    {
        final GCFileManagerTimeframes parent;
        
        public ShowChartDataInInputs(GCFileManagerTimeframes p)
        {
            this.parent = p;
        }
        
        @Override
        public void accept(Object X, Object Y)
        {
            // Only clicks that give a `Date` X value are used; Y is ignored.
            if (!(X instanceof Date))
                return;
            
            Date d = (Date)X;
            
            if (parent.userIsSelectingStartOrEnd)
            {
                // A click in start mode also resets the duration to 1 hour.
                parent.setStartHours(d.getTime(),1);
            }
            else
            {
                parent.setEndTime(d.getTime());
            }
        }
    }


}
