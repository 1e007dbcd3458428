/*
 * Editor pane for a report fragment entry: it shows the fragment's pixel size, orientation, chart
 * layout text, a cached thumbnail and two property tables, and writes edits back to the same
 * entry. setTOCEntryData fills the controls from a TOCElement, and saveTOCEntryData later reads
 * them back into the element returned by getTOCEntryData. Computation rows are built from the
 * fragment's default computation options, with any value already stored on the element laid over
 * the default. Each table row gets a click handler that edits the row's PropertyAttr through the
 * shared PropertyRowClickHandler and then redraws only its own table.
 */
package solvedex.filemanager.countbooks.plugin;

import solvedex.filemanager.GCFileManagerEditProjectController;
import solvedex.filemanager.ImageFileHelperJavaFX;
import solvedex.filemanager.PropertyRowClickHandler;
import solvedex.filemanager.countbooks.TOCElement;
import solvedex.filemanager.countbooks.TOCEntry;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericReportFragment;
import solvedex.formats.reports.NumericReportID;
import solvedex.formats.reports.compiler.AttributeEnum;
import solvedex.traffic.formats.IdDesc;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Tab;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.ImageView;
import javafx.util.Callback;

public class CBFragmentEditorPane extends CBEditorPane {

    @FXML
    private TextField textWidth;
    
    @FXML
    private ComboBox<Boolean> cbFragmentOrientation;
    
    @FXML
    private TextField textHeight;
    
    @FXML
    private TableView<GCFileManagerEditProjectController.PropertyWrapper> fragmentComputationalAttributes;
    
    @FXML
    private TableView<GCFileManagerEditProjectController.PropertyWrapper> fragmentDisplayAttributes;
    
    @FXML
    private TableColumn<PropertyAttr, String> colCompID;

    @FXML
    private TableColumn<PropertyAttr, String> colCompValue;
    
    @FXML
    private TableColumn<PropertyAttr, String> colDispID;

    @FXML
    private TableColumn<PropertyAttr, String> colDispValue;
    
    @FXML
    private ImageView imageThumb;
    
    @FXML
    private TextArea taChartLayout;
    
    @FXML
    private Tab tabChartLayout;
    
    @FXML
    private Tab tabCompAttr;

    @FXML
    private Tab tabDispAttr;
    
    @FXML
    private Tab tabThumb;
    
    public CBFragmentEditorPane() 
    {
        super(CountBooksDocumentElementEnum.Fragment);
    }


    @Override
    protected void cbInitialize() 
    {
        fragmentComputationalAttributes.setRowFactory(new CallbackCreateComputationalRowImpl(this));
        fragmentDisplayAttributes.setRowFactory(new CallbackCreateDisplayRowImpl(this));
        
        colCompID.setCellValueFactory(new PropertyValueFactory<>("id"));
        colCompValue.setCellValueFactory(new PropertyValueFactory<>("value"));
        
        colDispID.setCellValueFactory(new PropertyValueFactory<>("id"));
        colDispValue.setCellValueFactory(new PropertyValueFactory<>("value"));
        
        
        ObservableList<Boolean> orientations = FXCollections.observableArrayList(Boolean.TRUE, Boolean.FALSE);
        cbFragmentOrientation.setItems(orientations);
    }

    /**
     * Row factory for the computation table: each new row carries its own click handler bound to
     * that row and to this pane.
     */
    static class CallbackCreateComputationalRowImpl implements Callback<TableView<GCFileManagerEditProjectController.PropertyWrapper>, TableRow<GCFileManagerEditProjectController.PropertyWrapper>> 
    {
        final CBFragmentEditorPane owner;
        
        CallbackCreateComputationalRowImpl(CBFragmentEditorPane owner)
        {
            this.owner = owner;
        }
        @Override
        public TableRow<GCFileManagerEditProjectController.PropertyWrapper> call(TableView<GCFileManagerEditProjectController.PropertyWrapper> tv) 
        {
            final TableRow<GCFileManagerEditProjectController.PropertyWrapper> row = new TableRow<>();
            row.setOnMouseClicked(new FragmentComputationalAttrRowClicked(row, owner));
            return row;
        }
    }

    /**
     * Row factory for the display table, built like the computation one but with a handler that
     * redraws the display table after an edit.
     */
    static class CallbackCreateDisplayRowImpl implements Callback<TableView<GCFileManagerEditProjectController.PropertyWrapper>, TableRow<GCFileManagerEditProjectController.PropertyWrapper>> 
    {
        final CBFragmentEditorPane owner;
        
        CallbackCreateDisplayRowImpl(CBFragmentEditorPane owner)
        {
            this.owner = owner;
        }
        
        @Override
        public TableRow<GCFileManagerEditProjectController.PropertyWrapper> call(TableView<GCFileManagerEditProjectController.PropertyWrapper> tv) 
        {
            final TableRow<GCFileManagerEditProjectController.PropertyWrapper> row = new TableRow<>();
            row.setOnMouseClicked(new FragmentDisplayAttrRowClicked(row, owner));
            return row;
        }
        
    }
    
    
    /**
     * The cast assumes the entry is a TOCElement; any other TOCEntry throws ClassCastException.
     */
    @Override
    public void setTOCEntryData(TOCEntry value) 
    {
        TOCElement e = (TOCElement) value;
        super.setContextTitle("[" + e.fragmentID + "]");
        
        textWidth.setText(Integer.toString(e.layout.widthPx));
        textHeight.setText(Integer.toString(e.layout.heightPx));
        
        // The chart layout tab is usable only for station fragment charts; for any other fragment
        // its text is cleared, so a later save cannot carry stale layout text.
        if(e.isStationFragmentChart())
        {
            this.tabChartLayout.setDisable(false);
            taChartLayout.setText(e.chartLayoutData);
        }
        else
        {
            this.tabChartLayout.setDisable(true);
            taChartLayout.clear();
        }
        
        int width = e.layout.widthPx;
        int height = e.layout.heightPx;
        // Chart type code used in the thumbnail name: 0 for a station fragment chart, 1 otherwise.
        int type = e.isStationFragmentChart() ? 0 : 1;
        
        try
        {
            // A failure while building the option tables goes to the controller's error handler,
            // so the size, layout and thumbnail still get shown.
            addComputationAndDisplayOptions(e);
        }
        catch(Exception ex)
        {
            plugin.getController().handleError(ex);
        }
        
        // The thumbnail name joins ID, width, height and type; for fragment F1 at 400 by 300 that
        // is not a chart this gives F1_400_300_1_thumb.png under the temp folder reportimages. The
        // tab is enabled only when that file exists, though loadImage is called either way.
        String thumb = e.fragmentID + "_" + width + "_" + height + "_" + type + "_" + "thumb.png";
        File path = plugin.getTempFile("reportimages");
        File file = new File(path, thumb);
        if(file.exists())
        {
            this.tabThumb.setDisable(false);
        }
        else
        {
            this.tabThumb.setDisable(true);
        }

        ImageFileHelperJavaFX.loadImage(file, imageThumb, false);
    }

    /**
     * Builds a fresh report instance from the fragment ID only to get its default computation
     * options. Each option becomes a PropertyAttr whose group is the report ID name; a value
     * stored on the element under the same option name replaces the default.
     */
    private void addComputationAndDisplayOptions(TOCElement e) throws Exception
    {
        NumericReportID id = new NumericReportID(e.fragmentID);
        NumericReportFragment report = id.create();
        FragmentComputationOptions copts = report.createComputationOptions();
        
        ArrayList<PropertyAttr> attrs1 = new ArrayList<>();
        for(FragmentComputationOptions.FragmentComputationProperty attr : copts.getAll())
        {
            PropertyAttr prop = new PropertyAttr(
                    plugin.getCurrentProject().getProjectID(),
                    id.name(),
                    attr.name, 
                    attr.value);
            //if attr is in report computation properties, add property value to
            //table view item
            if(e.reportComputationProperties.containsKey(attr.name))
            {
                prop.setValue(e.reportComputationProperties.getProperty(attr.name));
            }
            
            attrs1.add(prop);
        }
        fragmentComputationalAttributes.getItems().setAll(attrs1);
        // An empty option list disables the computation tab.
        this.tabCompAttr.setDisable(attrs1.size() == 0);
        
        cbFragmentOrientation.setValue(e.reportDisplayProperties.getOrientation());
        
        ArrayList<PropertyAttr> attrs2 = new ArrayList<>();
        // The display table is replaced with whatever attrs2 holds, and its tab is disabled when
        // that list holds nothing.
        fragmentDisplayAttributes.getItems().setAll(attrs2);
        this.tabDispAttr.setDisable(attrs2.size() == 0);
    }
    
    @Override
    protected void saveTOCEntryData() throws Exception 
    {
        // Writes the controls back into the entry last passed to setTOCEntryData.
        TOCElement e = (TOCElement) getTOCEntryData();
        
        try
        {
            // Text that does not parse as an int leaves the stored width unchanged; the height
            // below follows the same rule.
            e.layout.widthPx = Integer.parseInt(this.textWidth.getText());
        }
        catch(Exception ex)
        {}

        try
        {
            e.layout.heightPx = Integer.parseInt(this.textHeight.getText());
        }
        catch(Exception ex)
        {}

        // Chart layout text is saved only for station fragment charts, the same case in which its
        // tab was enabled.
        if(e.isStationFragmentChart())
        {
            e.setChartLayout(this.taChartLayout.getText());
        }
        
        Boolean orientation = cbFragmentOrientation.getValue();
        // Orientation is written only when a value is selected; with no selection the stored
        // orientation stays as it was.
        if(orientation != null)
        {
            e.reportDisplayProperties.setOrientation(orientation);
        }
        
        // Every computation row is stored, defaults included, so after a save each listed option
        // is set explicitly on the element under its ID.
        for(GCFileManagerEditProjectController.PropertyWrapper p : fragmentComputationalAttributes.getItems())
        {
            e.reportComputationProperties.setProperty(p.getTitle(), p.getValue());
        }
        
        for(GCFileManagerEditProjectController.PropertyWrapper p : fragmentDisplayAttributes.getItems())
        {
            // Each display row title must match an AttributeEnum constant name exactly; any other
            // title makes valueOf throw IllegalArgumentException, which propagates out of the
            // save.
            e.reportDisplayProperties.setAttribute(AttributeEnum.valueOf(p.getTitle()), p.getValue());
        }
    }

    /**
     * Table row model for one fragment property, keyed by project ID and group ID with a mutable
     * value. It offers no choice list and is never secret. Its scope field is never assigned here,
     * so getScope returns false. Only this pane can create one, through the private constructor.
     */
    public static class PropertyAttr implements GCFileManagerEditProjectController.PropertyWrapper
    {
        private final String id;
        private String value;
        private boolean scopeIsProjectOrGeneral;

        private String groupID;
        private long projectID;

        private PropertyAttr(long projectID, String groupID, String attrId, String attrValue)
        {
            this.projectID = projectID;
            this.groupID = groupID;
            this.id = attrId;
            this.value = attrValue;
        }

        public String getId() {
            return id;
        }

        @Override
        public long getProjectID() {
            return projectID;
        }

        @Override
        public String getGroupID() {
            return groupID;
        }

        @Override
        public String getValue() {
            return value;
        }

        @Override
        public boolean hasOptions() {
            return false;
        }

        @Override
        public IdDesc[] getOptions(Collection<? extends IdDesc> currentValues) {
            return null;
        }

        @Override
        public String getTitle() {
            return getId();
        }

        @Override
        public String[] getDetails() {
            return new String[] { getId() };
        }

        @Override
        public void setValue(String v) throws Exception {
            this.value = v;
        }

        @Override
        public boolean getScope() {
            return this.scopeIsProjectOrGeneral;
        }

        @Override
        public boolean isSecret() {
            return false;
        }
    }
    
    /**
     * Click handler for computation rows. It uses the file manager from the owner's plugin
     * context, so the owner's plugin must be set before rows are created.
     */
    static class FragmentComputationalAttrRowClicked extends PropertyRowClickHandler
    {
        final CBFragmentEditorPane owner;
        
        private FragmentComputationalAttrRowClicked(TableRow<GCFileManagerEditProjectController.PropertyWrapper> r, CBFragmentEditorPane owner)
        {
            super(r, owner.plugin.getContext().getFileManager());
            this.owner = owner;
        }
            
        /**
         * Redraws the computation table so a value edited through the handler appears in its cell.
         */
        @Override
        protected void refresh() 
        {
            owner.fragmentComputationalAttributes.refresh();
        }
    }

    /**
     * Click handler for display rows that redraws the display table after an edit.
     */
    static class FragmentDisplayAttrRowClicked extends PropertyRowClickHandler
    {
        final CBFragmentEditorPane owner;
        
        private FragmentDisplayAttrRowClicked(TableRow<GCFileManagerEditProjectController.PropertyWrapper> r, CBFragmentEditorPane owner)
        {
            super(r, owner.plugin.getContext().getFileManager());
            this.owner = owner;
        }
            
        @Override
        protected void refresh() 
        {
            owner.fragmentDisplayAttributes.refresh();
        }
    }

    
}
