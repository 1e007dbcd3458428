/*
 * Drives the Edit Project screen: it fills the form from a project and its local settings, shows
 * every plugin property in an editable table, manages the project's workbench columns and toolbar
 * buttons, and on Save checks the input and passes it to the file manager's editProject.
 * initialize creates cbOrgs, and setProject and saveProject both use it, so setProject only works
 * after the FXML load has run initialize. Column and toolbar edits change the current project or
 * the engine config directly and then rebuild the lists from that source. The nested classes
 * handle row clicks: they edit a plugin property, or remove a toolbar button after the user
 * confirms.
 */
package solvedex.filemanager;

import solvedex.domod.DecimalFormatEnum;
import solvedex.domod.SolveDexOrganization;
import solvedex.domod.SolveDexProject;
import solvedex.domod.IdDescImpl;
import solvedex.domod.ResourceMessages;
import solvedex.domod.SupplyChainFormat;
import solvedex.domod.WKProjectStatusEnum;
import solvedex.filemanager.plugins.GCFileManagerPlugin;
import solvedex.filemanager.plugins.PluginProjectProperty;
import solvedex.gcfreader.Nullifier;
import solvedex.gcfreader.config.ConfigurableItem;
import solvedex.project.PsSingleProject;
import solvedex.traffic.formats.IdDesc;
import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.formats.operators.DelimitedLineBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.ListView;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;

public class GCFileManagerEditProjectController extends GCFileManagerAbstractController
{
	@FXML
	private _PrimaryTitleController primaryTitleController;

	@FXML private TextField txtProjectName;
    @FXML private DatePicker txtProjectDate;
    @FXML private TextArea txtProjectDescription;
    @FXML private TextField txtMyProjectID;
	@FXML private TextField txtLatitude;
	@FXML private TextField txtLongitude;
	@FXML private TextField txtRadius;

    @FXML private ComboBox<SolveDexOrganization> cbClientName;
    /**
     * Helper bound to cbClientName: setProject selects the client by name through it, and
     * saveProject reads the chosen organization back from it.
     */
    private CreateProjectPane.ProjectListCB cbOrgs;
    @FXML private TextField txtClientEmail;
    @FXML private TextField txtClientProjectID;

	@FXML private ComboBox<String> cbProjectStatus;

	@FXML private TextField txtSupplyChainID;
	@FXML private TextField txtScriptCommand;
    @FXML private TextField txtSourceFileDir;

    @FXML private TableColumn<PluginProjectPropertyWrapper, String> colPluginName;
    @FXML private TableColumn<PluginProjectPropertyWrapper, String> colPluginAttributeScope;
    @FXML private TableColumn<PluginProjectPropertyWrapper, String> colPluginAttributeTitle;
    @FXML private TableColumn<PluginProjectPropertyWrapper, String> colPluginAttributeValue;
    @FXML private TableColumn<PluginProjectPropertyWrapper, String> colPluginAttributeDetails;

	@FXML private ListView<FilesColStringConverter> lsdWBFileFieldOut;
	@FXML private ListView<FilesColStringConverter> lsdWBFileFieldIn;
	@FXML private ComboBox<WKFileFieldSet> cbDefaultFields;

	@FXML private TableView<PropertyWrapper> tbAttributes;

	@FXML private TabPane tabpaneProps;
    @FXML private Tab tabPluginOptions;
    @FXML private Tab tabDisplayOptions;
    @FXML private Tab tabDisplayToolbar;

	@FXML private TableView<ConfigurableItem> tbToolbarButtons;
    @FXML private TableColumn<ConfigurableItem,String> colToolbarItemAction;
    @FXML private TableColumn<ConfigurableItem,String> colToolbarItemText;
    @FXML private TableColumn<ConfigurableItem,String> colToolbarItemIcon;
    @FXML private TableColumn<ConfigurableItem,String> colToolbarItemAttributes;

	/**
	 * One parser shared by the latitude, longitude and radius fields; saveProject treats a parsed
	 * radius of 0 as meaning no location.
	 */
	private final GetDoubleFromTextField getDouble = new GetDoubleFromTextField(0.0);

    @FXML private void initialize()
	{
		// PropertyValueFactory finds its getter by property name, so "toolsTitle" resolves to
		// getToolsTitle on PluginProjectPropertyWrapper; renaming such a getter leaves the column
		// blank with no error.
		primaryTitleController.setTitle("menu.file.editproject");

        // Each row gets its own handler bound to that row, so a click edits the PropertyWrapper
        // the row is showing at that moment.
        tbAttributes.setRowFactory(tv ->
		{
			TableRow<PropertyWrapper> row = new TableRow<>();
			row.setOnMouseClicked(new PluginProjectPropertyRowClicked(this, row, getGCFileManager()));
			return row;
		});

        colPluginName.setCellValueFactory(new PropertyValueFactory<>("toolsTitle"));
        colPluginAttributeScope.setCellValueFactory(new PropertyValueFactory<>("scopeStr"));
        colPluginAttributeTitle.setCellValueFactory(new PropertyValueFactory<>("title"));
        colPluginAttributeValue.setCellValueFactory(new PropertyValueFactory<>("value"));
        colPluginAttributeDetails.setCellValueFactory(new PropertyValueFactory<>("detailsStr"));

        // Every WKFileFieldSet is offered as a preset, which doResetWBFileFields applies.
        cbDefaultFields.getItems().addAll(WKFileFieldSet.values());

        // This must exist before setProject runs, because setProject calls cbOrgs.refresh.
        cbOrgs = new CreateProjectPane.ProjectListCB(getEngine(), this.cbClientName);

        // These names resolve to properties of ConfigurableItem, in the same way as the plugin
        // columns above.
        colToolbarItemAction.setCellValueFactory(new PropertyValueFactory<>("id"));
        colToolbarItemText.setCellValueFactory(new PropertyValueFactory<>("text"));
        colToolbarItemIcon.setCellValueFactory(new PropertyValueFactory<>("icon"));
        colToolbarItemAttributes.setCellValueFactory(new PropertyValueFactory<>("attributes"));

		// A double-click on a toolbar row asks for confirmation and then removes that button from
		// the workbench config.
		tbToolbarButtons.setRowFactory(tv ->
		{
			TableRow<ConfigurableItem> row = new TableRow<>();
			row.setOnMouseClicked(new DoubleClickedConfigurableItem(this, row));
			return row;
		});
	}


//=====================================================================================================================
// tab selection

	protected void showDisplayOptions()
	{
		// Selecting this tab also changes what Save does: saveProject skips saving while this tab
		// is selected.
		tabpaneProps.getSelectionModel().select(tabDisplayOptions);
	}

	protected void showPluginOptions()
	{
		tabpaneProps.getSelectionModel().select(tabPluginOptions);
	}

	protected void showDisplayToolbar()
	{
		tabpaneProps.getSelectionModel().select(tabDisplayToolbar);
	}

//=====================================================================================================================
// load and save the current project

	@FXML public void btnSaveOnClick(ActionEvent evt)
	{
		try
		{
			// Any exception from saveProject goes to handleError, and the workbench is not shown.
			saveProject();
		}
		catch (Exception ex)
		{
			handleError(ex);
			return;
		}

		// Reached whenever saveProject returns without throwing.
		getGCFileManager().showFileWorkbench(false);
	}

    private void saveProject() throws Exception
    {
        // While Display Options is showing, none of the form is saved; the workbench is shown with
        // true instead, and btnSaveOnClick then calls showFileWorkbench(false).
        if (tabpaneProps.getSelectionModel().getSelectedItem() == tabDisplayOptions)
        {
	        super.getGCFileManager().showFileWorkbench(true);
            return;
        }

		final long date = DatePickerHelper.getDate(txtProjectDate);

		// The location survives only if it is set and the radius is non-zero. For example, lat
		// 51.5, lon -0.1 and radius 0 give latLng null, yet radiusKm 0 is still passed to
		// editProject.
		LatLongCoordinate latLng = new LatLongCoordinate();
		latLng.setLatLng(getDouble.applyAsDouble(txtLatitude), getDouble.applyAsDouble(txtLongitude));

		double radiusKm = getDouble.applyAsDouble(txtRadius);

		if (!latLng.isSet() || radiusKm==0)
			latLng = null;

		final SolveDexOrganization org = cbOrgs.getOrganization();
		String supplyChainID = txtSupplyChainID.getText();
		// Checks the raw text. On failure it shows the message for code 0x90 followed by the
		// rejected ID, and returns without saving.
		if (!SupplyChainFormat.isOK_AllowNull(supplyChainID))
		{
			getGCFileManager().popup.error(this,null, new Exception(getMessages().getErrorMessage(0x90)+"\n"+supplyChainID));
			return;
		}

		// A title is required: if nullify returns null, an error popup appears and nothing is
		// saved.
		String projectTitle = Nullifier.nullify(txtProjectName.getText());
		if (projectTitle == null)
		{
			getGCFileManager().popup.error(this, null, new Exception(getMessages().getErrorMessage(0x8f)));
			return;
		}

		// These three values are sent separately from the shared project fields; the supply chain
		// ID was checked as raw text but is stored nullified.
		final GCFileManagerCurrentProject.ProjectLocalSettings localSettings = new GCFileManagerCurrentProject.ProjectLocalSettings();
		localSettings.supplyChainID = Nullifier.nullify(txtSupplyChainID.getText());
		localSettings.sourceDir = Nullifier.nullify(txtSourceFileDir.getText());
		localSettings.scriptCommand = Nullifier.nullify(txtScriptCommand.getText());

		// With no organization chosen, the client name is null and the organization ID is 0.
		String clientName = null;
		long clientOrgID = 0;
		if (org != null)
		{
			clientName = Nullifier.nullify(org.getName());
			clientOrgID = org.getOrgID();
		}
		getGCFileManager()
			.editProject(projectTitle
				, date
				, Nullifier.nullify(txtProjectDescription.getText())
				, Nullifier.nullify(txtMyProjectID.getText())
				, latLng
				, radiusKm
				, clientName
				, clientOrgID
				, Nullifier.nullify(txtClientProjectID.getText())
				, Nullifier.nullify(txtClientEmail.getText())
				, getProjectStatusEnum()
				, localSettings);
    }

	private WKProjectStatusEnum getProjectStatusEnum()
	{
		try
		{
			// If the combo value cannot be mapped, the status becomes null instead of failing, so
			// the save still goes ahead.
			return WKProjectStatusEnum.fromName(cbProjectStatus.getValue());
		}
		catch (Exception e)
		{
			return null;
		}
	}

//=====================================================================================================================

	@FXML public void btnTestOnClick(ActionEvent evt)
	{
		getGCFileManager().pluginManager.testProperties();
	}

	//=====================================================================================================================

	public void setProject(PsSingleProject currentProject, GCFileManagerCurrentProject.ProjectLocalSettings localSettings, String pluginID)
	{
		// Copies the project info, client and coordinate into the form. Then it builds the plugin
		// property rows and reloads the column lists and toolbar table.
		final SolveDexProject info = currentProject.info();
		txtProjectName.setText(info.getName());
		txtProjectDescription.setText(info.getDescription());
		txtMyProjectID.setText(info.supplier.projectID);

        DatePickerHelper.setTo(txtProjectDate,info.timing.getCreated());

        cbOrgs.refresh(info.client.getName());
        txtClientEmail.setText(info.client.email);
        txtClientProjectID.setText(info.client.projectID);

        txtLatitude.setText(DecimalFormatEnum.df5.apply(info.coordinate.getLatitude()));
		txtLongitude.setText(DecimalFormatEnum.df5.apply(info.coordinate.getLongitude()));
        txtRadius.setText(DecimalFormatEnum.df1.apply(info.radiusKm));

		cbProjectStatus.setValue(info.getStatus());

		// These three fields are exactly the ones saveProject reads back into a new
		// ProjectLocalSettings.
		txtSourceFileDir.setText(localSettings.sourceDir);
		txtSupplyChainID.setText(localSettings.supplyChainID);
		txtScriptCommand.setText(localSettings.scriptCommand);

		final ArrayList<PluginProjectPropertyWrapper> allPropsArray = new ArrayList<>();
		final long projectID = info.getGCProjectID();

		{
			// For each plugin, its project-scoped attributes are added first and then its general
			// attributes. Both kinds carry this projectID, and the Scope column tells them apart.
			final List<GCFileManagerPluginWrapper> plugins = getGCFileManager().pluginManager.getPluginsWithProperties(projectID);
			for (GCFileManagerPluginWrapper plugin : plugins)
			{
				Map<String, PluginProjectProperty> properties = plugin.getProjectAttributes(projectID);
		        for (PluginProjectProperty p : properties.values())
		        {
					PluginProjectPropertyWrapper tableRec = new PluginProjectPropertyWrapper(projectID, plugin, p);
			        allPropsArray.add(tableRec);
		        }
				List<PluginProjectProperty> properties2 = plugin.getGeneralAttributes();
				for (PluginProjectProperty p : properties2)
				{
					PluginProjectPropertyWrapper tableRec = new PluginProjectPropertyWrapper(projectID, plugin, p);
					allPropsArray.add(tableRec);
				}
			}
		}

        // Replaces the table contents entirely, so rows from a project shown earlier do not
        // remain.
        this.tbAttributes.setItems(FXCollections.observableArrayList(allPropsArray));

        reloadWorkbenchColumnsAndToolbar();
	}

    private void reloadWorkbenchColumnsAndToolbar()
    {
        final ArrayList<FilesColStringConverter> inList = new ArrayList<>();
        // Column IDs stored in the project that FilesColStringConverter cannot resolve are
        // skipped, so an unknown ID does not stop the dialog from opening.
        for (ConfigurableItem fc : getGCFileManager().getCurrentProject().getWorkbenchColumns())
        {
            try
            {
                inList.add(new FilesColStringConverter(fc.ID, getGCFileManager().resources));
            }
            catch (Throwable e) { continue; }
        }

        // The out-list holds every column not already in use; contains relies on
        // FilesColStringConverter.equals, which compares only the column.
        final ArrayList<FilesColStringConverter> outList = new ArrayList<>();
        for (FilesCol fc : FilesCol.values())
        {
	        FilesColStringConverter c = new FilesColStringConverter(fc, getGCFileManager().resources);
            if (!inList.contains(c))
                outList.add(c);
        }

        this.lsdWBFileFieldOut.setItems(FXCollections.observableArrayList(outList));
        this.lsdWBFileFieldIn.setItems(FXCollections.observableArrayList(inList));

	    refreshToolbarButtons();
    }

	/**
	 * The table is a copy of the config list, not bound to it, so it has to be refreshed after
	 * each change.
	 */
	private void refreshToolbarButtons()
	{
		this.tbToolbarButtons.getItems().clear();
		for (ConfigurableItem item : getEngine().config.getWorkbenchConfig().getProjectToolbarButtons())
		{
			this.tbToolbarButtons.getItems().add(item);
		}
	}

	private void removeToolbarButton(int index) throws Exception
	{
		// The table and the files controller's project buttons are rebuilt only when removeByIndex
		// reports that something was removed.
		boolean didRemove = getEngine().config.getWorkbenchConfig().getProjectToolbarButtons().removeByIndex(index);
		if (didRemove)
		{
			this.refreshToolbarButtons();
			getGCFileManager().filesController().rebuildProjectButtons();
		}
	}

    @FXML private void doResetWBFileFields(ActionEvent event)
    {
        // With no preset selected, getColumns returns null and the project's columns are left
        // unchanged.
        final List<String> fileColumns = getColumns(cbDefaultFields.getSelectionModel().getSelectedItem());
        if (fileColumns==null)
            return;

        // Replaces the project's columns with the preset's column names, in the preset's order.
        getGCFileManager().getCurrentProject().getWorkbenchColumns().setAll(fileColumns);
        reloadWorkbenchColumnsAndToolbar();
    }

    @FXML private void doAddWBFileField(ActionEvent event)
    {
        final FilesColStringConverter fc = this.lsdWBFileFieldOut.getSelectionModel().getSelectedItem();
        if (fc==null) return;

        // Inserts at the index selected in the in-list; with nothing selected the index is -1, and
        // the column list's add decides where the column goes.
        int fcPosition = this.lsdWBFileFieldIn.getSelectionModel().getSelectedIndex();
        getGCFileManager().getCurrentProject().getWorkbenchColumns().add(fc.name(), fcPosition);
        reloadWorkbenchColumnsAndToolbar();
    }

    @FXML private void doRemoveWBFileField(ActionEvent event)
    {
        final FilesColStringConverter fc = this.lsdWBFileFieldIn.getSelectionModel().getSelectedItem();
        if (fc==null) return;

        getGCFileManager().getCurrentProject().getWorkbenchColumns().remove(fc.name());
        reloadWorkbenchColumnsAndToolbar();
    }

    @FXML private void doClearWBCache(ActionEvent event)
	{
		// Each step after clearing the cache files is wrapped separately, so a failed reload does
		// not stop the browser cache from being cleared.
		getGCFileManager().getCurrentProject().clearUICacheFiles(true);
		try
		{
			getGCFileManager().getUIState()._reloadFiles(true, true);
		}
		catch (Throwable e) { ; }
		try
		{
            getEngine().getBrowser().getCache().clearAll();
		}
		catch (Throwable e) { ; }
	}

//=====================================================================================================================

	public static List<String> getColumns(WKFileFieldSet set)
    {
        // Null means no preset, and doResetWBFileFields treats it as nothing to do.
        if (set==null) return null;

        final ArrayList<String> result = new ArrayList<>();
        for (FilesCol s : set.getCols())
            result.add(s.name());
        return result;
    }

	/**
	 * Wraps a FilesCol for the ListViews: toString gives the title from the resources, and
	 * equality is by column only.
	 */
	static class FilesColStringConverter
    {
        final FilesCol col;
        final ResourceMessages resources;

        FilesColStringConverter(FilesCol c, ResourceMessages res)
        {
            this.col = c;
            this.resources = res;
        }

	    /**
	     * Throws when the ID does not name a FilesCol; reloadWorkbenchColumnsAndToolbar catches
	     * this and skips the column.
	     */
	    FilesColStringConverter(String fcID, ResourceMessages res) { this(FilesCol.valueOf(fcID), res); }

        public String name() { return col.name(); }

        public boolean equals(Object o)
        {
            if (o instanceof FilesColStringConverter)
            {
                FilesColStringConverter other = (FilesColStringConverter)o;
                return (this.col == other.col);
            }
            return false;
        }

        public String toString()
        {
            return col.getTitleText(this.resources);
        }
    }

//=====================================================================================================================

	static class PluginProjectPropertyRowClicked extends PropertyRowClickHandler
	{
		/**
		 * Kept so that refresh can repaint the owning controller's table after an edit.
		 */
		private final GCFileManagerEditProjectController parent;

		private PluginProjectPropertyRowClicked(GCFileManagerEditProjectController p, TableRow<PropertyWrapper> r, GCFileManager gcfm)
		{
			super(r, gcfm);
			this.parent = p;
		}

		protected void refresh()
		{
			parent.tbAttributes.refresh();
		}

        @Override protected final Collection<? extends IdDesc> getOptions(PropertyWrapper item)
		{
			// The row's group ID is the plugin ID. The current values returned are that plugin's
			// project attributes for the row's project, or null if either the plugin or its
			// attributes are missing.
			final GCFileManagerPlugin plugin = fileMan.pluginManager.getNative(item.getGroupID());
			if (plugin != null)
			{
				final Map<String, PluginProjectProperty> attr = plugin.getContext().getProjectAttributes(item.getProjectID());
				if (attr != null)
				{
					return attr.values();
				}
			}
			return null;
		}
	}

//=====================================================================================================================

	public interface PropertyWrapper
	{
		public String  getGroupID();
		public long    getProjectID();
		public boolean hasOptions();
		public IdDesc[] getOptions(Collection<? extends IdDesc> values);

		public String  getTitle();
		public String[] getDetails();
		public String  getValue();
	    public boolean isSecret();
		public boolean getScope();

		public void setValue(String v) throws Exception;
	}
	/**
	 * Adapts one plugin property to the table; its getter names must match the column property
	 * names set in initialize.
	 */
	public static class PluginProjectPropertyWrapper implements PropertyWrapper
	{
		long projectID;
		private final GCFileManagerPluginWrapper plugin;
		private final PluginProjectProperty property;

		private PluginProjectPropertyWrapper(long projectID, GCFileManagerPluginWrapper plugin, PluginProjectProperty p)
		{
			this.projectID = projectID;
			this.plugin = plugin;
			this.property = p;
		}

        public String  getGroupID() { return plugin.getPluginID(); }
        public long    getProjectID() { return projectID; }
        public boolean hasOptions() { return this.property.hasOptions(); }

		// the first entry of the result is left empty, the plugin's options follow it
		public IdDesc[] getOptions(Collection<? extends IdDesc> currentValues)
		{
			if (!hasOptions()) return new IdDesc[0];
			// When hasOptions is false, or the option function returns null, the result is an
			// empty array. Otherwise entries that are not IdDesc are wrapped by their toString:
			// options ["A", d] give [null, IdDescImpl("A"), d].
			final Object[] options = this.property.getOptions.apply(currentValues);
			IdDesc[] result = new IdDesc[0];
			if (options == null)
			    return result;

			result = new IdDesc[1+options.length];
			for (int i=0; i<options.length; i++)
			{
				if (options[i] instanceof IdDesc)
					result[1+i] = (IdDesc)options[i];
				else
					result[1+i] = new IdDescImpl(options[i].toString());
			}
			return result;
		}

        /**
         * Text for the Plugin column, taken from the plugin's tools menu title.
         */
        public String getToolsTitle() { return plugin.getTitle(PluginMenu.tools,0); }
		public String getTitle() { return this.property.title; }

		public boolean getScope()    { return this.property.scopeIsProjectOrGeneral; }
		/**
		 * A true scope shows as "Project" and false as "General".
		 */
		public String getScopeStr()  { return getScope() ? "Project" : "General"; }

		public String[] getDetails() { return this.property.details; }
		/**
		 * The Details column shows the detail strings joined with spaces.
		 */
		public String getDetailsStr() { return DelimitedLineBuilder.arrayToString(' ',getDetails()); }

        public String getValue() { return this.property.getValueAsString(); }
	    public boolean isSecret() { return this.property.isSecret; }

		public void setValue(String value) throws Exception
		{
			// The value is stored through the plugin first; if that throws, the local property
			// keeps its old value and the table shows it unchanged.
			this.plugin.setProjectProperty(getScope(), projectID, this.property.getId(), value);
			this.property.setValue(value);
		}
	}

	/**
	 * On a double-click it confirms with the item's ID, then removes the button by the item's own
	 * index; failures are passed to handleError together with the item.
	 */
	public static class DoubleClickedConfigurableItem extends MouseDoubleClickHandler<ConfigurableItem>
	{
		private final GCFileManagerEditProjectController parent;

		public DoubleClickedConfigurableItem(GCFileManagerEditProjectController p, TableRow<ConfigurableItem> target)
		{
			super(target);
			this.parent = p;
		}

		@Override
		public void handleDoubleClick(MouseEvent event)
		{
			ConfigurableItem item = getItem();
			if (item == null) return;

			boolean shouldDelete = parent.getGCFileManager().popup.confirm(parent.getMessages().getResourceMessage("GCFileManagerEditProjectController.removethisitem"),item.ID);
			if (!shouldDelete) return;

			try
			{
				parent.removeToolbarButton(item.getIndex());
			}
			catch (Exception ee)
			{
				parent.handleError(ee, item);
			}
		}
	}

//=====================================================================================================================
}
