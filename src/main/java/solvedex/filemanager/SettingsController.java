/*
 * Drives the system settings screen, where a list offers seven setting pages. Each page pairs a
 * localized description, one child node of contentContainer and the sub-controller that fills it.
 * Selecting an item, either by the user or through selectPage, brings its node to the front and
 * calls the controller's setView. It also sets the primary title from "menu.systemsettings" plus
 * the page's title resource ID. The cell factory renders each item as its localized title above a
 * smaller gray description.
 */
package solvedex.filemanager;

import javafx.beans.property.SimpleListProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.util.Callback;

public class SettingsController extends GCFileManagerAbstractController
{
	@FXML
	private _PrimaryTitleController primaryTitleController;
	
	/**
	 * Contract for each page controller: setView loads the page content, and getTitleID gives the
	 * resource key used for both the heading and the list cell title.
	 */
	public interface SetView
	{
		void setView() throws Exception;
		public String getTitleID();
	}
	
	@FXML
	private ToolSettingsController toolSettingsController;

	@FXML
	private PathSettingsController pathSettingsController;
	
	@FXML
	private LicenseSettingsController licenseSettingsController;
	
	@FXML
	private ProxySettingsController proxySettingsController;

	@FXML
	private GCAccountSettingsController accountSettingsController;
	
	@FXML
	private FactorStoreSettingsController factorStoreSettingsController;
	
	@FXML
	private ClassSchemeSettingsController classSchemeSettingsController;
	
	@FXML
	private ListView<SettingItem> list;
	
	@FXML
	private StackPane contentContainer;

	/**
	 * Changing the selection fires ChangeSettingItemListener, which already refreshes the page.
	 * The direct calls below also refresh it when the index was already selected, so on a real
	 * change setView runs twice. Any failure, including a missing selected item, goes to
	 * handleError.
	 */
	public void selectPage(int index)
	{
		list.getSelectionModel().select(index);
		try {
			SetView sv = list.getSelectionModel().getSelectedItem().controller;
			sv.setView();
			setTitle(sv.getTitleID());
		} catch (Throwable ex) {
			super.handleError(ex);
		}
    }
	
	private void setTitle(String subTitleResourceID)
	{
		this.primaryTitleController.setTitle(
				"menu.systemsettings",
				subTitleResourceID
			);
	}
	
	/**
	 * Backs the ListView through the binding in initialize. The order of adds fixes the indices
	 * selectPage uses: 0 account, 1 proxy, 2 license, 3 tools, 4 paths, 5 factor store, 6 class
	 * schemes.
	 */
	private final SimpleListProperty<SettingItem> items = new SimpleListProperty<>();

	@FXML
	public void initialize()
	{
		list.setCellFactory(new SettingListCellCallback(getGCFileManager().resources));
		ObservableList<SettingItem> list2 = FXCollections.observableArrayList();
		items.set(list2);
		
		// Each item takes the contentContainer child at the same position, so the FXML must
		// declare the seven page nodes in this order. Fewer children makes get throw here.
		items.add(new SettingItem(
					getResourceMessage("menu.systemsettings.myaccount.info"),
					contentContainer.getChildren().get(0),
					accountSettingsController
				));
		items.add(new SettingItem(
					getResourceMessage("menu.systemsettings.proxysettings.info"),
					contentContainer.getChildren().get(1),
					proxySettingsController
				));
		items.add(new SettingItem(
					getResourceMessage("menu.systemsettings.licensestatus.info"),
					contentContainer.getChildren().get(2),
					licenseSettingsController
				));
		items.add(new SettingItem(
					getResourceMessage("menu.systemsettings.projecttools.info"),
					contentContainer.getChildren().get(3),
					toolSettingsController
				));
		items.add(new SettingItem(
					getResourceMessage("menu.systemsettings.pathsettings.info"),
					contentContainer.getChildren().get(4),
					pathSettingsController
				));
		items.add(new SettingItem(
					getResourceMessage("menu.systemsettings.factorstore.info"),
					contentContainer.getChildren().get(5),
					factorStoreSettingsController
				));
		items.add(new SettingItem(
					getResourceMessage("menu.systemsettings.classschemes.info"),
					contentContainer.getChildren().get(6),
					classSchemeSettingsController
				));

		list.itemsProperty().bind(items);
		// The listener is attached after the items are bound, so filling the list does not trigger
		// page loads.
		list.getSelectionModel().selectedItemProperty().addListener(new ChangeSettingItemListener(this));
	}
	
	
	
	/**
	 * List entry: desc is the already-resolved message shown under the title, node is the stacked
	 * page to raise, and controller supplies setView and the title key.
	 */
	static class SettingItem
	{
		public String desc;
		public final Node node;
		private final SetView controller;

		private SettingItem(String desc, Node n, SetView controller)
		{
			this.desc = desc;
			this.node = n;
			this.controller = controller;
		}
		
		public String getTitleID()
		{
			return this.controller.getTitleID();
		}
		
	}
	
	static class SettingListCellCallback implements Callback<ListView<SettingItem>, ListCell<SettingItem>>
	{
		private final GCFileManager.LanguageResourceHelper resources;
		SettingListCellCallback(GCFileManager.LanguageResourceHelper r)
		{
			resources = r;
		}

		@Override
		public ListCell<SettingItem> call(ListView<SettingItem> param)
		{
			return new SettingListCell(resources);
		}
	}

	/**
	 * All pages are stacked in one StackPane, and only the frontmost shows. The old page is sent
	 * back, the new one raised, then loaded and titled. Failures are passed to
	 * GCThrowException.RuntimeException.
	 */
	static class ChangeSettingItemListener implements ChangeListener<SettingItem>
	{
		final SettingsController parent;
		
        ChangeSettingItemListener(SettingsController p)
        {
        	parent = p ;
        }

        @Override
        public void changed(ObservableValue<? extends SettingItem> observable, SettingItem oldValue,
                SettingItem newValue)
        {
        	try
        	{
			if (oldValue != null) {
	            oldValue.node.toBack();
	        }
	        if (newValue != null) {
	            newValue.node.toFront();
	            newValue.controller.setView();
	            parent.setTitle(newValue.getTitleID());
	        }
        	}
        	catch (Exception e)
		    {
        		GCThrowException.RuntimeException(e);
		    }

        }
    }

	
	/**
	 * Builds its VBox layout once per cell; because cells are reused, updateItem only swaps the
	 * texts.
	 */
	static class SettingListCell extends ListCell<SettingItem>
	{
		private Text text;
		private Text desc;
		private VBox box;
		private final GCFileManager.LanguageResourceHelper resources;

		public SettingListCell(GCFileManager.LanguageResourceHelper r)
		{
			this.resources = r;
			box = new VBox();
			text = new Text();
			desc = new Text();
			
			box.setPadding(new Insets(12, 20, 10, 12));
			
			box.getChildren().add(text);
			box.getChildren().add(desc);
			box.setSpacing(12);

			desc.setStyle("-fx-font-size: " + 11 + "px;");
			desc.setFill(Color.GRAY);
			
			setGraphic(box);
		}

		@Override
		protected void updateItem(SettingItem item, boolean empty)
		{
			super.updateItem(item, empty);
			// Empty cells return before the lookup, so a null item is never dereferenced.
			if (isEmpty()) {
				return;
			}
			// The title is looked up through the language resources on every update, using the
			// controller's title key.
			String t = resources.getString(item.getTitleID());

			text.setText(t);
			desc.setText(item.desc);
		}
	}
}
