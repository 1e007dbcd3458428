/*
 * Draws time ranges as a horizontal Gantt chart using a stacked bar chart with two series: a
 * start-time bar per row drawn transparent, with the visible duration bar stacked after it so it
 * spans start to end. add records each range and widens the tracked minimum and maximum, which
 * also adjust the x-axis tick unit. draw must be called after all adds: it sizes the chart from
 * the row count, installs the series, and only then styles the bar nodes and attaches click
 * handlers, because the nodes exist only once the data is on the chart.
 */
package solvedex.filemanager;

import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.Timeframe;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.function.Consumer;
import java.util.function.Function;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.StackedBarChart;
import javafx.scene.chart.XYChart;
import javafx.scene.input.MouseEvent;
import javafx.util.StringConverter;

public class HackedGanttChart extends StackedBarChart<Number, String> {

    private final XYChart.Series<Number, String> startingTimes = new XYChart.Series<>();
    private final XYChart.Series<Number, String> durations = new XYChart.Series<>();
    private final NumberAxis xAxis;
    private final CategoryAxis yAxis;
    /**
     * Sentinels meaning no data yet; toList checks minValue against Long.MAX_VALUE before setting
     * bounds.
     */
    private long minValue = Long.MAX_VALUE;
    private long maxValue = Long.MIN_VALUE;
    private int categories;

    /**
     * Pixels of chart height per row; ADD_VALUE is the fixed extra height for axes and labels.
     */
    public int BAR_WIDTH = 30;
    public int ADD_VALUE = 120;

    @SuppressWarnings("unchecked")
    public HackedGanttChart() {
        super(new NumberAxis(), new CategoryAxis());
        this.xAxis = (NumberAxis) getXAxis();
        this.yAxis = (CategoryAxis) getYAxis();
        this.categories = 0;

        setLegendVisible(false);

        // Setup Axes
        xAxis.setAutoRanging(false);
        xAxis.setTickLabelRotation(90);
        xAxis.setLabel("Date and Time");

        yAxis.setLabel("Files");
        xAxis.setTickLabelFormatter(new DailyTickLabelFormat());

        // Starts with one-day ticks; updateMinMax widens this for long spans.
        xAxis.setTickUnit(RawFmtUtils.MSEC_IN_DAY);
    }

    static class DailyTickLabelFormat extends StringConverter<Number> {

        private SimpleDateFormat sdf = RawFmtUtils.ISO8601_DATEONLY();

        @Override
        public String toString(Number value) {
            // The axis value is epoch milliseconds, formatted as a date only.
            return sdf.format(value.longValue());
        }

        @Override
        public Number fromString(String value) {
            // Parsing a label back is not supported; it always gives 0.
            return 0;
        }

    }

    private void updateMinMax(long value) {
        if (value < minValue) {
            minValue = value;
        }
        if (value > maxValue) {
            maxValue = value;
        }

        // The tick unit depends on the whole range so far: over 365 days gives 70-day ticks, over
        // 90 days gives weekly, and at 90 days or less the one-day unit set in the constructor is
        // left unchanged.
        if (maxValue - minValue > (365L * RawFmtUtils.MSEC_IN_DAY)) {
            xAxis.setTickUnit(10L * (7L * RawFmtUtils.MSEC_IN_DAY));
        } else if (maxValue - minValue > (90L * RawFmtUtils.MSEC_IN_DAY)) {
            xAxis.setTickUnit(7L * RawFmtUtils.MSEC_IN_DAY);
        }

    }

    public void add(Timeframe tf, Function<Timeframe, String> getColor) {
        long durationMSecs = tf.getDuration();
        long startTime = tf.getStartTime();
        // Both the start and the end are recorded so the range covers the full bar.
        updateMinMax(startTime);
        updateMinMax(startTime + durationMSecs);
        // Both values share the row label, so they stack into one row: the start bar fills from 0
        // to the start time and the duration bar continues to start plus duration.
        Data st = new Data(startTime, tf.label);
        Data d = new Data(durationMSecs, tf.label);
        // The extra data keeps its own Data reference so it can restyle that bar's node later.
        LinkingExtraData value = new LinkingExtraData(tf, getColor, d);
        d.setExtraValue(value);

        startingTimes.getData().add(st);
        durations.getData().add(d);
        // Counts add calls, not distinct labels, so two ranges with the same label share one row
        // but still add to the height.
        this.categories++;
    }

    /**
     * Helper function to make chart info available with and without the linking
     * framework.
     *
     * @param label
     * @param min_time start time
     * @param elapsed_milliSeconds duration
     */
    public Timeframe add(
            String label,
            long min_time, // Start time
            long elapsed_milliSeconds) {
        // Ranges of 1 ms or less are ignored and give null, so callers must handle a null
        // Timeframe.
        if (elapsed_milliSeconds <= 1) {
            return null;
        }
        Timeframe tf = new Timeframe();
        tf.label = label;
        tf.set(min_time, min_time + elapsed_milliSeconds);
        // No colour function is passed, so these bars keep the chart's default fill.
        this.add(tf, null);
        return tf;
    }

    public ObservableList<Series<Number, String>> toList() {
        ObservableList<Series<Number, String>> result = FXCollections.observableArrayList();
        result.add(this.startingTimes);
        result.add(this.durations);

        if (minValue != Long.MAX_VALUE) {
            // Bounds snap to whole days: the start of the first day through the start of the day
            // after the last one.
            long min = RawFmtUtils.trimDay(minValue).getTimeInMillis();
            GregorianCalendar max = RawFmtUtils.trimDay(maxValue);
            max.add(GregorianCalendar.DAY_OF_MONTH, 1);

            xAxis.setLowerBound(min);
            xAxis.setUpperBound(max.getTimeInMillis());
        }

        return result;
    }

    public static class LinkingExtraData implements java.io.Serializable {

        private static final long serialVersionUID = 1L;
        public final Timeframe timeframe;
        private boolean isLeftOrRightClick = true;
        private final Data item;
        private final Function<Timeframe, String> getColor;

        public boolean getIsLeftOrRightClick() {
            return isLeftOrRightClick;
        }

        private LinkingExtraData(Timeframe tf, Function<Timeframe, String> getColor, Data d) {
            this.timeframe = tf;
            this.getColor = getColor;
            this.item = d;
        }

        public RawTrafficDataFilename getFilename() {
            return new RawTrafficDataFilename(timeframe.label);
        }

        public void recomputeStyle() {
            // Without a colour function, or when it returns null, a null style is set, clearing
            // any earlier fill.
            String fillColor = getColor != null ? getColor.apply(this.timeframe) : null;
            String style = null;
            if (fillColor != null) {
                style = "-fx-bar-fill: " + fillColor + ";";
            }

            // Needs the bar's node, which exists only after the series is on the chart, so this is
            // called from draw after setData.
            item.getNode().setStyle(style);
        }

    }

    private Consumer<LinkingExtraData> handler;

    public void setOnClick(Consumer<LinkingExtraData> handler) {
        this.handler = handler;
    }

    public void draw() {

        /**
         * Defining a fixed height for the Chart be to a number which is
         * multiplied with the categories i.e. Filenames present.
         *
         * Category == Filename!
         *
         */
        double height = ((this.categories) * BAR_WIDTH) + ADD_VALUE;

        this.setPrefHeight(height);
        // -1 is Region.USE_PREF_SIZE, keeping the maximum height equal to the preferred height.
        this.setMaxHeight(-1D);

        // Must come before the loops below, since bar nodes are created when the series are added
        // to the chart.
        this.setData(toList());
        // Hide start time series bars
        for (Data<Number, String> xy : startingTimes.getData()) {
            xy.getNode().setStyle("-fx-bar-fill: transparent;");
        }

        for (Data<Number, String> xy : durations.getData()) {
            LinkingExtraData ed = (LinkingExtraData) xy.getExtraValue();
            ed.recomputeStyle();
        }

        // The handler is read when draw runs, so setOnClick must be called before draw for bars to
        // respond.
        if (handler != null) {
            for (Data<Number, String> item : durations.getData()) {
                item.getNode().setOnMouseClicked(new OnClickHackedGanttChartItem(this.handler, item));
            }
        }
    }

    /**
     * Records which click was used and passes the bar's data to the handler.
     */
    static class OnClickHackedGanttChartItem implements
            EventHandler<MouseEvent> {

        private final Consumer<LinkingExtraData> handler;
        private final Data<Number, String> item;

        OnClickHackedGanttChartItem(Consumer<LinkingExtraData> handler, Data<Number, String> item) {
            this.handler = handler;
            this.item = item;
        }

        @Override
        public void handle(MouseEvent event) {
            // Consumed so the click does not also reach the chart behind the bar.
            event.consume();
            LinkingExtraData liv = (LinkingExtraData) item.getExtraValue();

            // A popup-trigger event is recorded as a right click and anything else as a left
            // click, and the flag is set before the handler reads it.
            if (event.isPopupTrigger()) { // RIGHT CLICK
                liv.isLeftOrRightClick = false;
            } else { // LEFT CLICK
                liv.isLeftOrRightClick = true;
            }
            this.handler.accept(liv);

        }

    }

}
