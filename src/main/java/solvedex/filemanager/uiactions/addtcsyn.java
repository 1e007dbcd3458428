/*
 * Offers to register a file's unrecognised vehicle-classification name as a synonym. isDisabled
 * and init both ask the project's classification system manager whether the header's TC is known.
 * exec asks which classification option the name should map to and records the synonym.
 */
package solvedex.filemanager.uiactions;

import solvedex.filemanager.FilesTableRowWrapper_File;

public class addtcsyn extends AbstractUIAction {
    
    public addtcsyn() {
        super("Add synonym", null, null);
    }
    
    @Override
    public boolean isDisabled(FilesTableRowWrapper_File f, UIActionContext context) {
        // A file with no TC name counts as known, so the action stays disabled for it.
        boolean isKnown = true;
        String tcName = f.header().T.TC.getName();
        if ( tcName != null ) {
            isKnown = context.getCurrentProject().getClassificationSystemManager().isKnown(f.header().T.TC);
        }
        return isKnown;
    }
    
    @Override 
    public String init(FilesTableRowWrapper_File f, UIActionContext context) {
        boolean isKnown = true;
        String tcName = f.header().T.TC.getName();
        if ( tcName != null ) {
            isKnown = context.getCurrentProject().getClassificationSystemManager().isKnown(f.header().T.TC);
            if ( ! isKnown ) {
                // Only an unknown, non-null name gets this label, for example "Add synonym [XYZ]";
                // every other case returns null.
                return "Add synonym [" + tcName + "]";
            }
        }
        return null;
    }
       
    @Override
    public void exec(FilesTableRowWrapper_File f, UIActionContext context) throws Exception {

        final String message = "Add '" + f.header().T.TC.getName() + "' as a synonym for which classification system?";
        final Object[] options = context.getCurrentProject().getClassificationSystemManager().getTCAsArrayOfOptions();
        final String newValue = context.getPopupPrompter().prompt("Add TC Synonym", message, options, 
                                                                     null, this.getHelpID());
        // A null answer means the prompt was cancelled, and no synonym is added.
        if ( newValue != null ) {
            context.getCurrentProject().getClassificationSystemManager().addTCSynonym(f.header().T.TC.getName(), newValue);
        }
        
        
    }    

}
