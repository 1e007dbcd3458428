/*
 * Turns one well-known file tag on or off from a toggle menu entry. Some tags are kept mutually
 * exclusive: accepted with recount, and located with notlocated. The static execTag writes the
 * changes to the project's tag store, copies the stored values back onto the table row and
 * refreshes the workbench table. isSet reports whether the row already carries this action's tag.
 */
package solvedex.filemanager.uiactions;

import solvedex.filemanager.FilesTableRowWrapper_File;
import solvedex.filemanager.GCFileManager;
import solvedex.filemanager.WKTagIDs;
import solvedex.project.PsProjectFileTags;

import java.util.function.BooleanSupplier;

/**
 * Add/Remove a File's tag like 'RECOUNT' via UI action.
 */
public class  tagfile extends AbstractUIAction {
    
    /**
     * The tag this action toggles; its ordinal is the tag ID used in the tag store.
     */
    final public WKTagIDs wkID;
    
    /**
     * Gives the toggle's new selected state when exec runs.
     */
    private final BooleanSupplier checkSelected;
    
    public tagfile(
        WKTagIDs wk,
        BooleanSupplier checkSelected) {
        super(null,null,null);
        this.wkID = wk;
        this.checkSelected = checkSelected;
    }
    
    @Override
    public void exec(FilesTableRowWrapper_File f, UIActionContext context) throws Exception {
        final boolean currentlySelected = checkSelected.getAsBoolean();
        String addNote = null;
        // -1 means no tag is added or removed; the switch sets at most one of each.
        int addTag = -1;
        int removeTag = -1;
        switch(wkID) {
            case accepted  : { 
                if(currentlySelected) {
                    addTag = WKTagIDs.accepted.ordinal();
                    // Accepting a file clears its recount tag, and recount clears accepted below,
                    // so the two are never both set through this action.
                    removeTag = WKTagIDs.recount.ordinal();
                }
                else {
                    removeTag = WKTagIDs.accepted.ordinal();
                }
                break;
            }
            case located   : {
                if(currentlySelected) {
                    addTag = WKTagIDs.located.ordinal();
                    // located and notlocated clear each other when selected.
                    removeTag = WKTagIDs.notlocated.ordinal();                    
                }
                else {
                    removeTag = WKTagIDs.located.ordinal(); 
                }
                break;
            }
            case notlocated: {
                if(currentlySelected) {
                    addTag = WKTagIDs.notlocated.ordinal();
                    removeTag = WKTagIDs.located.ordinal();                    
                }
                else {
                    removeTag = WKTagIDs.notlocated.ordinal();
                }
                break;
            }
            case recount   : {
                if(currentlySelected) {
                    addTag = WKTagIDs.recount.ordinal();
                    removeTag = WKTagIDs.accepted.ordinal();
                }
                else {
                    removeTag = WKTagIDs.recount.ordinal();
                }
                break;
            }
            case reported  : {
                if(currentlySelected) {
                    // reported has no opposite tag, so only it is added or removed.
                    addTag = WKTagIDs.reported.ordinal();
                }
                else {
                    removeTag = WKTagIDs.reported.ordinal();
                }
                break;
            }
        }
        execTag(f, addTag, addNote, removeTag, context.getGCFileManager());
    }
    
    public static void execTag(
        FilesTableRowWrapper_File f, 
        int addTagID, 
        String addTagNote, 
        int removeTagID, 
        GCFileManager gcfm) throws Exception {

        // A missing row leaves the store untouched.
        if(f == null)
            return;

        PsProjectFileTags ps = gcfm.getCurrentProject().getPs().tags();

        if(addTagID > -1) {
            // The add is written before the remove; the switch in exec never gives both the same
            // ID.
            ps.setValue(f.fileName,addTagID,true,addTagNote);
        }

        if(removeTagID > -1) {
            ps.setValue(f.fileName, removeTagID,false,null);
        }

        // Copies the stored tag values back onto the row so the table shows what was actually
        // saved.
        f.addFileTagValues(
            ps.getValues(f.fileName),
            ps.getVehicleTagFile(f.fileName)
        );

        gcfm.refreshWorkbenchFileTable();
    }
    
    public boolean isSet(FilesTableRowWrapper_File newValue) {
        // Compares by ordinal, matching how the tags are stored.
        return newValue.getFileTagValues().contains(wkID.ordinal());
    }

    
}
