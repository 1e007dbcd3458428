/*
 * Settings view that lists the application's key files and directories in a JavaFX table. Each
 * DirectoriesEnum constant resolves its path from the current project and the configuration, and
 * set wraps each one in a ToolSettingsPathInfo whose getters feed the table columns.
 * Double-clicking a row whose path exists opens it in the file explorer. The list is rebuilt on
 * initialize and on setView, because each entry fixes its path when it is created.
 */
package solvedex.filemanager;

import solvedex.gcfreader.GCFReaderConfiguration;
import solvedex.gcfreader.KeyProjectFiles;
import solvedex.gcfreader.config.AppDirProperties;
import solvedex.gcfreader.config.ConfigPropertiesFile;

import java.io.File;

import javafx.fxml.FXML;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;

public class PathSettingsController extends GCFileManagerAbstractController implements SettingsController.SetView{
	@FXML
    private TableView<ToolSettingsPathInfo> tbPaths;
    @FXML
    private TableColumn<ToolSettingsPathInfo, String> colText;
    @FXML
    private TableColumn<ToolSettingsPathInfo, String> colValue;
    @FXML
    private TableColumn<ToolSettingsPathInfo, String> colExists;
    @FXML
    private TableColumn<ToolSettingsPathInfo, String> colKey;

	@FXML
    public void initialize() {
		// A handler is created for each row and given that row, so double-clicks resolve against
		// that row's entry.
		tbPaths.setRowFactory(tv -> {
			TableRow<ToolSettingsPathInfo> row = new TableRow<>();
			row.setOnMouseClicked(new DoubleClickedToolSettingsPathInfo(this, row));
            return row;
        });
		// PropertyValueFactory finds getters by name at run time: "title" calls getTitle and
		// "existsStr" calls getExistsStr. Renaming a getter without changing the string leaves the
		// column empty.
		colText.setCellValueFactory(new PropertyValueFactory<ToolSettingsPathInfo, String>("title"));
		colValue.setCellValueFactory(new PropertyValueFactory<ToolSettingsPathInfo, String>("path"));
		colExists.setCellValueFactory(new PropertyValueFactory<ToolSettingsPathInfo, String>("existsStr"));
		colKey.setCellValueFactory(new PropertyValueFactory<ToolSettingsPathInfo, String>("key"));
		set(getEngine().config);
	}
	@Override
	public void setView() throws Exception {
		set(getEngine().config);
	}
	@Override
	public String getTitleID() {
		return "menu.systemsettings.pathsettings";
	}
	private void set(GCFReaderConfiguration c) {
		GCFileManagerCurrentProject p = getCurrentProject();
		// Clearing first keeps repeated setView calls from appending duplicate rows.
		tbPaths.getItems().clear();
		for(DirectoriesEnum e : DirectoriesEnum.values())
			tbPaths.getItems().add(new ToolSettingsPathInfo(e,p,c));
	}
	/**
	 * One constant per table row, in declaration order. getPath may return null, which shows as an
	 * empty path and "NO" in the exists column. propertyKey, shown in the Key column, is null for
	 * most entries.
	 */
	enum DirectoriesEnum {
		InstallHome("Installation Directory", null) {
			public File getPath(GCFileManagerCurrentProject p, GCFReaderConfiguration c) { return c.getConfigDir();}
		},
		ProjectsHome("Project Repository", "solvedex.projects.path") {
			public File getPath(GCFileManagerCurrentProject p, GCFReaderConfiguration c) {
				return c.projectsRepository.getDir();
			}
		},
		CurrentProjectHome("Current Project Directory", null) {
			public File getPath(GCFileManagerCurrentProject p, GCFReaderConfiguration c) {
				// With no project open, the project-based entries return null instead of failing.
				if(p!=null) {
					KeyProjectFiles keyFiles = p.getKeyFiles();
					return c.getProjectDir(keyFiles.getProjectID());
				}
				return null;
			}
		},
		DefaultVideosDir("Default Videos Directory", "solvedex.videos.path") {
			public File getPath(GCFileManagerCurrentProject p, GCFReaderConfiguration c) {
				if(p!=null)
					return p.getKeyFiles().getVideoDefaultDir();
				return null;
			}
		},
		AIConfigDir("AI Config", null) {
			public File getPath(GCFileManagerCurrentProject p, GCFReaderConfiguration c) {
				return c.getAIConfig().getRoot();
			}
		},
		AIEngine("AI Engine", null) {
			public File getPath(GCFileManagerCurrentProject p, GCFReaderConfiguration c) {
				return c.getAIConfig().getYoloConfig().exe;
			}
		},
		AIModel("AI Model", null) {
			public File getPath(GCFileManagerCurrentProject p, GCFReaderConfiguration c) {
				return c.getAIConfig().getYoloConfig().cocoModelONNX;
			}
		},
		TemplatesDir("Templates", "solvedex.report_templates.path") {
			public File getPath(GCFileManagerCurrentProject p, GCFReaderConfiguration c) {
				return c.getTemplateDir();
			}
		},
		ProjectScriptsDir("Project Scripts", null) {
			public File getPath(GCFileManagerCurrentProject p, GCFReaderConfiguration c) {
				if(p!=null)
					return  p.getKeyFiles().getScriptDir();
				return null;
			}
		},
		/**
		 * These titles come from the AppDirProperties descriptions rather than literals.
		 */
		AppScriptsDir(AppDirProperties.scripts.getDescription()) {
			public File getPath(GCFileManagerCurrentProject p, GCFReaderConfiguration c) {
				return c.getScriptDir();
			}
		},
		LocalNetworks(AppDirProperties.localnetworks.getDescription()) {
			public File getPath(GCFileManagerCurrentProject p, GCFReaderConfiguration c) {
				return c.getLocalNetworksFile();
			}
		},
		TCDir(AppDirProperties.tc.getDescription()) {
			public File getPath(GCFileManagerCurrentProject p, GCFReaderConfiguration c) {
				return c.getVehicleClassificationSystems().getHomeDir();
			}
		},
		GCTrafficCache("GC Traffic Cache") {
			public File getPath(GCFileManagerCurrentProject p, GCFReaderConfiguration c) {
				return c.getGCFBrowserCacheDir();
			}
		},
		WorkbenchToolbar(ConfigPropertiesFile.workbenchtoolbar.getDescription()) {
			public File getPath(GCFileManagerCurrentProject p, GCFReaderConfiguration c) {
				return c.getWorkbenchConfig().configButtonsFile();
			}
		},
		ImageRepository("Image Repository") {
			public File getPath(GCFileManagerCurrentProject p, GCFReaderConfiguration c) {
				// Resolves a local file for the name "test" and uses its parent folder as the
				// repository location, and a null result leaves the path empty.
				File f = c.getImagesRepository().byfilename.toLocalFile("test");
				if(f!=null)
					return f.getParentFile();
				return null;
			}
		},
		ODBDir("O-D Data Store", "solvedex.odb.path") {
			public File getPath(GCFileManagerCurrentProject p, GCFReaderConfiguration c) {
				return c.getODDbDir();
			}
		},
		UserTempDir("User Directory") {
			public File getPath(GCFileManagerCurrentProject p, GCFReaderConfiguration c) {
				return GCFReaderConfiguration.getUserDir();
			}
		},
		Language("Language File") {
			public File getPath(GCFileManagerCurrentProject p, GCFReaderConfiguration c) {
				return c.getI18NFile();
			}
		},
		National("National Conventions") {
			public File getPath(GCFileManagerCurrentProject p, GCFReaderConfiguration c) {
				return c.getAppConfig(ConfigPropertiesFile.national.getFilename());
			}
		},
		DomainRegions("Primary Regions") {
			public File getPath(GCFileManagerCurrentProject p, GCFReaderConfiguration c) {
				return c.getDomainLocalData().getPrimaryRegionsGeoJSON();
			}
		},
		Trash("Trash") {
			public File getPath(GCFileManagerCurrentProject p, GCFReaderConfiguration c) {
				if(p==null)
					return null;
				// The entry shown is version 0 of the project's trash.
				return c.getProjectTrash(p.getID()).getVersion(0);
			}
		},
		FFMPEG("FFMPEG") {
			public File getPath(GCFileManagerCurrentProject p, GCFReaderConfiguration c) {
				if(p==null)
					return null;
				return p._gcfm.fs.getFFMPEG();
			}
		},
		EXIFTOOL("EXIFTOOL") {
			public File getPath(GCFileManagerCurrentProject p, GCFReaderConfiguration c) {
				if(p==null)
					return null;
				return p._gcfm.fs.getEXIFTOOL();
			}
		},
		SeleniumChromeDriver("Selenium Chrome Driver") {
			public File getPath(GCFileManagerCurrentProject p, GCFReaderConfiguration c) {
				return c.getSeleniumChromeDriver();
			}
		},
		;
		public final String propertyKey;
		private final String title;
		/**
		 * Constants given only a title have no property key.
		 */
		DirectoriesEnum(String title) {
			this(title, null);
		}
		DirectoriesEnum(String title, String pk) {
			this.title = title;
			this.propertyKey = pk;
		}
		public abstract File getPath(GCFileManagerCurrentProject p,GCFReaderConfiguration c) ;
		public String getTitle() { return title;}
	}
	public static class ToolSettingsPathInfo {
		private final DirectoriesEnum e;
		private final File path;
		private ToolSettingsPathInfo(DirectoriesEnum e, GCFileManagerCurrentProject p, GCFReaderConfiguration c) {
			this.e = e;
			// The path is computed once here, so a change in configuration or project shows only
			// after set runs again.
			path = e.getPath(p,c);
		}
		public String getTitle() { 
			return e.getTitle();
		}
		public String getPath() {
			return path != null ? path.getAbsolutePath():null;
		}
		public boolean getExists() {
			if(path != null)
				return path.exists();
			return false;
		}
		/**
		 * Returns null for an existing path so the cell stays blank, and only missing paths are
		 * flagged with "NO".
		 */
		public String getExistsStr() {
			return getExists()?null:"NO";
		}
		public String getKey() {
			return e.propertyKey;
		}
	}
	static class DoubleClickedToolSettingsPathInfo extends MouseDoubleClickHandler<PathSettingsController.ToolSettingsPathInfo> {
		final private PathSettingsController parent;
		private DoubleClickedToolSettingsPathInfo(PathSettingsController parent, TableRow<ToolSettingsPathInfo> row){
			super(row);	
			this.parent = parent;
		}
		@Override
		public void handleDoubleClick(MouseEvent event) {
			ToolSettingsPathInfo p = getItem();
			// Rows whose path is null or absent ignore double-clicks.
			if(!p.getExists()) 
				return;
			try {
				this.parent.getGCFileManager().showFileInExplorer(p.path);
			}catch(Exception ex) {
				this.parent.getGCFileManager().popup.alert(p.getTitle(), p.getPath());
			}

		}

	}
}
