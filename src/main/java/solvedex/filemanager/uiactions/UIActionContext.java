/*
 * Gives a UI action its access points: the file manager, popup prompter, popup windows, resource
 * messages, current project and engine. Every accessor is reached through the workbench controller
 * passed to the constructor, so the context always reflects that controller's current state. Only
 * trafficMapService is computed once, at construction.
 */
package solvedex.filemanager.uiactions;

import solvedex.domod.ResourceMessages;
import solvedex.filemanager.GCFileManager;
import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.filemanager.GCFileManagerWorkbenchFiles;
import solvedex.filemanager.PopupWindowManager;
import solvedex.filemanager.UserInteraction;
import solvedex.filemanager.WKExternalTrafficDataServiceEnum;
import solvedex.gcfreader.GCFReaderApplication;
import solvedex.gcfreader.KeyProjectFiles;

public class UIActionContext {
    
    private final GCFileManagerWorkbenchFiles parentController;

    public final WKExternalTrafficDataServiceEnum trafficMapService;
    
    public UIActionContext(GCFileManagerWorkbenchFiles parentController)        
    {
        this.parentController = parentController;
        // getEngine goes through parentController, so the field must be assigned on the line above
        // first; a null controller fails here.
        this.trafficMapService = WKExternalTrafficDataServiceEnum.get(getEngine().config);
    }
    
    public GCFileManagerWorkbenchFiles parentController() {
        return this.parentController;
    }
    
    public ResourceMessages i18n() {
        return getGCFileManager().resources;
    }
    
    public UserInteraction getPopupPrompter() { 
        return parentController().getGCFileManager().popup;
    }
    
    public PopupWindowManager getPopupWindows() {
        return parentController().getGCFileManager().popupWindows;
    }
    
    public GCFileManagerCurrentProject getCurrentProject() {
        return getGCFileManager().getCurrentProject();
    }
    
    public KeyProjectFiles getCurrentProjectKeyProjectFiles() {
        GCFileManagerCurrentProject project = getCurrentProject();
        // This is the only accessor that tolerates a missing project, returning null key files
        // instead of throwing.
        return project != null ? project.getKeyFiles() : null;
    }

    public GCFileManager getGCFileManager() {
        return this.parentController().getGCFileManager();
    }
    
    public GCFReaderApplication getEngine() { 
        return getGCFileManager().engine;
    }
    
    
}
