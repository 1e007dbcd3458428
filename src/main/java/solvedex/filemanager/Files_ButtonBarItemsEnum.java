/*
 * Defines the buttons of the workbench files bar as enum constants. Each constant holds a text
 * resource key, an optional hint key and an optional icon name, and overrides onAction to hand the
 * press to the file manager reached through the parent view. Constants that override init bind the
 * button's disable state to one of the shared bindings. getText and getHint turn the keys into
 * display strings, and getId, the constant name, identifies the button in its ConfigurableItem.
 */
package solvedex.filemanager;

import solvedex.filemanager.ButtonBarItemFactory.ButtonBarItemAction;
import solvedex.filemanager.GCFileManager.LanguageResourceHelper;
import solvedex.filemanager.GCFileManagerCurrentProject.WorkbenchRowFilterData;
import solvedex.filemanager.GCFileManagerWorkbenchFiles.GCFileManagerWorkbenchFilesLocalBindings;
import solvedex.gcfreader.FileHasImageFunction;
import solvedex.gcfreader.config.ConfigurableItem;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

import java.io.File;
import java.util.function.Function;

import javafx.scene.Node;

/**
 * Each constant body is an anonymous subclass, so onAction is given per constant. The default init
 * does nothing, which leaves buttons without an override with no disable binding.
 */
public enum Files_ButtonBarItemsEnum implements ButtonBarItem, ButtonBarItemAction {


	newfile("GCFileManagerWorkbenchFiles.new", "menu.file.createfile", "ic_edit_black_48dp.png") {
		@Override
		public void onAction(GCFileManagerWorkbenchFiles parent, String btnconfig) {
			parent.getGCFileManager().showAddNewFile();
		}
	},
	addfile("GCFileManagerWorkbenchFiles.add", null, "ic_playlist_add_black_48dp.png") {
		@Override
		public void onAction(GCFileManagerWorkbenchFiles parent, String btnconfig) {
			// The folder returned by chooseGCF replaces initDir, and initDir is passed back in on
			// the next press.
			parent.initDir = parent.chooseGCF(parent.initDir);
		}
	},
	cloud("GCFileManagerWorkbenchFiles.cloud", "GCFileManagerWorkbenchFiles.cloud.title", "ic_cloud_download_black_48dp.png") {
		@Override
		public void onAction(GCFileManagerWorkbenchFiles parent, String btnconfig) {
			parent.getGCFileManager().showImportFileFromCloud();
		}
	},
	duplicate("GCFileManagerWorkbenchFiles.duplicate", "GCFileManagerExport.duplicatefile", "ic_content_copy_black_48dp.png") {
		@Override
		public void init(Node button, GCFileManagerWorkbenchFilesLocalBindings bindings) {
			// The button is disabled for as long as isFileValid_Disabled is true.
			button.disableProperty().bind(bindings.isFileValid_Disabled);
		}
		@Override
		public void onAction(GCFileManagerWorkbenchFiles parent, String btnconfig) {
			parent.getGCFileManager().showDuplicateFile();
		}
	},
	delete("GCFileManagerWorkbenchFiles.delete", null, "ic_delete_black_48dp.png") {
		@Override
		public void init(Node button, GCFileManagerWorkbenchFilesLocalBindings bindings) {
			button.disableProperty().bind(bindings.isFileOrStationValid_Disabled);
		}
		@Override
		public void onAction(GCFileManagerWorkbenchFiles parent, String btnconfig) {
			parent.doDelete();
		}
	},
	clear("GCFileManagerWorkbenchFiles.clear", null, "ic_layers_clear_black_48dp.png") {
		@Override
		public void onAction(GCFileManagerWorkbenchFiles parent, String btnconfig) {
			try {
				// Any exception is passed to GCThrowException.RuntimeException rather than shown
				// in a popup as viewimg and convertdetectionstovehicles do.
				parent.getGCFileManager().clearAllGCFiles();
			} catch (Exception e) {
				GCThrowException.RuntimeException(e);
			}
		}
	},
	clearfiletags("GCFileManagerWorkbenchFiles.clearfiletags", null, null) {
		@Override
		public void onAction(GCFileManagerWorkbenchFiles parent, String btnconfig) {
			try {
				parent.getGCFileManager().clearAllFileTags();
			} catch (Exception e) {
				GCThrowException.RuntimeException(e);
			}
		}
	},
	setstationproperty("GCFileManagerWorkbenchFiles.setstationproperty", null, null) {
		@Override
		public void onAction(GCFileManagerWorkbenchFiles parent, String btnconfig) {
			try {
				// The raw button configuration string is passed to the popup unchanged.
				parent.getGCFileManager().popupWindows.showSetStationProperty(btnconfig);
			} catch (Exception e) {
				GCThrowException.RuntimeException(e);
			}
		}
	},
	export("GCFileManagerExport.export", "GCFileManagerExport.exportfiles", "ic_open_in_browser_black_48dp.png") {
		@Override
		public void onAction(GCFileManagerWorkbenchFiles parent, String btnconfig) {
			parent.getGCFileManager().showExport();
		}
	},
	gctraffic("GCFileManagerExport.gctraffic", null, "ic_my_location_black_48dp.png") {
		@Override
		public void init(Node button, GCFileManagerWorkbenchFilesLocalBindings bindings) {
			button.disableProperty().bind(bindings.isFileOrStationValid_Disabled);
		}
		@Override
		public void onAction(GCFileManagerWorkbenchFiles parent, String btnconfig) {
			// getAny can return any kind of selected row, while streetview and viewimg use
			// getFile. A null selection ends the action with no message.
			FilesTableRowWrapper f = parent.getGCFileManager().getUIState().fileSelectionManager.getAny();
			if (f==null) return;
			parent.getGCFileManager().openGCTraffic(f.getStation().getStationID(), f.getLatitude(), f.getLongitude(), true);
		}
	},
	streetview("Files_SelectedFilePopupMenu.streetview", null, null) {
		@Override
		public void init(Node button, GCFileManagerWorkbenchFilesLocalBindings bindings) {
			button.disableProperty().bind(bindings.hasCoordinate_Disabled);
		}
		@Override
		public void onAction(GCFileManagerWorkbenchFiles parent, String btnconfig) {
			FilesTableRowWrapper_File f = parent.getGCFileManager().getUIState().fileSelectionManager.getFile();
			if (f==null) return;
			parent.getGCFileManager().showStreetView(f.getLatitude(), f.getLongitude());
		}
	},
	viewimg("Files_SelectedFilePopupMenu.viewimg", null, null) {
		@Override
		public void init(Node button, GCFileManagerWorkbenchFilesLocalBindings bindings) {
			button.disableProperty().bind(bindings.hasImage_Disabled);
		}
		@Override
		public void onAction(GCFileManagerWorkbenchFiles parent, String btnconfig) {
			final FilesTableRowWrapper_File f = parent.getGCFileManager().getUIState().fileSelectionManager.getFile();
			if (f==null) return;
			// The function yields the image file for the selected row, or null. When it is null
			// the press does nothing.
			Function<RawTrafficDataPlusFilename,File> hasImage = new FileHasImageFunction(parent.getEngine(), parent.getCurrentProjectKeyFiles());
			File img = hasImage.apply(f);
			if (img!=null) {
				try {
					parent.getGCFileManager().popupWindows.showImage(img, f.header().S.SI.getValue(), f.header().S.SG.point, f.fileName.getTime());
				} catch (Exception e) {
					// A failure while opening the image is reported through the popup helper with
					// this constant as the source, not rethrown.
					parent.getGCFileManager().popup.error(this, null, e);
				}
			}
		}
	},
	convertdetectionstovehicles("Files_SelectedFilePopupMenu.convert2vehicles", null, null) {
		@Override
		public void init(Node button, GCFileManagerWorkbenchFilesLocalBindings bindings) {
			button.disableProperty().bind(bindings.isFileConvertToVehicles_Disabled);
		}
		@Override
		public void onAction(GCFileManagerWorkbenchFiles parent, String btnconfig) {
			FilesTableRowWrapper_File f = parent.getGCFileManager().getUIState().fileSelectionManager.getFile();
			try {
				parent.getGCFileManager().showDetectionsToVehicles(f);
			} catch (Exception e) {
				parent.getGCFileManager().popup.error(this, null, e);
			}
		}
	},
	trimfile("Files_SelectedFilePopupMenu.trimfile", null, null) {
		@Override
		public void init(Node button, GCFileManagerWorkbenchFilesLocalBindings bindings) {
			button.disableProperty().bind(bindings.isFileValid_Disabled);
		}
		@Override
		public void onAction(GCFileManagerWorkbenchFiles parent, String btnconfig) {
			parent.getGCFileManager().getUIState().fileSelectionManager.getFile();
		}
	},
	exportsingle("GCFileManagerExport.singlefile", null, null) {
		@Override
		public void init(Node button, GCFileManagerWorkbenchFilesLocalBindings bindings) {
			button.disableProperty().bind(bindings.isFileValid_Disabled);
		}
		@Override
		public String getText(ConfigurableItem btnConfig, LanguageResourceHelper resources) {

			return btnConfig.getDescription();
		}
		@Override
		public void onAction(GCFileManagerWorkbenchFiles parent, String btnConfig) {
			// The configuration has the form "selectID|filterCode". For "abc|xyz", selectID is
			// "abc" and filterCode is "xyz". For "abc", filterCode stays null, and a null
			// configuration leaves both null.
			String selectID = null;
			String filterCode = null;
			if (btnConfig!=null) {
				String[] items = RawFmtUtils.split(btnConfig, '|');
				if (items.length>0) {
					selectID = items[0];
					if (items.length>1) {
						filterCode = items[1];
					}
				}
			}
			parent.getGCFileManager().showExportSingle(selectID, filterCode);
		}
	},
	exportmulti("GCFileManagerExport.multifile", null, null) {
		@Override
		public void init(Node button, GCFileManagerWorkbenchFilesLocalBindings bindings) {
		}
		@Override
		public String getText(ConfigurableItem btnConfig, LanguageResourceHelper resources) {

			return btnConfig.getDescription();
		}
		@Override
		public String getHint(ConfigurableItem btnConfig, LanguageResourceHelper resources) {
			// The hint is the text of a filter built from the item's attributes. When that text is
			// null, super resolves to the enum's own getHint, which returns null here because
			// hintID is null.
			WorkbenchRowFilterData filterData = new WorkbenchRowFilterData();
			filterData.setFromConfig(btnConfig.attributes);
			String result = filterData.toString();
			if (result!=null) return result;
			return super.getHint(btnConfig, resources);
		}
		@Override
		public void onAction(GCFileManagerWorkbenchFiles parent, String btnConfig) {
			WorkbenchRowFilterData filterData = new WorkbenchRowFilterData();
			// Here the filter is read from the configuration string, not from the attributes that
			// getHint uses.
			filterData.setFromConfig(btnConfig);
			parent.getGCFileManager().showExportMulti(filterData);
		}
	};

	/**
	 * Resource key for the label, and also the label itself when the lookup yields nothing.
	 */
	public final String textID;
	/**
	 * Resource key for the tooltip. A null value means no hint.
	 */
	private final String hintID;
	/**
	 * Icon file name, or null for buttons shown without an icon.
	 */
	public final String png;

	Files_ButtonBarItemsEnum(String t, String h, String png) {
		this.textID = t;
		this.hintID = h;
		this.png = png;
	}

	@Override
	public ConfigurableItem asConfigurableItem() {
		// The item's id is the constant name, so renaming a constant changes the id it carries.
		return new ConfigurableItem(getId());
	}

	@Override
	public void init(Node button, GCFileManagerWorkbenchFilesLocalBindings availableBindings) {
	}

	@Override
	public String getText(ConfigurableItem btnConfig, LanguageResourceHelper resources) {
		String result = null;
		// A lookup that throws is ignored, so a missing resource falls back to the raw key below.
		try {
			result = resources.getString(this.textID);
		} catch (Exception e) {
			//no string found
		}
		// For example, if "GCFileManagerWorkbenchFiles.new" is not found, the button shows that
		// key as its text.
		return result!=null ? result : textID;
	}

	@Override
	public String getHint(ConfigurableItem btnConfig, LanguageResourceHelper resources) {
		// Unlike getText, there is no try here, so an exception from the lookup reaches the
		// caller.
		if (hintID!=null) return resources.getString(hintID);
		return null;
	}

	@Override
	public String getPng() {
		return png;
	}

	@Override
	public Node createNode(String text, GCFileManagerWorkbenchFilesLocalBindings availableBindings) { return null; }

	@Override
	public String getId() {
		// name() gives the constant's declared name, for example "exportmulti".
		return name();
	}

}
