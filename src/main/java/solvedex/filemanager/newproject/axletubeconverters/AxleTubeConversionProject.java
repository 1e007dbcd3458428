package solvedex.filemanager.newproject.axletubeconverters;

import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.filemanager.newproject.ProjectMacroInputs;

import java.util.List;

/**
 * Inputs for the axle-tube conversion macro. The counter type ID is fixed at construction.
 */
public class AxleTubeConversionProject extends SynchGCFMWithRelayParams implements ProjectMacroInputs {

    GCFileManagerCurrentProject currentProject;
    
    List<String> fileNames; //if this is null, they want to cancel
    public boolean filesAreWaiting; //only false when they didn't select a waiting assetID

    /**
     * Set only when files are waiting and the user agrees to claim them.
     */
    boolean claimFiles;
    
    AxleTubeConversionProject(String ctID){
        super.counterTypeID = ctID;
    }
    
}
