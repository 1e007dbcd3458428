/*
 * Holds one numeric report inside a JavaFX tab and leaves chart building to subclasses through
 * doAddControls and doSetChartData. initForTab builds the tab, a top bar with an alert label, and
 * a VBox that hosts the chart, and it binds the right-click menu to that VBox. initChart then
 * creates the chart controls and loads the data, and shows a notice when the data was cut down.
 * The nested popup menu tags each item with an enum constant. doHandle routes a click through that
 * constant, either to a callback the owner registered or to the built-in clipboard and export
 * handlers.
 */
package solvedex.filemanager.filedisplaytabs;

import solvedex.filemanager.GCFMAbstractPopupMenu;
import solvedex.filemanager.GCFileManager;
import solvedex.formats.reports.NumericReportCombinator;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportDataAndHeader;
import solvedex.formats.reports.NumericReportID;
import solvedex.gcfreader.reports.AxisCommonScale;
import solvedex.gcfreader.reports.ChartMarkers;
import solvedex.gcfreader.reports.GCFReaderApplicationReports;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;

import java.io.File;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Tab;
import javafx.scene.control.Tooltip;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

public abstract class NumericChartTabData<X, Y> {

    /**
     * Null until initForTab runs, so callers of tabControl() and setOnTabCloseRequest must allow
     * for that.
     */
    private Tab tabControl;
    public final NumericReportData data;
    private final AxisCommonScale commonScale;
    protected final ChartMarkers lineMarkers;
    public final GCFReaderApplicationReports r;
    public final RawTrafficDataFilename rawFileName;

    public Tab tabControl() {
        return tabControl;
    }

    public void setOnTabCloseRequest(EventHandler<Event> handler) {
        if (tabControl != null)
            tabControl.setOnCloseRequest(handler);
    }

    public AxisCommonScale getCommonScale() {
        return commonScale;
    }

    /**
     * Looks up the header by the raw file name's string form; any exception during the lookup
     * yields null, so callers must handle a missing header.
     */
    public RawTrafficDataHeader getRawTrafficDataHeader() {
        try {
            return r.getHeader(rawFileName.toString());
        } catch (Exception e)
        {
            return null;
        }
    }
    /**
     * Fraction of points dropped when the chart data was limited; subclasses set it in
     * doSetChartData, and zero means nothing was cut.
     */
    public double truncatedData = 0;
    /**
     * Must be assigned before initChart, because setCommonChartAttributes hooks up the click
     * callback only when the chart is created.
     */
    public BiConsumer<Object, Object> onClickChart;

    public final NumericChartTabData_Options options = new NumericChartTabData_Options();

    public boolean getDataWasTruncated() {
        return truncatedData > 0D;
    }
    private final VBox vBox = new VBox();
    private Label alertLabel;

    /**
     * Point limit handed to doSetChartData; set it with setMaxPoint before initChart.
     */
    public int maxPoints;

    /**
     * Implementation of the NumericChartTabDataPopupMenu class allowing this
     * NumericChartTabData to get the requisite user affordance for clicking its
     * chart and receiving a context menu.
     */
    public NumericChartTabDataPopupMenu mnuChartPopup;

    /**
     * The tab title is the key with underscores turned into spaces, so a key of peak_flow shows as
     * peak flow, while the id keeps the raw key. A failure to build the report ID only loses the
     * tooltip. The popup menu is bound to the VBox so that right-clicking anywhere in the tab
     * content opens it, and the top bar is added first so the chart later sits beneath it.
     */
    protected void initForTab(GCFileManager.LanguageResourceHelper resources) {
        tabControl = new Tab(data.getKey().replace('_', ' '));
        tabControl.setId(data.getKey());
        try {
            NumericReportID n = new NumericReportID(data.getKey());
            tabControl.tooltipProperty().setValue(
                    new Tooltip(n.getTitle())
            );
        } catch (Exception ex) {
            // continue without a tooltip if the report title is unavailable.
        }

        mnuChartPopup = new NumericChartTabDataPopupMenu(this, resources);
        mnuChartPopup.bindTo(vBox);

        alertLabel = new Label();
        alertLabel.setWrapText(true);
        alertLabel.setPrefHeight(100);

        HBox topBar = new HBox();
        topBar.spacingProperty().set(8);
        topBar.setPadding(new Insets(5, 5, 5, 5));
        topBar.setPrefHeight(80);
        topBar.getChildren().add(alertLabel);

        vBox.getChildren().add(topBar);
        tabControl.setContent(vBox);
    }

    /**
     * *
     *
     * @param reportData - the data track for this display in the tab.
     * @param commonScale - optional values of the commonly-scaled axes amongst
     * all members of a group.
     * @param lineMarkers - the markers shown on the chart.
     *
     * @param rawFileName - a link back to the source data, used for
     * annotations and the raw data header.
     * @param r - a link back to the data manager
     *
     */
    protected NumericChartTabData(NumericReportData reportData, AxisCommonScale commonScale, ChartMarkers lineMarkers,
            RawTrafficDataFilename rawFileName, GCFReaderApplicationReports r) {
        this.data = reportData;
        this.commonScale = commonScale;
        this.lineMarkers = lineMarkers;
        this.rawFileName = rawFileName;
        this.r = r;
    }

    /**
     * Applied to each new chart: a large preferred height lets it fill the tab, animation follows
     * options at this moment, and the click callback is attached only if onClickChart is already
     * set.
     */
    protected void setCommonChartAttributes(XYChart chart) {
        chart.setPrefHeight(2000);
        chart.setAnimated(options.animated);
        if (onClickChart != null) {
            CallbackChartClicked.attach(chart, onClickChart);
        }
    }

    public void setMaxPoint(int value) {
        maxPoints = value;
    }

    public void load() {
    };

    /**
     * The controls must exist before data is set, since doSetChartData fills the chart that
     * doAddControls created. Passing false builds the chart without adding it to the tab's VBox.
     */
    public void initChart(boolean addChartToBox) {
        doAddControls(addChartToBox ? vBox : null);
        doSetChartData(data, commonScale, maxPoints);
        if (getDataWasTruncated()) {
            if (alertLabel != null) // the tab may not have been built.
            {
                // The fraction is shown as a whole percentage, so a truncatedData of 0.25 reads as
                // truncated by 25%; the cast drops any remainder, so 0.257 also shows 25%.
                alertLabel.setText("Too many points - chart was truncated by " + (int) (truncatedData * 100D) + "%");
            }
        }
    }

    public final String getKey() {
        return this.data.getKey();
    }

    /**
     * Builds a fresh ID from the key on each call; unlike initForTab, it does not catch a failure
     * to parse the key.
     */
    public NumericReportID getReportID() {
        return new NumericReportID(this.data.getKey());
    }

    public abstract void clear();

    protected abstract void doAddControls(Pane target);

    protected abstract void doSetChartData(NumericReportData data, AxisCommonScale commonScale, int maxPoints);

    public abstract XYChart<X, Y> getChart();

    /**
     * Bundles the data with its source file name and header; the header may be null when the
     * lookup failed.
     */
    public NumericReportDataAndHeader newReportDataPlusHeader() {
        return new NumericReportDataAndHeader(
                this.data,
                this.rawFileName,
                this.getRawTrafficDataHeader()
        );
    }

    /**
     * A class that specifically extends GCFMAbstractPopupMenu for the needs of
     * this class.
     */
    public static class NumericChartTabDataPopupMenu extends GCFMAbstractPopupMenu {

        /**
         * The axis items start disabled, and setOnClickAxis enables each one only when a handler
         * is supplied for it.
         */
        final MenuItem set_xaxis;
        Consumer<NumericChartTabData> on_set_xaxis;
        final MenuItem set_yaxis;
        final MenuItem combine_report;
        final MenuItem compare_report;
        Consumer<NumericChartTabData> on_set_yaxis;

        /**
         * Held as the concrete copy class rather than as a Consumer so that setEvents can set its
         * KLUDGER supplier.
         */
        NumericChartTabData_CopyChartToClipboard on_copy_chart = new NumericChartTabData_CopyChartToClipboard("copy_chart");
        Consumer<NumericChartTabData> on_copy_table = new NumericChartTabData_CopyChartToClipboard("copy_table");
        /**
         * The three export handlers stay null until setEvents receives a file-opening callback, so
         * their menu items do nothing before that.
         */
        DownloadFragmentReport_CSVTable on_export_csv;
        DownloadFragmentReport_HTMLTable on_export_htmltable;
        DownloadFragmentReport_HTMLChart on_export_htmlchart;
        Consumer<Throwable> on_error;
        Consumer<NumericChartTabData> on_combine;
        Consumer<NumericChartTabData> on_compare;

        private final NumericChartTabData parent;
        private final GCFileManager.LanguageResourceHelper resources;

        /**
         * Each item carries an enum constant that doHandle uses for dispatch. Combine starts
         * disabled until setEvents checks whether this report can be combined, while compare is
         * always enabled.
         */
        public NumericChartTabDataPopupMenu(NumericChartTabData tab, GCFileManager.LanguageResourceHelper res) {
            super(null);
            this.parent = tab;
            this.resources = res;

            set_xaxis = addMenuItem(res.getResourceMessage("menu.charts.popup.fixx"), null, NumericChartTabDataPopupMenuItemEnum.set_xaxis);
            set_xaxis.setDisable(true);
            set_yaxis = addMenuItem(res.getResourceMessage("menu.charts.popup.fixy"), null, NumericChartTabDataPopupMenuItemEnum.set_yaxis);
            set_yaxis.setDisable(true);
            addSeparator();
            addMenuItem(res.getResourceMessage("menu.charts.popup.copychart"), null, NumericChartTabDataPopupMenuItemEnum.copy_chart);
            addMenuItem(res.getResourceMessage("menu.charts.popup.copytable"), null, NumericChartTabDataPopupMenuItemEnum.copy_table);
            addSeparator();
            addMenuItem(res.getResourceMessage("menu.charts.popup.exporttocsv"), null, NumericChartTabDataPopupMenuItemEnum.export_csv);
            addMenuItem(res.getResourceMessage("menu.charts.popup.opentable"), null, NumericChartTabDataPopupMenuItemEnum.export_htmltable);
            addMenuItem(res.getResourceMessage("menu.charts.popup.openchart"), null, NumericChartTabDataPopupMenuItemEnum.export_htmlchart);
            addSeparator();
            combine_report = addMenuItem(res.getResourceMessage("menu.charts.popup.combinereport"), null, NumericChartTabDataPopupMenuItemEnum.combine);
            combine_report.setDisable(true);
            compare_report = addMenuItem(res.getResourceMessage("menu.charts.popup.comparedata"), null, NumericChartTabDataPopupMenuItemEnum.compare);
        }

        @Override
        protected GCFileManager.LanguageResourceHelper i18n() {
            return this.resources;
        }

        @Override
        public boolean initPopup(ContextMenuEvent e) {
            return true; // always legal.
        }

        @Override

        public void doHandle(MenuItem target) {
            // Reads the constant attached to the clicked item; items without one are ignored.
            NumericChartTabDataPopupMenuItemEnum e = (NumericChartTabDataPopupMenuItemEnum) target.getUserData();
            if (e != null) {
                // Any exception from a handler goes to on_error; if no error handler is set, the
                // exception is dropped silently.
                try {
                    e.handle(this);
                } catch (Exception ex) {
                    if (on_error != null)
                        on_error.accept(ex);
                }
            }
        }

        /**
         * A null handler leaves that axis item and its earlier handler unchanged, so the axes can
         * be enabled one at a time.
         */
        public void setOnClickAxis(Consumer<NumericChartTabData> handlerX, Consumer<NumericChartTabData> handlerY) {
            if (handlerX != null) {
                on_set_xaxis = handlerX;
                set_xaxis.setDisable(false);
            }
            if (handlerY != null) {
                on_set_yaxis = handlerY;
                set_yaxis.setDisable(false);
            }
        }

        /**
         * The combine, compare and error handlers are replaced even when null, while the export
         * handlers and KLUDGER change only for non-null arguments. The combine item's enabled
         * state is recomputed from this tab's report ID on every call.
         */
        public void setEvents(Consumer<File> onClickOpenFile, Supplier<Boolean> onRightClickChart, Consumer<NumericChartTabData> onCombineChartDataClick, Consumer<NumericChartTabData> onCompareChartDataClick, Consumer<Throwable> onError) {
            if (onClickOpenFile != null) {
                on_export_htmltable = new DownloadFragmentReport_HTMLTable(parent, onClickOpenFile);
                on_export_htmlchart = new DownloadFragmentReport_HTMLChart(parent, onClickOpenFile, parent.r.getJsLibDir());
                on_export_csv = new DownloadFragmentReport_CSVTable(parent, onClickOpenFile);
            }

            on_error = onError;
            if (onRightClickChart != null)
                on_copy_chart.KLUDGER = onRightClickChart;
            on_combine = onCombineChartDataClick;
            on_compare = onCompareChartDataClick;

            NumericReportCombinator c = new NumericReportCombinator();
            combine_report.setDisable(
                    !c.canCombine(parent.getReportID())
            );

        }

    }

    /**
     * Each constant forwards to the matching menu field, passing the owning tab or, for the
     * exports, a null event; a null field makes the click a no-op.
     */
    enum NumericChartTabDataPopupMenuItemEnum {

        set_xaxis {
            @Override
            public void handle(NumericChartTabDataPopupMenu menu) {
                if (menu.on_set_xaxis != null)
                    menu.on_set_xaxis.accept(menu.parent);
            }
        },
        set_yaxis {
            @Override
            public void handle(NumericChartTabDataPopupMenu menu) {
                if (menu.on_set_yaxis != null)
                    menu.on_set_yaxis.accept(menu.parent);
            }
        },
        copy_chart {
            @Override
            public void handle(NumericChartTabDataPopupMenu menu) {
                if (menu.on_copy_chart != null)
                    menu.on_copy_chart.accept(menu.parent);
            }
        },
        copy_table {
            @Override
            public void handle(NumericChartTabDataPopupMenu menu) {
                if (menu.on_copy_table != null)
                    menu.on_copy_table.accept(menu.parent);
            }
        },
        export_csv {
            @Override
            public void handle(NumericChartTabDataPopupMenu menu) {
                if (menu.on_export_csv != null)
                    menu.on_export_csv.handle(null);
            }
        },
        export_htmltable {
            @Override
            public void handle(NumericChartTabDataPopupMenu menu) {
                if (menu.on_export_htmltable != null)
                    menu.on_export_htmltable.handle(null);
            }
        },
        export_htmlchart {
            @Override
            public void handle(NumericChartTabDataPopupMenu menu) {
                if (menu.on_export_htmlchart != null)
                    menu.on_export_htmlchart.handle(null);
            }
        },
        combine {
            @Override
            public void handle(NumericChartTabDataPopupMenu menu) {
                if (menu.on_combine != null)
                    menu.on_combine.accept(menu.parent);
            }
        },
        compare {
            @Override
            public void handle(NumericChartTabDataPopupMenu menu) {
                if (menu.on_compare != null)
                    menu.on_compare.accept(menu.parent);
            }
        };

        public abstract void handle(NumericChartTabDataPopupMenu menu);
    }

}
