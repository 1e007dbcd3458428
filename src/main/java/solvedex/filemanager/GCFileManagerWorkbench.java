/*
 * JavaFX controller for the workbench view. It shows five header labels and a set of report
 * display tabs for whichever row is selected in the files table, and passes filter changes and
 * button clicks on to the file manager. initialize registers a selection listener and a
 * filter-applied callback. Selection changes go by row type to a file, station or empty handler,
 * and each one sets the labels and then shows, rebuilds or hides the tabs. The tabs pane can be
 * taken out of the split pane and put back, and chart clicks go to registered listeners or, when
 * there are none, to the message log.
 */
package solvedex.filemanager;

import solvedex.domod.RawTrafficDataHeaderFunctionEnum;
import solvedex.filemanager.filedisplaytabs.FileDisplayTabBuilder;
import solvedex.filemanager.filedisplaytabs.OnTabsChanged;
import solvedex.formats.io.RawTrafficDataFileTXTAsyncDecoder;
import solvedex.formats.reports.NumericReportID;
import solvedex.gcfreader.reports.GCFReaderApplicationReports;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.DoublePredicate;
import java.util.function.Function;
import java.util.function.Predicate;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.SplitPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.scene.text.Font;

public class GCFileManagerWorkbench extends GCFileManagerAbstractController
{
    @FXML
    private Label lblLayout, lblTitle, lblRoad, lblDescription, lblSpeed;

    @FXML
    private SplitPane splitPane;

    @FXML
    private BorderPane tabsAndHeader;

    @FXML
    private Button btnDock;

    @FXML
    protected GCFileManagerWorkbenchFiles filesController;

    @FXML
    protected GCFileManagerWorkbenchFileTabs displayTabsController;


    @FXML
    private void initialize()
    {
        // Both title labels get the same font size from the workbench config.
        lblLayout.setFont(new Font(this.getEngine().config.getWorkbenchConfig().mainTitleFontSize));
        lblTitle.setFont(new Font(this.getEngine().config.getWorkbenchConfig().mainTitleFontSize));

        // onSelectedFileChanged is a field initializer, so it is built when the object is
        // constructed and is not null by the time initialize runs.
        this.getGCFileManager().getUIState().fileSelectionManager.addListenerToGeneric(onSelectedFileChanged);

        this.filesController.fileFiltersController.helper.setOnFilterApplied(fileFilterClicked);
    }

    public Pane undockTabs() {
        // Returns the detached pane to the caller so it can be placed elsewhere, because a JavaFX
        // node can sit in only one parent at a time.
        this.splitPane.getItems().remove(this.tabsAndHeader);
        this.btnDock.setVisible(false);
        return this.tabsAndHeader;
    }

    public void dockTabs() {
        this.btnDock.setVisible(true);
        // Removing before adding keeps the pane from being listed twice and leaves it as the last
        // split item. If the pane is not in the list, remove does nothing.
        this.splitPane.getItems().remove(this.tabsAndHeader);
        this.splitPane.getItems().add(this.tabsAndHeader);
    }

    @FXML
    private void btnDock_OnClick(final ActionEvent evt) {

        // The visibility of this button is switched by undockTabs and dockTabs.
        super.getGCFileManager().popupWindows.workbenchFileTabsPopout.popout();
    }

        /**
         * Creates the tab builder for the given file using the current project's reports.
         */
        private FileDisplayTabBuilder createTabBuilder(final RawTrafficDataFilename fileName, final RawTrafficData data) throws Exception
        {
            final GCFReaderApplicationReports r = this.getCurrentProject().getReports();
            // Each new file selection installs a fresh progress callback on the shared reports
            // object, replacing the one set before.
            r.setAsyncProgressCallback(new AsyncReportCallback(this));
            // The predicate has to exist before the builder, because the tabs-changed callback is
            // made from it. It only learns the builder on the line after construction, and until
            // then it reports that every report can be produced.
            final CheckCannotBeCreatedImpl impl = new CheckCannotBeCreatedImpl();

            final OnTabsChanged onTabAdded = this.getGCFileManager().reportAxisSelector.controller.getOnTabsChanged(impl);
            // onChartClicked is a field initializer, so it is set at construction and is not null
            // when it is passed here.
            FileDisplayTabBuilder result = new FileDisplayTabBuilder(this.getGCFileManager(), r, fileName, onTabAdded, this.onChartClicked);
            impl.ftb = result;
            return result;
        }

        public final UserClickedChart onChartClicked = new UserClickedChart(this);
        /**
         * Progress callback for asynchronous decoding that writes a debug line each time the month
         * of the last decoded body time changes.
         */
        static class AsyncReportCallback implements Consumer<RawTrafficDataFileTXTAsyncDecoder.CurrentRawFilePosition>
        {
            /**
             * -1 marks that no month has been seen yet.
             */
            int month = -1;
            DoublePredicate predicate;
            final GCFileManagerWorkbench parent;

            AsyncReportCallback(final GCFileManagerWorkbench d)
            {
                this.parent = d;
                // Needs filesController to be injected already, so this can only be built after
                // FXML loading.
                this.predicate = d.filesController.
                        getGCFileManager().
                        controller_Main.
                        getProgress();
            }

            @Override
            public void accept(final RawTrafficDataFileTXTAsyncDecoder.CurrentRawFilePosition t)
            {
                // Example: positions in January, January, then February produce two debug lines,
                // one when January is first seen and one when February arrives.
                final int thisMonth = RawFmtUtils.getMonth(t.getLastBodyTime().getTime());
                if(thisMonth != this.month)
                {//new month, print out debug
                    this.month = thisMonth;
                    this.parent.debug(RawFmtUtils.ISO8601_TIMEONLY_format(System.currentTimeMillis()) + ' ' + t.getFilename() + ' ' + this.month);
                }
            }
        }
        /**
         * Receives a chart click as an X and Y value. Registered listeners replace the default
         * logging; they do not run alongside it.
         */
        static class UserClickedChart implements BiConsumer<Object, Object>
        {
            private final GCFileManagerWorkbench parent;
            private final List<BiConsumer<Object, Object>> listeners = new ArrayList<>();

            public UserClickedChart(final GCFileManagerWorkbench p)
            {
                this.parent = p;
            }
            @Override
            public void accept(Object X, final Object Y)
            {
                // With one or more listeners the message log is not written at all.
                if(listeners.size() > 0)
                {
                    for(BiConsumer<Object, Object> l : this.listeners)
                    {
                        l.accept(X, Y);
                    }
                }
                else
                {
                    // Only a Date X is turned into an ISO-8601 millisecond string. Any other X
                    // goes to the log unchanged.
                    if(X instanceof Date)
                    {//only for default behavior
                        final Date d = (Date)X;
                        X = RawFmtUtils.ISO8601_MSECS().format(d.getTime());
                    }
                    parent.getGCFileManager().messageLog.info(X, Y);
                }
            }

            /**
             * Duplicates are detected by identity, not equals. Adding the same instance twice
             * returns true and then false, and the list keeps one copy.
             */
            public boolean addListener(BiConsumer<Object, Object> l)
            {
                for(BiConsumer<Object, Object> o : this.listeners)
                {
                    if(o == l)
                    {
                        return false;//don't throw exception
                    }
                }
                this.listeners.add(l);
                return true;
            }
            public boolean removeListener(BiConsumer<Object, Object> l)
            {
                // Removes the first entry that is the same instance. Because addListener rejects
                // duplicates, at most one entry can match.
                for(int i = 0; i < this.listeners.size(); i++)
                {
                    if(this.listeners.get(i) == l)
                    {//delete by reference
                        this.listeners.remove(i);
                        return true;
                    }
                }
                return false;//don't throw exception
            }
        } //end user clicked chart

        private String getSpeedLimit(final Number value)
        {
            // A null speed gives null label text. A fractional speed is cut off by intValue, so
            // 50.7 becomes "50".
            return value != null ?
                Integer.toString(value.intValue()) : null;
        }


        private String getStationTitle(final FilesTableRowWrapper_File f)
        {
            // Example: station "abc" with a camera whose serial is "123" gives "ABC [CAMERA
            // '123']". A camera with no serial gives "ABC [CAMERA]", and no camera gives "ABC".
            final StringBuilder result = new StringBuilder(f.getStationIDUpperCase());
            if(f.hasCamera())
            {
                result.append(" [CAMERA");
                final String sn = f.getSerial();
                if(sn != null)
                {
                    result.append(" '");
                    result.append(sn);
                    result.append('\'');
                }
                result.append(']');
            }
            return result.toString();
        }

        private void setTopRightLabels(final String layout, final String title, final String road, final String desc, final String speed)
        {
            this.lblLayout.setText(layout);
            this.lblTitle.setText(title);
            this.lblRoad.setText(road);
            this.lblDescription.setText(desc);
            this.lblSpeed.setText(speed);
        }

        /**
         * Shows the station's default (or first) file in the header labels and hides the display tabs.
         */
        private void setFilesTableRowWrapper_Station(final FilesTableRowWrapper_Station stn)
        {
            // A station row has no data of its own, so its default or first file supplies the
            // labels. The title is the station title, not a file name.
            final FilesTableRowWrapper_File item = stn.getDefaultOrFirst();
            final Number speedLimit = item.getSpeed();
            setTopRightLabels(
                    item.getChannelLayout(),
                    this.getStationTitle(item), //custom for station
                    RawTrafficDataHeaderFunctionEnum.RouteRoadLabel.apply(item.header()),
                    item.getDescription(),
                    this.getSpeedLimit(speedLimit));

            // The tabs are cleared as well as hidden, so stale file tabs cannot reappear later.
            this.getDisplayTabsController().clearTabs();
            this.displayTabsController.setupVisibility(false);
        }

        private void setFilesTableRowWrapper_File(final FilesTableRowWrapper_File item) throws Exception
        {
            // Tabs are made visible before the builder is created. If creating it throws, the
            // error is reported and initBasedOnSelectedFile still runs with a null builder.
            displayTabsController.setupVisibility(true);
            FileDisplayTabBuilder chartData = null;
            try {
                chartData = createTabBuilder(item.fileName, item.data);
            }
            catch(Exception ex) {
                handleError(ex, item.fileName);
            }
            this.getDisplayTabsController().initBasedOnSelectedFile(item, chartData);
            // File rows take road and description from these header functions, while station rows
            // use RouteRoadLabel and getDescription.
            final TabHeaderLabels titles = new TabHeaderLabels();
            final Number speedLimit = item.getSpeed();
            setTopRightLabels(
                    item.getChannelLayout(),
                    item.fileName.toString(), //custom for file
                    titles.road.apply(item.header()),
                    titles.description.apply(item.header()),
                    this.getSpeedLimit(speedLimit));
        }

        /**
         * Holds the header-to-text functions used for file-row labels. A new instance is made for
         * each selection.
         */
        public static class TabHeaderLabels
        {
            Function<RawTrafficDataHeader, String>
                road = FilesCol.roadrouteurbanarea,
                description = FilesCol.description;
        }

        private void setFiles_None()
        {
            // Unlike the station case, the tabs are hidden here but not cleared.
            this.displayTabsController.setupVisibility(false);
            // Null text blanks all five header labels.
            setTopRightLabels(null, null, null, null, null);
        }


        /**
         * Registered as the filter-applied callback in initialize.
         */
        private final Consumer<GCFileManagerCurrentProject.WorkbenchRowFilter> fileFilterClicked = new WorkbenchRowFilterImpl(this);

        static class WorkbenchRowFilterImpl implements Consumer<GCFileManagerCurrentProject.WorkbenchRowFilter>
        {
            private final GCFileManagerWorkbench wb;

            private WorkbenchRowFilterImpl(final GCFileManagerWorkbench wb)
            {
                this.wb = wb;
            }

            @Override
            public void accept(final GCFileManagerCurrentProject.WorkbenchRowFilter t)
            {
                try {
                    // If storing the filter fails, the error is reported and the method returns,
                    // so no reload happens with a filter that was not applied.
                    this.wb.getCurrentProject().setWorkbenchRowFilter(t);
                } catch (final Exception ex) {
                    this.wb.getGCFileManager().handleException(ex, this);
                return;
                }
                try {
                    // Reloads the files so the table reflects the new filter. An error here is
                    // reported through the same handler.
                    this.wb.getGCFileManager().reloadFiles(true, true);
                } catch (Exception ex) {
                    this.wb.getGCFileManager().handleException(ex, this);
                }
            }

        }//done filters


        private GCFileManagerWorkbenchFileTabs getDisplayTabsController()
        {
            return this.displayTabsController;
        }

        private final OnSelectionChangedByKeyboard onSelectedFileChanged = new OnSelectionChangedByKeyboard(this);
        /**
         * Updates the header labels and display tabs when the selected row changes.
         */
        static class OnSelectionChangedByKeyboard implements ChangeListener<FilesTableRowWrapper>
        {
            private final GCFileManagerWorkbench parent;

            private OnSelectionChangedByKeyboard(final GCFileManagerWorkbench p)
            {
                this.parent = p;
            }

            @Override
            public void changed(final ObservableValue<? extends FilesTableRowWrapper> observable, final FilesTableRowWrapper oldValue, final FilesTableRowWrapper newValue)
            {

                // A null new value can come from the selection being reassigned or cleared, not
                // only from a key press, and it blanks the view.
                if(newValue == null)
                {//this might be by a re-assign, rather than a keypress
                    this.parent.setFiles_None();
                    return;
                }
                try
                {
                    // Rows that are neither file nor station fall through to the empty view.
                    if(newValue instanceof FilesTableRowWrapper_File)
                        this.parent.setFilesTableRowWrapper_File((FilesTableRowWrapper_File)newValue);
                    else if(newValue instanceof FilesTableRowWrapper_Station)
                        this.parent.setFilesTableRowWrapper_Station((FilesTableRowWrapper_Station)newValue);
                    else//unknown row type
                        this.parent.setFiles_None();

                }
                catch(Throwable e)
                {
                    // Catching Throwable means errors as well as exceptions are logged here
                    // instead of escaping into the JavaFX event thread.
                    this.parent.handleError(e);
                    if(this.parent.
                        getGCFileManager()
                        .popup.handler.isAccessDenied(e))
                    {
                        // Only access-denied failures also get a user-visible message, built from
                        // a resource error text and the exception message.
                        final String msg =
                            "FATAL ERROR! " +
                            this.parent.getGCFileManager().resources.getErrorMessage(137) +
                            ' ' + e.getMessage();
                        this.parent.getGCFileManager().
                                        controller_Main.
                                        showInfo(msg, false);
                    }
                }
            }
        }

        /**
         * Answers whether the attached builder cannot produce a report. Before ftb is set it
         * always returns false.
         */
        static class CheckCannotBeCreatedImpl implements Predicate<NumericReportID>
        {
            private FileDisplayTabBuilder ftb;

            private CheckCannotBeCreatedImpl()
            {
            }

            @Override
            public boolean test(final NumericReportID reportID)
            {
                if(this.ftb == null)
                    return false;
                return this.ftb.cannotBeProduced(reportID);
            }
        }


        @FXML
        protected void btnExport_OnClick(final ActionEvent evt) throws Exception
        {
            this.getGCFileManager().showExport();
        }



        /**
         * Remembers the directory returned by the chooser so the next add-files dialog opens
         * there. It starts as null.
         */
        private File fileChooserInitDir;

        @FXML
        private void btnAddFiles_OnClick(final ActionEvent evt)
        {
            this.fileChooserInitDir = this.filesController.chooseGCF(this.fileChooserInitDir);
        }

        @FXML
        private void btnClearAllFiles_OnClick(final ActionEvent evt) throws Exception
        {
            // Runs the same clear action as the files button bar, with no event passed.
            Files_ButtonBarItemsEnum.clear.onAction(this.filesController, null);
        }

        /**
         * <pre>
         * Purpose:
         *     Adds the controller to the front of the container when the value becomes true,
         *     and removes it when the value becomes false.
         * </pre>
         */
        static class OnToggleProjectsController implements ChangeListener<Boolean>
        {
            /**
             * The node that is shown or hidden in the container.
             */
            final private Node controller;
            final private ObservableList<Node> container;
            private OnToggleProjectsController(final Node controller, final ObservableList<Node> container)
            {
                this.container = container;
                this.controller = controller;
            }

            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue)
            {
                if(newValue)
                {//add
                    // Index 0 puts the node at the front of the container.
                    container.add(0, this.controller);
                }
                else
                {//remove
                    // Removal uses list equality. If the node is absent, the list is left
                    // unchanged.
                    container.remove(this.controller);
                }
            }
        }

}
