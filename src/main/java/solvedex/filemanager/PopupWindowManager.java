/*
 * Creates, loads and displays the file manager's popup windows and several short dialogs. Most
 * screens are created once as fields, get their FXML root and controller from init, and are then
 * reused. Show methods reconfigure the shared controller and display it either without waiting
 * (show) or as a modal window (showModal), reading a result once the modal window has closed. So
 * init must complete before any held screen is shown, and state left on a shared controller can
 * carry over between calls. Three optional screens are loaded by reflection in the nested plug-in
 * holder, and a failure there is reported without stopping init. closeAll closes every held
 * screen, plug-ins last.
 */
package solvedex.filemanager;

import solvedex.domod.DocumentWrapper;
import solvedex.domod.SolveDexOrganization;
import solvedex.domod.SolveDexOrganizationCobranding;
import solvedex.domod.NetworkInterfaceManager;
import solvedex.filemanager.d2v.DetectorToVehicleConversionController;
import solvedex.filemanager.dialogs.Dialog;
import solvedex.filemanager.filedisplaytabs.NumericChartTabData;
import solvedex.filemanager.popupwindows.AboutBoxPopupScreen;
import solvedex.filemanager.popupwindows.AnalysisOfDimensionsChartSelector;
import solvedex.filemanager.popupwindows.BasicBlockingActivity;
import solvedex.filemanager.popupwindows.BuildRelayMetaData;
import solvedex.filemanager.popupwindows.CombineReports;
import solvedex.filemanager.popupwindows.CompareDataFiles;
import solvedex.filemanager.popupwindows.DetectorToVehicleConversion;
import solvedex.filemanager.popupwindows.FileTimeframes;
import solvedex.filemanager.popupwindows.GCFileManagerExportScreen;
import solvedex.filemanager.popupwindows.GCImportFilesScreen;
import solvedex.filemanager.popupwindows.IntersectionLookup;
import solvedex.filemanager.popupwindows.LicensePlateAnalysis;
import solvedex.filemanager.popupwindows.QuickReportExec;
import solvedex.filemanager.popupwindows.SearchTextWindowObjects;
import solvedex.filemanager.popupwindows.SetupFirstUse;
import solvedex.filemanager.popupwindows.SharingPopupScreen;
import solvedex.filemanager.popupwindows.SystemMessagesPopout;
import solvedex.filemanager.popupwindows.TakePhotoExec;
import solvedex.filemanager.popupwindows.TextEditor;
import solvedex.filemanager.popupwindows.TranslationTable;
import solvedex.filemanager.popupwindows.VehicleListViewer;
import solvedex.filemanager.popupwindows.VideoPopupWindowObjects;
import solvedex.filemanager.popupwindows.VideoSetup;
import solvedex.filemanager.popupwindows.VideoTouchCounterButtonEditor;
import solvedex.filemanager.popupwindows.VideoTouchCounterLite;
import solvedex.filemanager.popupwindows.WorkbenchFileTabsPopout;
import solvedex.filemanager.scripts.GCFMScriptedCommand;
import solvedex.filemanager.scripts.setstationproperty;
import solvedex.filemanager.videoplayer.TouchCounterButtonEditorController;
import solvedex.formats.reports.NumericReportData;
import solvedex.gcfreader.GCFileOperationsManager;
import solvedex.gcfreader.PsPrimaryRegions;
import solvedex.gcfreader.TrimBoundaryFactory;
import solvedex.gcfreader.config.MicroStatsReportConfig;
import solvedex.gcfreader.config.QuickReportDefinition;
import solvedex.gcfreader.exports.multi.MultiFileReceiverList;
import solvedex.gcfreader.reports.GCFReaderApplicationReports;
import solvedex.gcfreader.reports.GCFReaderApplicationReportsCache;
import solvedex.project.PsProjectCountData;
import solvedex.project.PsSingleProject;
import solvedex.traffic.formats.IdDesc;
import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.RawTrafficDataStation;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.Timeframe;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.operators.CongestionMagicWand;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.DoublePredicate;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.function.ToIntFunction;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.image.Image;

/**
 * Holds one long-lived instance of each popup screen for a single GCFileManager. Callers reach
 * these windows through the show methods here rather than building windows themselves.
 */
public class PopupWindowManager {

    /**
     * Owning file manager. It supplies the resources for FXML loading, the logo passed to show
     * calls, the engine, the current project and the prompt helpers used throughout.
     */
    private final GCFileManager gcfm;

    public GCFileManager getGCFM() {
        return this.gcfm;
    }

    /**
     * Holds and shows the popup windows of the file manager.
     *
     * @param gcFileManager owning file manager
     */
    protected PopupWindowManager(GCFileManager gcFileManager) {
        this.gcfm = gcFileManager;
        // The plug-in holder is built after gcfm is assigned, because its constructor keeps that
        // reference. Nothing is loaded until init calls plugins.init.
        this.plugins = new PopupWindowManagerPlugIns(this.gcfm);
    }

    /**
     * Every popup field is created at construction without a root or controller. Those are filled
     * in by init, so the show methods rely on init having completed.
     */
    private final AboutBoxPopupScreen aboutBox = new AboutBoxPopupScreen();
    private final GCImportFilesScreen gcConvert = new GCImportFilesScreen();
    private final SharingPopupScreen sharing = new SharingPopupScreen();
    private final VideoSetup videoSetup = new VideoSetup();
    private final VideoPopupWindowObjects videoInsight = new VideoPopupWindowObjects();
    private final VideoTouchCounterLite touchCounterLite = new VideoTouchCounterLite();
    private final IntersectionLookup intersectionLookup = new IntersectionLookup();
    private final LicensePlateAnalysis licensePlateAnalysis = new LicensePlateAnalysis();
    private final VideoTouchCounterButtonEditor touchCounterButtonEditor = new VideoTouchCounterButtonEditor();
    private final VehicleListViewer vehicleListViewer = new VehicleListViewer();
    private final QuickReportExec execQuickReport = new QuickReportExec();
    private final BasicBlockingActivity execBlockingActivity = new BasicBlockingActivity();
    private final SearchTextWindowObjects searchText = new SearchTextWindowObjects();
    private final GCFileManagerExportScreen exportFiles = new GCFileManagerExportScreen();
    private final CombineReports combineReports = new CombineReports();
    private final CompareDataFiles compareData= new CompareDataFiles();
    private final BuildRelayMetaData buildRelayMetaData = new BuildRelayMetaData();
    private final TakePhotoExec takePhoto = new TakePhotoExec();
    /**
     * Public, and given this manager at construction. systemMessagesPopout below also receives
     * this manager.
     */
    public final WorkbenchFileTabsPopout workbenchFileTabsPopout = new WorkbenchFileTabsPopout(this);
    private final FileTimeframes fileTimeframes = new FileTimeframes();
    private final SystemMessagesPopout systemMessagesPopout = new SystemMessagesPopout(this);
    private final SetupFirstUse setupFirstUse = new SetupFirstUse();
    private final TextEditor textEditor= new TextEditor();
    private final DetectorToVehicleConversion det2VehConverter = new DetectorToVehicleConversion();
    private final TranslationTable translationTable = new TranslationTable();
    private final AnalysisOfDimensionsChartSelector analysisOfDimensionsChartSelector = new AnalysisOfDimensionsChartSelector();

    /**
     * Public holder of the optional, reflectively loaded plug-in popups. Its close runs at the end
     * of closeAll.
     */
    public final PopupWindowManagerPlugIns plugins;

    /**
     * Loads up to three plug-in popups by class name, so the file manager still starts when a
     * plug-in class or its FXML cannot be loaded. Every method that uses a plug-in field checks it
     * for null, directly or through show and showModal.
     */
    public static class PopupWindowManagerPlugIns implements AutoCloseable {

        /**
         * Each of these stays null until init runs. It remains null afterwards if its doInit
         * failed.
         */
        private AbstractPopupScreen<?> aiVehicleDetection;
        private AbstractPopupScreen<?> aiTrackMatching;
        private AbstractPopupScreen<?> impactStationViewer;

        private final GCFileManager gcfm;

        private PopupWindowManagerPlugIns(GCFileManager g) {
            this.gcfm = g;

        }

        // Loads a popup by class name; returns null (after reporting the error) when it is not available.
        private AbstractPopupScreen<?> doInit(String popupClassname, String fxml) {

            try {

                // Reflection requires the class to be on the classpath and to have a public
                // no-argument constructor. The cast fails unless the class extends
                // AbstractPopupScreen.
                AbstractPopupScreen<?> result = (AbstractPopupScreen<?>) Class.forName(popupClassname).getConstructor().newInstance();
                FXMLLoader loader_aivehicledetection = this.gcfm.resources.newFXMLLoader(fxml);
                // Root and controller come from the same loader. The controller is only available
                // after load has run.
                result.root = (Parent) loader_aivehicledetection.load();
                result.controller = loader_aivehicledetection.getController();
                return result;
            } catch (Throwable eIgnored) {
                this.gcfm.errorHandler.accept(eIgnored);
                return null;
            }

        }

        /**
         * A plug-in that failed to load is silently not shown.
         */
        private void show(AbstractPopupScreen<?> s) {
            if (s == null) {
                return;
            }
            s.show(this.gcfm.getLogo());
        }

        private void showModal(AbstractPopupScreen<?> s) {
            if (s == null) {
                return;
            }
            s.showModal(this.gcfm.getLogo());
        }

        /**
         * Although declared to throw, a missing plug-in does not make this throw, since doInit
         * reports each failure and leaves that field null. The three loads are independent, so one
         * failure does not stop the others.
         */
        public void init() throws Exception

        {
            aiVehicleDetection = doInit("solvedex.filemanager.popupwindows.AIVehicleDetectionPopup", "AIVehicleDetection.fxml");
            aiTrackMatching = doInit("solvedex.filemanager.popupwindows.AITrackMatchingPopup","AITrackMatching.fxml" );
            impactStationViewer = doInit("solvedex.filemanager.popupwindows.TrafficImpactStationViewer", "TrafficImpactStation.fxml");
        }

        public void showAIVehicleDetection() {
            show(this.aiVehicleDetection);

        }

        /**
         * Returns null without showing anything when the plug-in failed to load. Otherwise the
         * popup is initialised with the arguments below, shown modally, and whatever result it
         * recorded is returned after the window closes.
         */
        public Object showAITrackMatching() {
            if (aiTrackMatching == null) {
                return null;
            }

            aiTrackMatching.init(1729689265107L, "067-00007", "067-00007", "C:\\examplecorp\\trafficdata\\geocounts\\temp\\tracks\\test");
            showModal(this.aiTrackMatching);
            return aiTrackMatching.getModalResult();
        }

        /**
         * Follows the same pattern: null when the plug-in is missing, otherwise the modal result
         * once the window closes. showModal is called on the field directly because null was
         * already checked.
         */
        public Object selectTrafficImpactStations() {
            if (impactStationViewer == null) {
                return null;
            }
            this.impactStationViewer.showModal(this.gcfm.getLogo());
            Object result = this.impactStationViewer.getModalResult();
            return result;
        }

        /**
         * Closes only the plug-ins that loaded and skips null fields.
         */
        @Override
        public void close() {
            if (aiVehicleDetection != null) {
                aiVehicleDetection.close();
            }
            if (aiTrackMatching != null) {
                aiTrackMatching.close();
            }
            if (impactStationViewer != null) {
                this.impactStationViewer.close();
            }

        }

    }

    /**
     * Loads the FXML and controller of every popup screen, then the plug-ins.
     */

    public void init() throws Exception {

        // Each popup below follows the same three steps: create a loader for its FXML, load the
        // root, then take the controller from that same loader. A load failure propagates out of
        // init and leaves every later popup, and the plug-ins, unloaded.
        FXMLLoader loader_about = this.gcfm.resources.newFXMLLoader("GCFileManagerAbout.fxml");
        this.aboutBox.root = (Parent) loader_about.load();
        this.aboutBox.controller = loader_about.getController();

        FXMLLoader loader_gcconvert = this.gcfm.resources.newFXMLLoader("GCConvert.fxml");
        this.gcConvert.root = (Parent) loader_gcconvert.load();
        this.gcConvert.controller = loader_gcconvert.getController();

        FXMLLoader loader_searchtext = this.gcfm.resources.newFXMLLoader("GCFileManagerSearchText.fxml");
        this.searchText.root = (Parent) loader_searchtext.load();
        this.searchText.controller = loader_searchtext.getController();

        FXMLLoader loader_exportfiles = this.gcfm.resources.newFXMLLoader("GCFileManagerExport.fxml");
        this.exportFiles.root = (Parent) loader_exportfiles.load();
        this.exportFiles.controller = loader_exportfiles.getController();

        FXMLLoader loader_combinereports = this.gcfm.resources.newFXMLLoader("GCFileManagerCombineReports.fxml");
        this.combineReports.root = (Parent) loader_combinereports.load();
        this.combineReports.controller = loader_combinereports.getController();

        FXMLLoader loader_comparedata = this.gcfm.resources.newFXMLLoader("CompareData.fxml");
        this.compareData.root = (Parent) loader_comparedata.load();
        this.compareData.controller = loader_comparedata.getController();


        FXMLLoader loader_execquickreport = this.gcfm.resources.newFXMLLoader("GCFileManagerQuickReport.fxml");
        this.execQuickReport.root = (Parent) loader_execquickreport.load();
        this.execQuickReport.controller = loader_execquickreport.getController();

        FXMLLoader loader_blockingactivity = this.gcfm.resources.newFXMLLoader("GCFileManagerBasicBlockingActivity.fxml");
        this.execBlockingActivity.root = (Parent) loader_blockingactivity.load();
        this.execBlockingActivity.controller = loader_blockingactivity.getController();

        FXMLLoader loader_videosetup = this.gcfm.resources.newFXMLLoader("VideoSetup.fxml");
        this.videoSetup.root = (Parent) loader_videosetup.load();
        this.videoSetup.controller = loader_videosetup.getController();

        FXMLLoader loader_videoinsight = this.gcfm.resources.newFXMLLoader("VideoInsight.fxml");
        this.videoInsight.root = (Parent) loader_videoinsight.load();
        // videoInsight, buildRelayMetaData and systemMessagesPopout receive their controller
        // through setController, with a cast to GCFileManagerAbstractController, instead of a
        // direct field assignment.
        this.videoInsight.setController((GCFileManagerAbstractController) loader_videoinsight.getController());

        FXMLLoader loader_touchcounterlite = this.gcfm.resources.newFXMLLoader("TouchCounterLite.fxml");
        this.touchCounterLite.root = (Parent) loader_touchcounterlite.load();
        this.touchCounterLite.controller = loader_touchcounterlite.getController();

        FXMLLoader loader_touchcounterbuttoneditor = this.gcfm.resources.newFXMLLoader("TouchCounterButtonEditor.fxml");
        this.touchCounterButtonEditor.root = (Parent) loader_touchcounterbuttoneditor.load();
        // The next statement sets the button editor controller's parent to the touch counter lite
        // controller. That only works because touchCounterLite was loaded in the block above.
        this.touchCounterButtonEditor.controller = loader_touchcounterbuttoneditor.getController();
        ((TouchCounterButtonEditorController) this.touchCounterButtonEditor.controller).parent = this.touchCounterLite.controller;

        FXMLLoader loader_intersectionlookup = this.gcfm.resources.newFXMLLoader("IntersectionLookup.fxml");
        this.intersectionLookup.root = (Parent) loader_intersectionlookup.load();
        this.intersectionLookup.controller = loader_intersectionlookup.getController();

        FXMLLoader loader_licenseplateanalysis = this.gcfm.resources.newFXMLLoader("LicensePlateAnalysis.fxml");
        this.licensePlateAnalysis.root = (Parent) loader_licenseplateanalysis.load();
        this.licensePlateAnalysis.controller = loader_licenseplateanalysis.getController();


        FXMLLoader loader_vehiclelistviewer = this.gcfm.resources.newFXMLLoader("VehicleListViewer.fxml");
        this.vehicleListViewer.root = (Parent) loader_vehiclelistviewer.load();
        this.vehicleListViewer.controller = loader_vehiclelistviewer.getController();

        FXMLLoader loader_sharing = this.gcfm.resources.newFXMLLoader("Sharing.fxml");
        this.sharing.root = (Parent) loader_sharing.load();
        this.sharing.controller = loader_sharing.getController();

        FXMLLoader loader_relaymetadata = this.gcfm.resources.newFXMLLoader("BuildRelayMetaData.fxml");
        this.buildRelayMetaData.root = (Parent) loader_relaymetadata.load();
        this.buildRelayMetaData.setController((GCFileManagerAbstractController) loader_relaymetadata.getController());

        FXMLLoader loader_takephoto = this.gcfm.resources.newFXMLLoader("TakePhoto.fxml");
        this.takePhoto.root = (Parent) loader_takephoto.load();
        this.takePhoto.controller = loader_takephoto.getController();


        FXMLLoader loader_workbenchfiletabspopout = this.gcfm.resources.newFXMLLoader("WorkbenchFileTabsPopout.fxml");
        this.workbenchFileTabsPopout.root = (Parent) loader_workbenchfiletabspopout.load();
        this.workbenchFileTabsPopout.controller = loader_workbenchfiletabspopout.getController();

        FXMLLoader loader_filetimeframes = this.gcfm.resources.newFXMLLoader("Timeframes.fxml");
        this.fileTimeframes.root = (Parent) loader_filetimeframes.load();
        this.fileTimeframes.controller = loader_filetimeframes.getController();

        FXMLLoader loader_systemmessagespopout = this.gcfm.resources.newFXMLLoader("SystemMessages.fxml");
        this.systemMessagesPopout.root = (Parent) loader_systemmessagespopout.load();
        this.systemMessagesPopout.setController((GCFileManagerAbstractController) loader_systemmessagespopout.getController());

        FXMLLoader loader_setupfirstuse = this.gcfm.resources.newFXMLLoader("SetupFirstUse.fxml");
        this.setupFirstUse.root = (Parent) loader_setupfirstuse.load();
        this.setupFirstUse.controller = loader_setupfirstuse.getController();

        FXMLLoader loader_texteditor = this.gcfm.resources.newFXMLLoader("TextEditor.fxml");
        this.textEditor.root = (Parent) loader_texteditor.load();
        this.textEditor.controller = loader_texteditor.getController();


        // Unlike the other names, this FXML path is absolute and points into the d2v package.
        FXMLLoader loader_det2vehconverter = this.gcfm.resources.newFXMLLoader("/solvedex/filemanager/d2v/DetectorToVehicleConversion.fxml");
        this.det2VehConverter.root = (Parent) loader_det2vehconverter.load();
        this.det2VehConverter.controller = loader_det2vehconverter.getController();

        FXMLLoader loader_translationTable = this.gcfm.resources.newFXMLLoader("TranslationTable.fxml");
        this.translationTable.root = (Parent) loader_translationTable.load();
        this.translationTable.controller = loader_translationTable.getController();

        FXMLLoader loader_analyssiofdimensionschart = this.gcfm.resources.newFXMLLoader("AnalysisOfDimensionsChartSelector.fxml");
        this.analysisOfDimensionsChartSelector.root = (Parent) loader_analyssiofdimensionschart.load();
        this.analysisOfDimensionsChartSelector.controller = loader_analyssiofdimensionschart.getController();
        // This init reads gcfm.dimensionalAnalysis.controller, so the file manager must have
        // loaded that screen before calling init here.
        this.analysisOfDimensionsChartSelector.init(gcfm.dimensionalAnalysis.controller);

        // Plug-ins load last. Their failures are reported but never abort; a failure in any block
        // above throws before this point is reached.
        this.plugins.init();

    }

    /**
     * Closes every popup held in fields, then the plug-in holder.
     */
    protected void closeAll() {

        aboutBox.close();
        gcConvert.close();
        sharing.close();
        videoSetup.close();
        videoInsight.close();
        touchCounterLite.close();
        intersectionLookup.close();
        licensePlateAnalysis.close();
        vehicleListViewer.close();
        touchCounterButtonEditor.close();
        execQuickReport.close();
        execBlockingActivity.close();
        searchText.close();
        exportFiles.close();
        combineReports.close();
        compareData.close();
        buildRelayMetaData.close();
        takePhoto.close();
        workbenchFileTabsPopout.close();
        fileTimeframes.close();
        systemMessagesPopout.close();
        setupFirstUse.close();
        textEditor.close();
        det2VehConverter.close();
        translationTable.close();
        analysisOfDimensionsChartSelector.close();
        this.plugins.close();

    }

    /**
     * Each call uses a fresh EditReportAxisController instead of a popup held in a field, so no
     * axis-editing state is kept between calls.
     */
    public boolean showEditReportAxis(EditReportAxisController.EditReportAxisEnum axis, NumericChartTabData reportTab) {
        EditReportAxisController delegate = new EditReportAxisController(this.gcfm);
        return delegate.showEditReportAxis(axis, reportTab);
    }

    /**
     * Asks the user for a trim start and length and builds the TrimInfo from the answer. Returns
     * null when the prompt is cancelled.
     */
    public TrimBoundaryFactory.TrimInfo getTrimData(RawTrafficDataFilename rawFile, long time, int suggestedHours) {

        // The default answer is the first 13 characters of the ISO 8601 form of time (date and
        // hour), then a space, then suggestedHours. This matches the hint format followed by the
        // length.
        String fieldsStr = this.gcfm.popup.promptDateString("Trim " + rawFile.toString(), "Enter date and hour in the following format", "yyyy-MM-dd HH", RawFmtUtils.ISO8601_format(time).substring(0, 13) + " " + suggestedHours, null);
        if (fieldsStr == null) {
            return null;
        }
        ToIntFunction<String> getHours = new GetHours();
        // The length is read from the trimmed answer starting at index 14, after the 13-character
        // date-hour part and one space. GetHours turns "12" into 12 and "2d" into 48.
        int hours = getHours.applyAsInt(fieldsStr.trim().substring(14).trim());
        // Year, month, day and hour are read from the fixed ranges 0-4, 5-7, 8-10 and 11-13, so
        // the answer must keep the yyyy-MM-dd HH layout. Non-digits in those ranges make
        // Integer.parseInt throw NumberFormatException.
        TrimBoundaryFactory.TrimInfo result = TrimBoundaryFactory.TrimInfo.fromHours(rawFile.toString(),
                Integer.parseInt(fieldsStr.substring(0, 4)),
                Integer.parseInt(fieldsStr.substring(5, 7)),
                Integer.parseInt(fieldsStr.substring(8, 10)),
                Integer.parseInt(fieldsStr.substring(11, 13)), hours);
        return result;

    }

    // Parses a number of hours; a trailing 'd' means days.
    static class GetHours implements ToIntFunction<String> {

        /**
         * The input must be non-empty because its last character is checked first. "3d" yields 3 ×
         * 24 = 72 and "5" yields 5. A non-numeric remainder throws NumberFormatException.
         */
        @Override
        public int applyAsInt(String fieldsStr) {
            if (fieldsStr.charAt(fieldsStr.length() - 1) == 'd') {
                return Integer.parseInt(fieldsStr.substring(0, fieldsStr.length() - 1)) * 24;
            } else {
                return Integer.parseInt(fieldsStr);
            }
        }
    }

    /**
     * Fills the shared timeframes popup for the file and shows it modally, returning its boolean
     * result.
     */
    public boolean showFileTimeframes(FilesTableRowWrapper_File f) {
        return this.fileTimeframes.initAndShowModal(f);
    }

    public FileTimeframesExec getFileTimeframesExec(FilesTableRowWrapper_File f) {
        return new FileTimeframesExec(this, f);
    }

    /**
     * Bundles this manager and a file so the timeframes popup can be run later through run(). The
     * superclass receives the timeframes controller that init loaded, so instances should only be
     * made after init.
     */
    public static class FileTimeframesExec extends GCFileManagerTimeframes.ShowChartDataInInputs {

        final PopupWindowManager parent;
        final FilesTableRowWrapper_File f;

        public FileTimeframesExec(PopupWindowManager p, FilesTableRowWrapper_File f) {
            super(p.fileTimeframes.controller);
            this.parent = p;
            this.f = f;
        }

        public boolean run() {
            // Takes the same modal path as showFileTimeframes for the stored file.
            return this.parent.fileTimeframes.initAndShowModal(this.f);
        }
    }



    /**
     * Prompt user for new project name, configuration, and so on.
     *
     * @return the new project, or null when cancelled
     */
    public PsSingleProject showNewBlankProject() throws Exception {

        // A new pane is built for each call. Only an OK result creates the project; any other
        // result returns null.
        CreateProjectPane pane = new CreateProjectPane(this.gcfm);
        Dialog.DialogResult result = pane.show(true);
        if (result == Dialog.DialogResult.OK) {
            return pane.createProject();
        } else {
            return null;
        }
    }

    public void showNetwork() throws Exception {

        // Interface data is formatted into headers and string rows. These are shown through the
        // shared table viewer with no advice text, double-click handler, font size or help topic.
        NetworkInterfaceManager nim = new NetworkInterfaceManager();
        NetworkInterfaceManagerFormatter nif = new NetworkInterfaceManagerFormatter();
        this.showTableViewer(this.gcfm.resources.getResourceMessage("menu.systemsettings.network"),
                null, nif.getHeaders(),
                nif.toStrings(nim), null, null, null);

    }

    public void showAbout() {
        // The version text is refreshed before each display, then the about box is shown as a
        // modal window.
        this.aboutBox.controller.initVersion();
        this.aboutBox.showModal(this.gcfm.getLogo());
    }

    public void showConvert(List<File> files) {
        ((GCConvertController) this.gcConvert.controller).setFiles(files);
        this.gcConvert.show(this.gcfm.getLogo());
    }

    /**
     * Show the counts per magic operator and, when the user continues, replace
     * the file with the operated data.
     *
     * @param fileSrc vehicle file to operate on
     * @throws Exception
     */
    public void showCongestedVehicleRecMagicWand(File fileSrc) throws Exception {

        // Counts first, so the user sees one line per operator before anything changes. The file
        // is only operated on and replaced after confirmation.
        CongestionMagicWand cmw = new CongestionMagicWand();
        CongestionMagicWand.CongestionMagicWandCounts counts = cmw.count(fileSrc);

        // One slot for the total, one per operator and one for the continue text. With three
        // operators the array holds 5 lines: the total at 0, the operators at 1 to 3 (ordinal plus
        // one), and continue at 4.
        String[] lines = new String[1 + CongestionMagicWand.MagicOperatorEnum.values().length + 1];
        lines[0] = "Total " + counts.total;
        lines[lines.length - 1] = this.gcfm.resources.getResourceMessage("common.continue");
        for (CongestionMagicWand.MagicOperatorEnum op : CongestionMagicWand.MagicOperatorEnum.values()) {
            lines[op.ordinal() + 1] = op.getTitle() + " = " + counts.counts[op.ordinal()];
        }

        String title = this.gcfm.resources.getResourceMessage("vehiclemagicwand.title");

        // Declining the confirmation leaves the file untouched.
        if (!this.gcfm.popup.confirm(title, lines)) {
            return;
        }
        RawTrafficData data = cmw.operate(fileSrc);
        // A null result from operate also leaves the file as it was.
        if (data == null) {
            return;
        }
        // The operated data replaces the source file in the current project, with the true flag
        // passed through to replaceFile.
        this.gcfm.getCurrentProject().replaceFile(fileSrc, data, true);

    }

    public void showVideoSetup() {
        // Delegates to the file manager rather than to the videoSetup popup held here.
        this.gcfm.showVideoSetup();
    }

    public VideoSetupController getVideoSetupController_HALFBAKED() {
        return this.videoSetup.controller;
    }

    public void showVideoPopup(String cameraID) {

        // A null camera ID does nothing. Otherwise the shared video window switches to that camera
        // and is shown without waiting.
        if (cameraID == null) {
            return;
        }

        this.videoInsight.setCamera(cameraID);

        this.videoInsight.show(this.gcfm.getLogo());

    }

    public boolean takePhoto(File saveToJPG) throws Exception {

        // This window is shared with showImage, so the title and the controller mode are set
        // afresh on every call.
        this.takePhoto.setTitle("Take Photo");
        ((TakePhotoController) this.takePhoto.controller).initForTakePhoto(this.gcfm.engine.config.getWebCam().front, saveToJPG, new Consumer<Boolean>() {

            @Override
            public void accept(Boolean t) {
                // Whatever boolean the controller reports, the window is closed, which ends the
                // modal wait below.
                PopupWindowManager.this.takePhoto.close();
            }
        });
        this.takePhoto.showModal(this.gcfm.getLogo());

        // Success is judged only by whether the target JPG exists once the modal window has
        // closed.
        return saveToJPG.exists();
    }

    public void showImage(File file, String label, LatLongCoordinate location, long time) throws Exception {
        // Reuses the take-photo window in display mode, passing the file and location to the
        // controller.
        this.takePhoto.setTitle("View Image " + label);
        this.takePhoto.controller.initForDisplay(file, location);
        this.takePhoto.showModal(this.gcfm.getLogo());

    }

    public void showTouchCounterLiteReadOnly(FilesTableRowWrapper_File currentFile, File mp4) throws Exception {
        // Does nothing when the video is null or missing, or when no file row is given. Otherwise
        // the video is loaded read-only with that row's camera ID and project counts, and the
        // window is shown modally.
        if (mp4 == null || !mp4.exists()) {
            return;
        }
        if (currentFile == null) {
            return;
        }

        this.touchCounterLite.controller.setMP4ReadOnly(currentFile.getCameraID(), currentFile, mp4, currentFile.getCurrentProject().getPs().counts());
        this.touchCounterLite.showModal(this.gcfm.getLogo());

    }

    public void showTouchCounterLite(FilesTableRowWrapper_File currentFile, int mode_groups_tmc_roundabout, File mp4) throws Exception {
        // Uses the same guards as the read-only variant. The mode value is passed to setMP4
        // together with the camera ID, file row, video and project counts.
        if (mp4 == null || !mp4.exists()) {
            return;
        }
        if (currentFile == null) {
            return;
        }

        this.touchCounterLite.controller.setMP4(mode_groups_tmc_roundabout, currentFile.getCameraID(), currentFile, mp4, currentFile.getCurrentProject().getPs().counts());
        this.touchCounterLite.showModal(this.gcfm.getLogo());

    }

    public void showTouchCounterButtonEditor(String cameraID) throws Exception {
        // Needs a selected station and a camera ID. The header of the station's first entry is
        // used, and no image finder is passed.
        if (this.gcfm.getUIState().getSelectedStation() == null) {
            return;
        }
        if (cameraID == null) {
            return;
        }

        RawTrafficDataHeader header = this.gcfm.getUIState().getSelectedStation().getFirst().header();
        showTouchCounterButtonEditor(header, cameraID, null);
    }

    public void showTouchCounterButtonEditor(RawTrafficDataHeader header, String cameraID, BiFunction<String, String, Image> findImage) throws Exception {
        // Returns without showing when there is no header or its S.SI value is not set.
        if (header == null) {
            return;
        }
        if (!header.S.SI.isSet()) {
            return;
        }

        // The finder is stored on the shared controller. A call passing null therefore keeps
        // whatever finder an earlier call set.
        if (findImage != null) {
            ((TouchCounterButtonEditorController) this.touchCounterButtonEditor.controller).findImage = findImage;
        }

        this.touchCounterButtonEditor.controller.setCamera(header, cameraID);
        // The window width is read from the controller after setCamera has run for this header and
        // camera.
        this.touchCounterButtonEditor.setWidth(this.touchCounterButtonEditor.controller.getScreenWidthPx());
        this.touchCounterButtonEditor.showModal(this.gcfm.getLogo());
        return;

    }

    public void showIntersectionLookup() throws Exception {

        // Both lookup popups call init again before each modal display.
        this.intersectionLookup.init();
        this.intersectionLookup.showModal(this.gcfm.getLogo());
    }

    public void showLicensePlateAnalysis() {

        this.licensePlateAnalysis.init();
        this.licensePlateAnalysis.showModal(this.gcfm.getLogo());

    }

    public void showVehicleList(FilesTableRowWrapper_File currentFile, long jumpToTime) throws Exception {
        // Sets the file and the time to jump to, then shows the viewer modally.
        this.vehicleListViewer.setData(currentFile, jumpToTime);
        this.vehicleListViewer.showModal(this.gcfm.getLogo());
    }

    public void showVehicleList(Supplier<RawTrafficDataPlusFilename> currentFile) throws Exception {
        // The supplier is read once, at call time, and its value goes to setForANPR before the
        // modal display.
        this.vehicleListViewer.setForANPR(currentFile.get());
        this.vehicleListViewer.showModal(this.gcfm.getLogo());
    }

    public Consumer<VehicleRec> showVehicleListRealtime(RawTrafficDataStation station, Runnable callbackClosed) throws Exception {
        // Uses show rather than showModal, so this returns while the viewer stays open. The caller
        // feeds vehicle records to the returned consumer, and callbackClosed is handed to the
        // viewer.
        Consumer<VehicleRec> result = this.vehicleListViewer.setForRealtime(station, callbackClosed);
        this.vehicleListViewer.show(this.gcfm.getLogo());
        return result;
    }

    public void showPrimaryRegions() throws Exception {
        String helpID = null;
        Consumer<TextEditorTableWrapper.TextEditorControllerRow> doubleClickTable = null;

        // One row per primary region, holding code, name and area, matching the three
        // resource-based titles below. The advice line states the row count.
        List<Object[]> rows = new ArrayList<>();
        for (PsPrimaryRegions.PrimaryRegion pr : this.getGCFM().engine.getPrimaryRegions().all()) {
            rows.add(new Object[]{pr.code, pr.name, pr.getAreaSqKm()});
        }
        String[] titles = new String[]{getGCFM().resources.getResourceMessage("common.id"),getGCFM().resources.getResourceMessage("common.name"), getGCFM().resources.getResourceMessage("common.area")};
        this.showTableViewer("Primary Regions", rows.size() + " regions", titles, rows, doubleClickTable, null, helpID);
    }

    public void showOrgs() throws Exception {
        String helpID = null;
        Consumer<TextEditorTableWrapper.TextEditorControllerRow> doubleClickTable = null;

        List<SolveDexOrganization> orgs = new ArrayList<>();

        // Builds one organization per configured org ID, reading it from that ID's properties
        // file.
        for (Long orgID : this.getGCFM().engine.config.getOrganizationConfigIDs()) {
            SolveDexOrganizationCobranding org = new SolveDexOrganizationCobranding();
            File f = this.getGCFM().engine.config.getOrganizationConfig(orgID);
            org.setFromProperties(f);
            orgs.add(org);
            // The org object is already in the list, so correcting its ID here still reaches the
            // table. IDs of zero or below are replaced with the config ID.
            if (org.getOrgID() <= 0) {
                // the properties file has no ID, use the config ID.
                org.setOrgID(orgID);
            }
        }

        List<Object[]> rows = new ArrayList<>();
        for (SolveDexOrganization org : orgs) {
            // Six columns in the order of the titles below. Address, phone and email come from the
            // org's HQ.
            Object[] item = new Object[]{org.getOrgID(), org.getName(), org.website, org.getHQ().homeAddress().getFullText(), org.getHQ().getPhoneOffice(), org.getHQ().getEmail()};
            rows.add(item);
        }

        String[] titles = new String[]{"OrgID", "OrgName", "Website", "Address", "Phone", "Email"};

        this.showTableViewer("Organizations", rows.size() + " organizations", titles, rows, doubleClickTable, null, helpID);
    }

    /**
     * Set an attribute value on all files of the current project.
     *
     * @param defaultAttribute attribute to set, or null to let the user choose
     */
    public void showSetStationProperty(String defaultAttribute) throws Exception {
        String TITLE = "Set Property on All Files";
        String helpID = null;
        String attribute_name = null;
        // Without a default, the user picks from both station label field enums. A given default
        // skips that prompt.
        if (defaultAttribute == null) {
            IdDesc[] options = GCFMScriptedCommand.TypicalParams.toIdDesc(
                    StationLabelElementField.values(),
                    GCFileOperationsManager.StationLabelElementField2.values());

            attribute_name = this.gcfm.popup.prompt(TITLE, "Choose Attribute", options, null, helpID);
        } else {
            attribute_name = defaultAttribute;
        }

        // Cancelling either prompt ends the command with no change.
        if (attribute_name == null) {
            return;
        }

        String attribute_value = this.gcfm.popup.prompt(TITLE, "Choose value for " + attribute_name, null, true, helpID);
        if (attribute_value == null) {
            return;
        }
        // The current project's count files are collected and passed to the update, together with
        // the main progress display.
        MultiFileReceiverList files = this.gcfm.getCurrentProject().getCounts(false, -1, null);

        int done = setstationproperty.executeUpdates(files, this.gcfm.getCurrentProject(), attribute_name, attribute_value, this.gcfm.controller_Main.getProgress());

        // Files are reloaded only when at least one update was made.
        if (done > 0) {
            this.gcfm.reloadFiles(true, true);
        }
    }

    public void showSharingSelection(String popupTitle, SharedDocFormat docFormat, BiConsumer<DocumentWrapper, SharingClient> callback) throws Exception {

        // Sign-in is required first; if it does not succeed, nothing is shown.
        boolean result = this.gcfm.ensureSignedIn("Document Sharing [" + docFormat + "]", true);
        if (!result) {
            return;
        }

        // Passed to the controller as the close-after-select flag, together with a new sharing
        // client for the format and the callback.
        boolean closeAfterSelect = true;
        this.sharing.title = popupTitle != null ? "Sharing: " + popupTitle : "Sharing";

        ((SharingController) this.sharing.controller).init(this.gcfm.newSharingClient(docFormat), docFormat, null, callback, true, closeAfterSelect);
        this.sharing.showModal(this.gcfm.getLogo());

    }

    /**
     * Show the QuickReportExec controller with the given quick report definition.
     *
     * @param qrDef quick report definition
     */
    public void showQuickReportExec(QuickReportDefinition qrDef) {
        // The quick report window is also used for micro stats, so each call sets its definition
        // before the modal display.
        this.execQuickReport.controller.setQuickReportDefinition(qrDef);
        this.execQuickReport.showModal(this.gcfm.getLogo());
    }

    /**
     * Show the QuickReportExec controller with the given micro stats definition.
     *
     */
    public void showMicroStatsReportExec(MicroStatsReportConfig ID) {
        this.execQuickReport.controller.setMicrostatsDefinition(ID);
        this.execQuickReport.showModal(this.gcfm.getLogo());
    }

    public BasicBlockingActivity initBasicBlockingActivity(String title, Function<DoublePredicate, Exception> actionToRun, Consumer<Predicate<Object>> initFeedback) throws Exception {

        // The activity itself is handed to the controller as the closeable, next to the action to
        // run.
        AutoCloseable closeable = this.execBlockingActivity;

        ((GCFileManagerBasicBlockingActivityController) this.execBlockingActivity.controller).setTarget(actionToRun, closeable);
        this.execBlockingActivity.controller.setTitle(title);
        this.execBlockingActivity.setLogo(this.gcfm.getLogo());

        if (initFeedback != null) {

            // The feedback predicate is handed out before the window is shown, so the caller can
            // wire progress or messages in advance.
            initFeedback.accept(execBlockingActivity.getFeedback());

        }
        // Returned configured but not shown; showBasicBlockingActivity is the path that also
        // starts it. There is one shared instance, so a second call reconfigures the same window.
        return this.execBlockingActivity;

    }

    /**
     * Show a busy status screen and start the action.
     *
     * @param title window title
     * @param message message shown while running
     * @param actionToRun action to run
     * @param initFeedback receives the feedback predicate of the screen, may be null
     * @throws java.lang.Exception
     */
    public BasicBlockingActivity showBasicBlockingActivity(String title, String message, Function<DoublePredicate, Exception> actionToRun, Consumer<Predicate<Object>> initFeedback) throws Exception {
        // Configures through initBasicBlockingActivity, then shows the window with the message and
        // starts the action.
        BasicBlockingActivity execBlockingActivity = this.initBasicBlockingActivity(title, actionToRun, initFeedback);
        execBlockingActivity.showAndStart(message);
        return execBlockingActivity;
    }

    /**
     * Show the Search Text utility.
     */
    public void showSearchText() {
        this.searchText.show(this.gcfm.getLogo());
    }

    public void showExport(FilesTableRowWrapper_File selectedFile, Boolean singleOrMulti, String selectID, String filterCode, String multiWhereName, String multiWhereValue) {

        ((GCFileManagerExportController) this.exportFiles.controller).setData(this.gcfm.engine.getExportTypes().getAvailable(null), this.gcfm.engine.getExportTypes().exportUsageComputer, selectedFile, singleOrMulti, selectID, filterCode, multiWhereName, multiWhereValue);
        this.exportFiles.showModal(gcfm.getLogo());
    }

    /**
     * Show the relay meta data builder.
     */
    public void showRelayMetaData() {
        this.buildRelayMetaData.show(this.gcfm.getLogo());
    }

    /**
     * Show the system message log in its own window.
     */
    public void popoutSystemMessages() {

        // Delegates entirely to the popout, which was built with this manager.
        this.systemMessagesPopout.showMessageLog();

    }

    public String showGCURI(String uriExample) {
        // A new pane is built each call and pre-filled with the example URI. OK returns the edited
        // text; any other result returns null.
        EditGCURIPane pane = new EditGCURIPane(this.gcfm, this.gcfm.resources.getResourceMessage("GCFileManagerWorkbenchFiles.cloud.title"));
        pane.setHelpTopic("screen_importweb");
        pane.set(uriExample);
        Dialog.DialogResult result = pane.show(true);
        if (result == Dialog.DialogResult.OK) {
            return pane.get();
        } else {
            return null;
        }
    }

    /**
     * Add a report to the combine reports window.
     *
     * @param data report data
     * @param S station
     * @param fN file name
     * @throws Exception
     */
    public void showCombineReport(NumericReportData data,
            RawTrafficDataStation S, RawTrafficDataFilename fN)
            throws Exception {
        // Passes the report, its station, the file name and the logo to the shared combine window.
        this.combineReports.addData(data, S, fN, this.gcfm.getLogo());

    }

    public CompareDataFiles showCompareDataFiles(RawTrafficDataFilename f, String reportID,GCFReaderApplicationReports r,GCFReaderApplicationReportsCache c) throws Exception
    {

        // The controller is re-initialised with the reports and cache, then the file and report ID
        // are added and the window is shown without waiting. It is returned so the caller can keep
        // working with it.
        this.compareData.controller.init(r, c);
        this.compareData.addData(f);
        this.compareData.addReport(reportID);
        this.compareData.show(this.gcfm.getLogo());

        return this.compareData;

    }

    public void showSetupFirstUse() {
        // Shown modally with no setup beforehand.
        this.setupFirstUse.showModal(this.gcfm.getLogo());
    }

    /**
     * Input/add text from user.
     *
     * @return the entered lines
     */
    public List<String> showTextEditor(String title, String advice, Integer fontSize, String helpID)
    {
        // The three text editor overloads and the table viewers share one editor window. Each sets
        // its mode, shows the window modally, and then reads the lines from the controller.
        this.textEditor.setForInput(title, advice, fontSize, helpID);
        this.textEditor.showModal(this.gcfm.getLogo());
        return ((TextEditorController) this.textEditor.controller).getStrings();
    }

    /**
     * View and edit the text of a file.
     *
     * @param input file to display
     * @return the edited lines
     * @throws Exception
     */
    public List<String> showTextEditor(String title, String advice, File input, Integer fontSize, String helpID) throws Exception
    {

        // Same modal pattern, with the file as the text source.
        this.textEditor.setForTextDisplay(title, advice, fontSize, input, null, helpID);
        this.textEditor.showModal(this.gcfm.getLogo());
        return ((TextEditorController) this.textEditor.controller).getStrings();

    }

    /**
     * View and edit the given lines.
     *
     * @param inputs items to display
     * @return the edited lines
     */
    public List<String> showTextEditor(String title, String advice, List<?> inputs, Integer fontSize, String helpID) {

        // Same modal pattern, with a list of items as the source.
        this.textEditor.setForTextDisplay(title, advice, fontSize, inputs, null, helpID);
        this.textEditor.showModal(this.gcfm.getLogo());
        return ((TextEditorController) this.textEditor.controller).getStrings();
    }

    /**
     * Show rows in a table.
     *
     * @return the modal result of the text editor
     */
    public Object showTableViewer(String title,
            String advice,
            String[] columnHeaders,
            List<Object[]> rows,
            Consumer<TextEditorTableWrapper.TextEditorControllerRow> doubleClickTable,
            Integer fontSize,
            String helpID) {
        // Table mode of the same editor. The result is the window's modal result rather than the
        // edited lines.
        this.textEditor.setForTableDisplay(title, advice, fontSize, columnHeaders, rows, doubleClickTable, helpID);
        this.textEditor.showModal(this.gcfm.getLogo());
        return this.textEditor.getModalResult();

    }

    public Object showTableViewerForIdDesc(String title,
            String advice,
            String[] columnHeaders,
            List<IdDesc> items,
            Consumer<TextEditorTableWrapper.TextEditorControllerRow> doubleClickTable,
            Integer fontSize,
            String helpID) {
        // Each item becomes a two-element row, id then description, so columnHeaders describes
        // those two columns.
        List<Object[]> rows = new ArrayList<>();
        for (IdDesc id : items) {
            rows.add(new Object[]{id.getId(), id.getDescription()});
        }
        return this.showTableViewer(title, advice, columnHeaders, rows, doubleClickTable, fontSize, helpID);

    }

    /**
     * Show the detector to vehicle conversion screen for a file.
     *
     * @return the modal result of the conversion screen
     */
    public Object showDet2VehicleConverter(RawTrafficDataFilename fileName, long fileSize, RawTrafficDataHeader header,
            Consumer<String> onShowScript,
            BiConsumer<String, WKTagIDs> onTagFile)
            throws Exception {

        // Files are resolved through the current project's bound raw count files. The same getter
        // is passed for two init parameters.
        Function<RawTrafficDataFilename, File> fileGetter = new GetFileFromRawTrafficDataFilename(this.gcfm.getCurrentProject().counts());

        // Timeframes per file come from the current project's tags.
        Function<RawTrafficDataFilename, List<Timeframe>> fileTimeframes = this.gcfm.getCurrentProject().getPs().tags().getTimeframeFunction();

        ((DetectorToVehicleConversionController) this.det2VehConverter.controller).init(fileName, fileGetter, fileGetter, fileTimeframes, header, onShowScript, onTagFile);
        this.det2VehConverter.showModal(this.gcfm.getLogo());
        // Returns the conversion window's modal result once it has closed.
        return this.det2VehConverter.getModalResult();

    }

    /**
     * Resolves a file by the string form of its RawTrafficDataFilename in the captured project
     * counts.
     */
    static class GetFileFromRawTrafficDataFilename implements Function<RawTrafficDataFilename, File> {

        private final PsProjectCountData counts;

        private GetFileFromRawTrafficDataFilename(PsProjectCountData counts) {
            this.counts = counts;
        }

        @Override
        public File apply(RawTrafficDataFilename t) {
            return counts.getBoundRawCountFile(t.toString());
        }

    }

    public void showTranslationTable() {
        // The table is refreshed from the current resources before each display.
        this.translationTable.update(this.gcfm.resources);
        this.translationTable.showModal(this.gcfm.getLogo());
    }

    public void showAnalysisOfDimensionsChart() {
        // The selector was initialised with the dimensional analysis controller during init and is
        // shown here with no further setup.
        this.analysisOfDimensionsChartSelector.showModal(this.gcfm.getLogo());
    }

}
