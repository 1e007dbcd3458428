/*
 * Holds the workbench settings (column template ID, file-load timeouts, window size and title
 * metrics) and the two toolbar configurations, and keeps the settings in the workbench config
 * file. The constructor builds both toolbars, writes the file with defaults when it does not exist
 * yet, and then calls reload. reload reads the file back by position, loads the project toolbar
 * from the workbench toolbar properties file, and fills in the default template ID. store and
 * reloadWorkbench must use the same item order, since the file is a plain list of strings with no
 * keys.
 */
package solvedex.gcfreader.config;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.gcfreader.GCFReaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Edit MAIN config object for Workbench
 * All toolbar functionality is in different classes 
 */
public class WorkbenchConfig extends GCFReaderConfigurationParented {
    
    private final File wbConfigFile;
    
    /** =workbench toolbar - properties file */
    public final File configButtonsFile() {
        return parent.getAppConfig(ConfigPropertiesFile.workbenchtoolbar.getFilename());
    }
    
    /**
     * Field initializers such as the timeouts and stage sizes run before this body, so the store()
     * call on first run writes those defaults to disk.
     */
    public WorkbenchConfig(GCFReaderConfiguration gcfConfig, Consumer<Throwable> onError) throws Exception {
        super(gcfConfig);

        toolbarStandardButtons = new GCFReaderWorkbenchDefaultToolbarConfig();
        // The standard toolbar is reset to its built-in defaults here, and any problem is passed
        // to onError instead of stopping construction.
        toolbarStandardButtons.reset(onError);
        toolbarProjectButtons = new GCFReaderWorkbenchToolbarConfig();
        
        wbConfigFile = gcfConfig.getAppConfig(ConfigPropertiesFile.workbench.getFilename());

        gcfConfig.loadStringsFromConfigFile(ConfigPropertiesFile.workbenchtoolbar, true);
        
        // Write the defaults on first run
        if (!wbConfigFile.exists()) {
            // Runs before reload so that reload always finds a file on first run.
            store();
        }
        reload();
        
    }

    /**
     * Held in milliseconds but stored in seconds: 4 * 60 * 1000 = 240000 ms is written as "240"
     * and read back as 240 * 1000.
     */
    public long projectLoadFileTimeout = 4 * 60 * 1000;
    public int projectLoadFileMaxThreads() { return 1; }
    public long workbenchLoadFileTimeout = 30 * 1000;
    
    private final String colTemplateID_Default = "reporting";
    public String colTemplateID = null;
    
    /** Standard toolbar functionality. Do not change programmatically. Only edit from selecting items from this list in the UI. */
    private final GCFReaderWorkbenchDefaultToolbarConfig toolbarStandardButtons;
    
    /** Project toolbar functionality. Edit programmatically. */
    private final GCFReaderWorkbenchToolbarConfig toolbarProjectButtons;
        
    public GCFReaderWorkbenchDefaultToolbarConfig getStandardToolbarButtons() { return toolbarStandardButtons; }
    public GCFReaderWorkbenchToolbarConfig getProjectToolbarButtons() { return toolbarProjectButtons; }
        
    public int stageStartWidthPx = 1000;
    public int stageStartHeightPx = 800;
    public boolean stageStartMaximized = true;
    public int mainTitleHeight = 48;
    public int mainTitleFontSize = 18;
    
    

    /**
     * Writes eight items in a fixed order: index 0 template ID, 1 and 2 the timeouts in seconds, 3
     * and 4 the stage width and height, 5 maximized, 6 title height, 7 title font size.
     */
    public void store() throws Exception {
        List<String> l = new ArrayList<>();

        // A null template ID is written as the "reporting" default, and a non-null one is trimmed
        // first.
        l.add(colTemplateID != null ? colTemplateID.trim() : colTemplateID_Default);
                
        // Seconds
        l.add(Long.toString(projectLoadFileTimeout / 1000));
        // Integer division drops any part under a second, so a 1500 ms timeout is saved as "1" and
        // reloads as 1000 ms.
        l.add(Long.toString(workbenchLoadFileTimeout / 1000));

        l.add(Integer.toString(stageStartWidthPx));
        l.add(Integer.toString(stageStartHeightPx));
        l.add(Boolean.toString(stageStartMaximized));
        l.add(Integer.toString(mainTitleHeight));
        l.add(Integer.toString(mainTitleFontSize));

        CopyUtils.storeStrings(l, wbConfigFile);       
    }


    /**
     * Only called with a non-empty list, so index 0 exists; later indexes are checked with hasItem
     * so an older, shorter file keeps the current values for the missing items.
     */
    private void reloadWorkbench(StringListConfig data) {
        
        // Missing items keep their defaults
        colTemplateID = data.get(0);
        // An empty stored ID becomes null here and is replaced with the default at the end of
        // reload.
        if (colTemplateID.length() == 0) colTemplateID = null;
        if (data.hasItem(1)) projectLoadFileTimeout = data.getLong(1) * 1000;
        if (data.hasItem(2)) workbenchLoadFileTimeout = data.getLong(2) * 1000;
        if (data.hasItem(3)) stageStartWidthPx = data.getInt(3);
        if (data.hasItem(4)) stageStartHeightPx = data.getInt(4);
        if (data.hasItem(5)) stageStartMaximized = data.getBoolean(5);
        if (data.hasItem(6)) mainTitleHeight = data.getInt(6);
        if (data.hasItem(7)) mainTitleFontSize = data.getInt(7);
    }
    
    

    /**
     * Throws exception if the config file is corrupt
     * @throws Exception 
     */
    protected void reload() throws Exception {
        
        List<String> wbdata = GCFReaderConfiguration.loadStringsFromConfigFile(wbConfigFile);
        if (wbdata != null && wbdata.size() > 0) reloadWorkbench(new StringListConfig(wbdata));
        
        // Any failure to read the project toolbar file is ignored, leaving the project toolbar as
        // it was.
        try {  toolbarProjectButtons.setFrom(configButtonsFile());
        } catch (Exception ex) {
        }
        
        if (colTemplateID == null)
            colTemplateID = colTemplateID_Default;
    }
    

}
