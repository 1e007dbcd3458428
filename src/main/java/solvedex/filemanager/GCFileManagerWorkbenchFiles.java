package solvedex.filemanager;

import solvedex.domod.CountFileSummaryAttributeEnum;
import solvedex.filemanager.bindings.CanConvertToVehiclesBinding;
import solvedex.filemanager.bindings.IsFileCoordinateBinding;
import solvedex.filemanager.bindings.IsFileImageBinding;
import solvedex.filemanager.bindings.IsFileValidBinding;
import solvedex.filemanager.bindings.ProjectFileInfoBinding;
import solvedex.filemanager.bindings.ProjectNameBinding;
import solvedex.filemanager.importdata.ImportableFiles;
import solvedex.gcfreader.config.ConfigurableItem;
import solvedex.gcfreader.config.ConfigurableItems;
import solvedex.traffic.formats.RawTrafficDataFilename;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import javafx.beans.binding.BooleanBinding;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.control.TreeTableView;
import javafx.scene.effect.Blend;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.DragEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

/**
 * This controller represents the "bottom half" of the UI, listing the files discovered in the current Project.
 * .. its primary component is the Files Table, of which it is considered the owner.
 *
 */
public class GCFileManagerWorkbenchFiles extends GCFileManagerAbstractController {

    @FXML
    private _PrimaryTitleController primaryTitleController;

    @FXML
    private HBox hboxButtons;
    @FXML
    private HBox hboxUserButtons; // separate from above, this container receives buttons dynamically, based on the Project Properties config; we show/ hide it if it contains buttons

    @FXML
    private Label labelProjectName;
    @FXML
    private Label lbProjectID;
    @FXML
    private Label lbProjectStatus;
    @FXML
    private Label lbTotalStations;
    @FXML
    private Label lbTotalCounters;
    @FXML
    private Label lbTotalFiles;
    @FXML
    private Label lbFilesWithNoData;
    @FXML
    private Label lbTotalSize;

    @FXML
    protected Label lbSparklinesCallback;
    @FXML
    private Button btnSparklinesRefresh;

    protected  @FXML FileFiltersController fileFiltersController;

    @FXML
    protected Button btnToggleTreeViewItems; // open/ close tree nodes
    private ToggleTreeViewItemsButtonHelper toggleTreeView;

    @FXML
    protected TreeTableView<FilesTableRowWrapper> tableFiles;
    protected WorkbenchFilesTreeView filesTreeView; // important part; builder helper for the table
      
    private Files_SelectedFilePopupMenu  mnuSelectedFilePopup;
    
    /**
     * Show the Sparklines refresh-button as a reminder the callback was never received
     */
    private void highlightSparklinesButton() {
        btnSparklinesRefresh.setStyle("-fx-border-color: red; -fx-background-color: #FFC0C0;");
    }
    private void unhighlightSparklinesButton() {
        btnSparklinesRefresh.setStyle(null);
    }

    final public ButtonBarItemFactory buttonBarItemFactory = new ButtonBarItemFactory();
    private final GCFileManagerWorkbenchFilesLocalBindings bindings = new GCFileManagerWorkbenchFilesLocalBindings();

    /**
     * Initializes the controller class.
     * @throws Exception .
     */
    @FXML
    private void initialize() throws Exception {
        // The tree view is created before anything else because the column reload, the selection
        // listeners and the popup menu below all act on it.
        this.filesTreeView = new WorkbenchFilesTreeView(this.tableFiles, getGCFileManager());
        this.fileFiltersController.setDarkStyle();

        GCFileManagerCurrentProject cp = this.getGCFileManager().getCurrentProject();
        if (cp != null) this.filesTreeView.reloadFileColumns(cp.getWorkbenchColumns());
        
        // This must come after the tree view is built, because the selection listeners attach to
        // its table; the column reload above may be skipped when no project is open.
        this.filesTreeView.initSelectionListeners();  // .fileSelectionManager needs to be set first

        // Bindings which enable/ disable the toolbar buttons
        bindings.isFileValid_Disabled = new IsFileValidBinding(this.getGCFileManager());
        // All five bindings must exist before any button is added, since each button reads its
        // disabled state from this shared holder in ButtonBarItem.init.
        bindings.isFileOrStationValid_Disabled = this.getGCFileManager().getUIState().fileSelectionManager.newIsFileOrStationValidBinding();

        bindings.isFileConvertToVehicles_Disabled = new CanConvertToVehiclesBinding(this.getGCFileManager());
        bindings.hasImage_Disabled = new IsFileImageBinding(this.getGCFileManager());
        bindings.hasCoordinate_Disabled = new IsFileCoordinateBinding(this.getGCFileManager());

        // Init the buttons
        // Include the Standard buttons
        Iterable<ConfigurableItem> standardButtonIDs = this.getEngine().config.getWorkbenchConfig().getStandardToolbarButtons();
        for (ConfigurableItem btnConfig : standardButtonIDs) addButton(btnConfig, this.hboxButtons);
        // Include the User/ Project buttons - don't try to validate the button IDs here!
        this.rebuildProjectButtons();
        // With no project buttons, the row is hidden and its height forced to zero so it leaves no
        // empty band. A later rebuildProjectButtons does not restore the visibility or the
        // heights.
        if (hboxUserButtons.getChildren().size() == 0) {
            hboxUserButtons.setVisible(false);
            hboxUserButtons.setPrefHeight(0.0);
            hboxUserButtons.setMaxHeight(0.0);
            hboxUserButtons.setMinHeight(0.0);
        }

        // Header values, read from the CountFileSummaryWrapper on the current Project
        // formatted strings in plain labels
        this.primaryTitleController.setTitleBinding(new ProjectNameBinding(this.getGCFileManager()));
        this.lbProjectID.textProperty().bind(new ProjectFileInfoBinding(this.getGCFileManager(), CountFileSummaryAttributeEnum.projectid));
        this.lbProjectStatus.textProperty().bind(new ProjectFileInfoBinding(this.getGCFileManager(), CountFileSummaryAttributeEnum.projectstatus));

        this.lbTotalFiles.textProperty().bind(new ProjectFileInfoBinding(this.getGCFileManager(), CountFileSummaryAttributeEnum.numfiles));
        this.lbTotalStations.textProperty().bind(new ProjectFileInfoBinding(this.getGCFileManager(), CountFileSummaryAttributeEnum.numstations));
        this.lbTotalCounters.textProperty().bind(new ProjectFileInfoBinding(this.getGCFileManager(), CountFileSummaryAttributeEnum.numcounters));
        this.lbTotalSize.textProperty().bind(new ProjectFileInfoBinding(this.getGCFileManager(), CountFileSummaryAttributeEnum.sizefiles));
        this.lbFilesWithNoData.textProperty().bind(new ProjectFileInfoBinding(this.getGCFileManager(), CountFileSummaryAttributeEnum.numfilesnodata));

        // Clear the Sparklines status label
        this.lbSparklinesCallback.setText(null);

        // The popup menu takes this controller, the valid-file binding and a listener on the
        // selected file, so it needs the bindings built first.
        this.mnuSelectedFilePopup = new Files_SelectedFilePopupMenu(this);
        mnuSelectedFilePopup.setValidFileBinding(bindings.isFileValid_Disabled);
        this.getGCFileManager().getUIState().fileSelectionManager.addListenerToSelectedFile(mnuSelectedFilePopup.fileTagListener);
        mnuSelectedFilePopup.bindTo(tableFiles);

        // The toggle helper receives this controller, so it is built last, when the fields it may
        // read are already set.
        this.toggleTreeView = new ToggleTreeViewItemsButtonHelper(this);
    }

    /**
     * This method is available to purge and rebuild the buttons, after the Properties item updates.
     */
    public void rebuildProjectButtons() {
        // Clearing first means a rebuild replaces the project buttons instead of adding to them.
        // The standard buttons sit in a different box and are not touched.
        this.hboxUserButtons.getChildren().clear();

        // Init the buttons
        Iterable<ConfigurableItem> projectButtonIDs = this.getEngine().config.getWorkbenchConfig().getProjectToolbarButtons();
        for (ConfigurableItem btnConfig : projectButtonIDs) this.addButton(btnConfig, this.hboxUserButtons);
    }

    /**
     * Adds an individual button to the toolbar panel.
     * @param btnConfig .
     * @param toolbar
     */
    private void addButton(ConfigurableItem btnConfig, Pane toolbar) {
        ButtonBarItem item = buttonBarItemFactory.create(btnConfig);
        
        // Only action items get a Button with a click handler; every other item builds its own
        // node from the description and the shared bindings.
        if (item instanceof ButtonBarItemFactory.ButtonBarItemAction) {
            // Items that have an icon also get the "light-tools-button" style class; items with
            // text only get no extra class.
            if (item.getPng() != null) {
                this.addButton(
                        item, "light-tools-button",
                        btnConfig,
                        this.bindings, toolbar.getChildren()
                );
            } else {
                this.addButton(item, null, btnConfig, this.bindings, toolbar.getChildren());
            }
        } else {
            Node node = item.createNode(btnConfig.getDescription(), this.bindings);
            toolbar.getChildren().add(node);
        }
    }
    
    // need a different set of bindings, for behavior
    /* package */ static class GCFileManagerWorkbenchFilesLocalBindings {

        BooleanBinding isFileValid_Disabled;
        BooleanBinding isFileOrStationValid_Disabled;
        BooleanBinding isFileConvertToVehicles_Disabled;
        BooleanBinding hasImage_Disabled;
        BooleanBinding hasCoordinate_Disabled;
    }
    /**
     * Create a single button instance for this command.
     * @param btn .
     * @param className optional style class
     * @param btnConfig .
     * @param availableBindings .
     * @param children the toolbar children to add the button to
     * @return the new button
     */
    protected Node addButton(ButtonBarItem btn, String className, ConfigurableItem btnConfig, GCFileManagerWorkbenchFilesLocalBindings availableBindings, ObservableList<Node> children) {
        Button result = new Button();
        result.setContentDisplay(ContentDisplay.TOP);
        result.setGraphicTextGap(0.0);
        result.setMnemonicParsing(false);
        if (className != null) result.getStyleClass().add(className);

        String btnText = btn.getText(btnConfig, this.getGCFileManager().resources);
        result.setText(btnText);
        
        // Set the title
        String hint = btn.getHint(btnConfig, this.getGCFileManager().resources);
        // Use the attribute if both hints fail
        if (hint == null && btnConfig.getText() != null) hint = btnConfig.getText();
        if (hint != null) result.setTooltip(new Tooltip(hint));

        // class: light_tools_bar
        Image img = null;
        if (btn.getPng() != null) {
            // A PNG name that does not load leaves img null, so the button shows text only and
            // gets no Blend effect.
            img = GCFileManager.fileResources.getImageFromAssets(btn.getPng());
        }
        if (img != null) {
            ImageView imgView = new ImageView(img);
            // The icon is scaled to fit a 32 by 32 box with its aspect ratio kept, so a 64x48
            // image shows as 32x24.
            imgView.setFitHeight(32.0);
            imgView.setFitWidth(32.0);
            imgView.setPickOnBounds(true);
            imgView.setPreserveRatio(true);
            imgView.getStyleClass().add("light_tools_bar");
            result.setGraphic(imgView);
            result.setEffect(new Blend());
        }

        // disabled binding
        btn.init(result, availableBindings);

        // now set the action
        if (btn instanceof ButtonBarItemFactory.ButtonBarItemAction) {
            // The handler keeps only btnConfig.attributes, not the whole config, and passes that
            // string to onAction on each click.
            result.setOnAction(new HandleToolbarButtonClick((ButtonBarItemFactory.ButtonBarItemAction) btn, btnConfig.attributes, this));
        }

        children.add(result);
        return result;
    }
    /**
     * Sends a toolbar click to its action, together with the owning controller and the button's
     * attribute string.
     */
    static class HandleToolbarButtonClick implements EventHandler<ActionEvent> {
        final ButtonBarItemFactory.ButtonBarItemAction btn;
        final String btnConfig;
        final GCFileManagerWorkbenchFiles parent;
        HandleToolbarButtonClick(ButtonBarItemFactory.ButtonBarItemAction action, String config, GCFileManagerWorkbenchFiles owner) {
            btn = action;
            btnConfig =config;
            parent = owner;
        }
        @Override
        public void handle(ActionEvent event) {
            btn.onAction(parent, btnConfig);
        }
        
    }
    
    /**
     * Find the match in the current project and, if found, select and scroll to it.
     * @param newFilename to find
     * @return false if the file is not displayed
     */
    public boolean selectFile(RawTrafficDataFilename newFilename) {
        return this.filesTreeView.selectFile(newFilename);
    }
    /**
     * Find the filename and, if found, select and scroll to it. For the Folder row, the fileName == dir.getName().
     * @param fileName to search for
     * @return false if the file is not displayed
     */
    public boolean selectFile(String fileName) {
        return this.filesTreeView.selectFile(fileName);
    }

    /** The list of configured columns, or translated from an older implementation. */
    protected void reloadFileColumns(Iterable<String> COLS) {
        this.filesTreeView.reloadFileColumns(COLS);
    }

    protected void reloadFileColumns(ConfigurableItems COLS) {
        this.filesTreeView.reloadFileColumns(COLS);
    }

    /**
     * Does nothing; dragging files out of the table starts no transfer.
     */
    @FXML
    public void handleDragDetected(MouseEvent evt) {
    }
    /**
     * Allow the drop action, conditionally. {@link #dropFiles} does all the work.
     *
     * @param evt .
     */
    @FXML
    public void handleDragOver(DragEvent evt) {
        // Only drags that carry files are accepted, so any other content is refused before it can
        // be dropped.
        if (evt.getDragboard().hasFiles()) {
            evt.acceptTransferModes(TransferMode.ANY);
        }
    }

    // true, if we try to import from drag'n'drop ... but it always runs on the JFX.AppThread
    protected boolean isImporting =false;

    protected File initDir;
    protected void completedImporting(Throwable err) {

        // The flag is reset before the error is reported, so a failing import never blocks later
        // drops.
        this.isImporting = false; // whether there was an Error or not

        if (err != null) {
            this.getGCFileManager().handleException(err, "completedImporting");
        }
    }

    /**
     * Take the dropped files and pass them on for import.
     * Called on the JFX AppThread while the Drag-N-Drop is in progress.
     *
     * @param evt .
     */
    @FXML
    public void handleDropped(DragEvent evt) {
        // Create a new Array that stays constant
        List<File> files =new ArrayList<>();
        // The files are copied into a new list because the dragboard is cleared on the next step,
        // while the import may still need the list.
        files.addAll(evt.getDragboard().getFiles());
        // Now delete it off the drag'n'drop clipboard
        evt.getDragboard().clear();

        // Package for this same controller to process.
        this.dropFiles(files);

    }
    public void dropFiles(List<File> files) {
        // A second drop while an import is running is ignored without any message.
        if (this.isImporting) {
            return;
        }

        // Launch the Modal & Threaded Job
        if (this.getEngine().config.debug.showGCConvertPopup) {
            super.getGCFileManager().popupWindows.showConvert(files);
        } else {
            GCConvertController.RunDragDropImportThreaded thread = new GCConvertController.RunDragDropImportThreaded(this, files);
            thread.start();
        }
    }

    /**
     * Open the directory in Explorer/ Finder, so we can see it.
     * @param event 
     */
    @FXML
    private void doClickedProjectID(MouseEvent event) {
        try {
            // A project with no key files or no home directory throws here, and the error is
            // reported instead of being raised.
            super.getGCFileManager().fs.showFileInExplorer(super.getCurrentProject().getKeyFiles().getHomeDir());
        } catch (Exception ex) {
            super.handleError(ex);
        }
    }

    /**
     * Update the calculated sparklines for every File in the current Project.
     */
    @FXML
    private void doRefreshSparklines(ActionEvent event) {
        try {
            // The highlight is removed before the reload starts, so a new progress callback can
            // set it again.
            this.unhighlightSparklinesButton();
            this.getGCFileManager().getUIState()._reloadFiles(true, true);
        } catch (Exception ex) {
            this.getGCFileManager().handleException(ex, "doRefreshSparklines");
        }
    }
    

    /**
     * Triggered by the 'Expand/ Collapse' button, which is done as a Toggle, not as a menu item.
     */
    @FXML
    private void doToggleTreeTableView(ActionEvent event) {
        this.toggleTreeView.toggle();
    }

    /**
     * A single callback instance is kept, so every caller receives the same consumer.
     */
    private final UpdateSparklinesBinding sparklinesCallback = new UpdateSparklinesBinding(this);
    protected BiConsumer<Integer, String> getSparklinesCallback() {
        return this.sparklinesCallback;
    }

    /**
     * Shows the sparklines progress message, highlighting the refresh button while work remains.
     */
    static class UpdateSparklinesBinding implements BiConsumer<Integer, String> {
        protected final GCFileManagerWorkbenchFiles parent;

        UpdateSparklinesBinding(GCFileManagerWorkbenchFiles p) { this.parent = p; }
            @Override public void accept(Integer total, String msg) {
                // A positive count shows the message, for example "Loading [12 to do]", and marks
                // the button. A count of zero or less clears the label. Label changes go through
                // runLater, so the callback can run on any thread.
                if (total > 0) {
                    String text = msg + " [" + total + " to do]";
                    GCFileManager.runLater.accept(() -> {
                        this.parent.highlightSparklinesButton();
                        this.parent.lbSparklinesCallback.setText(text);
                    });
                } else {
                    GCFileManager.runLater.execute(this.parent.lbSparklinesCallback, null);
                }
            }
        };

    public void doDelete() {
        try {
            this.getGCFileManager().removeCurrentFile();
        } catch (Exception ex) {
            this.getGCFileManager().handleException(ex, "doDelete");
        }
    }

    @FXML
    private void onClose() {
    }

    /**
     * Open the File-import Directory, and then open the FileDialog.
     * @param initD
     * @return the last File-Directory opened.
     */
    public File chooseGCF(File initD) {
        // The dialog opens in initD, which is the directory returned by the previous call.
        FileChooserWrapper fileChooser = this.getGCFileManager().popup.newFileChooser(this.getResourceMessage("GCFileManagerWorkbenchFiles.chooseimportfile"));
        fileChooser.setInitialDirectory(initD);
        ImportableFiles allSupportedFiles = new ImportableFiles();
        // This loop over the supported file types has an empty body.
        for (Map.Entry entry : allSupportedFiles) {
        }
        List<File> listFiles = fileChooser.showOpenMultipleDialog();

        // A cancelled dialog returns null, and the caller's directory is handed back unchanged.
        if (listFiles == null) return initD;

        this.getGCFileManager().popupWindows.showConvert(listFiles);

        // The next start directory is the parent of the first file chosen. The dialog never
        // returns an empty list, so index 0 exists.
        return listFiles.get(0).getParentFile();
    }



}
